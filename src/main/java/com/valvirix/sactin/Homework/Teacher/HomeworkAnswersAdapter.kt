/*
 * Binds a list of student homework answers to rows showing the student's photo, answer text,
 * formatted time and an optional attachment name. Each bind reads one HomeWorkAnswerModel by
 * position and sets click handlers that pass that item to the optional OnListClickListener for
 * attachment, download and row taps.
 */
package com.valvirix.sactin.Homework.Teacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class HomeworkAnswersAdapter(private val mValues: List<HomeWorkAnswerModel>, private val mListener: OnListClickListener?) :
    RecyclerView.Adapter<HomeworkAnswersAdapter.ViewHolder>() {

    /**
     * Looks up each row's views once at creation so every later bind reuses them.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewAnswer: TextView = mView.findViewById(R.id.textViewAnswer)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val textViewAttachment: TextView = mView.findViewById(R.id.textViewAttachment)
        val textViewCreatedAt: TextView = mView.findViewById(R.id.textViewCreatedAt)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val layout_attachment: LinearLayout = mView.findViewById(R.id.layout_attachment)
        val imageViewDownload: ImageView = mView.findViewById(R.id.imageViewDownload)
        val context: Context = itemView.context
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_homework_answer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The image URL is BASE_URL joined directly with the item's photo value, loaded by Glide
        // into the round image view.
        Glide.with(holder.context)
            .load(APIClient.BASE_URL +item .photo)
            .into(holder.imageViewProfile)

        holder.textViewAnswer.text = item.homework_answer
        holder.textViewStudentName.text = item.student_name
        // Passes the created_at pattern, yyyy-MM-dd HH:mm:ss, with the raw value to the shared
        // formatter.
        holder.textViewCreatedAt.text =
            SMSUtils.getFormatedTime(holder.context,"yyyy-MM-dd HH:mm:ss",item.created_at)

        // A direct attachment wins over the bucket link, and with neither the row is hidden. Every
        // branch sets visibility, so a recycled row never keeps the previous item's state. For
        // example, a null attachment and a bucket link ending in /answer.pdf shows answer.pdf.
        if(!item.answer_attachment.isNullOrEmpty()) {
            holder.layout_attachment.visibility = View.VISIBLE
            holder.textViewAttachment.text = URLUtil.guessFileName(item.answer_attachment,null,null)
        }else if(!item.homework_answer_attachment_bucket_link.isNullOrEmpty()){
            holder.layout_attachment.visibility = View.VISIBLE
            holder.textViewAttachment.text = URLUtil.guessFileName(item.homework_answer_attachment_bucket_link,null,null)
        } else{
            holder.layout_attachment.visibility = View.GONE
        }

        // Handlers are reset on every bind so they capture the current item, not the one a
        // recycled row showed before.
        holder.layout_attachment.setOnClickListener {
            if (null != mListener) {
                mListener.onAttachmentClicked(item)
            }
        }

        holder.imageViewDownload.setOnClickListener {
            if (null != mListener) {
                mListener.onDownloadClicked(item)
            }
        }

        holder.itemView.setOnClickListener {
            if (null != mListener) {
                mListener.onListClick(item)
            }
        }
    }

    override fun getItemCount() = mValues.size

    /**
     * Each callback receives the model of the tapped row.
     */
    interface OnListClickListener {
        fun onAttachmentClicked(item: HomeWorkAnswerModel)
        fun onDownloadClicked(item: HomeWorkAnswerModel)
        fun onListClick(item: HomeWorkAnswerModel)
    }
}
