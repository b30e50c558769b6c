/*
 * One test paper. Gson maps the server's prefixed JSON keys onto plainer property names, and only
 * the description may be null. The class is Serializable so it can be stored in a Bundle.
 */
package com.valvirix.sactin.TestPaper

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TestPaperModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_subject_name") val subject_name: String,
    @SerializedName("vchr_class_name") val class_name: String,
    @SerializedName("vchr_division_name") val division_name: String,
    @SerializedName("date_testpaper_date") val testpaper_date: String,
    @SerializedName("text_testpaper_description") val testpaper_description: String?
) : Serializable
