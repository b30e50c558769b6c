/*
 * A notice mapped by Gson from JSON field names that differ from its property names, with date
 * checks built on one private parser. isThisWeek and istoday both parse notice_date as dd/MM/yyyy
 * on each call and return false when parsing fails.
 */
package com.valvirix.sactin.Notification

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// A notice; notice_date is "dd/MM/yyyy"
data class NotificationModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_title") val title: String,
    @SerializedName("longtext_description") val description: String?,
    @SerializedName("vchr_notice_date") val notice_date: String,
    @SerializedName("vchr_video_link") val video_link: String?
) : Serializable {

    // notice dated within the last 7 days
    val isThisWeek: Boolean
        get() {
            val date = parse() ?: return false
            val weekAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }
            // The parsed date is at midnight, while weekAgo has the current time. At 15:00, a
            // notice dated exactly seven days back falls before weekAgo and gives false, while one
            // six days back gives true. Future dates also give true.
            return !date.before(weekAgo)
        }

    fun istoday(): Boolean {
        val date = parse() ?: return false
        val now = Calendar.getInstance()
        // Comparing year and day of year matches any time on the same calendar day.
        return date.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    private fun parse(): Calendar? = try {
        val d = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(notice_date)
        d?.let { Calendar.getInstance().apply { time = it } }
    } catch (e: Exception) {
        null
    }
}
