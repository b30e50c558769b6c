package com.valvirix.sactin.Api

import com.valvirix.sactin.OnlineExam.ExamResultModel
import com.valvirix.sactin.OnlineExam.QuestionModel
import com.valvirix.sactin.School.PrivacyPolicyModel

import java.util.ArrayList

interface APIInterface {

    class Model {

        data class GetStreamKeyResult(val success : Boolean, val data : String, val message: String)

        data class GetPrivacyPolicyResult(
            val success: Boolean,
            val message: String,
            val data: PrivacyPolicyModel?
        )

        data class CreateQuestionResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetOnlineQuestionsResult(
            val success: Boolean,
            val data: ArrayList<QuestionModel>,
            val message: String
        )

        data class CreateOnlineExamResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class DeleteQuestionResult(
            val success: Boolean,
            val message: String
        )

        data class UpdateOnlineExamResult(
            val success: Boolean,
            val message: String
        )

        data class GetAllAnswersResult(
            val success: Boolean,
            val data: ArrayList<QuestionModel>,
            val message: String
        )

        data class CreateAnswerResult(
            val status: Boolean,
            val message: String,
            val id: Int,
            val data: QuestionModel?
        )

        data class UpdateAnswerResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetOnlineExamsResultResult(
            val success: Boolean,
            val data: ArrayList<ExamResultModel>,
            val message: String
        )

    }
}
