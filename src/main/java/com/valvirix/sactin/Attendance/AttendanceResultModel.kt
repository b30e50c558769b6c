/*
 * One day's attendance record; CalendarAdapter colours a day by its attendance_type_code.
 */
package com.valvirix.sactin.Attendance

import java.io.Serializable

data class AttendanceResultModel(
    val attendance_date: String,
    val attendance_type: String,
    val attendance_type_code: String,
    val remarks: String?
) : Serializable
