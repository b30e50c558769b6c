/*
 * An attendance type code with a mutable count and an optional display name.
 */
package com.valvirix.sactin.Attendance

import java.io.Serializable

data class AttendanceTypeModel(
    val attendance_type_code: String,
    var total_count: Int = 0,
    val attendance_type: String? = null
) : Serializable
