/*
 * Gson model of one feed post, made Serializable so it can travel in a Bundle, as
 * CommentFeedBottomSheet does; feed_like_count and like_status are mutable so toggleLike can
 * update a shown post in place.
 */
package com.valvirix.sactin.Feeds

import com.google.gson.annotations.SerializedName
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Student.StudentModel
import java.io.Serializable

data class FeedsModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_feed_content") val content: String?,
    @SerializedName("vchr_feed_image_path") val image_path: String?,
    @SerializedName("vchr_feed_video_path") val video_path: String?,
    @SerializedName("vchr_feed_live_stream") val live_stream: String?,
    @SerializedName("int_feed_width") val feed_width: Int,
    @SerializedName("int_feed_height") val feed_height: Int,
    @SerializedName("int_feed_source_type") val source_type: Int,
    @SerializedName("int_live_status") val live_status: Int,
    @SerializedName("int_published_status") val publish_status: Int,
    var feed_like_count: Int,
    val feed_view_count: Int,
    var like_status: Int,
    val photo: String?,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("student") val student: StudentModel?,
    @SerializedName("user") val user: SharedPrefManager.User
) : Serializable {
    /** Flips this user's like and its count; returns the like before the tap (the status the backend is sent). */
    fun toggleLike(): Int = if (like_status == 1) {
        // E.g. a liked post with 4 likes becomes unliked with 3, and the method returns 1.
        feed_like_count -= 1
        like_status = 0
        1
    } else {
        // E.g. an unliked post with 4 likes becomes liked with 5 and returns 0; any status other
        // than 1 counts as not liked.
        feed_like_count += 1
        like_status = 1
        0
    }
}
