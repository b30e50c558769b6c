package com.valvirix.sactin.Homework

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// A parent's view of a homework (HomeworkViewListFragment)
data class ViewedByModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_student_id") val student_id: Int,
    @SerializedName("vchr_student_name") val student_name: String?,
    @SerializedName("name") val parent_name: String?,
    @SerializedName("created_at") val viewed_at: String?
) : Serializable
