/*
 * Holds one e-diary row parsed by Gson: a student name, an optional description and a creation
 * time, Serializable for bundles.
 */
package com.valvirix.sactin.E_Diary

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EdiaryStudentListModel(
    @SerializedName("vchr_student_name") val student_name: String,
    @SerializedName("text_description") val description: String?,
    @SerializedName("created_at") val created_at: String
) : Serializable
