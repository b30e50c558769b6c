package com.valvirix.sactin.Exam.ClassTeacher

import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.RecyclerView

// Keeps the mark typed in a row of the mark entry list in the row's student
class ViewHolderTextWatcher(private val holder: AddExamMarksAdapter.ViewHolder) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // After unbinding the holder has no adapter, so the edit is dropped.
        val adapter = holder.bindingAdapter as? AddExamMarksAdapter ?: return
        // NO_POSITION, i.e. -1, occurs while the row is being removed or laid out, and would index
        // outside the list.
        if (holder.adapterPosition != RecyclerView.NO_POSITION) {
            // Writes by current position, so a recycled holder updates the student it now shows.
            // Text set during binding also lands here.
            adapter.getStudentMarkList()[holder.adapterPosition].mark = s.toString()
        }
    }
}
