package com.valvirix.sactin.Attendance

import java.io.Serializable

// A remark of one day's attendance, listed under the calendar
data class RemarksModel(
    val remarks: String?,
    val date: String
) : Serializable
