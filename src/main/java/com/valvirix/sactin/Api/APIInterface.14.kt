package com.valvirix.sactin.Api

import com.valvirix.sactin.E_Diary.EdiaryViewModel
import com.valvirix.sactin.Feeds.FeedsCommentModel
import com.valvirix.sactin.Feeds.FeedsModel
import com.valvirix.sactin.Feeds.PaginatedFeedsModel
import com.valvirix.sactin.Notification.NotificationModel

/**
 * Result holders for notification details, teacher diary views, feed likes,
 * comments, posts and view counts.
 */
interface APIInterface {

    class Model {
        data class UpdateStatus(val success: Boolean, val message: String)

        data class ReturnStatus(val success: Boolean, val message: String)

        data class GetFeedComment(
            val success: Boolean,
            val message: String,
            val data: ArrayList<FeedsCommentModel>
        )

        data class PostCommentFeed(
            val success: Boolean,
            val message: String
        )

        data class DeleteFeed(
            val success: Boolean,
            val message: String
        )

        data class GetMyFeed(
            val success: Boolean,
            val data: PaginatedFeedsModel,
            val message: String
        )

        data class UpdatePost(
            val success: Boolean,
            val message: String
        )

        data class GetFeedLikedUsers(
            val success: Boolean,
            val message: String,
            val data: ArrayList<FeedsModel>
        )

        data class UpdateViewCount(
            val success: Boolean,
            val message: String
        )

        data class UpdateFeedLike(
            val success: Boolean,
            val message: String
        )

        data class GetTeacherDescriptionViewResult(
            val success: Boolean,
            val data: ArrayList<EdiaryViewModel>,
            val message: String
        )

        data class GetNotificationDetailsResult(
            val success: Boolean,
            val data: NotificationModel,
            val message: String
        )

    }
}
