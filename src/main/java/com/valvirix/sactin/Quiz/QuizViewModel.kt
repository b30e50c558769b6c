/*
 * Keeps quiz screen state in a ViewModel so it outlives configuration changes: the question list,
 * the selected position and student, the elapsed time and a button-enabled flag reached through a
 * getter and setter.
 */
package com.valvirix.sactin.Quiz

import androidx.lifecycle.ViewModel

import java.util.ArrayList

class QuizViewModel : ViewModel() {
    val mValues = ArrayList<QuizQuestionModel>()
    var selected_pos: Int = 0
    private var button_enabled: Boolean = false
    fun is_button_enabled() = button_enabled
    fun set_button_enabled(enabled: Boolean) { button_enabled = enabled }
      var selected_student_id :Int = -1
    var elapsed_time : Double = -1.0
}
