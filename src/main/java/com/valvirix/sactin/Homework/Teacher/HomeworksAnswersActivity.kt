/*
 * Loads the answers submitted to one homework into HomeworkAnswersAdapter, whose clicks go to an
 * AnswerListClickListener bound to this activity. Besides the list, it offers two attachment
 * helpers: openAttachement hands a URL to an outside viewer through a chooser, and
 * downloadAttachment starts DownloadActivity with a generated file name. getAnswers runs on
 * create, on swipe-to-refresh and when a result for request code 1 comes back.
 */
package com.valvirix.sactin.Homework.Teacher

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.DownloadActivity

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The answers submitted to a homework (extra "homework_id"); an answer opens HomeWorkTeacherReplyActivity
class HomeworksAnswersActivity : AppCompatActivity() {

    /**
     * Read from the intent once. It is 0 when the extra is missing, and the request is still sent
     * with that value.
     */
    var homework_id = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homeworks_answers)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        homework_id = intent.getIntExtra("homework_id", 0)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getAnswers() }
        getAnswers()
    }

    private fun getAnswers() {
        // Hides the empty label before each load, so a label from an earlier empty result goes
        // away during a refresh.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getHomeworkAnswers(homework_id).enqueue(object : Callback<APIInterface.Model.GetHomeworkAnswersResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetHomeworkAnswersResult>, response: Response<APIInterface.Model.GetHomeworkAnswersResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // An unsuccessful response is treated as no answers, showing the empty label.
                val answers = if (response.isSuccessful) response.body()!!.data else ArrayList()
                if (answers.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                // A new adapter is built on every reply. The click listener holds this activity so
                // it can reach the attachment helpers.
                findViewById<RecyclerView>(R.id.recyclerView).adapter = HomeworkAnswersAdapter(answers, AnswerListClickListener(this@HomeworksAnswersActivity))
            }

            override fun onFailure(call: Call<APIInterface.Model.GetHomeworkAnswersResult>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                Toasty.error(this@HomeworksAnswersActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The MIME type is worked out from the URL, so the chooser lists apps for that kind of
        // file.
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            // The chooser's title is the literal word open.
            val chooser = Intent.createChooser(intent, "open")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        } catch (e: Exception) {
            // If starting the chooser throws, the bare view intent is started directly instead.
            startActivity(intent)
        }
    }

    fun downloadAttachment(link: String?, studentname: String) {
        // A null link means there is nothing to download, so the call quietly returns.
        if (link == null) return
        val downloadIntent = Intent(this, DownloadActivity::class.java)
        // The extension is whatever follows the last dot anywhere in the link. A link ending in
        // sheet.pdf gives pdf, and a link without any dot gives an empty extension.
        val fileExtension = if (link.contains(".")) link.substring(link.lastIndexOf(".") + 1) else ""
        downloadIntent.putExtra("url", link)
        // Appending the current milliseconds to the student name keeps repeated downloads from
        // sharing a name, giving name_<millis>.pdf.
        downloadIntent.putExtra("filename", studentname + "_" + System.currentTimeMillis() + "." + fileExtension)
        startActivity(downloadIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 reloads the list whatever the result code is, so a cancelled screen also
        // triggers a refresh.
        if (requestCode == 1) getAnswers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
