/*
 * Shows a teacher's quizzes as a scrolling list, one row per QuizModel with its name, a
 * subject/class/division line, a coloured publish badge and a formatted creation time. Rows come
 * from a private list that the owner fills with addData, empties with clearData and trims with
 * removeQuiz, and each of these also notifies the RecyclerView. Taps and long presses are passed
 * to the OnListClickListener given at construction, which decides what happens to the quiz.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

class QuizListTeacherAdapter(var listener: OnListClickListener) :
    RecyclerView.Adapter<QuizListTeacherAdapter.ViewHolder>() {
    /**
     * Backing list that every row position indexes into; change it only through the methods below,
     * which also notify the view.
     */
    private val mValues: ArrayList<QuizModel> = ArrayList()
    /**
     * Set by the owning fragment to record whether more pages are expected.
     */
    var hasLoading: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_teacher_quiz, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val quiz = mValues[position]
        holder.textViewTitle.text = quiz.quiz_name
        holder.textViewSubject.text = "${quiz.quiz_subject} | ${quiz.class_name} ${quiz.division_name}"

        // A status of 0 shows the blue "Not Published" badge; any other value shows the green
        // "Published" one.
        if (quiz.question_publish_status == 0) {
            holder.textViewPublishStatus!!.setBackgroundResource(R.drawable.blue_rounded_rect_4dp)
            holder.textViewPublishStatus.text = "Not Published"
        } else {
            holder.textViewPublishStatus!!.setBackgroundResource(R.drawable.green_rounded_rect_4dp)
            holder.textViewPublishStatus.text = "Published"
        }

        // The stored timestamp is read with the yyyy-MM-dd HH:mm:ss pattern, and SMSUtils turns it
        // into display text using the row's context.
        holder.textViewCreatedAt!!.text = SMSUtils.getFormatedTime(holder.context, "yyyy-MM-dd HH:mm:ss", quiz.created_at)

        holder.itemView.setOnClickListener {
            listener.onListClick(quiz)
        }

        holder.itemView.setOnLongClickListener {
            // adapterPosition is read when the press happens, not captured at bind time, so it
            // still matches the row after earlier removals have shifted positions.
            listener.onListLongPress(quiz, holder.adapterPosition)
            return@setOnLongClickListener true
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * New items are appended after the existing ones, so pos is the old size: with 10 rows already
     * shown, the notification starts at index 10.
     */
    fun addData(listItems: ArrayList<QuizModel>) {
        val pos = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(pos, mValues.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    val count: Int
        get() = mValues.size

    /**
     * pos must be a valid index into mValues; every later row shifts up by one.
     */
    fun removeQuiz(pos: Int) {
        mValues.removeAt(pos)
        notifyItemRemoved(pos)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * These two ids come from the depaulnh R class, while the two views below use the app's
         * own R.
         */
        var textViewTitle: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
        var textViewSubject: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        val textViewPublishStatus: TextView? = mView.findViewById(R.id.textViewPublishStatus)
        val textViewCreatedAt: TextView? = mView.findViewById(R.id.textViewCreatedAt)
        var context: Context = itemView.context
    }

    interface OnListClickListener {
        fun onListClick(item: QuizModel)

        fun onListLongPress(item: QuizModel, pos: Int)
    }
}
