/*
 * Gson shape of one page of feedbacks: its rows plus the page numbers that decide whether more
 * pages remain.
 */
package com.valvirix.sactin.Feedback

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class PaginatedFeedbackModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<FeedbackModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
