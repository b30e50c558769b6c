package com.valvirix.sactin.Exam.Student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.OnExamTypeListClickListener
import com.valvirix.sactin.R

// The exams of a student; one opens its marks
class ExamTypesAdapter(
    private val mValues: ArrayList<ExamTypeModel>,
    private val mListener: OnExamTypeListClickListener
) : RecyclerView.Adapter<ExamTypesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_exam_type, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.exam_title
        holder.itemView.setOnClickListener { mListener.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
    }
}
