/*
 * Shows one homework passed as the "homework" extra: its subject, class, dates, a description
 * rendered in a WebView by a local HTML page, and an attachment that another app can open or that
 * is downloaded in the background. Edit and delete appear only when the homework's creator id
 * matches the signed-in user. An edit that comes back with RESULT_OK and a successful delete both
 * close this screen with RESULT_OK, so the caller can reload. The answers button starts another
 * activity, and the views list is a fragment pushed onto the back stack in the container.
 */
package com.valvirix.sactin.Homework

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.snackbar.Snackbar
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.Teacher.AddHomeworkActivity
import com.valvirix.sactin.Homework.Teacher.HomeworksAnswersActivity
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.net.URL

// A homework as its teacher (or the principal) sees it: the description, the attachment (open,
// download), the answers, who viewed it; its teacher edits or deletes it. Extra "homework".
class HomeWorkDetailsActivity : AppCompatActivity() {

    lateinit var homework: HomeWorkModel
    /**
     * Request code matched in onActivityResult; any other code, or a result other than OK from the
     * editor, leaves this screen open.
     */
    val EDIT_REQ_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        homework = intent.getSerializableExtra("homework") as HomeWorkModel

        findViewById<TextView>(R.id.textViewSubject).text = homework.subject_name
        findViewById<TextView>(R.id.textViewClass).text = homework.class_name + " " + homework.division_name
        findViewById<TextView>(R.id.textViewHomeworkDate).text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", homework.homework_date)
        findViewById<TextView>(R.id.textViewSubmissionDate).text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", homework.homework_submit_date)

        val webView = findViewById<WebView>(R.id.webViewHomework)
        // JavaScript is needed because the description reaches the page through a call to its
        // setData function after the page finishes loading.
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                val description = homework.homework_description
                // JSONObject.quote turns the description into a JavaScript string literal,
                // escaping quotes and newlines, and JSON.parse then parses that string inside the
                // page; a null description is passed as the bare literal null. Example: a
                // description {"a":1} becomes setData(JSON.parse("{\"a\":1}")).
                val argument = if (description == null) "null" else "JSON.parse(" + JSONObject.quote(description) + ")"
                view.evaluateJavascript("setData($argument)", null)
            }
        }
        // The client is set before loading starts, so onPageFinished already applies to this first
        // load.
        webView.loadUrl("file:///android_asset/quill_view.html")

        val link = attachmentLink()
        // With no attachment the whole attachment row is hidden and no click handlers are set on
        // it.
        if (link == null) {
            findViewById<LinearLayout>(R.id.layout_attachment).visibility = View.GONE
        } else {
            // The name shown here and the downloaded file's name both come from guessFileName on
            // the same link, so they match.
            findViewById<TextView>(R.id.textViewAttachment).text = URLUtil.guessFileName(link, null, null)
            findViewById<LinearLayout>(R.id.layout_attachment).setOnClickListener { openAttachement(link) }
            findViewById<ImageView>(R.id.imageViewDownload).setOnClickListener { DownloadTask().execute(link) }
        }

        // homework_created_by is compared as a string, so the user id is converted with toString;
        // a user id of 42 matches only "42", not "042".
        val isOwner = homework.homework_created_by == SharedPrefManager.getInstance(this).user.id.toString()
        findViewById<Button>(R.id.buttonEdit).visibility = if (isOwner) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.buttonDelete).visibility = if (isOwner) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.buttonEdit).setOnClickListener {
            val intent = Intent(this, AddHomeworkActivity::class.java)
            intent.putExtra("homework", homework)
            // Started for a result so that a saved edit can close this screen as well (see
            // onActivityResult).
            startActivityForResult(intent, EDIT_REQ_CODE)
        }
        findViewById<Button>(R.id.buttonDelete).setOnClickListener { deleteHomework() }
        findViewById<Button>(R.id.buttonAnswers).setOnClickListener {
            val intent = Intent(this, HomeworksAnswersActivity::class.java)
            intent.putExtra("homework_id", homework.id)
            startActivity(intent)
        }
        findViewById<Button>(R.id.buttonViews).setOnClickListener {
            val fragment = HomeworkViewListFragment.newInstance()
            fragment.arguments = Bundle().apply { putInt("homework_id", homework.id) }
            // addToBackStack lets Back remove the fragment and return to the details instead of
            // leaving the activity.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * An uploaded attachment path takes priority and is appended to BASE_URL; only when it is null
     * or empty is the bucket link used, as a complete URL. Example: an attachment "uploads/a.pdf"
     * gives BASE_URL + "uploads/a.pdf" even if a bucket link also exists.
     */
    private fun attachmentLink(): String? = when {
        !homework.homework_attachment.isNullOrEmpty() -> APIClient.BASE_URL + homework.homework_attachment
        !homework.homework_bucket_link.isNullOrEmpty() -> homework.homework_bucket_link
        else -> null
    }

    private fun deleteHomework() {
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.deleteHomework(homework.id).enqueue(object : Callback<APIInterface.Model.DeleteHomeWorkResult> {
            override fun onResponse(call: Call<APIInterface.Model.DeleteHomeWorkResult>, response: Response<APIInterface.Model.DeleteHomeWorkResult>) {
                // A successful status expects a body with a message, because the !! throws
                // otherwise; RESULT_OK then lets the caller reload its list.
                if (response.isSuccessful) {
                    Toasty.success(this@HomeWorkDetailsActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Toasty.error(this@HomeWorkDetailsActivity, "Failed to delete homework", Toast.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.DeleteHomeWorkResult>, t: Throwable) {
                Toasty.error(this@HomeWorkDetailsActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The MIME type is guessed from the URL so the chooser lists apps for that kind of file.
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        // If starting the chooser throws, the plain view intent is started directly instead.
        try {
            val chooser = Intent.createChooser(intent, "open")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        } catch (e: Exception) {
            startActivity(intent)
        }
    }

    /**
     * Opens a content Uri with the MIME type worked out from the context. The read-permission flag
     * lets the receiving app read the Uri, and any exception, such as no app being able to open
     * it, shows a toast instead.
     */
    fun openAttachement(context: Context, attachment: Uri) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(attachment, SMSUtils.getMimeType(context, attachment))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes a saved edit up the chain: the caller gets RESULT_OK, and this screen, whose data
        // is now out of date, closes.
        if (requestCode == EDIT_REQ_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }

    // Saves the attachment under <app_name>/Homeworks and offers to open it
    inner class DownloadTask : AsyncTask<String, Int, String?>() {
        override fun onPreExecute() {
            findViewById<ProgressBar>(R.id.progressbardownloading).visibility = View.VISIBLE
        }

        /**
         * Returns the saved file's path, or null on any exception (storage, bad URL or network),
         * which onPostExecute turns into a failure snackbar.
         */
        override fun doInBackground(vararg args: String?): String? = try {
            val dir = File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/Homeworks")
            // The result of mkdirs is ignored; if the folder cannot be made, opening the output
            // stream throws and the catch returns null.
            dir.mkdirs()
            // An existing file with the same guessed name is overwritten, because outputStream()
            // opens it without append.
            val file = File(dir, URLUtil.guessFileName(args[0], null, null))
            // use closes both streams even when the copy fails partway through.
            URL(args[0]).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file.path
        } catch (e: Exception) {
            null
        }

        override fun onPostExecute(result: String?) {
            findViewById<ProgressBar>(R.id.progressbardownloading).visibility = View.GONE
            val coordinateLayout = findViewById<View>(R.id.coordinateLayout)
            if (result == null) {
                Snackbar.make(coordinateLayout, "Failed To Download", Snackbar.LENGTH_LONG).show()
            } else {
                // The View action gives the activity and the saved path to
                // HomeWorkDetailsActivityDownloadTaskOnPostExecuteClosure.
                Snackbar.make(coordinateLayout, "File Downloaded : $result", Snackbar.LENGTH_LONG)
                    .setAction("View", HomeWorkDetailsActivityDownloadTaskOnPostExecuteClosure(this@HomeWorkDetailsActivity, result))
                    .show()
            }
        }
    }
}
