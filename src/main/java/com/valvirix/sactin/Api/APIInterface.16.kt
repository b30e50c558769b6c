package com.valvirix.sactin.Api

import com.valvirix.sactin.Assessment.AssessmentAnswerModel
import com.valvirix.sactin.Assessment.AssessmentModel
import com.valvirix.sactin.OnlineAdmission.PaginatedOnlineAdmissionModel
import com.valvirix.sactin.OnlineAdmission.StudentCategoryModel
import com.valvirix.sactin.Student.ClassModel

// The nested Model holder groups the result data classes for assessment, class and admission responses.
interface APIInterface {
    class Model{

        data class GetAllAssessment(
            val success: Boolean,
            val data: ArrayList<AssessmentModel>,
            val message: String
        )

        data class CreateAssessmentResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetAssessmentResult(
            val success: Boolean,
            val data: ArrayList<AssessmentModel>,
            val message: String
        )

        data class GetClassResult(
            val success: Boolean,
            val classes: ArrayList<ClassModel>,
            val categories: ArrayList<StudentCategoryModel>,
            val message: String,
            val description: String?,
            val streams: ArrayList<String>
        )

        data class SubmitResult(
            val success: Boolean,
            val message: String
        )

        data class SubmitAssessment(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetAssessmentAnswersResult(
            val success: Boolean,
            val data: ArrayList<AssessmentAnswerModel>,
            val message: String
        )

        data class GetAdmissionResult(
            val success: Boolean,
            val datas: PaginatedOnlineAdmissionModel,
            val message: String
        )

        data class EvaluateAssessmentResult(
            val success: Boolean,
            val message: String
        )

    }
}
