package com.valvirix.sactin.pdfeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

// Android's PdfRenderer and PdfDocument are native code (pdfium, Skia's PDF backend) that Robolectric does not run:
// PdfRenderer fails in ParcelFileDescriptor.detachFd (libcore's FileDescriptor.getOwnerId$ is not on the JDK) and
// PdfDocument's nativeCreateDocument answers 0 ("document is closed!"). These test-side shadows do the same work
// with PDFBox. Register them with @Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class,
// ShadowPdfDocument::class]).

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    /**
     * The PdfRenderer this shadows, handed to each Page it opens.
     */
    @RealObject lateinit var realRenderer: PdfRenderer
    lateinit var document: PDDocument
    lateinit var renderer: PDFRenderer

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) = load(input)

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor, params: LoadParams) = load(input)

    private fun load(input: ParcelFileDescriptor) {
        // Reads from the start, whatever position the descriptor was left at. readBytes takes the
        // rest of the file.
        val bytes = FileInputStream(input.fileDescriptor).run { channel.position(0); readBytes() }
        document = Loader.loadPDF(bytes)   // an IOException for what is not a PDF, as Android's
        renderer = PDFRenderer(document)
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    /**
     * Built through PdfRenderer.Page's private constructor, so ShadowPdfRendererPage's constructor
     * receives the renderer and index.
     */
    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, from(PdfRenderer::class.java, realRenderer), from(Int::class.javaPrimitiveType!!, index)
    )

    @Implementation
    protected fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var owner: ShadowPdfRenderer
    private var index = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        // Shadow.extract gives the ShadowPdfRenderer, which holds the loaded PDDocument.
        owner = Shadow.extract(renderer)
        this.index = index
    }

    private fun box() = owner.document.getPage(index).cropBox

    @Implementation
    protected fun getIndex(): Int = index

    // in points (1/72 inch), as Android gives them
    @Implementation
    protected fun getWidth(): Int = box().width.toInt()

    /**
     * Fractional points are truncated by toInt.
     */
    @Implementation
    protected fun getHeight(): Int = box().height.toInt()

    // the whole page scaled to the whole bitmap, drawn over what the bitmap holds (the callers give no clip, no transform)
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val w = destination.width
        val h = destination.height
        // The scale comes from the width alone: a 480 px bitmap over a 200 point page renders at
        // 2.4. drawImage below stretches the result to w x h, so a bitmap of another aspect ratio
        // distorts the page.
        val page = owner.renderer.renderImage(index, w / box().width, ImageType.ARGB)
        // The bitmap's current pixels go under the render, so they stay wherever the page is
        // transparent.
        val pixels = IntArray(w * h).also { destination.getPixels(it, 0, w, 0, 0, w, h) }
        val target = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, pixels, 0, w) }
        target.createGraphics().apply { drawImage(page, 0, 0, w, h, null); dispose() }
        destination.setPixels(target.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
    }

    /**
     * Nothing to free here: the PDDocument belongs to the renderer and is closed with it.
     */
    @Implementation
    protected fun close() {}
}

// what is drawn on a PdfDocument page: a fill of the whole page, or a bitmap at a place
class PdfPageCanvas(val info: PdfDocument.PageInfo) : Canvas() {
    /**
     * Holds colour ints from drawPaint and Image entries from drawBitmap, in drawing order.
     * writeTo replays them in that order.
     */
    val drawn = ArrayList<Any>()

    class Image(val bitmap: Bitmap, val left: Float, val top: Float)

    override fun drawPaint(paint: Paint) {
        drawn.add(paint.color)
    }

    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
        drawn.add(Image(bitmap, left, top))
    }
}

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = ArrayList<PdfPageCanvas>()
    private var current: PdfDocument.Page? = null
    private var closed = false

    @Implementation
    protected fun __constructor__() {}

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        // Only one page may be open at a time, with the same messages as Android's checks.
        check(current == null) { "current page not finished!" }
        // The Page is built with the recording canvas, so page.canvas hands that canvas back in
        // finishPage.
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            from(Canvas::class.java, PdfPageCanvas(pageInfo)), from(PdfDocument.PageInfo::class.java, pageInfo)
        ).also { current = it }
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        check(page === current) { "invalid page" }
        pages.add(page.canvas as PdfPageCanvas)
        current = null
    }

    @Implementation
    protected fun getPages(): List<PdfDocument.PageInfo> = pages.map { it.info }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        // The whole PDF is built in memory first, so a failure while building writes nothing to
        // out.
        val bytes = ByteArrayOutputStream()
        PDDocument().use { doc ->
            for (canvas in pages) {
                val w = canvas.info.pageWidth.toFloat()
                val h = canvas.info.pageHeight.toFloat()
                val page = PDPage(PDRectangle(w, h))
                doc.addPage(page)
                PDPageContentStream(doc, page).use { content ->
                    for (item in canvas.drawn) when (item) {
                        is Int -> {
                            // The second argument keeps the int's alpha byte.
                            content.setNonStrokingColor(java.awt.Color(item, true))
                            content.addRect(0f, 0f, w, h)
                            content.fill()
                        }
                        is PdfPageCanvas.Image -> {
                            val b = item.bitmap
                            val pixels = IntArray(b.width * b.height)
                            b.getPixels(pixels, 0, b.width, 0, 0, b.width, b.height)
                            val image = BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_ARGB)
                            image.setRGB(0, 0, b.width, b.height, pixels, 0, b.width)
                            // PDF y runs up from the bottom. A 300 high bitmap with its top at 0
                            // on a 300 point page sits at y 0.
                            content.drawImage(
                                LosslessFactory.createFromImage(doc, image),
                                item.left, h - item.top - b.height, b.width.toFloat(), b.height.toFloat()
                            )
                        }
                    }
                }
            }
            doc.save(bytes)
        }
        out.write(bytes.toByteArray())   // Android's writeTo leaves the stream open
        out.flush()
    }

    @Implementation
    protected fun close() {
        // After close, startPage and writeTo fail with "document is closed!".
        closed = true
    }
}

// ---- test input and read-back ----

// a PDF of [pages] pages, w x h points, each page black on its left half (the test's own input)
fun halfBlackPdf(file: File, pages: Int, w: Float = 200f, h: Float = 300f): File {
    PDDocument().use { doc ->
        repeat(pages) {
            val page = PDPage(PDRectangle(w, h))
            doc.addPage(page)
            // The PDF origin is at the bottom left, so x 0 to w/2 over the full height is the left
            // half.
            PDPageContentStream(doc, page).use { it.setNonStrokingColor(java.awt.Color.BLACK); it.addRect(0f, 0f, w / 2, h); it.fill() }
        }
        doc.save(file)
    }
    return file
}

// a PDF read back: each page's size in points and its rendering (white paper) at 72 dpi
class ReadPdf(bytes: ByteArray) {
    val sizes: List<Pair<Int, Int>>
    val images: List<BufferedImage>

    init {
        Loader.loadPDF(bytes).use { doc ->
            sizes = doc.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() }
            // Scale 1 is 72 dpi, one pixel per point. The RGB render has no alpha, so undrawn
            // areas read as white paper.
            images = (0 until doc.numberOfPages).map { PDFRenderer(doc).renderImage(it, 1f, ImageType.RGB) }
        }
    }

    // the colour at a fraction of the page's width and height (0xRRGGBB)
    fun color(page: Int, fx: Float, fy: Float): Int =
        images[page].let { it.getRGB((it.width * fx).toInt(), (it.height * fy).toInt()) and 0xFFFFFF }
}
