package com.valvirix.sactin.Library.Librarian.Staff

import java.io.Serializable

// Staff (librarian) profile; the 25 parameters follow the one constructor call
// (LibrarianHomeFragment), no member is read by any code yet
data class StaffModel(
    val id: Int,
    val name: String,
    val designation: String,
    val user_id: Int,
    val role: Int,
    val email: String,
    val mobile: String,
    val gender: Int,
    val photo: String,
    val dob: String,
    val blood_group: String,
    val qualification: String,
    val address: String,
    val religion: String,
    val caste: String,
    val aadhar: String,
    val date_of_joining: String,
    val experience: String,
    val father_name: String,
    val mother_name: String,
    val spouse_name: String,
    val emergency_contact: String,
    val employee_code: String,
    val pan_number: String,
    val status: Int
) : Serializable
