/*
 * Shows one homework item to a student or parent and lets them open, preview, download, submit and
 * review its attachment and answer. The item comes in through the static mDetails, which setValues
 * copies into homeworkData to fill the header, the attachment row and the WebView. The WebView
 * then reads its rich-text description from homeworkData once its page has loaded. For a parent,
 * setHomeworkViewed reports the view to the server, replaces homeworkData with the returned copy
 * and shows or hides the submit button. DownloadTask saves the attachment to external storage in
 * the background and reports progress to a bar.
 */
package com.valvirix.sactin.Homework.Student

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_student_homework_details.*

import org.json.JSONObject

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeWorkDetailsStudentActivity : AppCompatActivity() {
    /**
     * A result for this request code, returned with RESULT_OK, makes onActivityResult close this
     * screen with create_status "success"; the submit screen is started with 101 instead.
     */
    val REQ_CODE = 111
    /**
     * Stays -1 unless the user is a parent, in which case it is read from the "student_id" extra
     * with a default of 0.
     */
    var student_id=-1
    companion object {
        /**
         * Static, so a caller can set it before starting the activity; reading it before it is set
         * throws UninitializedPropertyAccessException.
         */
        lateinit  var mDetails : HomeWorkModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_homework_details)
        setSupportActionBar(findViewById(R.id.toolbarLayout))
        // After process death the static may be empty, so the copy saved in onSaveInstanceState is
        // put back before setValues reads it.
        if (savedInstanceState != null) {
            mDetails = savedInstanceState.getSerializable("mDetails") as HomeWorkModel
        }
        // A fully transparent ARGB value, so the layout behind the WebView shows through.
        findViewById<WebView>(R.id.webViewHomework).setBackgroundColor(0x00000000)

        // JavaScript must be on, because MyWebViewClient fills the page by calling its setData
        // function.
        findViewById<WebView>(R.id.webViewHomework).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webViewHomework).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.webViewHomework).settings.setAppCachePath(cacheDir?.path)
        findViewById<WebView>(R.id.webViewHomework).settings.cacheMode = WebSettings.LOAD_DEFAULT;
        findViewById<WebView>(R.id.webViewHomework).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webViewHomework).settings.allowContentAccess = true;
        findViewById<WebView>(R.id.webViewHomework).settings.domStorageEnabled = true

        findViewById<WebView>(R.id.webViewHomework).webViewClient = MyWebViewClient()
        findViewById<WebView>(R.id.webViewHomework).webChromeClient = WebChromeClient()

        // Loading finishes later on the main thread, after onCreate has returned and setValues has
        // set homeworkData, which onPageFinished then reads.
        findViewById<WebView>(R.id.webViewHomework).loadUrl("file:///android_asset/quill_view.html")
        // Must run before setHomeworkViewed, which reads homeworkData.id and would throw if
        // homeworkData were not yet set.
        setValues()

        if(SharedPrefManager.getInstance(this).user.role== SMSUtils.PARENT_CODE)
        {
            student_id= intent.getIntExtra("student_id",0)
            setHomeworkViewed(student_id)
        }

        // Request code 101 matches the branch in onActivityResult that reloads the homework state
        // after a submission.
        buttonSubmit.setOnClickListener {

            val intent = Intent(this@HomeWorkDetailsStudentActivity, SubmitHomeworkActivity::class.java)
            intent.putExtra("homework_id", mDetails.id!!)
            intent.putExtra("student_id", student_id!!)
            startActivityForResult(intent, 101)
        }
        buttonView.setOnClickListener {
            val intent = Intent(applicationContext, HomeWorkViewAnswerActivity::class.java)
            // Sends homeworkData, which setHomeworkViewed may have replaced with the server's
            // newer copy.
            intent.putExtra("Homework", homeworkData)
            startActivity(intent)
        }





    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("mDetails", mDetails)
    }

    /**
     * Starts as the item from mDetails; a successful setHomeworkViewed response replaces it.
     */
    lateinit var homeworkData : HomeWorkModel
    private fun setValues() {
        homeworkData= mDetails
        textViewHomeworkDate.text=SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", homeworkData.homework_date)
        textViewSubmissionDate.text=SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", homeworkData.homework_submit_date)
        textViewSubject.text=homeworkData.subject_name
        textViewClass.text=homeworkData.class_name+" "+homeworkData.division_name

        ImageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(homeworkData.subject_name))
        ImageViewIcon.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(homeworkData.subject_name))

        // A server-relative homework_attachment takes precedence and is joined to
        // APIClient.BASE_URL; homework_bucket_link is used as a full URL; with neither, the
        // attachment row is hidden. The click and download handlers below use the same precedence.
        if (!homeworkData.homework_attachment.isNullOrEmpty()) {
            textViewAttachment.text=URLUtil.guessFileName(homeworkData.homework_attachment, null, null)
            showAttachment(APIClient.BASE_URL+homeworkData.homework_attachment)
        }
        else if(!homeworkData.homework_bucket_link.isNullOrEmpty())
        {
            textViewAttachment.text=URLUtil.guessFileName(homeworkData.homework_bucket_link, null, null)
            showAttachment(homeworkData.homework_bucket_link!!)
        }
        else
        {
            layout_attachment.visibility = View.GONE
        }
        layout_attachment.setOnClickListener(View.OnClickListener {
            if (!homeworkData.homework_attachment.isNullOrEmpty()) {

                openAttachement(APIClient.BASE_URL+homeworkData.homework_attachment)

            }
            else if(!homeworkData.homework_bucket_link.isNullOrEmpty())
            {
                openAttachement(homeworkData.homework_bucket_link!!)
            }
        })

            // The download icon starts a new DownloadTask on each tap, because an AsyncTask can be
            // executed only once.
            imageViewClose.setImageResource(R.drawable.ic_file_download_black_24dp)
            imageViewClose.setOnClickListener {
                val obj = DownloadTask()

                if (!homeworkData.homework_attachment.isNullOrEmpty()) {
                    obj.execute(APIClient.BASE_URL+homeworkData.homework_attachment)
                }
                else if(!homeworkData.homework_bucket_link.isNullOrEmpty())
                {
                    obj.execute(homeworkData.homework_bucket_link)
                }

            }

    }

    /**
     * Tries a chooser first; if starting the chooser throws, the bare VIEW intent is started
     * directly.
     */
    private fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            var chooser = Intent.createChooser(intent, "open")
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(chooser)
        } catch (e: Exception) {
            startActivity(intent)

        }
    }

    /**
     * Only a MIME type whose first part is "image" (for example "image/png") gets a Glide preview;
     * other types hide the image, and a null type leaves its visibility unchanged.
     */
    fun showAttachment (url:String)
    {


        url?.let {
            val type = SMSUtils.getMimeType(it)
            if (type != null) {
                if (type.split("/")[0].equals("image")) {
                    Glide.with(this).load(url).into(imageViewAttachment)
                    imageViewAttachment.visibility = View.VISIBLE
                } else {
                    imageViewAttachment.visibility = View.GONE
                }
            }
        }

        // The row is shown in all cases, so the file name and the download icon stay reachable
        // even without a preview.
        layout_attachment.visibility = View.VISIBLE
    }
    /**
     * Opens a local file Uri, such as the one DownloadTask returns, and grants the viewer read
     * access; if no app can handle it, a toast is shown instead.
     */
    fun openAttachement(context : Context,attachment: Uri?) {
        var type = SMSUtils.getMimeType(context,attachment!!)
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(attachment, type)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Marks the homework as viewed for this student and uses the reply to refresh homeworkData and
     * the submit controls.
     */
    private fun setHomeworkViewed(student_id: Int) {
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.setHomeworkViewed(homeworkData.id!!, student_id).enqueue(object :
            Callback<APIInterface.Model.SetHomeworkViewedResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.SetHomeworkViewedResult>,
                response: Response<APIInterface.Model.SetHomeworkViewedResult>
            ) {
                // An unsuccessful response or a failure leaves the buttons as they are.
                if(response.isSuccessful)
                {
                    val respose = response.body()!!
                    val data = respose.data
                    if(data!=null)
                    {
                        homeworkData=data
                        // An existing evaluation means the answer was already submitted, so the
                        // submit button is swapped for the submitted banner.
                        if(data.homework_evaluation!=null)
                        {
                            findViewById<AppCompatButton?>(R.id.buttonSubmit)?.visibility=View.GONE
                            findViewById<LinearLayout?>(R.id.layoutSubmitted)?.visibility=View.VISIBLE
                        }
                        else
                        {
                            findViewById<AppCompatButton?>(R.id.buttonSubmit)?.visibility=View.VISIBLE
                        }
                    }
                    else
                    {
                        findViewById<AppCompatButton?>(R.id.buttonSubmit)?.visibility=View.VISIBLE
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.SetHomeworkViewedResult>,
                t: Throwable
            ) {
            }
        })
    }

    /**
     * Both checks run in turn, so a RESULT_OK for request 101 fetches the fresh state without
     * closing the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == REQ_CODE && resultCode == Activity.RESULT_OK)
        {
            val intent = Intent()
            intent.putExtra("create_status","success")
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        if(requestCode==101 && resultCode == Activity.RESULT_OK)
        {
            setHomeworkViewed(student_id)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returns false even after handling the home button.
        return false
    }


    private inner class MyWebViewClient : WebViewClient()
    {
        override fun onPageFinished(view: WebView, url: String) {
            val setdata = homeworkData.homework_description
            // The description is quoted as a JSON string literal and parsed in the page, so quotes
            // and newlines cannot break the script; for example {"ops":[]} becomes
            // setData(JSON.parse("{\"ops\":[]}")). A null description is passed as the literal
            // null.
            val argument = if (setdata == null) "null" else "JSON.parse(" + JSONObject.quote(setdata.toString()) + ")"
            findViewById<WebView>(R.id.webViewHomework).evaluateJavascript("setData($argument)", null)
        }
    }

    /**
     * Takes the download URL as its first argument and yields the saved file path, or null on any
     * failure.
     */
    inner class DownloadTask : AsyncTask<String, String, String>() {
        val activity: HomeWorkDetailsStudentActivity get() = this@HomeWorkDetailsStudentActivity
        val BUFFER_SIZE = 8192
        override fun doInBackground(vararg args: String?): String? {
            Log.d("urllll", args[0])
            val url = URL(args[0])
            val ucon = url.openConnection()
            // Both timeouts, in milliseconds, apply to this first connection, which is used for
            // the content length; the bytes are read through a second connection from
            // url.openStream().
            ucon.connectTimeout = 30000
            ucon.readTimeout = 30000
            try {
                ucon.connect()
            } catch (ex: Exception) {
                return null
            }
            // lengthOfFile is used for calculating download progress
            var lengthOfFile = ucon.contentLength
            // Kept as a Long so that total * 100 cannot overflow Int for large files.
            var total: Long = 0
            var count: Int
            val bufferedInputStream: BufferedInputStream
            try {
                bufferedInputStream = BufferedInputStream(url.openStream(), BUFFER_SIZE)
            } catch (ex: Exception) {
                return null
            }

            val name: String? = URLUtil.guessFileName(args[0], null, null)

            // Files go under <external storage>/<app_name>/Homeworks, named from the URL by
            // URLUtil.guessFileName; a file with the same name is overwritten.
            val dir = File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/Homeworks")
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.d(SMSUtils.FILE_DIRECTORY_NAME, "Oops! Failed create " + SMSUtils.FILE_DIRECTORY_NAME + " directory")
                    return null
                }
            }
            try {
                val fileOutputStream = FileOutputStream(dir.path + File.separator + name)


                val data = ByteArray(BUFFER_SIZE)
                do {
                    count = bufferedInputStream.read(data)
                    // Progress is a percentage of the reported length; for example, 4096 bytes
                    // read of 16384 gives 409600 / 16384 = 25.
                    total += count

                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(((total * 100) / lengthOfFile).toInt().toString())
                    // The final read returns -1, which ends the loop and is never written.
                    if (count != -1) {
                        fileOutputStream.write(data, 0, count)
                    }
                } while (count != -1)

                fileOutputStream.flush()
            } catch (ex: java.io.IOException) {
                return null
            }
            return dir.path + File.separator + name
        }

        /**
         * The percentage arrives as a String from publishProgress and is parsed back to an Int for
         * the bar.
         */
        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            val progress = values[0]!!.toInt()
            findViewById<ProgressBar?>(R.id.progressbardownloading)?.progress=progress
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A null result covers failures to connect, to open the stream, to create the folder
            // or to write.
            if (result == null)
            {
                val status = Snackbar.make(coordinateLayout,"Failed To Download",Snackbar.LENGTH_LONG)
                status.show()
                findViewById<ImageView?>(R.id.imageViewClose)?.visibility=View.GONE
            }
            else
            {
                val status = Snackbar.make(coordinateLayout,"File Downloaded : "+result,Snackbar.LENGTH_LONG)
                // The action opens the saved file through the Uri-based openAttachement, with read
                // permission granted.
                status.setAction("View") {
                    // Open the downloaded file
                    openAttachement(this@HomeWorkDetailsStudentActivity, Uri.fromFile(File(result)))
                }
                status.show()
            }
            // The bar is hidden after both success and failure.
            findViewById<ProgressBar?>(R.id.progressbardownloading)?.visibility=View.GONE
        }

        /**
         * Runs on the main thread before the download starts: it hides the icon so the task cannot
         * be started twice, and resets the bar to 0 of 100.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<ImageView?>(R.id.imageViewClose)?.visibility=View.GONE
            findViewById<ProgressBar?>(R.id.progressbardownloading)?.visibility=View.VISIBLE
            findViewById<ProgressBar?>(R.id.progressbardownloading)?.max=100
            findViewById<ProgressBar?>(R.id.progressbardownloading)?.progress=0
        }
    }

}
