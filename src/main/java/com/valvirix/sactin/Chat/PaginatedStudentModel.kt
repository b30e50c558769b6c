/*
 * Gson shape of one page of students: the rows, the current and last page numbers, and per_page
 * read into page_count.
 */
package com.valvirix.sactin.Chat

import com.google.gson.annotations.SerializedName
import com.valvirix.sactin.Student.StudentModel
import java.util.ArrayList

data class PaginatedStudentModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<StudentModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
