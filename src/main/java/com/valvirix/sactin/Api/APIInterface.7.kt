package com.valvirix.sactin.Api

import com.valvirix.sactin.Admin.BirthdayModel
import com.valvirix.sactin.Admin.CountsModel
import com.valvirix.sactin.BusTrack.BusModel
import com.valvirix.sactin.BusTrack.VehicleData
import com.valvirix.sactin.Chat.PaginatedTeacherModel
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.TestPaper.PaginatedTestPaperModel
import com.valvirix.sactin.Timetable.TimeTableModel

import java.util.ArrayList

// Result holder types nested in the Model class, which wrap the response payloads of the API calls.
interface APIInterface {

    class Model {

        data class GetCompleteTeachers(
            val success: Boolean,
            val data: PaginatedTeacherModel,
            val message: String
        )

        data class GetBusLocationResult(
            val root: VehicleData
        )

        data class GetTransportDetails(
            val success: Boolean,
            val data: ArrayList<BusModel>,
            val message: String
        )

        data class GetTotalCountResult(
            val success: Boolean,
            val data: CountsModel,
            val message: String
        )

        data class GetBirthdayResult(
            val success: Boolean,
            val data: ArrayList<BirthdayModel>,
            val message: String
        )

        data class GetClassDivisionResult(
            val success: Boolean,
            val data: ArrayList<ClassDivisionModel>,
            val message: String
        )

        data class GetStudentTimetableResult(
            val success: Boolean,
            val data: ArrayList<TimeTableModel>,
            val message: String
        )

        data class ChangeReadStatusFeedBack(
            val status: String,
            val message: String
        )

        data class CreteNoticeResult(
            val success: Boolean,
            val message: String
        )

        data class TestPaperResult(
            val success: Boolean,
            val data: PaginatedTestPaperModel,
            val message: String
        )


    }
}
