/*
 * An id and category name, mapped by Gson and Serializable for passing in extras.
 */
package com.valvirix.sactin.OnlineAdmission

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StudentCategoryModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_student_category_name") val vchr_student_category_name: String
) : Serializable
