/*
 * Lists the teacher's mark lists, with an optional loading row after the last item. hasLoading
 * adds that extra position, and getItemViewType maps it to type 1, which inflates the loading
 * layout. Type 2 rows bind the exam, class, subject, time and publish status. Data enters through
 * addData and leaves through removeMarkListAt or clearData. Taps and long presses go to the
 * CreatedMarkListsFragment listener.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class CreatedMarkListsAdapter(private val mListener: CreatedMarkListsFragment.OnListClickListener?) : RecyclerView.Adapter<CreatedMarkListsAdapter.ViewHolder>() {

    /**
     * When true getItemCount reports one more row than mValues holds; changing the flag does not
     * notify the adapter by itself.
     */
    var hasLoading: Boolean = false
    private val mValues: ArrayList<MarksModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemLayout = R.layout.list_item_teacher_mark

        // Type 1 is returned by getItemViewType only for the trailing position when hasLoading is
        // set.
        if (viewType == 1)
            itemLayout = R.layout.layout_loading

        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(itemLayout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Loading rows have nothing to bind.
        if (holder.itemViewType == 2) {

            val item = mValues[position]
            holder.textViewExamType!!.text = item.exam_name

            holder.textViewExamDescription!!.text = item.description

            // For example, class "10", division "A" and batch "B1" give "10 A  ( B1 )", with two
            // spaces before the parenthesis.
            holder.textViewClass!!.text = item.class_name + " " + item.division_name + "  ( " + item.batchname + " )"
            holder.textViewSubject!!.text = item.subject_name
            // created_at is parsed with the pattern yyyy-MM-dd HH:mm:ss.
            holder.textViewTime!!.text = SMSUtils.getTimeAgo("yyyy-MM-dd HH:mm:ss", item.created_at)
            holder.imageViewIcon!!.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
            holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))

            // Only a status of exactly 1 reads "Published"; any other value reads "Not Published".
            if (item.primary_mark_status == 1)
                holder.textViewStatus!!.text = "Published"
            else
                holder.textViewStatus!!.text = "Not Published"


            with(holder.itemView) {
                tag = item
                setOnClickListener { mListener?.onListClick(item) }
                setOnLongClickListener {
                    // adapterPosition is read at press time, so it still matches the item after
                    // earlier rows were removed.
                    mListener?.onListLongPress(item, holder.adapterPosition)
                    true
                }
            }
        }
    }

    override fun getItemCount(): Int {

        // For example, 5 items with hasLoading give 6 rows, and position 5 is the loading row.
        return if (hasLoading)
            mValues.size + 1
        else
            mValues.size

    }

    // The extra trailing row is the loading indicator
    override fun getItemViewType(position: Int) = if (mValues.size == position && hasLoading) 1 else 2


    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Absent in the loading layout
        val textViewExamType: TextView? = mView.findViewById(R.id.textViewExamType)
        val textViewClass: TextView? = mView.findViewById(R.id.textViewClass)
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)
        val textViewTime: TextView? = mView.findViewById(R.id.textViewTime)
        val textViewStatus: TextView? = mView.findViewById(R.id.textViewStatus)

        val imageViewIcon: ImageView? = mView.findViewById(R.id.imageViewIcon)
        val textViewExamDescription: TextView? = mView.findViewById(R.id.textViewExamDescription)


        val context: Context = itemView.context
    }

    /**
     * Counts data items only, without the loading row.
     */
    val count: Int
        get() = mValues.size

    /**
     * New items go after the existing ones, starting at the old size.
     */
    fun addData(listItems: ArrayList<MarksModel>) {
        val size = this.mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(size, mValues.size)
    }

    /**
     * pos indexes mValues directly; an out-of-range value throws IndexOutOfBoundsException.
     */
    fun removeMarkListAt(pos: Int) {
        mValues.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /**
     * hasLoading is left unchanged, so a loading row can remain after clearing.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }
}
