/*
 * Rebuilds a question's option radio buttons on each bind from its JSON array of option strings,
 * and writes the chosen text back into that question's selected_option. canAnswer lives in the
 * companion object, so a single setCanAnswer(false) locks every instance at once. The flag is
 * checked when a choice is made, not when the row is bound. The listener is told after each
 * accepted change.
 */
package com.valvirix.sactin.Quiz

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import org.json.JSONArray

import java.util.ArrayList

// One card per quiz question (QuizFragment's stack): the question and its options; choosing one
// sets the question's selected_option, while answering is allowed (until the time is up)
class QuizQuestionsAdapter(private val mValues: ArrayList<QuizQuestionModel>, private val listener: OnSelectionChangeListener) :
    RecyclerView.Adapter<QuizQuestionsAdapter.ViewHolder>() {

    interface OnSelectionChangeListener {
        fun onSelectionChanged()
    }

    companion object {
        /**
         * Shared by all instances for the life of the process, so it stays false until it is set
         * back to true.
         */
        private var canAnswer = true

        @JvmStatic
        fun setCanAnswer(can: Boolean) {
            canAnswer = can
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_quiz_question, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The counter is 1-based; for example, the first of 10 questions reads "1/10".
        holder.textViewQuestionNumber.text = "${position + 1}/${mValues.size}"
        holder.textViewQuestion.text = item.question

        // The old listener is removed before the buttons are cleared and re-checked, so restoring
        // the saved choice does not count as a new selection.
        holder.radioGroupOptions.setOnCheckedChangeListener(null)
        holder.radioGroupOptions.removeAllViews()
        // A null or empty options string gives no buttons, and a string that is not a JSON array
        // makes JSONArray throw.
        val options = if (item.text_answer_options.isNullOrEmpty()) JSONArray() else JSONArray(item.text_answer_options)
        for (i in 0 until options.length()) {
            val radio = RadioButton(holder.itemView.context)
            // Each button gets a unique id because RadioGroup tracks its checked child by id.
            radio.id = View.generateViewId()
            radio.text = options.getString(i)
            // The option text is kept in the tag and is read back as selected_option when the
            // button is chosen.
            radio.tag = options.getString(i)
            holder.radioGroupOptions.addView(radio)
            // Restores the saved choice by exact text match, after addView and while the group's
            // listener is still cleared.
            if (options.getString(i) == item.selected_option) radio.isChecked = true
        }
        holder.radioGroupOptions.setOnCheckedChangeListener { group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId) ?: return@setOnCheckedChangeListener
            // With answering closed, the listener is dropped and the row is rebound. The rebind
            // rebuilds the buttons from the unchanged selected_option, which undoes the tap.
            if (!canAnswer) {
                // time is up: keep the answer given before
                group.setOnCheckedChangeListener(null)
                notifyItemChanged(holder.adapterPosition)
                return@setOnCheckedChangeListener
            }
            item.selected_option = radio.tag as String
            listener.onSelectionChanged()
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewQuestionNumber: TextView = mView.findViewById(R.id.textViewQuestionNumber)
        val textViewQuestion: TextView = mView.findViewById(R.id.textViewQuestion)
        val radioGroupOptions: RadioGroup = mView.findViewById(R.id.radioGroupOptions)
    }
}
