package com.valvirix.sactin.Api

import com.valvirix.sactin.Dailyschedule.DailyAttendanceModel
import com.valvirix.sactin.Dailyschedule.ZoomRoomModel
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.newsletter.NewsLetterModel
import com.valvirix.sactin.newsletter.PaginatedNewsLetterModel

import java.util.ArrayList

// Nested result models of the API interface, which hold the data returned by
// the student, attendance, zoom room and newsletter calls.

interface APIInterface {

    class Model {

        data class GetClassStudentsResult(
            val success: Boolean,
            val data: ArrayList<StudentModel>,
            val message: String,
        )

        data class MarkDailyAttendanceResult(
            val success: Boolean,
            val message: String,
        )

          data class GetTodaysNewsLetter(
            val success: Boolean,
              val message: String,
            val data: ArrayList<NewsLetterModel>,
            val today_notice:ArrayList<NotificationModel>?
        )

         data class GetZoomRoomResult(
            val success: Boolean,
             val message: String,
            val data: ArrayList<ZoomRoomModel>?
        )

          data class CreateNewsLetterResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetNewsLetterResult(
            val success: Boolean,
            val data: PaginatedNewsLetterModel,
            val message: String,
        )

        data class DeleteNews(
            val success: Boolean,
            val message: String,
            val status: String,
        )
        data class CreateNewsResult(
            val success: Boolean,
            val message:String,
            val id: Int
        )

        data class GetBirthdayWish(
            val success: Boolean,
            val message:String,
            val id: Int
        )

        data class GetHourAttendanceResult(
            val success: Boolean,
            val student_list: ArrayList<StudentModel>,
            val attendance_data: ArrayList<DailyAttendanceModel>,
            val message: String,
        )
    }
}
