/*
 * Fetches the school's details from the API, takes the academic calendar link from them, downloads
 * that PDF into the app cache on a background task and shows it in a PDF view. onCreate starts the
 * API call, and a successful response with a non-null link starts DownloadTask. That task drives a
 * second, determinate progress bar while doInBackground writes the file, then hands the file to
 * displayFromUri. A cached file with nonzero length is reused without downloading. A failed
 * download shows a snackbar, and a failed API call shows a toast.
 */
package com.valvirix.sactin.AcademicCalendar

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetSchoolInfoResult
import com.valvirix.sactin.R
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.snackbar.Snackbar

import es.dmoral.toasty.Toasty

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AcademicPdfViewerActivity : AppCompatActivity() {
    /**
     * Set in onCreate and only read by displayFromUri once a downloaded file is ready.
     */
    var pdfView: PDFView? = null

    /**
     * Shown only while the school-info request runs; the download uses the separate
     * progressBarLoading view instead.
     */
    var progressBar: ProgressBar? = null
    private val TAG = AcademicPdfViewerActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_academic_pdf_viewer)
        pdfView = findViewById(com.valvirix.sactin.depaulnh.R.id.pdfView)

        val toolbar = findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        progressBar = findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        getSchoolDetails()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Renders pages vertically from the first page, scaling each page to the view width with 8
     * units of spacing; any exception during loading is swallowed, so the view just stays empty.
     */
    private fun displayFromUri(uri: Uri) {
        try {
            pdfView!!.fromUri(uri)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(8)
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(true)
                .load()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Both callbacks hide the progress bar first, so it disappears whether the request succeeds or
     * fails.
     */
    private fun getSchoolDetails() {
        if (progressBar != null) progressBar!!.setVisibility(View.VISIBLE)
        val client = APIClient.getClient(this)
        val apiInterface = client!!.create(APIInterface::class.java)
        val call = apiInterface.getSchoolInfo()
        call.enqueue(object : Callback<GetSchoolInfoResult?> {
            override fun onResponse(
                call: Call<GetSchoolInfoResult?>,
                response: Response<GetSchoolInfoResult?>
            ) {
                if (progressBar != null) progressBar!!.setVisibility(View.GONE)
                if (response.isSuccessful) {
                    // The body is dereferenced with !!, so a successful response without a body
                    // throws here; a null link ends the flow with nothing shown.
                    if (response.body()!!.data.academic_calendar_link != null) {
                        DownloadTask().execute(response.body()!!.data.academic_calendar_link)
                    }
                }
            }


            override fun onFailure(
                call: Call<GetSchoolInfoResult?>,
                t: Throwable
            ) {
                if (progressBar != null) progressBar!!.setVisibility(View.GONE)
                // Cancels the call before the error toast is shown.
                call.cancel()
                Toasty.error(
                    this@AcademicPdfViewerActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                )
                    .show()
            }
        })
    }

    /**
     * Inner so it can reach the activity's cacheDir, findViewById and displayFromUri.
     */
    inner class DownloadTask :
        AsyncTask<String?, String?, File?>() {
        val BUFFER_SIZE = 8192
        /**
         * Lets the first progress update switch the loading bar from indeterminate to determinate
         * just once.
         */
        var hasdownloadstarted = false
        override fun doInBackground(vararg parms: String?): File? {
            // The name is derived only from the URL, so the same link always maps to the same
            // cache file, which is what lets the next check skip the download.
            val filename = URLUtil.guessFileName(parms[0], null, null)
            val fileout = File(cacheDir, filename)
            // A missing file or one of 0 bytes is downloaded again; any other existing file is
            // returned as is.
            if (!fileout.exists() || fileout.length() <= 0L) {
                Log.d("urllll", parms[0]!!)
                try {
                    val url: URL? = URL(parms[0])
                    var connection: URLConnection = url!!.openConnection()
                    connection.setConnectTimeout(30000)
                    connection.setReadTimeout(30000)
                    connection.connect()
                    var status: Int = 0
                    val lenghtOfFile: Int = connection.getContentLength()
                    val `in`: InputStream = BufferedInputStream(url!!.openStream(), BUFFER_SIZE)
                    val output: FileOutputStream? = FileOutputStream(fileout)
                    val dataBuff: ByteArray = ByteArray(BUFFER_SIZE)
                    var total: Long = 0
                    do {
                        status = `in`.read(dataBuff)
                        total += status.toLong()
                        // Percent of the reported length, e.g. 4096 bytes read of 8192 gives 100 *
                        // 4096 / 8192 = 50.
                        val progressing = (100 * total / lenghtOfFile).toInt()
                        publishProgress(progressing.toString())
                        // A read of -1 marks the end of the stream and is not written.
                        if (status != -1) output!!.write(dataBuff, 0, status)
                    } while (status != -1)
                    output!!.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("error", Unit.toString())
                    // Removes a partly written file so the cache check above does not reuse it;
                    // returning null tells onPostExecute the download failed.
                    if (fileout.exists()) {
                        fileout.delete()
                    }
                    return null
                }
            }
            return fileout
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            if (!hasdownloadstarted) {
                val progressBar =
                    findViewById<View>(R.id.progressBarLoading) as ProgressBar?
                progressBar?.isIndeterminate = false
                hasdownloadstarted = true
            }
            // Progress arrives as the string published in doInBackground and is parsed back to an
            // int.
            val progress = Integer.parseInt(values[0]!!)
            val progressBar =
                findViewById<View>(R.id.progressBarLoading) as ProgressBar?
            progressBar?.progress = progress
        }

        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            // A null result means doInBackground hit an exception.
            if (result == null) {
                val constraintLayout =
                    findViewById<ConstraintLayout>(R.id.root_layout)
                if (constraintLayout != null) {
                    val snackbar = Snackbar.make(constraintLayout, "Failed To Load", Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            } else {
                displayFromUri(
                    Uri.fromFile(
                        result
                    )
                );
            }

            // Hidden after both success and failure.
            val progressBar =
                findViewById<View>(R.id.progressBarLoading) as ProgressBar?
            progressBar?.visibility = View.GONE
        }

        /**
         * Runs on the main thread before doInBackground; a max of 100 matches the percent values
         * that onProgressUpdate receives.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            val progressBar =
                findViewById<View>(R.id.progressBarLoading) as ProgressBar
            progressBar.visibility = View.VISIBLE
            progressBar.max = 100
            progressBar.progress = 0
        }

    }
}
