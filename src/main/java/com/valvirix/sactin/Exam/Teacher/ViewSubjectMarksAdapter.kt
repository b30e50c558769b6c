/*
 * Fills each row from a MarksModel, showing the mark "-1" as Absent and hiding the remark view
 * when there is no remark. Taps go to the ViewSubjectMarkFragment listener: a row tap passes the
 * item, and a remark tap passes the item and its current adapter position.
 */
package com.valvirix.sactin.Exam.Teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

// Read-only rows of a mark list: roll number, name, mark (or Absent); a tap on a remark shows it
class ViewSubjectMarksAdapter(
    private val mValues: List<MarksModel>,
    private val mListener: ViewSubjectMarkFragment.OnListClickListener?
) : RecyclerView.Adapter<ViewSubjectMarksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_student_marks_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewRollNumber.text = item.student_rollnumber
        holder.textViewStudentName.text = item.studentname
        // "-1" is the value the mark entry stores for an absent student; a null mark shows empty,
        // and "45" shows as 45.
        holder.textViewMark.text = if (item.mark == "-1") "Absent" else item.mark ?: ""
        // Null and empty remarks both hide it. Visibility is set on every bind, so a recycled row
        // never keeps another student's state.
        holder.textViewRemark.visibility = if (item.text_remarks.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.textViewRemark.setOnClickListener {
            // adapterPosition is read at tap time, so it reflects moves since binding; it can be
            // NO_POSITION while the row is being removed.
            mListener?.onRemarkClick(item, holder.adapterPosition)
        }
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView = mView.findViewById(R.id.textViewRollNumber)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val textViewMark: TextView = mView.findViewById(R.id.textViewMark)
        val textViewRemark: TextView = mView.findViewById(R.id.textViewRemark)
    }
}
