/*
 * Binds a fixed list of OnlineScheduleModel slots into list_item_class_subject rows, one row per
 * slot, with no click handling.
 */
package com.valvirix.sactin.eLearn.student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// A day's online schedule of a child (subject, teacher, start time).
class ClassScheduleStudentAdapter(private val mValues: ArrayList<OnlineScheduleModel>) :
    RecyclerView.Adapter<ClassScheduleStudentAdapter.ViewHolder>() {
    /**
     * Reuses the subject tile layout, so its teacher line has to carry both the teacher and the
     * time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_class_subject, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewSubject.text = item.subject_name
        // Teacher and start time share one TextView: teacher_name "T" and start_time "10:00" give
        // "T 10:00".
        holder.textViewTeacher.text = item.teacher_name + " " + item.start_time
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewTeacher: TextView = mView.findViewById(R.id.textViewTeacher)
    }
}
