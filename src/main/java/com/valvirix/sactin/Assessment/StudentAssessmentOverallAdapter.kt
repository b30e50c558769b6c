/*
 * Binds AssessmentAnswerModel items to list rows that show the assessment title, the mark, the
 * start date, and a progress bar of the mark against the exam total. The list passed to the
 * constructor is kept by reference, and getItemCount follows its size. Tapping a row passes the
 * bound item to the optional OnListClickListener, and the item is also stored as the row view's
 * tag.
 */
package com.valvirix.sactin.Assessment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

class StudentAssessmentOverallAdapter(
    private var mValues: ArrayList<AssessmentAnswerModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<StudentAssessmentOverallAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_assessment_overall, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        val assessmentModel = item.assessment

        // A null assessment or title sets the title text to null.
        holder.textViewTitle.text =
            assessmentModel?.vchr_assessment_title?.let { SMSUtils.CapitaliseFirst(it) }
        // If float_mark is null, toString produces the text "null".
        holder.textViewMarks.text = item.float_mark.toString()
        // When assessment is null, the date text is left as it was.
        assessmentModel?.apply {
            holder.textViewDate.text =
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm", "dd MMM yyyy",
                    assessmentModel.date_start_date)
        }

        // The bar's max is the exam's total mark, or 100 without an assessment. For example, a
        // mark of 37.8 on a total of 50 shows 37 of 50, because toInt truncates.
        assessmentModel?.let {
            holder.progressBar.max = it.int_exam_total_mark
        } ?: kotlin.run {
            holder.progressBar.max = 100
        }

        item.float_mark?.let { holder.progressBar.progress = it.toInt() } ?: kotlin.run {
            holder.progressBar.progress = 0
        }

        holder.itemView.tag = item

        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val textViewMarks = mView.findViewById<TextView>(R.id.textViewMarks)
        val textViewTitle = mView.findViewById<TextView>(R.id.textViewTitle)
        val textViewDate = mView.findViewById<TextView>(R.id.textViewDate)
        val progressBar = mView.findViewById<ProgressBar>(R.id.progressBar)

        val context: Context = itemView.context

    }

    /**
     * Implemented by the host to receive the AssessmentAnswerModel of a tapped row.
     */
    interface OnListClickListener {
        fun onListClick(item: AssessmentAnswerModel)
    }

}
