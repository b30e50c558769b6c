/*
 * Shows each RemarksModel of the given list as its date and remark text, one row each. The list is
 * read on every bind and never changed here.
 */
package com.valvirix.sactin.Attendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class RemarksAdapter(private val mValues: ArrayList<RemarksModel>) : RecyclerView.Adapter<RemarksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_remarks, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewDate.text = item.date
        // remarks may be null, which leaves the text view empty.
        holder.textViewRemarks.text = item.remarks
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDate: TextView = mView.findViewById(R.id.textViewDate)
        val textViewRemarks: TextView = mView.findViewById(R.id.textViewRemarks)
    }
}
