package com.valvirix.sactin.Quiz

import androidx.lifecycle.ViewModel

import java.util.ArrayList

class QuizViewModel : ViewModel() {
    val mValues = ArrayList<QuizQuestionModel>()
    var selected_pos: Int = 0
    var is_button_enabled: Boolean = false
      var selected_student_id :Int = -1
    var elapsed_time : Double = -1.0
}
