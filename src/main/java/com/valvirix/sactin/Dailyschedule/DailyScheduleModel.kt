/*
 * Holds one scheduled lesson as the server sends it in JSON, with Gson's SerializedName keys
 * mapping each field and the related subject, class, division and user records nested inside it.
 * Being Serializable, an instance can be passed whole in an Intent extra or a Bundle.
 */
package com.valvirix.sactin.Dailyschedule

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only the last three fields have defaults, so Kotlin callers must supply every other value. The
 * nested objects are non-null types, and the list adapter reads them without null checks.
 */
data class DailyScheduleModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_batch_id") val fk_int_batch_id: Int,
    @SerializedName("fk_int_user_id") val fk_int_user_id: Int,
    @SerializedName("fk_int_subject_id") val fk_int_subject_id: Int,
    @SerializedName("fk_int_class_id") val fk_int_class_id: Int,
    @SerializedName("fk_int_division_id") val fk_int_division_id: Int,
    @SerializedName("vchr_external_link") val external_link: String?,
    @SerializedName("date_hour_timetable_date") val date_hour_timetable_date: String,
    @SerializedName("time_start_time") val time_start_time: String,
    @SerializedName("time_end_time") val time_end_time: String,
    @SerializedName("vchr_subject_topic") val vchr_subject_topic: String,
    @SerializedName("int_attendance_status") val int_attendance_status: Int,
    @SerializedName("int_publish_status") val int_publish_status: Int,
    @SerializedName("int_hour_timetable_status") val int_hour_timetable_status: Int,
    @SerializedName("subject") val subject: SubjectModel,
    @SerializedName("class") val mclass: ClassModel,
    @SerializedName("division") val division: DivisionModel,
    @SerializedName("user") val user: SharedPrefManager.User,
    @SerializedName("deleted_at") val deleted_at: String? = null,
    @SerializedName("created_at") val created_at: String = "",
    @SerializedName("updated_at") val updated_at: String = ""

) : Serializable
