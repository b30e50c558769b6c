package com.valvirix.sactin.OnlineExam

import java.io.Serializable

// A student's total in an online exam (GetOnlineExamsResultResult)
data class ExamResultModel(
    val rollnumber: String?,
    val student_name: String,
    val class_name: String,
    val division_name: String,
    val mark: Double
) : Serializable
