package com.valvirix.sactin.Assessment

import com.google.gson.annotations.SerializedName
import com.valvirix.sactin.Student.StudentModel
import java.io.Serializable

// A student's answer to an assessment, with the teacher's evaluation
data class AssessmentAnswerModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_assessment_answer") val assessment_answer: String,
    @SerializedName("vchr_assessment_answer_reply") var assessment_answer_reply: String?,
    @SerializedName("text_assessment_answer_description") var assessment_answer_description: String?,
    @SerializedName("float_mark") var float_mark: Float?,
    @SerializedName("student") val student: StudentModel?,
    @SerializedName("assessment") val assessment: AssessmentModel?,
    @SerializedName("created_at") val created_at: String
) : Serializable
