/*
 * Renders each attendance type as one text row, using the same layout for the closed spinner and
 * its drop-down list through the shared bind.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.R

// Spinner adapter of the hour-attendance types (Present, Absent, Late) for one student's row.
class AttendanceTypeSpinnerAdapter(
    context: Context,
    private val types: ArrayList<String>,
    private val spinner: AppCompatSpinner
) : ArrayAdapter<String>(context, R.layout.list_item_attendance_type_spinner, types) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = bind(position, convertView, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = bind(position, convertView, parent)

    private fun bind(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when the spinner offers one, so only the text is rebound; a new row
        // is inflated only when none is offered.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_attendance_type_spinner, parent, false)
        // The position indexes types directly, the same list handed to ArrayAdapter, so both see
        // the same entries.
        view.findViewById<TextView>(R.id.textViewName).text = types[position]
        return view
    }
}
