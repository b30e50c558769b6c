package com.valvirix.sactin.Api

import androidx.lifecycle.LiveData
import com.valvirix.sactin.Chat.PaginatedStudentModel
import com.valvirix.sactin.Common.BannerModel
import com.valvirix.sactin.Common.UpdateModel
import com.valvirix.sactin.Feedback.PaginatedFeedbackModel
import com.valvirix.sactin.School.GalleryModel
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel

// Result holder classes nested under Model, each pairing a success flag or status with a payload.
interface APIInterface {

    class Model
    {

        data class TeacherListApiResult(val success: Boolean, val data: LiveData<List<TeacherModel>>, val message: String)
        data class GalleryResult(val success: Boolean, val data: ArrayList<GalleryModel>, val message: String)
        data class ChangePasswordResult(val status: String, val message: String)
        data class GetVersionResult(val success: Boolean, val message: String, val data: UpdateModel)
        data class ParentStudentList1Result(val success: Boolean, val data: List<StudentModel>, val message: String)
        data class SendFeedBackResult(val status: String, val message: String)
        data class ParentFeedbacksResult(val success: Boolean, val data: PaginatedFeedbackModel, val message: String)
        data class BannerResult(val success: Boolean, val data: ArrayList<BannerModel>, val message: String)
        data class GetStudentsResult(val success: Boolean, val data: PaginatedStudentModel, val message: String)
        data class UpdateTeacherPhotoResult(val success: Boolean, val message: String)

    }
}
