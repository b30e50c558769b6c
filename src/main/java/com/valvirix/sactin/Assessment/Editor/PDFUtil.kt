/*
 * Opens a PDF read-only and renders each page, in order, to a white-backed bitmap at the page's
 * own size.
 */
package com.valvirix.sactin.Assessment.Editor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import java.io.File
import java.util.LinkedList

// Renders every page of a PDF file to a bitmap, with Android's PdfRenderer
object PDFUtil {
    fun pdfToBitmap(pdfFile: File): LinkedList<Bitmap> {
        val bitmaps = LinkedList<Bitmap>()
        val descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
        val renderer = PdfRenderer(descriptor)
        try {
            // All pages stay in memory as ARGB_8888 bitmaps at 4 bytes per pixel. For example, a
            // 612×792 page takes 1,938,816 bytes.
            for (i in 0 until renderer.pageCount) {
                val page = renderer.openPage(i)
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                // Areas the page leaves transparent would otherwise stay transparent, so the
                // bitmap is filled white first.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmaps.add(bitmap)
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                page.close()
            }
        } finally {
            // Runs even if a page fails to render, closing the renderer before its descriptor. The
            // exception still propagates to the caller.
            renderer.close()
            descriptor.close()
        }
        return bitmaps
    }
}
