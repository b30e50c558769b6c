/*
 * A quiz question parsed by Gson, holding its options and its correct option as text, plus the
 * option the student has chosen on the device.
 */
package com.valvirix.sactin.Quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QuizQuestionModel(
    @SerializedName("id") val id: Int,
    @SerializedName("int_online_quiz_question_number") val question_number: String,
    @SerializedName("text_online_quiz_question") val question: String?,
    @SerializedName("text_answer_options") val text_answer_options: String?,
    @SerializedName("text_correct_answer_option") val correct_option: String?,
    var selected_option: String? = null
) : Serializable {
    /**
     * A null choice is never correct, even when correct_option is also null. Otherwise the two
     * texts must match exactly.
     */
    fun isanswerCorrect(): Boolean = selected_option != null && selected_option == correct_option
}
