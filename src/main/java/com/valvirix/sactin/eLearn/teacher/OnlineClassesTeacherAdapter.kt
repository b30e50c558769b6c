/*
 * Shows a fixed list of the teacher's online classes in OnlineClassRowHolder rows and reports row
 * and "more" taps to the list screen's listener. With a null listener, taps do nothing.
 */
package com.valvirix.sactin.eLearn.teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassRowHolder

// The teacher's online classes, each with a "more" menu.
class OnlineClassesTeacherAdapter(
    private val mValues: List<OnlineClassModel>,
    private val mListener: OnlineClassListTeacherActivity.OnListClickListener?
) : RecyclerView.Adapter<OnlineClassRowHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineClassRowHolder =
        OnlineClassRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_online_class_new, parent, false))

    override fun onBindViewHolder(holder: OnlineClassRowHolder, position: Int) {
        val item = mValues[position]
        holder.bind(item)
        // Set on every bind because holders are recycled.
        holder.imageViewMore.visibility = View.VISIBLE
        // adapterPosition is read at click time, so the position stays correct after rows above
        // are removed.
        holder.imageViewMore.setOnClickListener { mListener?.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore) }
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size
}
