package com.valvirix.sactin.Admin

import java.io.Serializable

// Dashboard counts returned by /api/auth/attendance-count
data class CountsModel(
    val totalTeachers: Int,
    val totalStudents: Int,
    val studentAbsent: Int,
    val teacherAbsent: Int
) : Serializable
