package com.valvirix.sactin.Feedback

import java.io.Serializable

// One parent feedback (element of PaginatedFeedbackModel.data); read_status 1 once the teacher read it
data class FeedbackModel(
    val id: Int,
    val feedback: String,
    val date: String?,
    var read_status: Int,
    val student_id: Int,
    val student_name: String?,
    val parent_name: String?,
    val teacher_name: String?
) : Serializable
