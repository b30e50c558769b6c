package com.valvirix.sactin.Api

import com.valvirix.sactin.Exam.BatchModel
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.Exam.PaginatedExamModel
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.SubjectModel

import java.util.ArrayList

// The nested Model holder groups the result wrapper types of the API.
interface APIInterface {



    class Model {
        data class DeleteHomeWorkResult(
            val success: Boolean,
            val data: ArrayList<HomeWorkModel>,
            val message: String
        )

        data class ExamTypeResult(
            val success: Boolean,
            val data: ArrayList<ExamTypeModel>,
            val message: String
        )

        data class GetMarksResult(
            val success: Boolean,
            val data: ArrayList<MarksModel>,
            val message: String
        )

        data class GetAllStudentMarksResult(
            val success: Boolean,
            val data: ArrayList<MarksModel>,
            val message: String
        )

        data class BatchResult(
            val success: Boolean,
            val data: ArrayList<BatchModel>,
            val message: String
        )

        data class GetStudentListExamMarkResult(
            val success: Boolean,
            val data: ArrayList<MarksModel>,
            val message: String
        )

        data class GetSubjectsResult(
            val success: Boolean,
            val data: ArrayList<SubjectModel>,
            val message: String
        )

        data class GetMarkListTeacherResult(
            val success: Boolean,
            val data: PaginatedExamModel,
            val message: String
        )
        data class AddMarksResult(
            val success : Boolean,
            val data : MarksModel,
            val message : String,
        )
        data class EditMarksResult(
            val success : Boolean,
            val data : String,
            val message : String,
        )
    }
}
