/*
 * Shows assessments as rows with the capitalised title, the subject, the class and division, and
 * the start date. A tap reports the item to the listener; a long press reports it together with
 * the row's adapter position. removeAssessment deletes by that position and animates the change,
 * so a screen can remove exactly the row it was told about.
 */
package com.valvirix.sactin.Assessment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

// A list of assessments: a teacher's own (TeacherAssessmentFragment, TeacherAssessmentSelectFragment), or all of the school's (AdminAssessmentFragment)
class AssessmentAdapter(
    private var mValues: ArrayList<AssessmentModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<AssessmentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_assessment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // A null title leaves the text empty instead of calling CapitaliseFirst.
        holder.textViewTitle.text = item.vchr_assessment_title?.let { SMSUtils.CapitaliseFirst(it) }
        holder.textViewSubject.text = item.subject?.subject_name
        // A missing class or division becomes an empty string. For example, class "7" with no
        // division shows "7" followed by a trailing space.
        holder.textViewClass.text = "${item.classes?.class_name ?: ""} ${item.division?.division_name ?: ""}"
        holder.textViewDate.text = item.date_start_date
        // Stores the item on the row view, so code holding only the view can reach the model.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener { mListener?.onlistclicked(item) }
        holder.itemView.setOnLongClickListener {
            // adapterPosition is read at press time rather than bind time, so it stays right after
            // earlier rows are removed. It is RecyclerView.NO_POSITION (-1) while an update is
            // still pending.
            mListener?.onListLongPress(item, holder.adapterPosition)
            // Returning true consumes the long press, so the ordinary click does not fire as well.
            true
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * pos must be a current index of mValues, or removeAt throws IndexOutOfBoundsException.
     * notifyItemRemoved shifts the rows below up by one.
     */
    fun removeAssessment(pos: Int) {
        mValues.removeAt(pos)
        notifyItemRemoved(pos)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle = mView.findViewById<TextView>(R.id.textViewTitle)
        val textViewSubject = mView.findViewById<TextView>(R.id.textViewSubject)
        val textViewClass = mView.findViewById<TextView>(R.id.textViewClass)
        val textViewDate = mView.findViewById<TextView>(R.id.textViewDate)
    }

    /**
     * Implemented by the screens that host this list; it gets both tap and long-press events.
     */
    interface OnListClickListener {
        fun onlistclicked(item: AssessmentModel)
        fun onListLongPress(item: AssessmentModel, pos: Int)
    }
}
