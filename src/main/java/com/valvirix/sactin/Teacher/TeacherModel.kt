package com.valvirix.sactin.Teacher

import java.io.Serializable

// A teacher / staff member. The 28 parameters follow the constructor calls in
// PrincipalHomeFragment and TeacherHomeFragment (2 name, 3 designation, 8 mobile, 9 photo, 26 email).
data class TeacherModel(
    val employee_code: String,
    val name: String?,
    val designation: String?,
    val qualification: String,
    val gender: String,
    val dob: String,
    val blood_group: String,
    val mobile: String?,
    val photo: String?,
    val address: String,
    val religion: String,
    val caste: String,
    val date_of_joining: String,
    val experience: String,
    val aadhar: String,
    val pan_number: String,
    val subject_name: String,
    val teacher_name: String?,
    val teacher_photo: String?,
    val class_name: String,
    val division_name: String,
    val father_name: String,
    val mother_name: String,
    val spouse_name: String,
    val emergency_contact: String,
    val email: String?,
    val teacher_user_id: Int,
    val teacher_id: Int
) : Serializable
