/*
 * One page of online exams from a Gson-parsed paginated response; page_count is read from the JSON
 * per_page field.
 */
package com.valvirix.sactin.OnlineExam

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class PaginatedOnlineExamModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<OnlineExamModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
