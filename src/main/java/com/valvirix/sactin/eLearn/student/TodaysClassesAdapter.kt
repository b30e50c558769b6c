/*
 * Binds a fixed list of today's online classes into the shared OnlineClassRowHolder rows and
 * passes each tapped class to the listener.
 */
package com.valvirix.sactin.eLearn.student

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R

// Today's online classes of a child.
class TodaysClassesAdapter(
    private val mValues: ArrayList<OnlineClassModel>,
    private val mListener: OnListClickListener
) : RecyclerView.Adapter<OnlineClassRowHolder>() {

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineClassRowHolder =
        OnlineClassRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_online_class_new, parent, false))

    override fun onBindViewHolder(holder: OnlineClassRowHolder, position: Int) {
        val item = mValues[position]
        holder.bind(item)
        // The listener is non-null here, so every tap is delivered.
        holder.itemView.setOnClickListener { mListener.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size
}
