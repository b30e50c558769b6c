package com.valvirix.sactin.eLearn.student

// A slot of a day's online schedule (subject, teacher, start time, minutes, view type).
data class OnlineScheduleModel(
    val id: Int,
    val subject_name: String,
    val teacher_name: String,
    val start_time: String,
    val duration: Int,
    val viewType: Int
)
