/*
 * Lists each AttendanceTypeModel as a label and its count. The given list is read afresh on every
 * bind, so changes to it show only after the caller notifies the adapter. Rows have no click
 * handling.
 */
package com.valvirix.sactin.Attendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// The month's count of each attendance type
class AttendanceTypesAdapter(private val mValues: ArrayList<AttendanceTypeModel>) : RecyclerView.Adapter<AttendanceTypesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_attendance_type, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // A null display name falls back to the raw code, so a type without a name still shows,
        // for example, as "P".
        holder.textViewType.text = item.attendance_type ?: item.attendance_type_code
        holder.textViewCount.text = item.total_count.toString()
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewType: TextView = mView.findViewById(R.id.textViewType)
        val textViewCount: TextView = mView.findViewById(R.id.textViewCount)
    }
}
