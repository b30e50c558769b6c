/*
 * Shows quiz results as a list, one row per result with roll number, name, class with division,
 * and mark, and reports long presses to its owner through OnListClickListener. It keeps the list
 * it is given by reference, so the owner can change that list and then notify the adapter.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.text.DecimalFormat

class QuizResultsAdapter(private val mValues: ArrayList<QuizResultModel>
                     , private val listener: OnListClickListener) :
    RecyclerView.Adapter<QuizResultsAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun  onLongPress(item: QuizResultModel, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_online_quiz_result, parent, false)
        return ViewHolder(view)

    }


    /**
     * Looks up the row's text views once, when the holder is created, so binding only sets text.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewRollNumber)
        val textViewStudentName: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewStudentName)
        val textViewClassName: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClassName)
        val textViewMark: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMark)
        val context: Context = itemView.context
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewRollNumber.text = item.rollnumber
        holder.textViewStudentName.text = item.student_name
        holder.textViewClassName.text = item.class_name + " " + item.division_name
        // "#.#" keeps at most one decimal and drops a trailing zero: 7.0 shows as 7 and 8.46 as
        // 8.5.
        val df = DecimalFormat("#.#")
        holder.textViewMark.text = df.format(item.mark).toString()
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                // adapterPosition is read at press time, not at bind time, so it stays correct
                // after earlier rows have been removed.
                listener.onLongPress(item,holder.adapterPosition)
                return true
            }
        })

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

}
