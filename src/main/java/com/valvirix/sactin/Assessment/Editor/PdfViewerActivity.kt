/*
 * Downloads a PDF from the URL held in the answer model passed in the launching intent, caches it,
 * turns its pages into bitmaps and shows them one per page in a swipeable pager. onCreate reads
 * the model and starts DownloadTask. The task reports percent progress to the progress bar, then
 * either shows a failure snackbar or hands the cached file to initializePdfViewer. That method
 * fills the companion's shared bitmap list, which both the pager adapter and each page fragment
 * read, so the list must be filled before the adapter is attached.
 */
package com.valvirix.sactin.Assessment.Editor

import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Assessment.AssessmentAnswerModel
import com.valvirix.sactin.R
import com.google.android.material.snackbar.Snackbar

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.LinkedList
import java.util.Locale

class PdfViewerActivity : AppCompatActivity() {
    companion object {
        /**
         * Replaced in initializePdfViewer; the adapter's page count and each fragment's bitmap
         * both come from this one list.
         */
        private var pdfBitmapList: LinkedList<Bitmap> = LinkedList()

        val ARG_POSITION = "position"

        /**
         * Each page gets a fresh fragment that carries only its index, and the fragment looks up
         * its own bitmap.
         */
        class PDFViewerPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
            override fun getItem(position: Int): Fragment {
                val pdfPageFragment = PdfPageFragment()
                val bundle = Bundle()
                bundle.putInt(ARG_POSITION, position)
                pdfPageFragment.arguments = bundle
                return pdfPageFragment
            }

            /**
             * Follows the current list size, so an empty list gives a pager with no pages.
             */
            override fun getCount(): Int {
                return pdfBitmapList.size
            }
        }

        class PdfPageFragment : Fragment() {

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val inflatedView = inflater.inflate(R.layout.item_pdf_viewer, container, false)
                // A missing argument falls back to the first page.
                val position = arguments?.getInt(ARG_POSITION, 0) ?: 0

                // If the index is past the end of the list, the bare layout is returned with no
                // bitmap and no page number.
                val bitmap = pdfBitmapList.getOrNull(position) ?: return inflatedView
                val imageViewDoodleCanvas: DoodleCanvas = inflatedView.findViewById(R.id.doodleCanvas)
                // Returning true consumes every touch, so nothing can be drawn on the canvas in
                // this viewer.
                imageViewDoodleCanvas.setOnTouchListener { _, _ -> true }
                imageViewDoodleCanvas.setImageBitmap(bitmap)

                val textViewPageNumber = inflatedView.findViewById<AppCompatTextView>(R.id.textViewPdfViewerPageNumber)
                // For example, index 0 in a five-page list shows "1 OF 5".
                textViewPageNumber.text = String.format(Locale.getDefault(), "%d OF %d", position + 1, pdfBitmapList.size)

                return inflatedView
            }

        }

        private class ZoomOutPageTransformer : ViewPager.PageTransformer {
            override fun transformPage(view: View, position: Float) {
                val textViewPageNumber = view.findViewById<View>(R.id.textViewPdfViewerPageNumber)
                val pageHeight = view.height

                when {
                    position < -1 -> { // [-Infinity,-1)
                        // This page is way off-screen to the left.

                        textViewPageNumber.translationY = 0f
                    }
                    position <= 1 -> { // [-1,1]
                        // For example, with a page height of 800 and a position of -0.25, the
                        // label moves down by 200. It sits at 0 on the centred page and drops a
                        // full page height at ±1.
                        textViewPageNumber.translationY = Math.abs(pageHeight * -position)
                    }
                    else -> {// (1,+Infinity]
                        // This page is way off-screen to the right.
                        textViewPageNumber.translationY = 0f
                    }
                }
            }
        }
    }

    private lateinit var pdfFile: File
    lateinit var mAnswer: AssessmentAnswerModel
    lateinit var progressBarLoading:ProgressBar
    lateinit var root_layout:ConstraintLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        mAnswer = intent.getSerializableExtra("assessment_answer") as AssessmentAnswerModel
         progressBarLoading = findViewById(com.valvirix.sactin.depaulnh.R.id.progressBarLoading)
        root_layout = findViewById(com.valvirix.sactin.depaulnh.R.id.root_layout)
        // The answer field is used as the download URL.
        DownloadTask().execute(mAnswer.assessment_answer)
    }


    /**
     * Takes the URL string, publishes progress as percent strings, and returns the cached file, or
     * null if the stream could not be opened.
     */
    inner class DownloadTask : AsyncTask<String, String, File>() {

        override fun doInBackground(vararg params:String?): File? {

            Log.d("urllll",params[0])
            val url =  URL(params[0])

            // This connection is used only for its timeouts and the reported content length; the
            // bytes are read through a separate stream from url.openStream().
            val urlConnection = url.openConnection()
            urlConnection.setConnectTimeout(30000)
            urlConnection.setReadTimeout(30000)
            urlConnection.connect()
            val totalSize = urlConnection.contentLength
            var inputStream: BufferedInputStream? = null

            inputStream = try {
                BufferedInputStream(url.openStream(), BUFFER_SIZE)
            } catch (e: Exception) {
                // A null result makes onPostExecute report a failed download.
                return null
            }

            val guessFileName = URLUtil.guessFileName(params[0], null, null)
            val path = cacheDir
            val fileToWrite = File(path, guessFileName)

            // Reuses an earlier cached copy when it is non-empty and its length matches the
            // server-reported length, which skips the download.
            if (fileToWrite.exists() && fileToWrite.length() > 0 && fileToWrite.length() == totalSize.toLong()) {
                return fileToWrite
            }

            val outputStream = FileOutputStream(fileToWrite)
            val buffer = ByteArray(BUFFER_SIZE)

            var lengthReadTotal: Long = 0
            do {
                val lengthRead =  inputStream!!.read(buffer)
                lengthReadTotal += lengthRead
                // For example, 4096 bytes read of 16384 publishes "25".
                publishProgress((lengthReadTotal * 100 / totalSize).toInt().toString())
                // read returns -1 at the end of the stream, so the loop exits before writing.
                if (lengthRead == -1) break
                outputStream.write(buffer, 0, lengthRead)
            } while (true)

            outputStream.flush()

            return fileToWrite
        }

        override fun onProgressUpdate( vararg values: String?) {
            super.onProgressUpdate(*values)
            // Converts the published percent string back to an int for the bar.
            progressBarLoading.progress = values[0]!!.toInt()
        }
        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)

            // On failure the snackbar is shown and the whole root layout is hidden.
            if(result == null){
                val snack = Snackbar.make(root_layout,"Failed To Download", Snackbar.LENGTH_LONG)
                snack.show()
                root_layout.visibility = View.GONE
            }
            else{
                initializePdfViewer(Uri.fromFile(result))
            }

            // The progress bar is hidden in both outcomes.
            progressBarLoading.visibility = View.GONE
        }

        /**
         * Runs on the main thread before doInBackground and resets the bar to a 0 to 100 range.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressBarLoading.visibility = View.VISIBLE
            progressBarLoading.max = 100
            progressBarLoading.progress = 0
        }



        /**
         * Size used for both the buffered input stream and the copy buffer.
         */
        val BUFFER_SIZE = 8192
    }

    fun initializePdfViewer(fileUri: Uri) {
        try {
            // Pages are rendered only on Lollipop or later. On older versions the list keeps its
            // previous contents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pdfFile = File(fileUri.path)
                pdfBitmapList = PDFUtil.pdfToBitmap(pdfFile)
            }

        } catch (e: Exception) {
            // A rendering error is only logged; the pager is still set up with whatever the list
            // holds.
            e.printStackTrace()
        }

        val viewPagerPdfViewer = findViewById<ViewPagerForPhotoView>(R.id.viewPagerPdfViewer)
        // Built after the list is filled, so getCount sees the rendered pages.
        val adapter = PDFViewerPagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewPagerPdfViewer.adapter = adapter
        viewPagerPdfViewer.setPageTransformer(true, ZoomOutPageTransformer())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home or up button behaves like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
