/*
 * Binds TimeTableModel periods into list_item_timetable rows and passes the tapped period to the
 * optional listener.
 */
package com.valvirix.sactin.Timetable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// One day's periods: subject and time
class ListViewTimeTableAdapter(
    private val mValues: ArrayList<TimeTableModel>,
    private val mListener: ListViewTimeTableFragment.OnListClickListener?
) : RecyclerView.Adapter<ListViewTimeTableAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_timetable, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewSubject.text = item.subject_name
        // The times are shown as given, joined by a dash. For example, start 09:00 and end 09:45
        // show as 09:00 - 09:45.
        holder.textViewTime.text = "${item.start_time} - ${item.end_time}"
        // The model captured at bind time is passed, not a position.
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)
    }
}
