/*
 * Shows a list of QuestionModel items as rows inflated from list_item_answer_question. Each row
 * displays the question number, question text and mark, and a tap on the row is passed to
 * OnListClickListener. RecyclerView creates a ViewHolder per inflated row and reuses it through
 * onBindViewHolder as rows scroll.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.text.DecimalFormat

class QuestionPaperStudentAdapter(private val mValues: ArrayList<QuestionModel>, private val mListner: OnListClickListener) : RecyclerView.Adapter<QuestionPaperStudentAdapter.ViewHolder>() {
    interface OnListClickListener {
        fun onListClick(item: QuestionModel, position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_answer_question, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // A question_number of 3 is displayed as "3.".
        holder.textViewQuestionNumber.text = item.question_number.toString() + "."
        holder.textViewQuestion.text = item.online_exam_question
        // "#.#" keeps at most one fractional digit and drops a trailing zero, so a mark of 2.0
        // shows as "2" and 1.5 shows as "1.5".
        val format = DecimalFormat("#.#")

        holder.textViewMark.text = format.format(item.mark).toString()

        with(holder.itemView) {
            tag = item
            setOnClickListener {
                // The position is read when the tap happens, not captured at bind time, so the
                // index stays current after items shift; RecyclerView returns NO_POSITION (-1) if
                // the row is being removed.
                mListner?.onListClick(item, holder.getAdapterPosition())
            }
        }

    }


    override fun getItemCount(): Int = mValues.size
    /**
     * Child views are looked up once per inflated row; each cast throws if the layout has no view
     * with that id or it is of another type.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewQuestionNumber = mView.findViewById(R.id.textViewQuestionNumber) as TextView
        val textViewQuestion = mView.findViewById(R.id.textViewQuestion) as TextView
        val textViewMark = mView.findViewById(R.id.textViewMark) as TextView
        val imageViewImage = mView.findViewById(R.id.imageViewImage) as ImageView
        val editTextAnswer = mView.findViewById(R.id.editTextAnswer) as EditText
        val imageViewQuestionImage = mView.findViewById(R.id.imageViewQuestionImage) as ImageView


        val recyclerViewOptions = mView.findViewById(R.id.recyclerViewOptions) as RecyclerView
        val context: Context = itemView.context

    }
}
