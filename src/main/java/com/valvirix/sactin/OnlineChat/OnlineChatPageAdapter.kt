/*
 * Shows chat messages in a RecyclerView, one row per OnlineChatModel in list order. Every row is
 * inflated from one layout, and its holder finds its text views once when it is created. Binding
 * only copies the model's message into the message view.
 */
package com.valvirix.sactin.OnlineChat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

/**
 * The adapter keeps the caller's list itself, so later changes to that list appear only after the
 * adapter is notified.
 */
class OnlineChatPageAdapter(private val mValues: ArrayList<OnlineChatModel>) :
    RecyclerView.Adapter<OnlineChatPageAdapter.ViewHolder>() {
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_online_chat_right, parent, false)) {

        lateinit var textViewMessage: TextView
        lateinit var textViewTime: TextView
        lateinit var context: Context

        /**
         * The views are looked up once per holder, so recycled rows are rebound without searching
         * the view tree again.
         */
        init {
            textViewMessage = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMessage)
            textViewTime = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
            context = itemView.context
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val model = mValues[position]

        holder.textViewMessage.text =  model.message

    }

    override fun getItemCount(): Int {
        return mValues.size
    }


}
