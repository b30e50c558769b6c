package com.valvirix.sactin.OnlineExam

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// An online-exam question, joined with the student's answer when there is one
data class QuestionModel(
    @SerializedName("id") val id: Int,
    @SerializedName("int_question_number") val question_number: Int,
    @SerializedName("text_online_exam_question") val online_exam_question: String?,
    @SerializedName("int_answer_type") val answer_type: Int,
    @SerializedName("text_answer_options") val answer_options: String,
    @SerializedName("double_mark") val mark: Double,
    val attachment: String?,
    var answer_id: Int?,
    var online_exam_answer: String?,
    var answer_attachemnt: String?,
    var answer_attachemnt1: String?,
    var answer_attachemnt2: String?,
    val online_exam_mark: Double,
    @SerializedName("int_online_exam_answer_status") val online_exam_answer_status: Int?,
    @SerializedName("text_online_exam_answer_remark") val remark: String?,
    val student_name: String?,
    val student_photo: String?,
    val class_name: String?,
    val division_name: String?,
    @SerializedName("created_at") val created_at: String,
    // the option a student has chosen and not yet submitted (QuestionsViewStudentAdapter)
    @Transient var selected_option: OptionModel? = null
) : Serializable
