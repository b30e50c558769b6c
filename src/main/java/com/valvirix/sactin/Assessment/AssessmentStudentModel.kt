/*
 * Describes one student listed for an assessment, read from JSON with Gson.
 */
package com.valvirix.sactin.Assessment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AssessmentStudentModel(
    @SerializedName("id")
    var id:Int,
    @SerializedName("vchr_admission_no")
    var admission_no:String,
    @SerializedName("vchr_student_name")
    var student_name:String,
    @SerializedName("vchr_roll_number")
    var roll_number:String,
    @SerializedName("vchr_photo")
    var photo:String,
    var assessment_restricted: RestrictedUserModel?,
    var isChecked: Boolean = false ):Serializable
