package com.valvirix.sactin.Exam

// A tap on an exam type in a list of exam types
interface OnExamTypeListClickListener {
    /**
     * Called with the tapped row's exam type.
     */
    fun onListClick(item: ExamTypeModel)
}
