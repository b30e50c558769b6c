/*
 * Holds one online admission record as decoded from JSON, with each property bound to its JSON key
 * through @SerializedName. The nested StudentModel supplies the name, class, admission number and
 * photo that the list rows show. Being Serializable, the record can be put into an Intent or
 * Bundle.
 */
package com.valvirix.sactin.OnlineAdmission

import com.valvirix.sactin.Student.StudentModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The Kotlin name stream differs from its JSON key vchr_stream, so renaming the property leaves
 * parsing unchanged; Java serialization of this object also needs StudentModel to be serializable.
 */
data class OnlineAdmissionModel(
        @SerializedName("id")
        var id: Int,
        @SerializedName("fk_int_student_id")
        var fk_int_student_id: Int,
        @SerializedName("vchr_previous_school")
        var vchr_previous_school: String?,
        @SerializedName("vchr_progress_report")
        var vchr_progress_report: String?,
        @SerializedName("vchr_birth_certificate")
        var vchr_birth_certificate: String?,
        @SerializedName("vchr_tc_number")
        var vchr_tc_number: String?,
        @SerializedName("date_tc_date")
        var date_tc_date: String?,
        @SerializedName("int_is_recommended")
        var int_is_recommended: Int,
        @SerializedName("vchr_recommended_person_name")
        var vchr_recommended_person_name: String?,
        @SerializedName("vchr_recommended_person_phone")
        var vchr_recommended_person_phone: String?,
        @SerializedName("int_is_disabled")
        var int_is_disabled: Int,
        @SerializedName("text_note")
        var text_note: String?,
        @SerializedName("date_interview_date")
        var date_interview_date: String?,
        @SerializedName("deleted_at")
        var deleted_at: String?,
        @SerializedName("created_at")
        var created_at: String,
        @SerializedName("updated_at")
        var updated_at: String,
        @SerializedName("student")
        var student: StudentModel,
        @SerializedName("vchr_stream")
        var stream: String?
) : Serializable
