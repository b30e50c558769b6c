/*
 * Holds a growing list of a subject's online classes, appended page by page through addData. An
 * optional trailing loading row is shown while hasLoading is true. The loading row has view type 1
 * and binds nothing; every other row is a class row that reports taps to the fragment's listener.
 */
package com.valvirix.sactin.eLearn.teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.LoadingHolder
import com.valvirix.sactin.eLearn.student.OnlineClassRowHolder

// A teacher subject's online classes, page by page, each with a "more" menu.
class TeacherSubjectOnlineClassesAdapter(private val mListener: OnlineClassesTeacherFragment.OnListClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mValues = ArrayList<OnlineClassModel>()
    private var hasLoading = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) LoadingHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false))
        else OnlineClassRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_online_class_new, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading holder has nothing to bind.
        if (holder !is OnlineClassRowHolder) return
        val item = mValues[position]
        holder.bind(item)
        holder.imageViewMore.visibility = View.VISIBLE
        holder.imageViewMore.setOnClickListener { mListener?.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore) }
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    /**
     * Example: 5 classes with hasLoading true give 6 items, and only position 5 is type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position == mValues.size && hasLoading) 1 else 2

    override fun getItemCount(): Int = if (hasLoading) mValues.size + 1 else mValues.size

    /**
     * Counts classes only, never the loading row.
     */
    fun getCount(): Int = mValues.size

    fun setHasLoading(hasLoading: Boolean) {
        this.hasLoading = hasLoading
        notifyDataSetChanged()
    }

    fun addData(items: ArrayList<OnlineClassModel>) {
        mValues.addAll(items)
        notifyDataSetChanged()
    }

    fun removeValue(position: Int) {
        mValues.removeAt(position)
        // Only the removed row is notified, so the other rows keep their views and move into
        // place.
        notifyItemRemoved(position)
    }

    /**
     * Clears the classes only; the loading flag keeps its value.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }
}
