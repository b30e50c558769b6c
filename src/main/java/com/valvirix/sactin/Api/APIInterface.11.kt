package com.valvirix.sactin.Api

import com.valvirix.sactin.Conference.ConferenceModel
import com.valvirix.sactin.Quiz.PaginatedQuizModel
import com.valvirix.sactin.Quiz.QuizModel
import com.valvirix.sactin.Quiz.QuizQuestionModel
import com.valvirix.sactin.Student.StudentModel

import java.util.ArrayList

// Result holders for the quiz, conference and exam requests, nested in Model.
interface APIInterface {
    object Model {
        data class GetQuizListTeacher(val success: Boolean, val data: PaginatedQuizModel, val message: String)
        data class CreateQuizTeacher(val success: Boolean, val message: String, val id: Int)
        data class AddQuizQuestion(val success: Boolean, val message: String, val id: Int)
        data class UpdateQuizMarkResult(val success: Boolean, val message: String)
        data class ShareOnlineExamResult(val success: Boolean, val message: String, val id: Int)
        data class StartQuizResult(val success: Boolean, val message: String)
        data class GetQuizQuestionListResult(val success: Boolean, val data: ArrayList<QuizQuestionModel>, val message: String)
        data class GetQuizQuestionResult(val success: Boolean, val data: ArrayList<QuizModel>, val message: String)
        data class GetConferenceRoomResult(val success: Boolean, val conference: ConferenceModel, val students: ArrayList<StudentModel>, val message: String)
        data class DeleteQuizList(val status: String, val message: String)
        data class DeleteResult(val success: Boolean, val message: String, val status: String)
    }
}
