/*
 * Shows schedule entries as a timeline list in a RecyclerView. Each row holds reformatted start
 * and end times, the topic, teacher, subject, and class with division. An icon appears only when
 * the attendance status is 2. Tapping a row passes its schedule to the optional
 * OnListClickListener.
 */
package com.valvirix.sactin.Dailyschedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/**
 * Binding indexes mValues directly, so getItemCount must report the size of this same list.
 */
class DailyScheduleTeacherListAdapter(
    private var mValues: List<DailyScheduleModel>,
    private val mListener: OnListClickListener?) :
    RecyclerView.Adapter<DailyScheduleTeacherListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_daily_schedule_teacher, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item=mValues[position]
        // Only the last row hides its connector line, so the timeline stops at the final entry.
        // Both branches are needed because a recycled holder keeps the visibility it had for its
        // previous row.
        if(position==mValues.size-1){
            holder.viewLine.visibility=View.GONE
        }
        else{
            holder.viewLine.visibility=View.VISIBLE
        }
        holder.textViewStartTime.text= SMSUtils.changeDateFormat("HH:mm:ss","hh:mm aa",item.time_start_time)
        holder.textViewEndTime.text= SMSUtils.changeDateFormat("HH:mm:ss","hh:mm aa",item.time_end_time)
        holder.textViewDescription.text=item.vchr_subject_topic
        holder.textViewTeacher.text=item.user.name
        holder.textViewSubject.text=item.subject.subject_name
        holder.textViewClass.text=item.mclass.class_name+" "+item.division.division_name
        // Any status other than 2 hides the icon, and this is reset on every bind for the same
        // recycling reason.
        if(item.int_attendance_status==2){
            holder.imageViewSubject.visibility=View.VISIBLE
        }
        else{
            holder.imageViewSubject.visibility=View.GONE
        }
        // The item is stored as the row's tag and captured by the click lambda, so a tap reports
        // the schedule currently bound to that view. With a null listener, taps do nothing.
        with(holder.itemView) {
            tag = item
            setOnClickListener { mListener?.onListClick(item) }
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Every id looked up here must exist in the inflated row layout. Otherwise findViewById yields
     * null into a non-null property and the holder throws when it is created.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val viewLine: View = mView.findViewById(R.id.viewLine)
        val textViewStartTime: TextView =mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewStartTime)
        val textViewEndTime: TextView =mView.findViewById(R.id.textViewEndTime)
        val viewCircle: View =mView.findViewById(R.id.viewCircle)
        val textViewSubject: TextView =mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        val textViewTeacher: TextView =mView.findViewById(R.id.textViewTeacher)
        val textViewClass: TextView =mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClass)
        val textViewDescription: TextView =mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
        val imageViewSubject: ImageView =mView.findViewById(R.id.imageViewSubject)
    }
    interface OnListClickListener {
        fun onListClick(item: DailyScheduleModel)
    }
}
