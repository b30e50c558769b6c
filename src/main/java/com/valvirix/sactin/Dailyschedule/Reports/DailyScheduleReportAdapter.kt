/*
 * Binds each DailyScheduleReportModel to one row, turning its counts into text. The list is held
 * by reference, so clearData also empties the list the caller passed in and then redraws every
 * row.
 */
package com.valvirix.sactin.Dailyschedule.Reports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// Rows of the hour-attendance report: roll number, name, present, absent, late, total.
class DailyScheduleReportAdapter(private val mValues: ArrayList<DailyScheduleReportModel>) :
    RecyclerView.Adapter<DailyScheduleReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_daily_schedule_report, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // roll_number may be null, which a TextView shows as empty text.
        holder.textViewRollNumber.text = item.roll_number
        holder.textViewName.text = item.student_name
        // The counts go through toString, because setText with an Int would be read as a string
        // resource id.
        holder.textViewPresent.text = item.present.toString()
        holder.textViewAbsent.text = item.absent.toString()
        holder.textViewLate.text = item.late.toString()
        holder.textViewTotal.text = item.total_attendance.toString()
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Notifies a full data change, since every row is gone.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView = mView.findViewById(R.id.textViewRollNumber)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewPresent: TextView = mView.findViewById(R.id.textViewPresent)
        val textViewAbsent: TextView = mView.findViewById(R.id.textViewAbsent)
        val textViewLate: TextView = mView.findViewById(R.id.textViewLate)
        val textViewTotal: TextView = mView.findViewById(R.id.textViewTotal)
    }
}
