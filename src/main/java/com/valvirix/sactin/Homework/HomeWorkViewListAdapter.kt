/*
 * Binds a list of ViewedByModel records into rows of list_item_homework_view, one row per record,
 * showing the student's name, the parent's name and a formatted view time. A tap on a row hands
 * that row's record to the optional listener.
 */
package com.valvirix.sactin.Homework

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

// The parents who viewed a homework: the student's name, the parent's name and when
class HomeWorkViewListAdapter(
    private val mValues: List<ViewedByModel>,
    private val mListener: HomeworkViewListFragment.OnListClickListener?
) : RecyclerView.Adapter<HomeWorkViewListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_homework_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewStudentName.text = item.student_name
        holder.textViewParentName.text = item.parent_name
        // A null viewed_at leaves the time text empty. Otherwise the raw string is passed to
        // SMSUtils.getFormatedTime together with the pattern yyyy-MM-dd HH:mm:ss.
        holder.textViewCreatedAt.text = item.viewed_at?.let {
            SMSUtils.getFormatedTime(holder.itemView.context, "yyyy-MM-dd HH:mm:ss", it)
        }
        // The listener may be null, and then a tap does nothing. The lambda captures this bind's
        // item, so a recycled holder gets a fresh listener on every bind.
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val textViewParentName: TextView = mView.findViewById(R.id.textViewParentName)
        val textViewCreatedAt: TextView = mView.findViewById(R.id.textViewCreatedAt)
    }
}
