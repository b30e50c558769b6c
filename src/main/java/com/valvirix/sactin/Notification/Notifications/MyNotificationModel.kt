/*
 * Holds one notification as Gson reads it from JSON, with each property filled from the key named
 * in its @SerializedName annotation. Being Serializable lets a whole item travel as an intent or
 * bundle extra. The adapter reads the title, content, type and seen status to draw a row, and only
 * deleted_at may legitimately be null.
 */
package com.valvirix.sactin.Notification.Notifications

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MyNotificationModel(
    @SerializedName("id")
    val id :Int,
    @SerializedName("int_notification_type")
    val int_notification_type: Int,
    @SerializedName("int_notification_priority")
    val int_notification_priority: Int,
    @SerializedName("fk_int_user_id")
    val fk_int_user_id: Int,
    @SerializedName("fk_int_student_id")
    val fk_int_student_id: Int,
    @SerializedName("vchr_notification_title")
    val vchr_notification_title: String,
    @SerializedName("text_notification_content")
    val text_notification_content : String,
    @SerializedName("int_notification_data")
    val int_notification_data: Int,
    @SerializedName("int_sender_user_id")
    val int_sender_user_id: Int,
    @SerializedName("int_notification_seen_status")
    val int_notification_seen_status: Int,
    @SerializedName("int_notification_status")
    val int_notification_status: Int,
    @SerializedName("deleted_at")
    val deleted_at: String?, //null type
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,
): Serializable
