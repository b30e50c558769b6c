/*
 * Binds each StudentModel of the given list to a row of name, present checkbox and remark box.
 * Every edit is written straight back into that same model object, so after editing the caller's
 * list itself holds the marks and remarks. Rows are recycled, so each bind first detaches the old
 * write-back by clearing the checkbox listener and nulling the watcher's item. It then loads the
 * new values and reattaches the write-back. Each ViewHolder adds its one RemarkWatcher to its
 * remark box once, at creation.
 */
package com.valvirix.sactin.Attendance

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// One row per student of the class: present (checked) or absent, and a remark
class AddAttendanceAdapter(private val mValues: ArrayList<StudentModel>) : RecyclerView.Adapter<AddAttendanceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_add_attendance, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = "${item.roll_number}. ${item.student_name}"
        // Cleared first, because setting isChecked below would otherwise fire the listener still
        // bound to the row's previous student and overwrite that student's mark.
        holder.checkBoxPresent.setOnCheckedChangeListener(null)
        holder.checkBoxPresent.isChecked = item.isChecked
        holder.checkBoxPresent.setOnCheckedChangeListener { _, isChecked -> item.isChecked = isChecked }
        // Nulled during setText so afterTextChanged writes nowhere; otherwise loading this remark
        // would be stored into the previously bound student.
        holder.watcher.item = null
        holder.editTextRemark.setText(item.remark)
        holder.watcher.item = item
    }

    override fun getItemCount(): Int = mValues.size

    class RemarkWatcher : TextWatcher {
        var item: StudentModel? = null
        override fun afterTextChanged(s: Editable?) {
            item?.remark = s.toString()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val checkBoxPresent: CheckBox = mView.findViewById(R.id.checkBoxPresent)
        val editTextRemark: EditText = mView.findViewById(R.id.editTextRemark)
        val watcher = RemarkWatcher().also { editTextRemark.addTextChangedListener(it) }
    }
}
