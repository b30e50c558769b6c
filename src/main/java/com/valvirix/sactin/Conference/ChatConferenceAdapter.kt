/*
 * Shows a conference chat as a list with the newest message at the top. addMessage puts each new
 * MessageModel at index 0 and notifies only that row. onBindViewHolder then fills the row with the
 * message text, a formatted time, the sender's name or "Me", and a bubble background. It also
 * loads the sender's avatar with Glide. The message list is private and changes only through
 * addMessage.
 */
package com.valvirix.sactin.Conference

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Conference.Data.MessageModel
import com.valvirix.sactin.R

class ChatConferenceAdapter(val user_id: Int, val user_role: Int) : RecyclerView.Adapter<ChatConferenceAdapter.ViewHolder>() {
    var hasLoading = false
    /**
     * Kept in display order. Index 0 is always the most recently added message, because addMessage
     * inserts at the front.
     */
    private val mValues = ArrayList<MessageModel>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_conference, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = mValues[position]
        holder.textViewMessage.text = model.msg
        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.context, model.time)

        // A message counts as the user's own only when both id and role match. For example, with
        // user_id 5 and user_role 2, a message with id 5 and role 3 shows model.name and the other
        // bubble.
        if (model.id == user_id && model.role == user_role) {
            holder.textViewName.text = "Me"
            // Each branch sets both the name and the background. Holders are recycled, so a row
            // that skipped either one would keep the previous message's value.
            holder.layout_chat.setBackgroundResource(R.drawable.left_chat_bubble_sender_bg)
        } else {
            holder.textViewName.text = model.name
            holder.layout_chat.setBackgroundResource(R.drawable.left_chat_bubble_bg)
        }
        // The placeholder fills the image view while the picture loads, so a recycled row does not
        // keep showing the previous sender's avatar.
        Glide.with(holder.context).load(model.user_img)
                .apply(RequestOptions()
                        .placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile)
    }

    override fun getItemCount(): Int {
        return mValues.size
    }


    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var imageViewProfile: ImageView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
        var textViewName: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        var textViewMessage: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMessage)
        var textViewTime: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        var layout_chat: ConstraintLayout = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.layout_chat)
        /**
         * Cached from the item view and used for time formatting and Glide requests.
         */
        var context: Context = itemView.context

    }

    fun addMessage(message: MessageModel) {
        Log.d("message", "messgaeee added")
        // The list must change before notifyItemInserted(0) is called. A single-row insert lets
        // RecyclerView animate just the new message instead of redrawing everything.
        mValues.add(0, message)
        notifyItemInserted(0)
    }

}
