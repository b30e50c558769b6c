/*
 * Gson-mapped pairing of a class and a division. Its id is what getClassHomeworks is called with,
 * and it is passed between screens as a Serializable extra.
 */
package com.valvirix.sactin.Homework.Admin

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClassDivisionModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_class_id") val class_id: Int,
    @SerializedName("fk_int_division_id") val division_id: Int,
    @SerializedName("vchr_class_name") val class_name: String,
    @SerializedName("vchr_division_name") val division_name: String
) : Serializable
