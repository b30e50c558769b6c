/*
 * Gson and Serializable model of one comment on a post: its text, an optional teacher photo and
 * student, and the commenting user.
 */
package com.valvirix.sactin.Feeds

import com.google.gson.annotations.SerializedName
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Student.StudentModel
import java.io.Serializable

data class FeedsCommentModel(
    @SerializedName("text_feed_comment") val feed_comment: String?,
    val teacher_photo: String?,
    @SerializedName("student") val student: StudentModel?,
    @SerializedName("user") val user: SharedPrefManager.User
) : Serializable
