/*
 * Shows a student's homework answer and the reply to it, using a HomeWorkModel passed in the
 * launching Intent under the key "Homework". onCreate reads that model, fills the answer and reply
 * texts, labels each attachment with its file extension, and wires the two attachment rows to open
 * their files through openAttachement. The reply heading, text and attachment row are shown only
 * when a reply text exists.
 */
package com.valvirix.sactin.Homework.Student

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import java.util.Locale

class HomeWorkViewAnswerActivity : AppCompatActivity() {

    lateinit var toolbarLayout: Toolbar
    lateinit var homeworkdetails : HomeWorkModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_view_answer)

        toolbarLayout = findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbarLayout.setNavigationOnClickListener {
            onBackPressed()
        }


        //Receive data
        homeworkdetails = intent.getSerializableExtra("Homework") as HomeWorkModel

        // setValues must come after the assignment above because it reads homeworkdetails, a
        // lateinit property.
        setValues()

        val answer_attachment = homeworkdetails.homework_evaluation?.answer_attachment

        if (answer_attachment != null && answer_attachment.contains(".")) {

            // Takes the text after the last dot, so "week3.notes.pdf" gives "pdf", which is shown
            // as "PDF".
            val extension = homeworkdetails.homework_evaluation!!.answer_attachment!!.substring(homeworkdetails.homework_evaluation!!.answer_attachment!!.lastIndexOf(".") + 1)
            val textViewAnswerType = findViewById<TextView>(R.id.textViewAnswerType)
            textViewAnswerType.text = extension.uppercase(Locale.getDefault())
            textViewAnswerType.visibility = View.VISIBLE
        }

        val answer_attachment_reply = homeworkdetails.homework_evaluation?.homework_answer_reply_bucket_link

        if (answer_attachment_reply != null && answer_attachment_reply.contains(".")) {

            val extension = answer_attachment_reply.substring(answer_attachment_reply.lastIndexOf(".") + 1)
            val textViewReplyType = findViewById<TextView>(R.id.textViewReplyType)
            textViewReplyType.text = extension.uppercase(Locale.getDefault())
            textViewReplyType.visibility = View.VISIBLE
        }

        // A relative answer_attachment is opened under APIClient.BASE_URL. Only when it is null or
        // empty is the bucket link tried, and that link is used unchanged as a full URL. Nothing
        // happens when homework_evaluation is null.
        findViewById<LinearLayout>(R.id.layout_answer_attachment).setOnClickListener {
            if (homeworkdetails.homework_evaluation != null) {
                if (homeworkdetails.homework_evaluation!!.answer_attachment != null && homeworkdetails.homework_evaluation!!.answer_attachment!!.isNotEmpty()) {
                    openAttachement(APIClient.BASE_URL + homeworkdetails.homework_evaluation!!.answer_attachment)
                } else if (homeworkdetails.homework_evaluation!!.homework_answer_attachment_bucket_link != null && homeworkdetails.homework_evaluation!!.homework_answer_attachment_bucket_link!!.isNotEmpty()) {
                    openAttachement(homeworkdetails.homework_evaluation!!.homework_answer_attachment_bucket_link!!)
                }
            }
        }

        // The reply bucket link is tried first. Otherwise the homework_answer_reply text itself is
        // parsed as the URI to open.
        findViewById<LinearLayout>(R.id.layout_reply_attachment).setOnClickListener {
            if (homeworkdetails.homework_evaluation?.homework_answer_reply_bucket_link != null && homeworkdetails.homework_evaluation?.homework_answer_reply_bucket_link!!.isNotEmpty()) {
                openAttachement(homeworkdetails.homework_evaluation?.homework_answer_reply_bucket_link!!)
            } else if (homeworkdetails.homework_evaluation?.homework_answer_reply?.isNotEmpty() == true) {
                openAttachement(homeworkdetails.homework_evaluation!!.homework_answer_reply!!)
            }
        }

        // Visibility depends on homework_answer_reply alone, so a reply that has only a bucket
        // link keeps this whole section hidden.
        if (homeworkdetails.homework_evaluation?.homework_answer_reply == null) {
            findViewById<TextView>(R.id.textViewHeading).visibility = View.GONE
            findViewById<TextView>(R.id.textViewReply).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_reply_attachment).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textViewHeading).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewReply).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_reply_attachment).visibility = View.VISIBLE
        }

    }

    /**
     * Builds a VIEW intent with the MIME type that SMSUtils derives from the path, then asks the
     * user to pick an app through a chooser started in a new task. If starting the chooser throws,
     * it starts the bare intent instead.
     */
    private fun openAttachement(attachement: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(attachement), SMSUtils.getMimeType(attachement))
        try {
            var i = Intent.createChooser(intent, "open")
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        } catch (e: Exception) {
            startActivity(intent)
        }

    }

    /**
     * A missing homework_evaluation leaves both TextViews with null text rather than failing.
     */
    private fun setValues() {

        findViewById<TextView>(R.id.textViewAnswer).text = homeworkdetails.homework_evaluation?.homework_answer
        findViewById<TextView>(R.id.textViewReply).text = homeworkdetails.homework_evaluation?.homework_answer_reply
    }
}
