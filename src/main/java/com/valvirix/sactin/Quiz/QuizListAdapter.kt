/*
 * Binds each QuizModel to a row with its name, a subject and class line, and the scored mark when
 * there is one, and reports a tap to OnListClickListener with the quiz. The mark view's visibility
 * is set on every bind, so a recycled row never keeps the mark of another quiz.
 */
package com.valvirix.sactin.Quiz

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.util.ArrayList

// A child's quizzes (QuizListStudentFragment): title, subject, class; the mark once attempted
class QuizListAdapter(private val mValues: ArrayList<QuizModel>, private val listener: OnListClickListener) :
    RecyclerView.Adapter<QuizListAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: QuizModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_quiz_student, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val quiz = mValues[position]
        holder.textViewTitle.text = quiz.quiz_name
        // For example, subject "Maths", class "8" and division "B" give "Maths | 8 B".
        holder.textViewSubject.text = "${quiz.quiz_subject} | ${quiz.class_name} ${quiz.division_name}"
        // A null or empty scored mark hides the mark. Otherwise the mark is shown over the total;
        // for example, "7" and "10" read "7 / 10".
        if (quiz.quiz_scored_mark.isNullOrEmpty()) {
            holder.textViewMark.visibility = View.GONE
        } else {
            holder.textViewMark.visibility = View.VISIBLE
            holder.textViewMark.text = "${quiz.quiz_scored_mark} / ${quiz.quiz_total_mark}"
        }
        holder.itemView.setOnClickListener { listener.onListClick(quiz) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewMark: TextView = mView.findViewById(R.id.textViewMark)
    }
}
