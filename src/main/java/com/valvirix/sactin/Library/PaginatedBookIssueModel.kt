/*
 * A page of issue records as decoded by Gson, with the JSON per_page field stored as page_count.
 */
package com.valvirix.sactin.Library

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class PaginatedBookIssueModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<BookIssueModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
