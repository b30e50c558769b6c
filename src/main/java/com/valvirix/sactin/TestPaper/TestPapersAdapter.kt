/*
 * A paged list adapter for test papers. It owns its list, grows it with addData and empties it
 * with clearData, and shows one extra loading row at the end while hasLoading is true. Normal rows
 * show the subject, the class with its division, a reformatted date, the description and a subject
 * icon on a matching background. A tap passes the paper to the optional listener.
 */
package com.valvirix.sactin.TestPaper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

class TestPapersAdapter(private val mListener: OnListClickListener?) : RecyclerView.Adapter<TestPapersAdapter.ViewHolder>() {

    /**
     * Both getItemCount and getItemViewType read this flag, so the row count changes as soon as it
     * flips.
     */
    var hasLoading = false
    val NORMAL_TYPE = 0
    val LOADING_TYPE = 5
    private val mValues = ArrayList<TestPaperModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than NORMAL_TYPE gets the loading layout.
        val layout = if (viewType == NORMAL_TYPE) R.layout.list_item_testpaper else R.layout.layout_loading
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loading rows have nothing to bind. Returning here also keeps their nullable text and
        // image views from being dereferenced.
        if (holder.itemViewType != NORMAL_TYPE) return
        val item = mValues[position]
        holder.textViewSubject!!.text = item.subject_name
        holder.textViewClass!!.text = item.class_name + " " + item.division_name
        holder.textViewDate!!.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", item.testpaper_date)
        holder.textViewDescription!!.text = item.testpaper_description
        holder.imageViewIcon!!.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
        holder.imageViewIcon.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
        with(holder.itemView) {
            // The paper is also stored as the row's tag.
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    /**
     * Example: with 10 papers and hasLoading true, getItemCount is 11 and position 10 is
     * LOADING_TYPE. Positions 0 to 9 are NORMAL_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        // The extra last row shows the loading indicator
        return if (mValues.size == position && hasLoading) LOADING_TYPE else NORMAL_TYPE
    }

    /**
     * Counts only the papers. It leaves out the loading row that getItemCount may add.
     */
    fun getCount(): Int {
        return mValues.size
    }

    /**
     * Appends the new page after the existing papers and notifies from the old size onward,
     * leaving the earlier rows untouched.
     */
    fun addData(listItems: ArrayList<TestPaperModel>) {
        val size = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(size, mValues.size)
    }

    /**
     * Removes every paper. hasLoading is not changed, so a loading row can remain.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * The lookups are nullable because the same holder class also wraps the loading layout.
         */
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)
        val textViewClass: TextView? = mView.findViewById(R.id.textViewClass)
        val textViewDate: TextView? = mView.findViewById(R.id.textViewDate)
        val textViewDescription: TextView? = mView.findViewById(R.id.textViewDescription)
        val imageViewIcon: ImageView? = mView.findViewById(R.id.imageViewIcon)
        val context: Context = mView.context
    }

    interface OnListClickListener {
        fun onListClick(item: TestPaperModel)
    }
}
