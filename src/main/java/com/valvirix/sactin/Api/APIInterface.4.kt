package com.valvirix.sactin.Api

import com.valvirix.sactin.Attendance.AttendanceResultModel
import com.valvirix.sactin.Attendance.AttendanceTypeModel
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel

// Result wrappers that carry a success flag, a payload and a message back
// from the service calls.
interface APIInterface {

    class Model {

        data class TeacherListResult(
            val success: Boolean,
            val data: ArrayList<TeacherModel>,
            val message: String
        )

        data class TeacherDetailsResult(
            val success: Boolean,
            val data: TeacherModel,
            val message: String
        )

        data class MonthlyAttendanceResult(
            val success: Boolean,
            val data: ArrayList<AttendanceResultModel>,
            val message: String
        )

        data class TeacherSubjectResult(
            val success: Boolean,
            val data: ArrayList<SubjectModel>,
            val message: String
        )

        data class HomeWorkResult(
            val success: Boolean,
            val data: ArrayList<HomeWorkModel>,
            val message: String
        )

        data class CreateAttendanceResult(
            val success: Boolean,
            val data: AttendanceResultModel,
            val message: String
        )

        data class AttendanceStudentsResult(
            val success: Boolean,
            val data: ArrayList<StudentModel>,
            val message: String
        )

        data class AttendanceTypeResult(
            val success: Boolean,
            val data: ArrayList<AttendanceTypeModel>,
            val message: String
        )

        data class NotificationListResult(
            val success: Boolean,
            val data: List<NotificationModel>,
            val message: String
        )
    }
}
