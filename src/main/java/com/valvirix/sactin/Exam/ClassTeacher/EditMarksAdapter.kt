/*
 * Shows student marks in roll-number order and writes every edit back into the shared MarksModel
 * items, so getStudentMarkList returns what was typed. Binding picks either the entry field or the
 * absent label for each row. Each holder's text watcher copies typed text into the item at its
 * current position. Callers set total_mark before calling checkValidationsErrors.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class EditMarksAdapter(mValues: List<MarksModel>, private val mListener: AddMarkFragment.OnListClickListener?) :  RecyclerView.Adapter<EditMarksAdapter.ViewHolder>() {
    /**
     * sortedBy builds a new list but keeps the caller's objects, so the blanking below and later
     * edits also change the caller's items.
     */
    private var mValues: List<MarksModel> = mValues.sortedBy { it.roll_number  }

    init {
        // Normalise missing marks to an empty string
        for (item in this.mValues) {
            if (item.mark.isNullOrEmpty()) {
                item.mark = ""
            }
        }
    }

    /**
     * This is the highest allowed mark, as text. With the default "0", any positive mark fails
     * validation.
     */
    var total_mark = "0"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_student_marks_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]



        holder.textViewRollNumber.text = item.roll_number.toString()
        holder.textViewStudentName.text = item.student_name
        if(item.mark == null || item.mark!!.isEmpty() ) {
            // setText fires the holder's watcher, so the item's mark is rewritten from the field.
            // For a recycled row, this also clears the previous student's text.
            holder.editTextMark.setText("")
            holder.textViewAbsent.visibility  = View.GONE
            holder.editTextMark.visibility = View.VISIBLE
        }
        else {
            holder.editTextMark.setText(item.mark)
            // The text is set before this check, so the hidden field still holds "-1" while the
            // absent label shows.
            if(item.mark == "-1"){
                holder.textViewAbsent.visibility  = View.VISIBLE
                holder.editTextMark.visibility = View.GONE
            }else{
                holder.textViewAbsent.visibility  = View.GONE
                holder.editTextMark.visibility = View.VISIBLE
            }

        }

        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }

        holder.textViewRemark.text = item.text_remarks
        if(item.text_remarks.isNullOrEmpty()){
            holder.textViewRemark.visibility = View.GONE
        }
        else holder.textViewRemark.visibility = View.VISIBLE
        holder.imageViewMore.setOnClickListener {
            // This reads the holder's position at click time, not the position it was bound at.
            mListener?.onMoreClick(mValues[holder.adapterPosition], holder.adapterPosition, holder.imageViewMore)
        }
    }

    fun getStudentMarkList(): List<MarksModel> {
        return mValues;
    }
    
    fun checkValidationsErrors(): Boolean {
        // A total that is not a number counts as an error before any mark is checked.
        val total = total_mark.toDoubleOrNull() ?: return true
        var hasErrors: Boolean = false;
        for (item in mValues) {
            // Empty marks are skipped. A mark fails if it is not numeric or is above the total.
            // With total "50", "45" and "-1" pass, while "55" or "abc" fail.
            if(!item.mark.isNullOrEmpty() && item.mark!!.toDoubleOrNull().let { it == null || it > total }) {
                hasErrors = true
                break
            }
        }

        return hasErrors;
    }

    override fun getItemCount() = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView = mView.findViewById(R.id.textViewRollNumber)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val editTextMark: EditText = mView.findViewById(R.id.editTextMark)
        val imageViewMore: ImageView = mView.findViewById(R.id.imageViewMore)
        val textViewRemark: TextView = mView.findViewById(R.id.textViewRemark)
        val textViewAbsent: TextView = mView.findViewById(R.id.textViewAbsent)
        val context: Context = mView.context

        // Keeps the entered mark in the bound item
        val textchangelistner = editTextMark.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The watcher is added once per holder, so it writes to whichever item the holder
            // shows now. The NO_POSITION check skips writes when the holder has no position.
            override fun afterTextChanged(s: Editable?) {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    mValues[adapterPosition].mark = s.toString()
                }
            }
        })

    }
}
