/*
 * Holds one class id with a selection flag, mapped from JSON by Gson and Serializable for bundles.
 */
package com.valvirix.sactin.OnlineAdmission

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StudentClassModel(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("is_selected")
    var is_selected: Boolean
): Serializable
