/*
 * Binds each ChatRoomModel to a list_item_my_chats row and hands the tapped row's model to the
 * ChatsFragment listener. The list given to the constructor is used as it stands, so changes to it
 * appear only after its owner calls the adapter's notify methods. Each bind formats updated_at
 * through SMSUtils, toggles the unseen badge and loads a photo from a path joined to
 * APIClient.BASE_URL.
 */
package com.valvirix.sactin.Chat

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
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

// The chat inbox: one row per conversation, the other side's name, the student, the last message and the unseen count
class MyChatsAdapter(
    private val mValues: ArrayList<ChatRoomModel>,
    private val mListener: ChatsFragment.OnListClickListener?
) : RecyclerView.Adapter<MyChatsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_my_chats, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.textViewName.text = item.username
        holder.textViewMessage.text = item.lastmessage
        holder.textViewStudentName.text = item.studentname
        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.context, item.updated_at)

        // A count of zero or less hides the badge. Both branches set visibility because a recycled
        // row may still show an earlier conversation's badge.
        if (item.unseen_count > 0) {
            holder.textViewUnseenCount.text = item.unseen_count.toString()
            holder.textViewUnseenCount.visibility = View.VISIBLE
        } else {
            holder.textViewUnseenCount.visibility = View.GONE
        }

        // When userrole equals SMSUtils.PARENT_CODE, the row shows the student's photo instead of
        // the user's own.
        val photo = if (item.userrole == SMSUtils.PARENT_CODE) item.studentphoto else item.userphoto
        // The photo is a path appended to BASE_URL; the empty_profile placeholder shows while
        // Glide loads it.
        Glide.with(holder.context).load(APIClient.BASE_URL + photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageViewProfile)

        holder.itemView.tag = item
        // The listener captures this bind's item, so a recycled row reports the conversation it
        // currently shows.
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewProfile: ImageView = mView.findViewById(R.id.imageViewProfile)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val textViewMessage: TextView = mView.findViewById(R.id.textViewMessage)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)
        val textViewUnseenCount: TextView = mView.findViewById(R.id.textViewUnseenCount)
        /**
         * Context of the inflated row, used by Glide and by the time formatter.
         */
        val context: Context = mView.context
    }
}
