package app.formdata

import at.evterel.br.R
import app.filepicker.FileType

class PdfFileType(
    private val fileType: String = "PDF",
    override val iconResId: Int = R.drawable.ic_pdf_file_picker
) : FileType {

    /**
     * Checks the extension in any letter case: "a.pdf" and "a.PDF" pass, "xpdf" fails.
     */
    override fun accepts(fileName: String): Boolean {
        return fileName.endsWith(".pdf", ignoreCase = true)
    }
}
