/*
 * Feeds a list of OnlineChatModel items to a RecyclerView and picks a left-side layout for one
 * view type and a right-side layout for all others. Each ViewHolder looks up the message and time
 * text views once and keeps its row's Context.
 */
package com.valvirix.sactin.OnlineChat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

class OnlineChatAdapter(private val mValues: List<OnlineChatModel>): RecyclerView.Adapter<OnlineChatAdapter.ViewHolder>() {

    private val MY_MESSAGE = 1
    private val HIS_MESSAGE = 2

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewMessage: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMessage)
        val textViewTime: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        /**
         * Taken from the inflated row view, so it is the context the row was inflated with.
         */
        val context: Context

        init {
            context = mView.context
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineChatAdapter.ViewHolder {
        val view: View
        if (viewType == HIS_MESSAGE) {
            // HIS_MESSAGE rows use the left layout, and MY_MESSAGE rows use the right layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_online_chat_left, parent, false)
        } else if(viewType == MY_MESSAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_online_chat_right, parent, false)
        } else{
            // Any viewType other than the two constants also gets the right-side layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_online_chat_right, parent, false)
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: OnlineChatAdapter.ViewHolder, position: Int) {
        val model = mValues.get(position)
    }

    override fun getItemCount(): Int {
        // mValues is the list passed in, so if that list changes, the adapter must be told about
        // it.
        return mValues.size
    }
}
