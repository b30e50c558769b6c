package com.valvirix.sactin.Quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// A quiz (question paper); parameter order follows the constructor call in CreateQuizFragment
data class QuizModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_online_quiz_title") val quiz_name: String,
    val quiz_subject: String,
    val teacher_name: String,
    val class_name: String,
    val division_name: String,
    val quiz_total_mark: String?,
    val quiz_scored_mark: String?,
    @SerializedName("int_online_question_publish_status") var question_publish_status: Int,
    val quiz_status: Int,
    @SerializedName("fk_int_division_id") val division_id: Int,
    @SerializedName("fk_int_subject_id") val subject_id: Int,
    @SerializedName("fk_int_batch_id") val batch_id: Int,
    @SerializedName("created_at") val created_at: String
) : Serializable
