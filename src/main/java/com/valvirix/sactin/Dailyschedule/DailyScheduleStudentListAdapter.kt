/*
 * Shows schedule entries as a vertical timeline, one row per DailyScheduleModel, with its time
 * range, subject, teacher, class and division, and topic. A tap on a row passes that row's model
 * to the optional listener. Every position reads from the list given at construction.
 */
package com.valvirix.sactin.Dailyschedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class DailyScheduleStudentListAdapter(

    private var mValues: List<DailyScheduleModel>,
    private val mListener: DailyScheduleStudentListAdapter.OnListClickListener?
) : RecyclerView.Adapter<DailyScheduleStudentListAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: DailyScheduleModel)
    }

    /**
     * Each row's views are looked up once, when the holder is created, so binding only assigns
     * values.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val viewLine: View = mView.findViewById(R.id.viewLine)
        val textViewStartTime: TextView = mView.findViewById(R.id.textViewStartTime)
        val textViewEndTime: TextView = mView.findViewById(R.id.textViewEndTime)
        val viewCircle: View = mView.findViewById(R.id.viewCircle)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewTeacher: TextView = mView.findViewById(R.id.textViewTeacher)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val textViewDescription: TextView = mView.findViewById(R.id.textViewDescription)


    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // The row is inflated with the parent for its layout params but is not attached, because
        // RecyclerView attaches it itself.
        val view: View =
            LayoutInflater.from(parent!!.context)
                .inflate(R.layout.list_item_daily_schedule_student, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // The timeline connector is not drawn below the last entry
        if (position == mValues.size - 1) {
            holder.viewLine.visibility = View.GONE
        } else {
            // Holders are recycled, so the line must be shown again here. Otherwise a holder
            // reused from the last position would keep it hidden.
            holder.viewLine.visibility = View.VISIBLE
        }

        // The times come in "HH:mm:ss" form and are passed to SMSUtils for display in 12-hour
        // "hh:mm aa" form.
        holder.textViewStartTime.text = SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm aa", item.time_start_time)
        holder.textViewEndTime.text = SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm aa", item.time_end_time)
        holder.textViewDescription.text = item.vchr_subject_topic
        holder.textViewTeacher.text = item.user.name
        holder.textViewSubject.text = item.subject.subject_name
        holder.textViewClass.text = item.mclass.class_name + " " + item.division.division_name

        holder.itemView.tag = item
        // The listener is nullable, so when none is given, taps do nothing.
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }

    }


    override fun getItemCount(): Int {
        return mValues.size
    }
}
