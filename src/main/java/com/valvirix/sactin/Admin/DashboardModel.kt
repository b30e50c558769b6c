package com.valvirix.sactin.Admin

import java.io.Serializable

// One card of the principal's dashboard: today's total, absent and present count of students or teachers
data class DashboardModel(
    val title: String,
    val total: Int,
    val absent: Int,
    val present: Int
) : Serializable
