/*
 * Models a form read from a feed: top-level metadata plus an ordered, mutable list of Content
 * fields, each of which may carry Option choices. Each Content turns its raw type string into a
 * FieldType once, when it is built, so later code can branch on the enum rather than on the
 * string. All three classes define value equality and hashing over every constructor property,
 * private ones included, so two instances are equal only when all of those properties match.
 */
package app.feed

import java.util.Date
import app.forms.FieldType
import types.SingleType

class JsonForm(
    val id: String,
    val singleType: SingleType,
    val submitMessage: String,
    val submitEndPoint: String,
    val title: String?,
    val image: String?,
    private val imageCaption: String?,
    private val type: String,
    private val date: Date?,
    val contents: MutableList<Content>,
    val tracking: TrackingInfo?,
    val maxFileSize: Int?,
    val submitted: Boolean
) {


    /**
     * Compares every constructor property, including the private imageCaption, type and date.
     * Contents are compared element by element in list order through Content.equals, so a form
     * with the same fields in a different order is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JsonForm) return false

        if (id != other.id) return false
        if (singleType != other.singleType) return false
        if (submitMessage != other.submitMessage) return false
        if (submitEndPoint != other.submitEndPoint) return false
        if (title != other.title) return false
        if (image != other.image) return false
        if (imageCaption != other.imageCaption) return false
        if (type != other.type) return false
        if (date != other.date) return false
        if (contents != other.contents) return false
        if (tracking != other.tracking) return false
        if (maxFileSize != other.maxFileSize) return false
        if (submitted != other.submitted) return false

        return true
    }

    /**
     * Folds each property into the running value as 31 * result + hash, using 0 for a null
     * property and 1 or 0 for submitted. Because contents is a MutableList, adding or removing a
     * field changes the hash, so a form should not be mutated while it is a key in a hash-based
     * collection.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + singleType.hashCode()
        result = 31 * result + submitMessage.hashCode()
        result = 31 * result + submitEndPoint.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (imageCaption?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + contents.hashCode()
        result = 31 * result + (tracking?.hashCode() ?: 0)
        result = 31 * result + (maxFileSize?.hashCode() ?: 0)
        result = 31 * result + (if (submitted) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "JSONForm(id=$id, singleType=$singleType, submitMessage=$submitMessage, submitEndPoint=$submitEndPoint, title=$title, image=$image, imageCaption=$imageCaption, type=$type, date=$date, contents=$contents, tracking=$tracking, maxFileSize=$maxFileSize, submitted=$submitted)"
    }

    /**
     * One field of the form. The private raw type is kept for equality, while fieldType exposes
     * its parsed value.
     */
    class Content(
        private val type: String,
        val content: String?,
        val id: String,
        val name: String,
        val description: String,
        val required: Boolean,
        val maxOptions: Int,
        val options: MutableList<Option>?,
        val text: String?
    ) {
        class Option(
            val text: String,
            val description: String,
            val freeForm: Boolean
        ) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Option) return false
                if (text != other.text) return false
                if (description != other.description) return false
                return (freeForm == other.freeForm)
            }

            /**
             * Worked example: Option("a", "b", true) starts at 97, then 97 * 31 + 98 = 3105, then
             * 3105 * 31 + 1 = 96256.
             */
            override fun hashCode(): Int {
                var result = text.hashCode()
                result = 31 * result + description.hashCode()
                result = 31 * result + (if (freeForm) 1 else 0)
                return result
            }

            override fun toString(): String {
                return "Option(text=$text, description=$description, freeForm=$freeForm)"
            }
        }

        /**
         * Evaluated once when the Content is built. Since type is a val, it never needs
         * recomputing, and it is left out of equals and hashCode because it follows entirely from
         * type.
         */
        val fieldType: FieldType = parseType(type)


        /**
         * Matching is exact and case-sensitive: "input-email" gives EMAIL, while "Input-Email", an
         * empty string or any unlisted value such as "select" falls through to TEXT.
         */
        private fun parseType(s: String): FieldType {
            return when (s) {
                "gdpr-consent" -> FieldType.GDPR
                "input-checkbox" -> FieldType.CHECK_BOX
                "input-email" -> FieldType.EMAIL
                "input-phone" -> FieldType.PHONE
                "input-radio" -> FieldType.RADIO
                "textarea" -> FieldType.TEXT_AREA
                "single" -> FieldType.POOL_SINGLE
                "submit" -> FieldType.SUBMIT
                "img" -> FieldType.IMG
                "multiple" -> FieldType.POOL_MULTI
                "input-date" -> FieldType.DATE
                "input-file" -> FieldType.FILE
                "input-time" -> FieldType.TIME
                "paragraph" -> FieldType.PARAGRAPH
                else -> FieldType.TEXT
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Content) return false

            if (type != other.type) return false
            if (content != other.content) return false
            if (id != other.id) return false
            if (name != other.name) return false
            if (description != other.description) return false
            if (required != other.required) return false
            if (maxOptions != other.maxOptions) return false
            if (options != other.options) return false
            if (text != other.text) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (content?.hashCode() ?: 0)
            result = 31 * result + id.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + description.hashCode()
            result = 31 * result + (if (required) 1 else 0)
            // maxOptions is an Int, so it is added as is, with no hashCode call.
            result = 31 * result + maxOptions
            result = 31 * result + (options?.hashCode() ?: 0)
            result = 31 * result + (text?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Content(type=$type, content=$content, id=$id, name=$name, description=$description, required=$required, maxOptions=$maxOptions, options=$options, text=$text)"
        }
    }
}
