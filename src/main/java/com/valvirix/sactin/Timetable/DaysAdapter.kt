/*
 * Shows one day label per string in list_item_day rows and reports taps by position to the
 * optional OnDayClickListner.
 */
package com.valvirix.sactin.Timetable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// The day column of the timetable grid
class DaysAdapter(
    private val mValues: ArrayList<String>,
    private val mListener: TableViewTimeTableFragment.OnDayClickListner?
) : RecyclerView.Adapter<DaysAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_day, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textViewDay.text = mValues[position]
        // The listener gets only the row's current position, read at tap time, and no day text.
        // The position can be NO_POSITION if the row was removed.
        holder.itemView.setOnClickListener { mListener?.onDayClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDay: TextView = mView.findViewById(R.id.textViewDay)
    }
}
