/*
 * Binds each exam type to a row showing its title and description, and forwards a tap on the row
 * to the listener with that exam type; with a null listener, taps do nothing.
 */
package com.valvirix.sactin.Exam.Student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.OnExamTypeListClickListener
import com.valvirix.sactin.R

class ExamTypesAdapter(
    private val mValues: List<ExamTypeModel>,
    private val mListener: OnExamTypeListClickListener?
) : RecyclerView.Adapter<ExamTypesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_exam_type, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewExamType.text = item.exam_title
        holder.textViewDescription.text = item.description
        with(holder.itemView) {
            // The row's tag holds its exam type, so the item can be read back from the view.
            tag = item
            // The listener is set again on every bind with the item bound now, so a recycled row
            // always reports its current exam type.
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewExamType: TextView = mView.findViewById(R.id.textViewExamType)
        val textViewDescription: TextView = mView.findViewById(R.id.textViewDescription)
    }
}
