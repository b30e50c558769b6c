/*
 * Keeps its own growing list of students, filled page by page through addData. While hasLoading is
 * set, a loading row follows the last student. Tapping a student flips the isChecked flag on that
 * model object, redraws the row and reports the student. uncheckStudent lets the caller undo a
 * pick from outside.
 */
package com.valvirix.sactin.Chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// Paged list of students to broadcast to; a tap ticks or unticks the student
class BroadcastChooseChildrenAdapter(private val mListener: OnListClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mValues = ArrayList<StudentModel>()
    /**
     * When true, one extra row at index mValues.size shows the loading layout.
     */
    private var hasLoading = false
    private val TYPE_ITEM = 0
    private val TYPE_LOADING = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_LOADING) {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_loading, parent, false)) {}
        } else {
            ViewHolder(inflater.inflate(R.layout.list_item_broadcast_student, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has nothing to bind.
        if (holder !is ViewHolder) return
        val item = mValues[position]
        holder.textViewName.text = item.student_name
        holder.textViewClass.text = "${item.class_name ?: ""} ${item.division_name ?: ""}"
        holder.checkBox.isChecked = item.isChecked

        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            item.isChecked = !item.isChecked
            // Uses adapterPosition rather than the bound position, since rows added after binding
            // may have moved this one.
            notifyItemChanged(holder.adapterPosition)
            mListener?.onListClick(item)
        }
    }

    /**
     * With 20 students and hasLoading set, positions 0 to 19 are students and 20 is the loading
     * row.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == mValues.size && hasLoading) TYPE_LOADING else TYPE_ITEM

    override fun getItemCount(): Int = if (hasLoading) mValues.size + 1 else mValues.size

    fun setHasLoading(hasLoading: Boolean) {
        this.hasLoading = hasLoading
        // A full refresh, since the footer row appears or disappears at the end.
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<StudentModel>) {
        val start = mValues.size
        mValues.addAll(list)
        // Only the new range is announced, so rows already shown keep their state.
        notifyItemRangeInserted(start, list.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    // a student removed from the picked ones shows unticked again
    fun uncheckStudent(student: StudentModel) {
        // Matches by id, not by object, so a copy of the student still finds its row. Only the
        // first match is unticked, and a student not loaded here is ignored.
        val index = mValues.indexOfFirst { it.id == student.id }
        if (index >= 0) {
            mValues[index].isChecked = false
            notifyItemChanged(index)
        }
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val checkBox: CheckBox = mView.findViewById(R.id.checkBox)
        val context: Context = mView.context
    }

    interface OnListClickListener {
        fun onListClick(item: StudentModel)
    }
}
