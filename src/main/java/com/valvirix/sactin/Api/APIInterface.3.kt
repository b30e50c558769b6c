package com.valvirix.sactin.Api

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.valvirix.sactin.Student.StudentModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/*
 * Retrofit endpoint methods for quizzes, assessments, homework, feeds,
 * timetables, marks and login, plus the nested Model result holders.
 */
interface APIInterface {

    @FormUrlEncoded
    @POST("/api/auth/share-online-quiz")
    fun shareQuiz(
        @Field("fk_int_online_quiz_question_paper_id") quiz_question_paper_id: Int,
        @Field("fk_int_class_id") class_id: Int, @Field("fk_int_division_id") division_id: Int
    ): Call<Model.ShareQuiz>

    @GET("/api/auth/set-quiz-timer/{ques_id}/{stud_id}")
    fun startQuiz(@Path("ques_id") question_paper_id: Int, @Path("stud_id") stud_id: Int): Call<Model.StartQuizResult>

    @Multipart
    @POST("/api/auth/online-answers")
    fun submitAnswer(
        @Part("fk_int_student_id") student_id: Int,
        @Query("fk_int_online_question_id") online_question_id: Int,
        @Query(
            "text_online_exam_answer"
        ) online_exam_answer: String,
        @Part img1: MultipartBody.Part,
        @Part img2: MultipartBody.Part,
        @Part img3: MultipartBody.Part,
    ): Call<Model.CreateAnswerResult>

    @FormUrlEncoded
    @POST("/api/auth/submit-assessment-answer")
    fun submitAssessment(
        @Field("fk_int_assessment_id") assessment_id: Int,
        @Field("fk_int_student_id") student_id: Int, @Field("vchr_assessment_answer") assessment_answer: String
    ): Call<Model.SubmitAssessment>

    @Multipart
    @POST("/api/online-admission")
    fun submitData(
        @Query("vchr_student_name") vchr_student_name: String,
        @Query("vchr_dob") vchr_dob: String,
        @Query("int_student_category_id") int_student_category_id: Int,
        @Query("vchr_guardian_is") vchr_guardian_is: Int,
        @Query("int_is_minor") int_is_minor: Int,
        @Query("vchr_blood_group") vchr_blood_group: String,
        @Query("vchr_religion") vchr_religion: String,
        @Query("int_class_id") int_class_id: Int,
        @Query("vchr_stream") stream: String,
        @Query("vchr_caste") vchr_caste: String,
        @Query("vchr_aadhar") vchr_aadhar: String,
        @Query("vchr_student_mobile") vchr_student_mobile: String,
        @Query("vchr_gender") vchr_gender: String,
        @Query("vchr_height") vchr_height: String,
        @Query("vchr_weight") vchr_weight: String,
        @Query("vchr_temporary_address") vchr_temporary_address: String,
        @Query("vchr_description") vchr_description: String,
        @Query("vchr_annual_income") vchr_annual_income: String,
        @Query("vchr_permanent_address") vchr_permanent_address: String,
        @Query("vchr_father_name") vchr_father_name: String,
        @Query("vchr_father_occupation") vchr_father_occupation: String,
        @Query("vchr_father_mobile") vchr_father_mobile: String,
        @Query("vchr_mother_name") vchr_mother_name: String,
        @Query("vchr_mother_occupation") vchr_mother_occupation: String,
        @Query("vchr_mother_mobile") vchr_mother_mobile: String,
        @Query("vchr_guardian_name") vchr_guardian_name: String,
        @Query("vchr_guardian_occupation") vchr_guardian_occupation: String,
        @Query("vchr_guardian_email") vchr_guardian_email: String,
        @Query("vchr_guardian_mobile") vchr_guardian_mobile: String,
        @Query("vchr_guardian_relationship") vchr_guardian_relationship: String,
        @Query("text_guardian_address") text_guardian_address: String,
        @Query("vchr_previous_school") vchr_previous_school: String,
        @Query("vchr_tc_number") vchr_tc_number: String,
        @Query("date_tc_date") date_tc_date: String,
        @Query("vchr_recommended_person_name") vchr_recommended_person_name: String,
        @Query("vchr_recommended_person_phone") vchr_recommended_person_phone: String,
        @Query("int_is_disabled") int_is_disabled: Int,
        @Query("has_sibling") has_sibling: Int,
        @Query("int_is_recommended") int_is_recommended: Int,
        @Part img1: MultipartBody.Part,
        @Part img2: MultipartBody.Part,
        @Part img3: MultipartBody.Part,
        @Part img4: MultipartBody.Part,
        @Part img5: MultipartBody.Part
    ): Call<Model.SubmitResult>

    @FormUrlEncoded
    @POST("/api/auth/submit-homework")
    fun submitHomework(
        @Field("homework_id") homework_id: Int,
        @Field("student_id") student_id: Int, @Field("homework_answer") homework_answer: String,
        @Field("vchr_homework_answer_attachment_bucket_link") link: String
    ): Call<Model.CreateHomeWorkResult>

    @PUT("/api/auth/assessment/{id}")
    fun teacherUpdateAssessment(
        @Path("id") id: Int,
        @Query("vchr_assessment_title") vchr_assessment_title: String, @Query(
            "int_exam_total_mark"
        ) int_exam_total_mark: String, @Query("vchr_assessment_description") vchr_assessment_description: String, @Query(
            "date_start_date"
        ) date_start_date: String, @Query("date_end_date") date_end_date: String
    ): Call<Model.EditAssessmentResult>

    @PUT("/api/auth/online-class-list/{id}")
    fun upDateOnlineClass(
        @Path("id") id: Int,
        @Query("teacher_subject_id") subject_id: Int,
        @Query("class_division_id") division_id: Int, @Query("online_class_link") class_link: String, @Query(
            "date_online_class_stime"
        ) online_class_stime: String,
        @Query("date_online_class_etime") online_class_etime: String,
        @Query("vchr_online_class_topic") vchr_online_class_topic: String,
        @Query("text_online_class_description") text_online_class_description: String,
        @Query("int_is_published") int_is_published: Int
    ): Call<Model.CreateOnlineClassResult>

    @PUT("/api/auth/online-question-paper/{id}")
    fun upDateOnlineExam(
        @Path("id") id: Int,
        @Query("vchr_online_exam_title") vchr_online_exam_title: String,
        @Query("vchr_total_marks") vchr_total_marks: String, @Query("date_online_exam_date") date_online_exam_date: String, @Query(
            "date_online_exam_submit_date"
        ) date_online_exam_submit_date: String,
        @Query("int_publish_status") int_publish_status: Int, @Query("int_exam_status") int_exam_status: Int?
    ): Call<Model.UpdateOnlineExamResult>

    @Multipart
    @POST("/api/auth/change-student-photo/{id}")
    fun updateChildrenPhoto(@Path("id") id: Int, @Part image: MultipartBody.Part): Call<Model.UpdateTeacherPhotoResult>

    @FormUrlEncoded
    @POST("/api/auth/sactin-feed-update-like/{status}")
    fun updateFeedLike(
        @Path("status") status: Int,
        @Field("fk_int_user_id") fk_int_user_id: Int, @Field("fk_int_student_id") student_id: Int?,
        @Field("fk_int_feed_id") video_id: Int
    ): Call<Model.UpdateFeedLike>

    @PUT("/api/auth/sactin-feed/{id}")
    fun updateFeedLiveStatus(
        @Path("id") id: Int,
        @Query("int_live_status") int_live_status: Int, @Query("status") status: Int
    ): Call<Model.UpdateStatus>

    @PUT("/api/auth/e-note/{id}")
    fun updateFolder(
        @Path("id") id: Int,
        @Query("topic") title: String?, @Query("publish_status") status: Int
    ): Call<Model.UpdateFolder>

    @PUT("/api/auth/homework/{id}")
    fun updateHomework(
        @Path("id") id: Int,
        @Query("fk_int_class_id") fk_int_class_id: Int,
        @Query("fk_int_division_id") fk_int_division_id: Int, @Query("date_homework_date") date_homework_date: String, @Query(
            "date_homework_submit_date"
        ) date_homework_submit_date: String,
        @Query("fk_int_subject_id") fk_int_subject_id: Int,
        @Query("text_homework_description") text_homework_description: String, @Query(
            "int_homework_created_by"
        ) int_homework_created_by: String, @Query("vchr_homework_bucket_link") link: String?
    ): Call<Model.CreateHomeWorkResult>

    @PUT("/api/auth/sactin-feed/{id}")
    fun updatePost(
        @Path("id") id: Int,
        @Query("vchr_feed_content") title: String?, @Query("status") status: Int
    ): Call<Model.UpdatePost>

    @POST("/api/auth/online-quiz-title-update/{id}")
    fun updateQuizStatus(
        @Path("id") id: Int,
        @Query("fk_int_division_id") fk_int_division_id: Int,
        @Query("fk_int_subject_id") fk_int_subject_id: Int,
        @Query("fk_int_batch_id") fk_int_batch_id: Int, @Query("vchr_online_quiz_title") vchr_online_quiz_title: String, @Query(
            "int_online_question_publish_status"
        ) int_online_question_publish_status: Int
    ): Call<Model.UpdateQuizStatus>

    @PUT("/api/auth/hour-timetable/{id}")
    fun updateSchedule(
        @Path("id") id: Int,
        @Query("start_time") start_time: String,
        @Query("end_time") end_time: String,
        @Query("subject_topic") subject_topic: String,
        @Query("external_link") external_link: String
    ): Call<Model.CreateScheduleResult>

    @PUT("/api/auth/sactin-feed/{id}")
    fun updateStatus(
        @Path("id") id: Int,
        @Query("status") status: Int
    ): Call<Model.UpdateStatus>

    @PUT("/api/auth/marklist/{marklist_id}")
    @FormUrlEncoded
    fun updateStudentsMarks(
        @Path("marklist_id") newPath: Int, @Field("totalscore") total_score: String?,
        @FieldMap fieldMap: Map<String, String>, @Field("publish_status") status: String?
    ): Call<Model.EditMarksResult>

    @Multipart
    @POST("/api/auth/edit-photo")
    fun updateTeacherPhoto(@Part file: MultipartBody.Part): Call<Model.UpdateTeacherPhotoResult>

    @FormUrlEncoded
    @PUT("api/auth/testpaper/{id}")
    fun updateTestPaper(
        @Path("id") id: Int,
        @Field("text_testpaper_description") text_testpaper_description: String,
        @Field("date_testpaper_date") date_testpaper_date: String
    ): Call<Model.CreateTestPaperResult>

    @FormUrlEncoded
    @POST("/api/auth/sactin-feed-update-view")
    fun updateViewCount(
        @Field("view_count") view_count: String
    ): Call<Model.UpdateViewCount>

    @GET("/api/auth/user")
    fun user_details(): Call<SharedPrefManager.User>

    @GET("/api/auth/user")
    fun user_details(@Header("Authorization") auth: String): Call<SharedPrefManager.User>

    @FormUrlEncoded
    @POST("/api/auth/login")
    fun user_login(
        @Field("email") email: String, @Field("password") password: String,
        @Field("fcm_key") app_instance: String
    ): Call<Model.Result>

    @FormUrlEncoded
    @POST("/api/auth/verify-otp")
    fun verifyOTP(
        @Field("otp") otp: String, @Field("accessKey") accessKey: String,
        @Field("userId") userId: Int, @Field("fcm_key") fcm_key: String
    ): Call<Model.Result>

    object Model {
        data class Result(val access_token: String, val token_type: String, val expires_at: String, val message: String)
        data class ClassListResult(
            val success: Boolean, val data: List<ClassModel>, val message: String,
            )
        data class DivisionListResult(
            val success: Boolean, val data: List<DivisionModel>, val message: String,
            )
        data class CreateHomeWorkResult(
            val success: Boolean, val message: String,
            )
        data class ParentStudentListResult(
            val success: Boolean, val data: ArrayList<StudentModel>,
            val message: String
        )
    }
}
