package com.valvirix.sactin.Timetable

import java.io.Serializable

// One period of the student timetable
data class TimeTableModel(
    val day: String,
    val subject_id: Int,
    val subject_name: String,
    val start_time: String,
    val end_time: String
) : Serializable
