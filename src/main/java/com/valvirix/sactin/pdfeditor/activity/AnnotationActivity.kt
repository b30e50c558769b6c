/*
 * Downloads a PDF from the "pdf_url" extra into the cache, opens it with PdfReader and puts one
 * PdfPageFragment per page into a NonSwipeableViewPager. The drawing tools act on
 * selected_draw_view, the draw view of the page on screen. Whenever a page becomes selected,
 * selectPage copies the current pen mode, colour, width and opacity onto it. The send button hands
 * the adapter's bitmaps to a background task that writes them as pages of a new PDF, returns its
 * URI as "edited_uri" and finishes.
 */
package com.valvirix.sactin.pdfeditor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.pdfeditor.PdfReader
import com.valvirix.sactin.pdfeditor.widget.CircleView
import com.valvirix.sactin.pdfeditor.widget.DrawView
import com.valvirix.sactin.pdfeditor.widget.NonSwipeableViewPager
import com.valvirix.sactin.pdfeditor.widget.PDFViewPagerAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.shopgun.android.zoomlayout.ZoomLayout

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

// Draws on the pages of a PDF (extra "pdf_url") and hands the annotated PDF back as extra "edited_uri"
class AnnotationActivity : AppCompatActivity() {

    /**
     * Draw view and zoom layout of the page on screen. They stay null until the first page is
     * selected after loading, so tool taps before then do nothing.
     */
    var selected_draw_view: DrawView? = null
    var selected_zoom_layout: ZoomLayout? = null
    /**
     * Pen mode and colour are kept here as well as on a page, so a newly selected page can be
     * given the same tool state.
     */
    var isPenOn = false
    var penColor: Int = 0
    /**
     * Kept open while the pages are shown and closed in onDestroy.
     */
    private var pdfReader: PdfReader? = null
    lateinit var mAdapter: PDFViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_annotation)
        mAdapter = PDFViewPagerAdapter(supportFragmentManager)
        val pager = findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager)

        findViewById<ImageView>(R.id.image_close_drawing).setOnClickListener { onBackPressed() }
        findViewById<FloatingActionButton>(R.id.fab_send_drawing).setOnClickListener {
            // mAdapter.bitmaps is passed as is; an empty list ends in the error toast.
            CreatePDFFromImagesTask().execute(mAdapter.bitmaps)
        }
        findViewById<ImageView>(R.id.image_page_backward).setOnClickListener {
            if (pager.currentItem > 0) pager.currentItem = pager.currentItem - 1
        }
        findViewById<ImageView>(R.id.image_page_forward).setOnClickListener {
            if (pager.currentItem < mAdapter.count - 1) pager.currentItem = pager.currentItem + 1
        }
        findViewById<ImageView>(R.id.image_clear_all).setOnClickListener(AnnotationActivityOnCreateClosure5(this))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The label is 1-based: the third page of 10 reads "3 / 10".
                findViewById<TextView>(R.id.textViewPage).text = "${position + 1} / ${mAdapter.count}"
                selectPage(position)
            }
        })

        penColor = ResourcesCompat.getColor(resources, R.color.color_black, null)
        findViewById<ImageView>(R.id.image_view_pen_hand).setOnClickListener {
            selected_draw_view?.togglePenHand()
            // The mode is read back from the view after toggling, so the flag and the button icon
            // follow the view.
            isPenOn = selected_draw_view?.isPenOn() == true
            findViewById<ImageView>(R.id.image_view_pen_hand)
                .setImageResource(if (isPenOn) R.drawable.ic_edit_pen else R.drawable.ic_baseline_back_hand_24)
            // With the pen on, zoom and page swipes are off so touches draw; with the hand on,
            // touches pan, zoom and swipe.
            selected_zoom_layout?.setAllowZoom(!isPenOn)
            pager.setSwipable(!isPenOn)
        }
        val colors = mapOf(
            R.id.image_color_black to R.color.color_black, R.id.image_color_red to R.color.color_red,
            R.id.image_color_yellow to R.color.color_yellow, R.id.image_color_green to R.color.color_green,
            R.id.image_color_blue to R.color.color_blue, R.id.image_color_pink to R.color.color_pink,
            R.id.image_color_brown to R.color.color_brown
        )
        // Each swatch sets the shared colour, applies it to the current page and tints both
        // preview circles.
        for ((viewId, colorId) in colors) {
            findViewById<ImageView>(viewId).setOnClickListener {
                penColor = ResourcesCompat.getColor(resources, colorId, null)
                selected_draw_view?.setColor(penColor)
                findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
                findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            }
        }
        findViewById<ImageView>(R.id.image_draw_undo).setOnClickListener { selected_draw_view?.undo() }
        findViewById<ImageView>(R.id.image_draw_redo).setOnClickListener { selected_draw_view?.redo() }
        findViewById<SeekBar>(R.id.seekBar_width).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The width progress is used directly as the stroke width and as the preview
                // circle's radius.
                selected_draw_view?.setStrokeWidth(progress)
                findViewById<CircleView>(R.id.circle_view_width).setCircleRadius(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        findViewById<SeekBar>(R.id.seekBar_opacity).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                selected_draw_view?.setAlphaValue(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Without the extra, nothing is downloaded and the pager stays empty.
        intent.getStringExtra("pdf_url")?.let { DownloadTask().execute(it) }
    }

    private fun selectPage(position: Int) {
        // Each page has its own draw view, so the tool state chosen so far is pushed onto it here
        // from the seek bars and the shared fields.
        selected_draw_view = mAdapter.getDrawView(position)
        selected_zoom_layout = mAdapter.getZoomLayout(position)
        selected_draw_view?.setStrokeWidth(findViewById<SeekBar>(R.id.seekBar_width).progress)
        selected_draw_view?.setAlphaValue(findViewById<SeekBar>(R.id.seekBar_opacity).progress)
        selected_draw_view?.setPenOn(isPenOn)
        selected_draw_view?.setColor(penColor)
        selected_zoom_layout?.setAllowZoom(!isPenOn)
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Confirmation")
            .setMessage("Are you sure to exit ?")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Yes") { _, _ -> super.onBackPressed() }
            .setNegativeButton("No", AnnotationActivityOnBackPressedClosure2)
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        pdfReader?.close()
    }

    private inner class CreatePDFFromImagesTask : AsyncTask<ArrayList<Bitmap>, Uri, Uri?>() {
        override fun doInBackground(vararg params: ArrayList<Bitmap>): Uri? {
            // No pages means no file, and onPostExecute then shows the error toast.
            if (params[0].isEmpty()) return null
            val document = PdfDocument()
            params[0].forEachIndexed { i, bitmap ->
                val page = document.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, i + 1).create())
                page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                document.finishPage(page)
            }
            // The PDF is written to the file path of the URI that SMSUtils.getOutputFileUri makes.
            val uri = SMSUtils.getOutputFileUri(this@AnnotationActivity, "Docs", ".pdf")
            FileOutputStream(File(uri.path!!)).use { document.writeTo(it) }
            document.close()
            return uri
        }

        override fun onPostExecute(uri: Uri?) {
            if (uri == null) {
                Toast.makeText(this@AnnotationActivity, "something went wrong", Toast.LENGTH_SHORT).show()
                return
            }
            // The caller gets the file URI as a string under "edited_uri".
            setResult(Activity.RESULT_OK, Intent().putExtra("edited_uri", uri.toString()))
            finish()
        }
    }

    inner class DownloadTask : AsyncTask<String, String, File?>() {
        override fun doInBackground(vararg params: String): File? {
            // The file name is guessed from the URL; an existing cache file with that name is
            // overwritten.
            val file = File(cacheDir, URLUtil.guessFileName(params[0], null, null))
            return try {
                BufferedInputStream(URL(params[0]).openStream()).use { input ->
                    FileOutputStream(file).use { input.copyTo(it) }
                }
                file
            } catch (e: Exception) {
                e.printStackTrace()
                // A partly written file is removed before returning null.
                file.delete()
                null
            }
        }

        override fun onPreExecute() {
            findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.VISIBLE
        }

        override fun onPostExecute(file: File?) {
            findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.GONE
            if (file == null) {
                Snackbar.make(findViewById<ConstraintLayout>(R.id.root_layout), "Failed To Load", Snackbar.LENGTH_LONG).show()
                return
            }
            try {
                val reader = PdfReader(file)
                // One fragment per page, with indices 0 to pageCount - 1, all sharing the same
                // reader.
                for (i in 0 until reader.pageCount) mAdapter.addFragment(PdfPageFragment(i, reader))
                val pager = findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager)
                // Keeps every page's fragment in memory, not only the neighbours of the current
                // one. For a 5-page PDF the limit is 5, and maxOf keeps it at least 1 when there
                // are no pages.
                pager.offscreenPageLimit = maxOf(1, mAdapter.count)
                pager.adapter = mAdapter
                findViewById<TextView>(R.id.textViewPage).text = "1 / ${mAdapter.count}"
                // ViewPager does not call onPageSelected for the initial page, so page 0 is
                // selected by hand.
                selectPage(0)
                // Stored only after the pages are set up, so onDestroy can close it.
                pdfReader = reader
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
