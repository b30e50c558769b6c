package com.valvirix.sactin.Api

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.OnlineExam.PaginatedOnlineExamModel
import com.valvirix.sactin.eLearn.PaginatedOnlineClassModel
import com.valvirix.sactin.eLearn.student.DocumentModel

interface APIInterface {

    class Model {

        data class ChangeOnlineClassStatusResult(
            val status: String,
            val message: String
        )


        data class GetOnlineClassDetailsResult(
            val success: Boolean,
            val data: OnlineClassModel,
            val message: String,
        )

        data class DeleteOnlineClassResult(
            val success: Boolean,
            val message: String,
        )

        data class ShareOnlineClassResult(
            val success: Boolean,
            val message: String,
            val id: Int,
        )

        data class OTPRequestResult(
            val accessKey: String,
            val userId: Int,
            val expires_at: String,
            val message: String,
        )

        data class GetOnlineClassDocumentsResult(
            val success: Boolean,
            val data: ArrayList<DocumentModel>,
            val message: String
        )

        data class AddDocumentResult(
            val success: Boolean,
            val message: String
        )

        data class GetSubjectOnlineClassResult(
            val success: Boolean,
            val data: PaginatedOnlineClassModel,
            val message: String
        )

        data class OnlineExamsPaginatedResult(
            val success: Boolean,
            val data : PaginatedOnlineExamModel,
            val message: String
        )

        data class GetBulkVoiceResult(
            val success: Boolean,
            val data: ArrayList<String>,
            val message: String
        )

    }

}
