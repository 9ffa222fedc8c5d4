/*
 * Holds one field's entered value, keyed by field id and FieldType. Equality and hashing cover id,
 * type and data, and since data is a var, changing it changes the hash.
 */
package app.formdata

import app.forms.FieldType

class FormData(
    val id: String,
    val type: FieldType,
    var data: Any?
) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormData) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FormData(id=$id, type=$type, data=$data)"
    }
}
