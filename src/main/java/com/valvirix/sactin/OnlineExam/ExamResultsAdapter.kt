/*
 * Shows one row per ExamResultModel with roll number, student name, class and division joined by a
 * space, and mark. The adapter reads the list passed to its constructor at bind time, and the row
 * count is that list's size.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.text.DecimalFormat

class ExamResultsAdapter(
        private val mValues: ArrayList<ExamResultModel>
) : RecyclerView.Adapter<ExamResultsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_online_exam_result, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // position comes from RecyclerView and always lies in 0 until getItemCount().
        val model: ExamResultModel = mValues[position]
        holder.textViewRollNumber.text = model.rollnumber
        holder.textViewStudentName.text = model.student_name
        holder.textViewClassName.text = model.class_name + " " + model.division_name
        // "#.#" keeps at most one decimal digit and drops a trailing zero. For example, 45.0 shows
        // as "45" and 7.5 as "7.5". Further digits are rounded by DecimalFormat's default
        // half-even mode.
        val df = DecimalFormat("#.#")
        holder.textViewMark.text = df.format(model.mark).toString()
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * The four TextViews are looked up once per holder, so each bind only sets their text.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewRollNumber)
        val textViewStudentName: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewStudentName)
        val textViewClassName: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClassName)
        val textViewMark: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMark)
        val context: Context = itemView.context


    }

}
