/*
 * Holds one page of notifications read from JSON with its paging numbers; the JSON key "per_page"
 * fills page_count.
 */
package com.valvirix.sactin.Notification.Notifications

import com.google.gson.annotations.SerializedName

data class PaginatedMyNotificationModel(
    @SerializedName("current_page")
    val current_page:Int,
    @SerializedName("data")
    val data: ArrayList<MyNotificationModel>,
    @SerializedName("last_page")
    val last_page:Int,
    @SerializedName("per_page")
    val page_count:Int
)
