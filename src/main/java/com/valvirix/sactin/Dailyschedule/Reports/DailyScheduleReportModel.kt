package com.valvirix.sactin.Dailyschedule.Reports

import java.io.Serializable

// Per-student hour-attendance counts (GetHourlyAttendanceResult)
data class DailyScheduleReportModel(
    val roll_number: String?,
    val student_name: String,
    val present: Int,
    val absent: Int,
    val late: Int,
    val total_attendance: Int
) : Serializable
