/*
 * Holds the list of online exams plus an optional loading row at the end. getItemCount adds one
 * row when hasLoading is set, and getItemViewType marks any position past the data as LOADING, so
 * the loading row is always last. addData appends a page and notifies only the inserted range,
 * while clearData and setHasLoading redraw the whole list. getCount reports only real exams, so
 * callers can check for an empty list without counting the loading row.
 */
package com.valvirix.sactin.OnlineExam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

// A page-by-page list of online exams (teacher's list, and a student's); a loading row at the end while more pages follow
class OnlineExamsTeacherAdapter(private val listener: ExamListTeacherFragment.OnListClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mValues = ArrayList<OnlineExamModel>()
    /**
     * Changed only through setHasLoading; when true, one extra row follows the data.
     */
    private var hasLoading = false

    /**
     * E.g. 10 exams with hasLoading true: positions 0–9 are ITEM and position 10 is LOADING.
     */
    override fun getItemViewType(position: Int): Int = if (position < mValues.size) ITEM else LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ITEM) ViewHolder(inflater.inflate(R.layout.list_item_online_exam, parent, false))
        else LoadingHolder(inflater.inflate(R.layout.list_item_loading, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows carry no data, so only exam rows are bound.
        if (holder !is ViewHolder) return
        val item = mValues[position]
        holder.textViewTitle.text = item.online_exam_title
        // The division name is appended only when the exam has a division_id.
        holder.textViewSubject.text = if (item.division_id != null)
            "${item.subject_name} | ${item.class_name} ${item.division_name}" else "${item.subject_name} | ${item.class_name}"
        // Reformats the server's timestamp into a day-month-year display with 12-hour time.
        holder.textViewDate.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a", item.online_exam_date)
        // Any publish_status other than 0 is shown as Published.
        holder.textViewPublishStatus.text = if (item.publish_status == 0) "Not Published" else "Published"
        holder.itemView.setOnClickListener { listener.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size + if (hasLoading) 1 else 0

    fun addData(list: ArrayList<OnlineExamModel>) {
        // Recorded before addAll so the notified range starts after the old items, e.g. 10
        // existing plus 10 new notifies positions 10–19.
        val start = mValues.size
        mValues.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    fun setHasLoading(loading: Boolean) {
        hasLoading = loading
        // A full refresh, because the row count changes by one at the end of the list.
        notifyDataSetChanged()
    }

    /**
     * Counts exams only and excludes the loading row.
     */
    fun getCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewDate: TextView = mView.findViewById(R.id.textViewDate)
        val textViewPublishStatus: TextView = mView.findViewById(R.id.textViewPublishStatus)
    }

    inner class LoadingHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val progressBar: ProgressBar = mView.findViewById(R.id.progressBar)
    }

    companion object {
        private const val ITEM = 0
        private const val LOADING = 1
    }
}
