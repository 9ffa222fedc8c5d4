// Stand-in for the file picker library's file type (not available here): a kind of file the picker
// offers. Kotlin, so that Kotlin types (PdfFileType) can implement iconResId as a property.
package app.filepicker

interface FileType {
    val iconResId: Int

    fun accepts(fileName: String): Boolean
}
