/*
 * Downloads a sample PDF into the app cache and, when started with a "selected_student" extra,
 * also embeds MyExamsFragment, handing it all intent extras. The download address comes from a
 * system property, with a built-in fallback. DownloadTask fetches the file in the background and
 * reports percent progress to progressBarLoading. When it finishes, it either shows a failure
 * snackbar and hides root_layout, or passes the file's URI to initializePdfViewer.
 */
package com.valvirix.sactin.TempExam

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.valvirix.sactin.R
import com.google.android.material.snackbar.Snackbar
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class ExamActivity : AppCompatActivity() {
    lateinit var progressBarLoading: ProgressBar
    lateinit var root_layout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)

        // Both views are bound before DownloadTask.execute below, because execute runs
        // onPreExecute on the calling thread, and onPreExecute uses progressBarLoading at once.
        progressBarLoading = findViewById(com.valvirix.sactin.depaulnh.R.id.progressBarLoading)
        root_layout = findViewById(com.valvirix.sactin.depaulnh.R.id.root_layout)
        // host of MyExamsFragment: the student's temporary exam papers (extra "selected_student")
        if (savedInstanceState == null && intent.hasExtra("selected_student")) {
            val fragment = MyExamsFragment.newInstance()
            fragment.arguments = intent.extras
            // The fragment is added only when savedInstanceState is null, because after a
            // configuration change the fragment manager restores the existing one and replacing it
            // again would build a second instance.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
        // This runs on every onCreate, including recreation; setting the sactin.sample_pdf_url
        // system property overrides the built-in address.
        DownloadTask().execute(System.getProperty("sactin.sample_pdf_url", "https://file-examples-com.github.io/uploads/2017/10/file-sample_150kB.pdf"))
   }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home (up) arrow is handled like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    inner class DownloadTask : AsyncTask<String, String, File?>() {
        val BUFFER_SIZE = 8192
        /**
         * Opens one connection just to read the content length, then a second stream through
         * openStream for the body; a failure on either returns null, which onPostExecute shows as
         * "Failed To Download".
         */
        override fun doInBackground(vararg strings: String): File? {
            Log.d("urllll", strings[0])
            var totalSize: Long = 0
            var fileSize: Long
            val url = URL(strings[0])
            try {
                val urlConnection = url.openConnection()
                urlConnection.setConnectTimeout(30000)
                urlConnection.setReadTimeout(30000)
                urlConnection.connect()
                fileSize = urlConnection.getContentLength().toLong()
            } catch (e: Exception) {
                return null
            }
            val `is`: BufferedInputStream
            try {
                `is` = BufferedInputStream(url.openStream(), BUFFER_SIZE)
            } catch (e: Exception) {
                return null
            }
            var filename = URLUtil.guessFileName(strings[0], null, null)
            val dloadedFile = File(cacheDir, filename)
            val pdfExists = dloadedFile.exists()
            // A cached file that already exists with a non-zero length is returned as it is,
            // without copying the body again.
            if (!pdfExists || dloadedFile.length() <= 0) {
                try {
                    val outputStream = FileOutputStream(dloadedFile)
                    val data = ByteArray(BUFFER_SIZE)
                    var count: Int
                    do {
                        count = `is`.read(data)
                        totalSize += count.toLong()
                        // Percent is bytes read so far times 100 over the content length, for
                        // example 8192 of 16384 bytes gives "50".
                        publishProgress((totalSize * 100 / fileSize).toInt().toString())
                        if (count != -1) {
                            outputStream.write(data, 0, count)
                        }
                    } while (count != -1)
                    outputStream.flush()
                } catch (e: Exception) {
                    // The partial file is removed so a later run does not return a truncated cache
                    // entry.
                    dloadedFile.delete()
                    return null
                }
            }
            return dloadedFile
        }

        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
            val progress = values[0].toInt()
            progressBarLoading.progress = progress
        }

        /**
         * Runs on the main thread; a null file covers connection, stream and write failures alike.
         */
        override fun onPostExecute(file: File?) {
            super.onPostExecute(file)
            if (file == null) {
                val snackbar = Snackbar.make(root_layout, "Failed To Download", Snackbar.LENGTH_LONG)
                snackbar.show()
                root_layout.visibility = View.GONE
            } else {
                val fileUri = Uri.fromFile(file)
                initializePdfViewer(fileUri)
            }
            progressBarLoading.visibility = View.GONE
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressBarLoading.visibility = View.VISIBLE
            progressBarLoading.max = 100
            progressBarLoading.progress = 0
        }
    }

    fun initializePdfViewer(fileUri: Uri) {
    }
}
