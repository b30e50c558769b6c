package com.valvirix.sactin.Api

import com.valvirix.sactin.E_Diary.EdiaryStudentListModel
import com.valvirix.sactin.E_Diary.PaginatedEdiaryModel
import com.valvirix.sactin.Fees.FeesModel
import com.valvirix.sactin.Homework.Teacher.HomeWorkAnswerModel

interface APIInterface {

    class Model {

        data class DeleteQuizQuestion(
                val status: String,
                val message: String)

        data class UpdateQuizStatus(
                val success: Boolean,
                val message: String)

        data class ShareQuiz(
                val success: Boolean,
                val message: String,
                val id: Int)

        data class GetHomeworkAnswersResult(
                val success: Boolean,
                val data: ArrayList<HomeWorkAnswerModel>,
                val message: String)

        data class GetEDiaryList(
                val success: Boolean,
                val data: PaginatedEdiaryModel,
                val message: String)

        data class GetEDiaryReply(
                val success: Boolean,
                val message: String)


        data class GetEDiaryTeacherList(
                val success: Boolean,
                val data: PaginatedEdiaryModel,
                val message: String)

        data class CreateEdiaryTeacher(
                val success: Boolean,
                val message: String,
                val id: Int)

        data class GetViewReply(
                val success: Boolean,
                val message: String,
                val data: ArrayList<EdiaryStudentListModel>)

        data class GetFeesResult(
                val success: Boolean,
                val data: ArrayList<FeesModel>,
                val message: String)

    }
}
