package com.valvirix.sactin.Homework

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// A teacher's subject in a class division
data class SubjectModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_class_id") val class_id: Int,
    @SerializedName("fk_int_division_id") val division_id: Int,
    @SerializedName("fk_int_batch_id") val batch_id: Int,
    @SerializedName("vchr_class_name") val class_name: String,
    @SerializedName("vchr_subject_name") val subject_name: String,
    @SerializedName("vchr_division_name") val division_name: String,
    @SerializedName("teacher_subject_id") val teacher_subject_id: Int,
    @SerializedName("name") val teacher_name: String,
    @SerializedName("class_division_id") val class_division_id: Int,
    @SerializedName("int_class_numeric") val class_numeric: Int,
    @SerializedName("is_selected") var is_selected: Boolean = false,
    var viewType: Int = 0
) : Serializable
