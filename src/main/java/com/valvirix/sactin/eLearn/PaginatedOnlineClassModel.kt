/*
 * Holds one page of online classes as Gson maps it from a paged response.
 */
package com.valvirix.sactin.eLearn

import com.google.gson.annotations.SerializedName
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import java.util.ArrayList

/**
 * The JSON key per_page lands in the field page_count, so the Kotlin name and the JSON name differ
 * here.
 */
data class PaginatedOnlineClassModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<OnlineClassModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
