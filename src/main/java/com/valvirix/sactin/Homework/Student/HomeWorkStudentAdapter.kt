/*
 * Binds a child's HomeWorkModel list into list_item_homework rows. Each row shows the subject, a
 * date range, either the teacher or a submitted marker, and an icon and background picked from the
 * subject name. A tap passes the row's item and position to the optional listener.
 */
package com.valvirix.sactin.Homework.Student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R

// A child's homework: subject, dates, and whether an answer was submitted
class HomeWorkStudentAdapter(
    private val mValues: List<HomeWorkModel>,
    private val mListener: StudentHomeworksFragment.OnListClickListener?
) : RecyclerView.Adapter<HomeWorkStudentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_homework, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewSubject.text = item.subject_name
        // Both dates arrive as yyyy-MM-dd. They are shown as a range, "dd MMM, yyyy - dd MMM,
        // yyyy", with the homework date first and the submit date second.
        holder.textViewClass.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", item.homework_date) + " - " +
            SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", item.homework_submit_date)
        // Any non-null homework_evaluation replaces the teacher name with Submitted. The text
        // therefore only says whether an evaluation value exists.
        holder.textViewTeacher.text = if (item.homework_evaluation != null) "Submitted" else item.teacher_name
        // Icon and background are both looked up by subject name in SubjectUtils, so rows with the
        // same subject look alike.
        holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
        holder.imageViewIcon.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
        // position is the value at bind time, captured in the lambda and passed unchanged to the
        // listener.
        holder.itemView.setOnClickListener { mListener?.onListClick(item, position) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val textViewTeacher: TextView = mView.findViewById(R.id.textViewTeacher)
        val imageViewIcon: ImageView = mView.findViewById(R.id.imageViewIcon)
    }
}
