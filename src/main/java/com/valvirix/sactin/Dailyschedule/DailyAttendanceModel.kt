/*
 * Serializable record that ties a student to an hour timetable entry with an attendance type, with
 * each field read by Gson from the same-named JSON key.
 */
package com.valvirix.sactin.Dailyschedule

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DailyAttendanceModel (
    @SerializedName("id")
    val id: Int,
    @SerializedName("fk_int_hour_timetable_id")
    val fk_int_hour_timetable_id: Int,
    @SerializedName("fk_int_student_id")
    val fk_int_student_id: Int,
    @SerializedName("int_attendance_type")
    val int_attendance_type: Int
) : Serializable
