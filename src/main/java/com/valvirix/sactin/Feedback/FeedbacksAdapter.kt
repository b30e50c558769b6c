/*
 * Renders FeedbackModel rows into list_item_feedback views from one list that the adapter owns and
 * mutates; the calling activity only appends pages with addData or empties the list with
 * clearData. The same adapter serves the parent and teacher screens, switched by teacherView.
 */
package com.valvirix.sactin.Feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// Feedbacks of a parent (to: teacher) or of a teacher (from: parent, student); unread ones marked
class FeedbacksAdapter(
    private val mValues: ArrayList<FeedbackModel>,
    private val teacherView: Boolean,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<FeedbacksAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: FeedbackModel, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_feedback, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Teacher mode shows who wrote the feedback; parent mode shows whom it was sent to.
        holder.textViewName.text = if (teacherView) "${item.parent_name} (${item.student_name})" else "To ${item.teacher_name}"
        holder.textViewFeedback.text = item.feedback
        holder.textViewDate.text = item.date
        // Only read_status 1 counts as read; 0 or any other value shows "New".
        holder.textViewStatus.text = if (item.read_status == 1) "Read" else "New"
        // The position is read at click time, and with a null listener the tap does nothing.
        holder.itemView.setOnClickListener { mListener?.onListClick(item, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = mValues.size

    fun addData(list: ArrayList<FeedbackModel>) {
        val start = mValues.size
        mValues.addAll(list)
        // Announces only the appended range, e.g. 10 rows plus 5 inserts positions 10 to 14.
        notifyItemRangeInserted(start, list.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewFeedback: TextView = mView.findViewById(R.id.textViewFeedback)
        val textViewDate: TextView = mView.findViewById(R.id.textViewDate)
        val textViewStatus: TextView = mView.findViewById(R.id.textViewStatus)
    }
}
