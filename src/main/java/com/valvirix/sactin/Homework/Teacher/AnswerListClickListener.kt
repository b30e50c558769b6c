/*
 * Handles the taps on a row of the teacher's student-answer list. A row tap opens
 * HomeWorkTeacherReplyActivity with the answer under the "homework" extra and request code 1, so
 * the result comes back to the hosting activity. Attachment and download taps choose a URL the
 * same way, then open or download it.
 */
package com.valvirix.sactin.Homework.Teacher

import android.content.Intent
import com.valvirix.sactin.Api.APIClient

class AnswerListClickListener(private val activity:HomeworksAnswersActivity) : HomeworkAnswersAdapter.OnListClickListener {
    override fun onListClick(item: HomeWorkAnswerModel) {
        val myIntent =
            Intent(activity.applicationContext, HomeWorkTeacherReplyActivity::class.java)
        myIntent.putExtra(
            "homework",
            item
        )
        activity.startActivityForResult(myIntent,1 )

    }

    override fun onAttachmentClicked(item: HomeWorkAnswerModel) {
        // A stored attachment path is relative, so it gets the APIClient.BASE_URL prefix. The
        // bucket link is used as a full URL only when that path is null or empty. If both are
        // empty, nothing happens.
        if(!item?.answer_attachment.isNullOrEmpty()) {
            activity?.openAttachement(APIClient.BASE_URL + item?.answer_attachment)
        }else{
            if(!item?.homework_answer_attachment_bucket_link.isNullOrEmpty()) {
                activity?.openAttachement(item?.homework_answer_attachment_bucket_link!!)
            }

        }

    }

    override fun onDownloadClicked(item: HomeWorkAnswerModel) {
        if(!item?.answer_attachment.isNullOrEmpty()) {
            activity?.downloadAttachment(APIClient.BASE_URL + item?.answer_attachment,item.student_name)
        }else{
            if(!item?.homework_answer_attachment_bucket_link.isNullOrEmpty()) {
                activity?.downloadAttachment(item?.homework_answer_attachment_bucket_link,item.student_name)
            }

        }

    }
}
