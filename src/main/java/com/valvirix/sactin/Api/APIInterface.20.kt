package com.valvirix.sactin.Api

import com.valvirix.sactin.AcademicCalendar.SchoolInfoModel
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportModel
import com.valvirix.sactin.notes.NotesFileModel
import com.valvirix.sactin.notes.NotesModel
import com.valvirix.sactin.notes.PaginatedNotesModel

import java.util.ArrayList

interface APIInterface {
    class Model{
        data class GetHourlyAttendanceResult(
            val success: Boolean,
            val data: ArrayList<DailyScheduleReportModel>,
            val message: String,
        )

        data class TeacherReplyResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetNotesResult(
            val success: Boolean,
            val data: PaginatedNotesModel,
            val message: String
        )

        data class CreateNoteResult(
            val success: Boolean,
            val data: NotesModel,
            val message: String
        )

        data class GetNoteFiles(
            val success: Boolean,
            val data: NotesModel,
            val message: String
        )

        data class SaveUploadedContentResult(
            val success: Boolean,
            val data: NotesFileModel,
            val message: String
        )

        data class ResetResult(
            val status: String,
            val message: String,
            val username: String,
        )


        data class UpdateFolder(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetSchoolInfoResult(
            val success: Boolean,
            val message: String,
            val data: SchoolInfoModel
        )



    }
}
