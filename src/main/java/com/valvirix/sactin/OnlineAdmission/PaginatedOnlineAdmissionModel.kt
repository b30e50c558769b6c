/*
 * Holds one page of online admission records parsed by Gson, with current and last page numbers
 * and the JSON per_page value.
 */
package com.valvirix.sactin.OnlineAdmission

import com.google.gson.annotations.SerializedName

data class PaginatedOnlineAdmissionModel (
    @SerializedName("current_page")
    val current_page: Int,
    @SerializedName("data")
    val data: ArrayList<OnlineAdmissionModel>,
    @SerializedName("last_page")
    val last_page: Int,
    @SerializedName("per_page")
    val page_count: Int
)
