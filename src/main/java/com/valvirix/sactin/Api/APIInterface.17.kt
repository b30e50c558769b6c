package com.valvirix.sactin.Api

import com.valvirix.sactin.Assessment.AssessmentAnswerModel
import com.valvirix.sactin.Assessment.AssessmentModel
import com.valvirix.sactin.Assessment.AssessmentStudentModel
import com.valvirix.sactin.Fees.FeesModel
import com.valvirix.sactin.Fees.FeesTransactionModel
import com.valvirix.sactin.OnlineClassLinks.PaginatedOnlineClassLinkModel

import java.util.ArrayList

interface APIInterface {

    class Model {

        data class GetOnlineLinksResult(
            val success: Boolean,
            val data: PaginatedOnlineClassLinkModel,
            val message: String
        )

        data class GetTransactionDetails(
            val status: String,
            val transaction: FeesTransactionModel?,
            val student_fee_details: ArrayList<FeesModel>,
            val principal_sign: String,
            val class_name: String,
            val batch: String
        )

        data class GetResultAssessment(
            val success: Boolean,
            val data: ArrayList<AssessmentAnswerModel>,
            val message: String
        )

        data class GetRestrictedStudentsResult(
            val success: Boolean,
            val data: ArrayList<AssessmentStudentModel>,
            val message: String
        )

        data class CommonResult(
            val success: Boolean,
            val message: String
        )

        data class GetAssessmentDetailsResult(
            val success: Boolean,
            val data: AssessmentModel,
            val message: String
        )

        data class EditAssessmentResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class CreateOnlineClassLinkResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class ShareAssessment(
            val success: Boolean,
            val message: String,
            val id: Int
        )
    }
}
