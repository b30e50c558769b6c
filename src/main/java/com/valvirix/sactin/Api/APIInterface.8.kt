package com.valvirix.sactin.Api

import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.ViewedByModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.TempExam.TempExamModel

// The nested Model class holds the result types of the API calls.
interface APIInterface {

    class Model {
        data class StudentsInARouteResult(
            val success: Boolean,
            val data: ArrayList<StudentModel>,
            val message: String
        )

        data class SendVoiceResult(
            val status: String,
            val mobile: String,
            val invalidMobile: String,
            val transactionId: String,
            val statusCode: String,
            val reason: String
        )

        data class HomeworkViewsResult(val success: Boolean, val data: ArrayList<ViewedByModel>, val message: String)
        data class SetHomeworkViewedResult(val success: Boolean, val data: HomeWorkModel?, val message: String)
        data class SetOnlineClassViewedResult(val success: Boolean, val data: ArrayList<ViewedByModel>, val message: String)
        data class CreateTestPaperResult( val success: Boolean, val message: String)
        data class GetTempExamResult( val success: Boolean, val data: ArrayList<TempExamModel>,val message: String)
        data class GetOnlineClassResult( val success: Boolean, val data: ArrayList<OnlineClassModel>,val message: String)
        data class CreateOnlineClassResult( val success: Boolean,val message: String,val id:Int)


    }
}
