/*
 * Lists quizzes in a RecyclerView. Each row is inflated from a layout and shows the quiz name and
 * a subject line built from subject, class and division. A tap on the whole row passes that row's
 * quiz to the listener, which can be replaced.
 */
package com.valvirix.sactin.Quiz

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.util.ArrayList

class QuizTeacherListAdapter(
    private val list: ArrayList<QuizModel>,
    var listener: OnListClickListener?
) :
    RecyclerView.Adapter<QuizTeacherListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_teacher_quiz, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val quiz = list.get(position)
        holder.textViewTitle.text = quiz.quiz_name
        // The parts are joined as subject, bar, class, space, division, so Maths, 7 and B give
        // "Maths | 7 B".
        val subject = quiz.quiz_subject +" | "+quiz.class_name +" "+ quiz.division_name
        holder.textViewSubject.text = subject

        // The listener is read when the tap happens, not at bind time, so a later assignment still
        // takes effect. A null listener makes taps do nothing.
        holder.itemView.setOnClickListener {
            listener?.onListClick(quiz)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {

        var textViewTitle: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
        var textViewSubject: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
    }

    interface OnListClickListener {
        fun onListClick(item: QuizModel)
    }

}
