/*
 * Renders one PDF page at a time into an ImageView, keeping the file descriptor and renderer open
 * until close is called.
 */
package com.valvirix.sactin.pdfeditor

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView

import java.io.File

class PdfReader(file: File) {
    private val fileDescriptor: ParcelFileDescriptor = ParcelFileDescriptor.open(
        file,
        ParcelFileDescriptor.MODE_READ_ONLY
    )
    private val pdfRenderer: PdfRenderer = PdfRenderer(fileDescriptor)
    private var currentPage: PdfRenderer.Page? = null
    val pageCount = pdfRenderer.pageCount

    fun openPage(page: Int, pdfImage: ImageView) {
        // An index at or past pageCount is ignored, and the image view keeps whatever it showed
        // before.
        if (page >= pageCount) return
        // PdfRenderer allows only one open page at a time, so the previous page is closed before
        // the next is opened.
        currentPage?.close()
        val openPage = pdfRenderer.openPage(page)
        val bitmap = Bitmap.createBitmap(openPage.width, openPage.height, Bitmap.Config.ARGB_8888)
        openPage.render(
            bitmap,
            null,
            null,
            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
        )
        pdfImage.setImageBitmap(bitmap)
        currentPage = openPage
    }

    fun close() {
        currentPage?.close()
        fileDescriptor.close()
        pdfRenderer.close()
    }

}
