/*
 * Describes one homework entry as received from JSON. Gson fills each property from the snake_case
 * key in its SerializedName annotation. The class is Serializable, so a whole entry can be put
 * into an Intent or Bundle as a Serializable extra.
 */
package com.valvirix.sactin.Homework

import com.valvirix.sactin.Homework.Teacher.HomeWorkAnswerModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Nullable types mark the six properties that may be absent or null, and the bucket link and
 * evaluation also default to null in direct constructor calls. viewType is the only mutable
 * property and has no annotation, so it maps to a JSON key of the same name and can be changed
 * after creation; it starts at 0 when built in code.
 */
data class HomeWorkModel(
        @SerializedName("id") val id: Int,
        @SerializedName("fk_int_class_id") val class_id: Int,
        @SerializedName("fk_int_division_id") val division_id: Int,
        @SerializedName("date_homework_date") val homework_date: String,
        @SerializedName("date_homework_submit_date") val homework_submit_date: String,
        @SerializedName("fk_int_subject_id") val subject_id: Int,
        @SerializedName("text_homework_description") val homework_description: String?,
        @SerializedName("vchr_homework_attachment") val homework_attachment: String?,
        @SerializedName("int_homework_created_by") val homework_created_by: String?,
        @SerializedName("int_homework_evaluated_by") val homework_evaluated_by: String?,
        @SerializedName("int_class_numeric") val class_numeric: String,
        @SerializedName("vchr_division_name") val division_name: String,
        @SerializedName("vchr_subject_name") val subject_name: String,
        @SerializedName("vchr_class_name") val class_name: String,
        @SerializedName("name") val teacher_name: String,
        @SerializedName("created_at") val created_at: String,
        @SerializedName("updated_at") val updated_at: String,
        @SerializedName("vchr_homework_bucket_link") val homework_bucket_link: String? = null,
        @SerializedName("homework_evaluation") val homework_evaluation: HomeWorkAnswerModel? = null,
        var viewType: Int = 0
):Serializable
