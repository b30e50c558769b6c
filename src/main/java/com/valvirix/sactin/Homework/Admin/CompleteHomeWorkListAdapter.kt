/*
 * Binds a flat list in which date header entries and homework entries are mixed; each entry's
 * viewType chooses both the layout and how the row is bound. Grouping comes only from list order,
 * so each header must already sit before its homework rows.
 */
package com.valvirix.sactin.Homework.Admin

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

// Homework rows under date headers (viewType 1)
class CompleteHomeWorkListAdapter(
    private val mValues: List<HomeWorkModel>,
    private val mListener: CompleteHomeWorkListActivity.OnListClickListener?
) : RecyclerView.Adapter<CompleteHomeWorkListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any viewType other than 1 gets the homework row layout; 0 and 2, for example, both
        // inflate list_item_homework.
        val layout = if (viewType == 1) R.layout.list_item_homework_date else R.layout.list_item_homework
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        if (item.viewType == 1) {
            // Reformats homework_date from year-month-day into day, short month name and year.
            holder.textViewDate?.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", item.homework_date)
            // Clearing the listener is needed because holders are recycled: a holder last bound to
            // a homework row would otherwise keep that row's click handler.
            holder.itemView.setOnClickListener(null)
            return
        }
        holder.textViewSubject?.text = item.subject_name
        holder.textViewClass?.text = item.class_name + " " + item.division_name
        holder.textViewTeacher?.text = item.teacher_name
        holder.imageViewIcon?.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
        holder.imageViewIcon?.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    override fun getItemViewType(position: Int): Int = mValues[position].viewType

    /**
     * The fields are nullable because both layouts share this holder and neither layout has all
     * the views; findViewById returns null for ids missing from the inflated layout, and the ?.
     * calls skip those views.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDate: TextView? = mView.findViewById(R.id.textViewDate)
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)
        val textViewClass: TextView? = mView.findViewById(R.id.textViewClass)
        val textViewTeacher: TextView? = mView.findViewById(R.id.textViewTeacher)
        val imageViewIcon: ImageView? = mView.findViewById(R.id.imageViewIcon)
    }
}
