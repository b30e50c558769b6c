/*
 * A class division's name and id, read by Gson from the server's JSON field names.
 */
package com.valvirix.sactin.Student

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DivisionModel(
    @SerializedName("vchr_division_name") val division_name: String,
    @SerializedName("pk_int_division_id") val division_id: Int = 0
) : Serializable
