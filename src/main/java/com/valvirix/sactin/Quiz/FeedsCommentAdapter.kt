/*
 * Shows feed comments in a RecyclerView, with each row showing an author name, a profile photo
 * loaded by Glide and the comment text. Rows written by a student take the name and photo from the
 * student record, and all other rows use the user name and the teacher photo. A tap on a row
 * passes its comment to an optional listener.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Feeds.FeedsCommentModel
import com.valvirix.sactin.R

class FeedsCommentAdapter(private val list: ArrayList<FeedsCommentModel>,
                          var listener: OnListClickListener?) :
    RecyclerView.Adapter<FeedsCommentAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: FeedsCommentModel)
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only fills them in.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var imageViewProfile: ImageView
        var textViewName: TextView
        var textViewDescription: TextView
        var context: Context

        init {
            imageViewProfile = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
            textViewName = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
            textViewDescription = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
            context = itemView.context
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_comment_feed, parent, false)
        return ViewHolder(view)
    }

    /**
     * The author is chosen by whether student is set; photo paths are appended to
     * APIClient.BASE_URL, so a photo of "p/1.png" loads from BASE_URL followed by "p/1.png", with
     * the empty-profile drawable as placeholder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feed = list[position]
        if (feed.student != null) {
            holder.textViewName.text = feed.student.student_name
            Glide.with(holder.context).load(APIClient.BASE_URL + feed.student.photo).apply(
                RequestOptions().placeholder(
                    R.drawable.empty_profile
                )
            ).into(holder.imageViewProfile)
        } else {
            holder.textViewName.text = feed.user.name
            Glide.with(holder.context).load(
                APIClient.BASE_URL + feed.teacher_photo
            ).apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile)
        }
        holder.textViewDescription.text = feed.feed_comment
        // The listener is read when the row is tapped, not when it is bound, so setting or
        // clearing it later takes effect without rebinding.
        holder.itemView.setOnClickListener {
            if (listener!=null) {
                listener!!.onListClick(feed)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
