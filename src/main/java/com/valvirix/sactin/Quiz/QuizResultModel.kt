/*
 * Holds one student's quiz score as Gson parses it, with each SerializedName giving the JSON key
 * for its field. Being Serializable lets an instance travel inside a Bundle or Intent.
 */
package com.valvirix.sactin.Quiz

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class QuizResultModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("fk_int_student_id")
    val student_id: Int,
    @SerializedName("vchr_roll_number")
    val rollnumber: String,
    @SerializedName("vchr_student_name")
    val student_name: String,
    @SerializedName("vchr_class_name")
    val class_name: String,
    @SerializedName("vchr_division_name")
    val division_name: String,
    @SerializedName("int_online_quiz_scored_mark")
    val mark: Double
) : Serializable
