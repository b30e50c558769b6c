package com.valvirix.sactin.OnlineExam

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// An online exam (question paper); parameter order follows the constructor call in CreateQuestionPaperFragment
data class OnlineExamModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_user_id") val user_id: Int,
    @SerializedName("fk_int_class_id") val class_id: Int,
    @SerializedName("fk_int_division_id") val division_id: Int?,
    @SerializedName("fk_int_subject_id") val subject_id: Int,
    @SerializedName("fk_int_batch_id") val batch_id: Int,
    @SerializedName("vchr_total_marks") var total_marks: String,
    @SerializedName("vchr_online_exam_title") var online_exam_title: String,
    @SerializedName("date_online_exam_date") var online_exam_date: String,
    @SerializedName("date_online_exam_submit_date") var online_exam_submit_date: String,
    @SerializedName("int_publish_status") var publish_status: Int,
    @SerializedName("vchr_subject_name") val subject_name: String,
    @SerializedName("int_exam_status") var exam_status: Int?,
    @SerializedName("created_at") val created_at: String?,
    @SerializedName("vchr_class_name") val class_name: String,
    @SerializedName("vchr_division_name") val division_name: String,
    @SerializedName("updated_at") val updated_at: String?,
    @SerializedName("deleted_at") val deleted_at: String?
) : Serializable
