package app.formdata

import at.evterel.br.R
import app.filepicker.FileType

class PdfFileType(
    private val fileType: String = "PDF",
    override val iconResId: Int = R.drawable.ic_pdf_file_picker
) : FileType {

    /**
     * This is a case-sensitive suffix check only: "a.pdf" and "xpdf" pass, "a.PDF" fails.
     */
    override fun accepts(fileName: String): Boolean {
        return "$fileName".endsWith("pdf")
    }
}
