/*
 * Gson-mapped page of online class links; the JSON per_page is read as page_count, which the
 * fragment uses to spot a short final page.
 */
package com.valvirix.sactin.OnlineClassLinks

import com.google.gson.annotations.SerializedName

data class PaginatedOnlineClassLinkModel(
        @SerializedName("current_page")    val current_page: Int,
        @SerializedName("data")    val data: java.util.ArrayList<OnlineClassLinkModel>,
        @SerializedName("last_page")    val last_page: Int,
        @SerializedName("per_page")    val page_count: Int
    )
