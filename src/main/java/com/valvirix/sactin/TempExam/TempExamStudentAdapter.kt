/*
 * Binds TempExamModel items into list_item_temp_exam rows. Each row shows the subject, the
 * description, a reformatted submit date and a subject icon that SubjectUtils picks from the
 * subject name. A row tap passes the item and its current position to the optional MyExamsFragment
 * listener, which GetTempExamsCallback uses to open the details dialog.
 */
package com.valvirix.sactin.TempExam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

// The temporary exams of a student's class: subject, description, last date
class TempExamStudentAdapter(
    private val mValues: ArrayList<TempExamModel>,
    private val mListener: MyExamsFragment.OnListClickListener?
) : RecyclerView.Adapter<TempExamStudentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_temp_exam, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewSubjectName.text = item.subject_name
        // exam_description may be null, in which case the TextView is left empty.
        holder.textViewDescription.text = item.exam_description
        // The server's year-month-day date is passed to SMSUtils.changeDateFormat together with
        // the day-first display pattern.
        holder.textViewSubmitDate.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd, MMM yyyy", item.exam_submit_date)
        holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
        // The position is read at tap time rather than bind time, so it reflects any later inserts
        // or removals. It can be NO_POSITION if the row is gone.
        holder.itemView.setOnClickListener { mListener?.onListClick(item, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubjectName = mView.findViewById<TextView>(R.id.textViewSubjectName)
        val textViewDescription = mView.findViewById<TextView>(R.id.textViewDescription)
        val textViewSubmitDate = mView.findViewById<TextView>(R.id.textViewSubmitDate)
        val imageViewIcon = mView.findViewById<ImageView>(R.id.imageViewIcon)
    }
}
