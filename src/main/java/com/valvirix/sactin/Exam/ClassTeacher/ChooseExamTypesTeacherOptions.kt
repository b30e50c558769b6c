package com.valvirix.sactin.Exam.ClassTeacher

import androidx.navigation.NavOptionsBuilder

import com.valvirix.sactin.R

// Navigation options from the exam types to the mark entry: slide in from the right
object ChooseExamTypesTeacherOptions : (NavOptionsBuilder) -> Unit {
    /**
     * Pop animations mirror enter and exit, so Back slides the opposite way.
     */
    override fun invoke(builder: NavOptionsBuilder) {
        builder.anim {
            enter = R.anim.slide_in_right
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_left
            popExit = R.anim.slide_out_right
        }
    }
}
