/*
 * Shows chat messages in a RecyclerView, placing each in a left or right row layout depending on
 * whether its senderId equals userId. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the message text, the formatted time and the
 * selection background, then routes clicks and long clicks to the optional listener.
 * selected_position is read while binding and on long click, but the adapter never sets it.
 */
package com.valvirix.sactin.Chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class ChatAdapter(
        private val mValues: List<ChatModel>,
        private val mListener: ChatsActivty.OnListClickListener?,
        private val userId: Int)
    : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    private val MY_MESSAGE = 1
    private val HIS_MESSAGE = 2

    /**
     * -1 means no row is selected, and long clicks reach the listener only then, so with row 3
     * selected a long press on row 5 is ignored.
     */
    var selected_position = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (viewType == HIS_MESSAGE) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_left, parent, false)
        }else if (viewType == MY_MESSAGE) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_right, parent, false)
        }else {
            // Any unexpected view type falls back to the right-hand layout.
            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_right, parent, false)
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]

        holder.textViewMessage.text = item.message

        holder.textViewTime.text =  SMSUtils.getFormatedTime(holder.context, item.created_at)


        if (selected_position == position){
            holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.blue_selected_bg))
        }else{
            // The reset is needed because recycled rows keep the previous row's background.
            holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.transparent))
        }

        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }

            setOnLongClickListener {
                if (selected_position == -1){
                    // adapterPosition is read at press time rather than captured at bind time, so
                    // it gives the row's position when pressed.
                    mListener?.onListLongClick(item, holder.adapterPosition)
                }
                // Returning true consumes the long press in every case.
                return@setOnLongClickListener true
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (mValues[position].senderId == userId) MY_MESSAGE else HIS_MESSAGE
    }

    override fun getItemCount(): Int = mValues.size


    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewMessage: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMessage)
        val textViewTime: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        val context = mView.context
    }
}
