/*
 * Shows the given students as name chips. When removable, each chip has a remove button that
 * deletes the student from the very list passed in, so the caller's list shrinks too, and then
 * tells the listener. Tapping the chip itself only reports the student.
 */
package com.valvirix.sactin.Chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// The picked students in a row; removable ones carry a remove button
class BroadcastSelectedStudentsAdapter(
    private val mListener: OnListClickListener?,
    private val mValues: ArrayList<StudentModel>,
    private val removable: Boolean
) : RecyclerView.Adapter<BroadcastSelectedStudentsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_broadcast_selected_student, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.student_name
        // Non-removable chips hide the button, though its click handler is still set.
        holder.imageViewRemove.visibility = if (removable) View.VISIBLE else View.GONE
        holder.imageViewRemove.setOnClickListener {
            // Read at click time because earlier removals shift positions; NO_POSITION means the
            // row is already being removed, and the click is ignored.
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            mValues.removeAt(index)
            notifyItemRemoved(index)
            // Called after the list and the view have changed, with the student captured at bind
            // time.
            mListener?.onRemoved(item)
        }
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val imageViewRemove: ImageView = mView.findViewById(R.id.imageViewRemove)
        val context: Context = mView.context
    }

    interface OnListClickListener {
        fun onListClick(item: StudentModel)
        fun onRemoved(item: StudentModel)
    }
}
