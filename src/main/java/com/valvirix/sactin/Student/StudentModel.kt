/*
 * Holds one student record decoded from JSON. Gson @SerializedName annotations tie each backend
 * key to a Kotlin property. Most properties are filled straight from the payload, and the nested
 * attendances list carries AttendanceResultModel entries. The last four properties have no
 * annotation, so Gson matches them by their own names; three of them default to a blank remark, an
 * unchecked flag and a daily attendance type of 1. Implementing Serializable lets a whole record
 * be written with Java serialization, which only succeeds if every nested type is serializable
 * too.
 */
package com.valvirix.sactin.Student

import com.valvirix.sactin.Attendance.AttendanceResultModel
import com.valvirix.sactin.Attendance.AttendanceTypeModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, its equals, hashCode, copy and toString cover every constructor property,
 * including the mutable isChecked and remark. Toggling either one changes equality and hash, so a
 * record used as a key in a hash-based set or map can no longer be found. The keys int_student_id
 * and student_id fill two separate fields, student_id and studentid. int_class_numeric is read
 * into a String. Among the decoded fields, only class_name has a default, which is null. The other
 * nullable fields are caste, aadhar, height, weight, annual_income, is_minor and is_only_child.
 */
data class StudentModel(
        @SerializedName("id")
        var id: Int,

        @SerializedName("vchr_admission_no")
        var admission_no: String,

        @SerializedName("vchr_student_name")
        var student_name: String,

        @SerializedName("int_class_id")
        var class_id: Int,

        @SerializedName("int_division_id")
        var division_id: Int,

        @SerializedName("int_student_category_id")
        var student_category_id: Int,

        @SerializedName("fk_int_batch_id")
        var batch_id: Int,

        @SerializedName("vchr_dob")
        var dob: String,

        @SerializedName("vchr_religion")
        var religion: String,

        @SerializedName("vchr_caste")
        var caste: String?,

        @SerializedName("vchr_aadhar")
        var aadhar: String?,

        @SerializedName("vchr_height")
        var height: String?,

        @SerializedName("vchr_weight")
        var weight: String?,

        @SerializedName("vchr_blood_group")
        var blood_group: String,

        @SerializedName("vchr_gender")
        var gender: String,

        @SerializedName("vchr_joining")
        var joining: String,

        @SerializedName("vchr_telephone")
        var telephone: String,

        @SerializedName("vchr_roll_number")
        var roll_number: String,

        @SerializedName("vchr_photo")
        var photo: String,

        @SerializedName("vchr_student_mobile")
        var student_mobile: String,

        @SerializedName("vchr_email")
        var email: String,

        @SerializedName("vchr_permanent_address")
        var permanent_address: String,

        @SerializedName("vchr_temporary_address")
        var temporary_address: String,

        @SerializedName("vchr_description")
        var description: String,

        @SerializedName("vchr_father_name")
        var father_name: String,

        @SerializedName("vchr_father_occupation")
        var father_occupation: String,

        @SerializedName("vchr_father_mobile")
        var father_mobile: String,

        @SerializedName("vchr_father_photo")
        var father_photo: String,

        @SerializedName("vchr_mother_name")
        var mother_name: String,

        @SerializedName("vchr_mother_occupation")
        var mother_occupation: String,

        @SerializedName("vchr_mother_mobile")
        var mother_mobile: String,

        @SerializedName("vchr_mother_photo")
        var mother_photo: String,

        @SerializedName("vchr_guardian_is")
        var guardian_is: String,

        @SerializedName("vchr_guardian_name")
        var guardian_name: String,

        @SerializedName("vchr_guardian_occupation")
        var guardian_occupation: String,

        @SerializedName("vchr_guardian_email")
        var guardian_email: String,

        @SerializedName("vchr_guardian_mobile")
        var guardian_mobile: String,

        @SerializedName("vchr_guardian_photo")
        var guardian_photo: String,

        @SerializedName("vchr_guardian_relationship")
        var guardian_relationship: String,

        @SerializedName("text_guardian_address")
        var guardian_address: String,

        @SerializedName("int_sibbling_id")
        var sibbling_id: Int,

        @SerializedName("int_parent_id")
        var parent_id: Int,

        @SerializedName("parent_user_id")
        var parent_user_id: Int,

        @SerializedName("int_student_id")
        var student_id: Int,

        @SerializedName("student_id")
        var studentid: Int,

        @SerializedName("int_student_status")
        var student_status: Int,

        @SerializedName("int_class_numeric")
        var class_numeric: String,

        @SerializedName("vchr_class_name")
        var class_name: String? = null,

        @SerializedName("vchr_division_name")
        var division_name: String,

        @SerializedName("attendances")
        var attendances: ArrayList<AttendanceResultModel>,

        @SerializedName("vchr_annual_income")
        var annual_income: String?,

        @SerializedName("int_is_minor")
        var is_minor: Int?,

        @SerializedName("int_is_only_child")
        var is_only_child: Int?,

        var attendanceType: AttendanceTypeModel,
        var remark: String = "",
        var isChecked: Boolean = false,
        var daily_attendance_type: Int = 1

) : Serializable
