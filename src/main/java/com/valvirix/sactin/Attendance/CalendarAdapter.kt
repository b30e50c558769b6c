/*
 * Renders a grid of the given Date cells, each showing its day of month. A cell is dimmed when it
 * lies outside the month of the calendar argument, and backed by a colour chosen from the
 * attendance record found under its yyyy-MM-dd key. Keys and day fields are both computed in the
 * calendar's time zone, so a cell and its record line up. A tap reports the key and the record,
 * which is null for a day with none.
 */
package com.valvirix.sactin.Attendance

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

// The month grid: one cell per day, coloured by that day's attendance (events keyed yyyy-MM-dd)
class CalendarAdapter(
    private val cells: ArrayList<Date>,
    private val calendar: Calendar,
    private val events: HashMap<String, AttendanceResultModel>,
    private val mListener: AttendanceViewActivity.OnListClickListener?
) : RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {

    /**
     * Same zone as the day computed below; formatting in the device zone instead could shift a
     * cell to the neighbouring date near midnight and miss its record.
     */
    private val keyFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = calendar.timeZone }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_calendar_day, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val day = Calendar.getInstance(calendar.timeZone, Locale.ENGLISH).apply { time = cells[position] }
        val key = keyFormat.format(cells[position])
        val attendance = events[key]
        holder.textViewDay.text = day.get(Calendar.DAY_OF_MONTH).toString()
        // Only the month field is compared: leading or trailing days of adjacent months get alpha
        // 0.3, the rest get 1.
        val inMonth = day.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
        holder.textViewDay.alpha = if (inMonth) 1f else 0.3f
        // No record leaves the cell transparent; a record whose code is none of the five listed
        // ones still gets the grey default.
        val color = when (attendance?.attendance_type_code) {
            null -> Color.TRANSPARENT
            "A" -> ContextCompat.getColor(holder.itemView.context, R.color.red_absent)
            "P" -> ContextCompat.getColor(holder.itemView.context, R.color.green_present)
            "HF" -> ContextCompat.getColor(holder.itemView.context, R.color.violet_halfday)
            "F" -> ContextCompat.getColor(holder.itemView.context, R.color.yellow_late)
            "E" -> ContextCompat.getColor(holder.itemView.context, R.color.blue_late_with_excuse)
            else -> ContextCompat.getColor(holder.itemView.context, R.color.grey_default)
        }
        holder.itemView.setBackgroundColor(color)
        holder.itemView.tag = attendance
        holder.itemView.setOnClickListener { mListener?.onListClick(key, attendance) }
    }

    override fun getItemCount(): Int = cells.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDay: TextView = mView.findViewById(R.id.textViewDay)
    }
}
