package com.valvirix.sactin.Api

import com.valvirix.sactin.Dailyschedule.DailyScheduleModel
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeDueModel
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeReportModel
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeReportStudentModel
import com.valvirix.sactin.Fees.Admin.FeeReports.InstallmentModel
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.Notification.Notifications.PaginatedMyNotificationModel

interface APIInterface {
    class Model{

        data class GetMyNotificationResult(
            val success: Boolean,
            val data: PaginatedMyNotificationModel,
            val message: String)

        data class GetClassDivisionsResult(
            val success: Boolean,
            val data: ArrayList<ClassDivisionModel>,
            val message: String)

        data class GetInstallmentsResult(
            val success: Boolean,
            val data: ArrayList<InstallmentModel>,
            val message: String)

        data class SubmitFeeResult(
            val status: String,
            val datas: ArrayList<FeeReportModel>,
            val student_array: ArrayList<FeeReportStudentModel>,
            val message: String)

        data class GetDueResult(
            val status: String,
            val duelist: ArrayList<FeeDueModel>,
            val message: String)

        data class GetDailyScheduleResult(
            val success: Boolean,
            val data: ArrayList<DailyScheduleModel>,
            val message: String)

        data class CreateScheduleResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GenerateClassTokenResult(
            val success: Boolean,
            val message: String,
            val data: String,
            val meet_url : String?,
            val room : String,
        )
    }
}
