/*
 * Holds one student's answer to a homework, read by Gson from server JSON whose keys are named in
 * each SerializedName, and Serializable so it can travel in a Bundle or Intent extra.
 */
package com.valvirix.sactin.Homework.Teacher

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The nullable fields hold the attachment and its bucket links; the adapter falls back from
 * answer_attachment to the attachment bucket link. The null default applies only when built from
 * Kotlin code.
 */
data class HomeWorkAnswerModel
(
    @SerializedName("id")
    val id: Int,
    @SerializedName("fk_int_homework_id")
    val homework_id: Int,
    @SerializedName("text_homework_answer")
    val homework_answer: String,
    @SerializedName("vchr_homework_answer_attachment")
    val answer_attachment: String?,
    @SerializedName("text_homework_answer_reply")
    val homework_answer_reply: String,
    @SerializedName("int_homework_anwser_status")
    val homework_anwser_status: Int,
    @SerializedName("fk_int_student_id")
    val int_student_id: Int,
    @SerializedName("int_homework_evaluation_status")
    val homework_evaluation_status: Int,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("vchr_student_name")
    val student_name: String,
    @SerializedName("vchr_photo")
    val photo: String,
    @SerializedName("vchr_homework_answer_attachment_bucket_link")
    val homework_answer_attachment_bucket_link: String? = null,
    @SerializedName("vchr_homework_answer_reply_bucket_link")
    val homework_answer_reply_bucket_link: String?
):Serializable
