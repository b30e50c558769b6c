/*
 * Lists the answers to an assessment with the student name, roll number, mark and submission time,
 * and filters them through getFilter. mValues always keeps every answer, while mFiltered is what
 * the rows show and count. performFiltering builds the matching list in the background, and
 * publishResults swaps it in on the main thread and redraws everything.
 */
package com.valvirix.sactin.Assessment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.util.ArrayList

// The answers submitted to one assessment; the search box filters them by student name or roll number
class AssessmentAnswersAdapter(
    private var mValues: ArrayList<AssessmentAnswerModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<AssessmentAnswersAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as the same list as mValues, so every answer shows before any filtering. Filtering
     * only ever reassigns this field and never changes mValues.
     */
    private var mFiltered: ArrayList<AssessmentAnswerModel> = mValues

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Reuses the assessment row layout. Its title, subject, class and date fields hold the
        // student name, roll number, mark and submission time.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_assessment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mFiltered[position]
        holder.textViewTitle.text = item.student?.student_name
        holder.textViewSubject.text = item.student?.roll_number
        // An answer with no mark yet shows blank. A mark of 7.5f shows as "7.5".
        holder.textViewClass.text = item.float_mark?.toString() ?: ""
        holder.textViewDate.text = item.created_at
        holder.itemView.tag = item
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mFiltered.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank query trims to "", which restores the full list.
            val query = constraint?.toString()?.trim().orEmpty()
            // Case-insensitive match on either the name or the roll number, so "ra" matches
            // "Rahul" and roll "RA12". An answer with a null student never matches a non-empty
            // query.
            val list = if (query.isEmpty()) mValues else ArrayList(mValues.filter {
                it.student?.student_name?.contains(query, true) == true || it.student?.roll_number?.contains(query, true) == true
            })
            return FilterResults().apply { values = list }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // values is always the ArrayList built in performFiltering, which is why the unchecked
            // cast holds.
            mFiltered = results?.values as ArrayList<AssessmentAnswerModel>
            // The whole list is redrawn because filtered positions do not line up with the old
            // ones.
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle = mView.findViewById<TextView>(R.id.textViewTitle)
        val textViewSubject = mView.findViewById<TextView>(R.id.textViewSubject)
        val textViewClass = mView.findViewById<TextView>(R.id.textViewClass)
        val textViewDate = mView.findViewById<TextView>(R.id.textViewDate)
    }

    interface OnListClickListener {
        fun onListClick(item: AssessmentAnswerModel)
    }
}
