package com.valvirix.sactin.Exam

// An exam type chosen from a list (Exam.Student.ExamTypesFragment, Exam.ClassTeacher.ChooseExamTypesTeacherFragment)
interface OnExamTypeListClickListener {
    fun onListClick(item: ExamTypeModel)
}
