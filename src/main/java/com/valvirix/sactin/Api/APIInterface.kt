package com.valvirix.sactin.Api

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface APIInterface {

    @POST("/api/auth/online-class-status/{id}")
    fun ChangeOnlineClassStatus(@Path("id") id: Int, @Query("status")  status: Int): Call<Model.ChangeOnlineClassStatusResult>


    @GET("/api/auth/change-feedback-read-status/{feedback_id}/0")
    fun ChangeReadStatusFeedBack(@Path("feedback_id") feedback_id: Int): Call<Model.ChangeReadStatusFeedBack>


    @FormUrlEncoded
    @POST("/api/auth/hour-timetable")
    fun CreateDailySchedule(
        @Field("teacher_subject_id") teacher_subject_id: String,
        @Field("hour_timetable_date") hour_timetable_date: String,
        @Field("start_time") start_time: String,
        @Field("end_time") end_time: String,
        @Field("subject_topic") subject_topic: String,
        @Field("external_link") external_link: String,
        @Field("zoom_email") zoom_email: String
    ): Call<Model.CreateScheduleResult>


    @FormUrlEncoded
    @POST("/api/auth/online-class-links")
    fun CreateOnlineClassLink(
        @Field("subject_id") subject_id: Int,
        @Field("int_target_type") int_target_type: Int,
        @Field("class_id") class_id: Int,
        @Field("fk_int_division_id") division_id: Int?,
        @Field("teacher_id") teacher_id: Int,
        @Field("online_class_title") class_title: String,
        @Field("vchr_online_class_link") online_class_link: String,
        @Field("date_online_class_stime") online_class_stime: String,
        @Field("double_online_class_duration") online_class_duration: Double,
        @Field("text_online_class_description") online_class_description: String,
        @Field("vchr_online_class_video_link") online_class_video_link: String,
        @Field("int_online_class_status") online_class_status: Int
    ): Call<Model.CreateOnlineClassLinkResult>

    @FormUrlEncoded
    @POST("/api/auth/hour-attendance")
    fun MarkDailyAttendance(
        @Field("student_id") student_id: String,
        @Field("hour_timetable_id") hour_timetable_id: Int
    ): Call<Model.MarkDailyAttendanceResult>

    @PUT("/api/auth/online-class-links/{id}")
    fun UpdateOnlineClassLink(
        @Path("id") id: Long,
        @Query("vchr_online_class_title") online_class_title: String,
        @Query("date_online_class_stime") online_class_stime: String,
        @Query("vchr_online_class_video_link") online_class_video_link: String,
        @Query("vchr_online_class_link") online_class_link: String,
        @Query("text_online_class_description") online_class_description: String,
        @Query("double_online_class_duration") online_class_duration: Double,
        @Query("int_online_class_status") online_class_status: Int
    ): Call<Model.CreateOnlineClassLinkResult>

    @GET("api/auth/submit-quiz-answers/{ques_id}/{stud_id}/{total_mark}/{scored_mark}")
    fun UpdateQuizMark(
        @Path("ques_id") question_paper_id: Int,
        @Path("stud_id") stud_id: Int,
        @Path("total_mark") total_mark: Int,
        @Path("scored_mark") scored_mark: Int
    ): Call<Model.UpdateQuizMarkResult>


    @Multipart
    @POST("/api/auth/online-study-material")
    fun addOnlineDocument(
        @PartMap partMap: HashMap<String?, RequestBody?>?,
        @Part file: MultipartBody.Part?
    ): Call<Model.AddDocumentResult>


    @POST("/api/auth/online-quiz-questions")
    @FormUrlEncoded
    fun addQuizQuestion(
        @Field("fk_int_online_quiz_question_paper_id") quiz_question_paper_id: Int,
        @Field("int_online_quiz_question_number") quiz_question_number: Int,
        @Field("text_online_quiz_question") quiz_question: String?,
        @Field("text_correct_answer_option") correct_answer_option: String?,
        @Field("text_answer_options") answer_options: String?,
        @Field("Int_online_exam_question_status") question_status: Int
    ): Call<Model.AddQuizQuestion>

    @POST("/api/auth/marklist")
    @FormUrlEncoded
    fun addStudentsMarks(
        @Field("examtype") examtype: Int,
        @Field("batchid") batchid: Int,
        @Field("subjectid") subject_id: Int,
        @Field("totalscore") totalscore: String?,
        @FieldMap students: Map<String, String>,
        @Field("publish_status") publish_status: String?
    ): Call<Model.AddMarksResult>


    @POST("/api/auth/book-issue")
    @FormUrlEncoded
    fun bookIssue(
        @Field("date_book_return_date") date_book_return_date: String?,
        @Field("date_book_issue_date") date_book_issue_date: String?,
        @Field("fk_int_book_id") fk_int_book_id: Int,
        @Field("int_is_returned") int_is_returned: Int,
        @Field("fk_int_member_id") student_name_search: Int?,
        @Field("vchr_member_type") member_type: String?
    ): Call<Model.BookIssueResult>


    @POST("/api/auth/password-change")
    fun changePassword(
        @Query("password") old_password: String?,
        @Query("newpassword") new_password: String?
    ): Call<Model.ChangePasswordResult>


    @FormUrlEncoded
    @POST("/api/auth/attendance")
    fun createAttendance(
        @Field("attendance_date") attendance_date: String?,
        @Field("update") update: Boolean,
        @Field("holiday") holiday: Boolean,
        @FieldMap students: Map<String, String>
    ): Call<Model.CreateAttendanceResult>

    @Multipart
    @POST("/api/auth/ediary")
    fun createEdiary(
        @Part("date_e_diary_date") e_diary_date: RequestBody?,
        @Part("fk_int_class_id") class_id: RequestBody?,
        @Part("fk_int_division_id") division_id: RequestBody?,
        @Part("text_description") text_description: RequestBody?,
        @Part attachment: MultipartBody.Part?,
        @Part("fk_int_subject_id") subject_id: RequestBody
    ): Call<Model.CreateEdiaryTeacher>


    @POST("/api/auth/sactin-feed")
    @FormUrlEncoded
    fun createFeed(
        @Field("fk_int_user_id") user_id: Int,
        @Field("fk_int_student_id") student_id: Int,
        @Field("fk_int_class_id") class_id: Int?,
        @Field("fk_int_division_id") division_id: Int?,
        @Field("vchr_feed_image_path") feed_image_path: String?,
        @Field("vchr_feed_video_path") feed_video_path: String?,
        @Field("vchr_feed_content") feed_content: String?,
        @Field("vchr_feed_live_stream") feed_live_stream: String?,
        @Field("int_feed_width") int_feed_width: Int,
        @Field("int_feed_height") int_feed_height: Int,
        @Field("int_feed_source_type") feed_source_type: Int,
        @Field("int_live_status") live_status: Int?,
        @Field("int_published_status") publish_status: Int
    ): Call<Model.CreateFeedResult>


    @POST("/api/auth/homework")
    @FormUrlEncoded
    fun createHomework(
        @Field("fk_int_class_id") class_id: Int,
        @Field("fk_int_division_id") division_id: Int,
        @Field("date_homework_date") homework_date: String?,
        @Field("date_homework_submit_date") submission_date: String?,
        @Field("fk_int_subject_id") subject_id: Int,
        @Field("text_homework_description") homework_description: String?,
        @Field("int_homework_created_by") user_id: String?,
        @Field("online_class_id") online_class_id: Int?,
        @Field("vchr_homework_bucket_link") homework_bucket_link: String?
    ): Call<Model.CreateHomeWorkResult>


    @POST("/api/auth/newsletter")
    @FormUrlEncoded
    fun createNewsLetter(
        @Field("int_newsletter_type") int_newsletter_type: Int,
        @Field("fk_int_class_id") fk_int_class_id: Int?,
        @Field("fk_int_division_id") fk_int_division_id: Int?,
        @Field("vchr_newsletter_image") vchr_newsletter_image: String?,
        @Field("text_newsletter_content") text_newsletter_content: String?,
        @Field("vchr_video_url") vchr_video_url: String?,
        @Field("date_newsletter_start_date") date_newsletter_start_date: String?,
        @Field("date_newsletter_end_date") date_newsletter_end_date: String?,
        @Field("int_newsletter_publish_status") int_newsletter_publish_status: Int
    ): Call<Model.CreateNewsLetterResult>


    @POST("/api/auth/e-note")
    @FormUrlEncoded
    fun createNotesFolder(
        @Field("user_id") user_id: Int,
        @Field("subject_id") subject_id: Int,
        @Query("class_id") class_id: Int,
        @Query("division_id") division_id: Int,
        @Query("topic") topic: String?,
        @Query("publish_status") publish_status: Int
    ): Call<Model.CreateNoteResult>


    @POST("/api/auth/notice-board")
    @FormUrlEncoded
    fun createNotice(
        @Field("vchr_title") vchr_title: String?,
        @Field("longtext_description") longtext_description: String?,
        @Field("vchr_target_type") vchr_target_type: String?,
        @Field("vchr_notice_date") vchr_notice_date: String?,
        @Field("vchr_target") vchr_target: String?,
        @Field("vchr_video_link") video_link: String?
    ): Call<Model.CreteNoticeResult>


    @POST("/api/auth/online-class")
    @FormUrlEncoded
    fun createOnlineClass(
        @Field("teacher_subject_id") teacher_subject_id: Int,
        @Field("class_division_id") class_division_id: Int,
        @Field("online_class_link") online_class_link: String?,
        @Field("date_online_class_stime") date_online_class_stime: String?,
        @Field("date_online_class_etime") date_online_class_etime: String?,
        @Field("vchr_online_class_topic") vchr_online_class_topic: String?,
        @Field("text_online_class_description") text_online_class_description: String?,
        @Field("stream_id") stream_id: String?,
        @Field("online_class_status") online_class_status: String?,
        @Field("int_target_type") target_type: Int?,
        @Field("int_video_type") video_type: Int?,
        @Field("int_is_published") is_published: Int?
    ): Call<Model.CreateOnlineClassResult?>?


    @POST("/api/auth/online-class")
    @FormUrlEncoded
    fun createOnlineClassAdmin(
        @Field("teacher_subject_id") teacher_subject_id: Int,
        @Field("class_division_id") class_division_id: Int,
        @Field("online_class_link") online_class_link: String?,
        @Field("date_online_class_stime") date_online_class_stime: String?,
        @Field("date_online_class_etime") date_online_class_etime: String?,
        @Field("vchr_online_class_topic") vchr_online_class_topic: String?,
        @Field("text_online_class_description") text_online_class_description: String?,
        @Field("stream_id") stream_id: String?,
        @Field("online_class_status") online_class_status: String?,
        @Field("int_target_type") target_type: Int?
    ): Call<Model.CreateOnlineClassResult?>?


    @POST("/api/auth/online-question-paper")
    @FormUrlEncoded
    fun createOnlineExam(
        @Field("fk_int_user_id") user_id: Int,
        @Field("fk_int_class_id") class_id: Int,
        @Field("fk_int_division_id") division_id: Int?,
        @Field("fk_int_subject_id") subject_id: Int,
        @Field("fk_int_batch_id") batch_id: Int,
        @Field("vchr_online_exam_title") online_exam_title: String?,
        @Field("vchr_total_marks") total_marks: String?,
        @Field("date_online_exam_date") online_exam_date: String?,
        @Field("date_online_exam_submit_date") online_exam_submit_date: String?,
        @Field("int_publish_status") publish_status: Int
    ): Call<Model.CreateOnlineExamResult>

    @Multipart
    @POST("/api/auth/online-questions")
    fun createQuestion(
        @Part("fk_int_online_exam_question_paper_id") online_exam_question_paper_id: Int,
        @Query("int_question_number") question_number: Int,
        @Query("text_online_exam_question") online_exam_question: String?,
        @Query("int_answer_type") answer_type: Int,
        @Query("text_answer_options") answer_option: String?,
        @Part attachment: MultipartBody.Part?,
        @Query("double_mark") mark: Double
    ): Call<Model.CreateQuestionResult>

    @POST("/api/auth/online-quiz-title")
    @FormUrlEncoded
    fun createQuizTitle(
        @Field("fk_int_class_id") class_id: Int,
        @Field("fk_int_division_id") division_id: Int,
        @Field("fk_int_subject_id") subject_id: Int,
        @Field("fk_int_batch_id") batch_id: Int,
        @Field("vchr_online_quiz_title") quiz_title: String?,
        @Field("int_online_question_publish_status") publish_status: Int
    ): Call<Model.CreateQuizTeacher>


    @POST("/api/auth/assessment")
    @FormUrlEncoded
    fun createTeacherAssessment(
        @Field("fk_int_class_id") fk_int_class_id: Int,
        @Field("fk_int_division_id") fk_int_division_id: Int?,
        @Field("fk_int_subject_id") fk_int_subject_id: Int,
        @Field("vchr_assessment_attachment") vchr_assessment_attachment: String?,
        @Field("int_exam_total_mark") int_exam_total_mark: String?,
        @Field("date_start_date") date_start_date: String?,
        @Field("date_end_date") date_end_date: String?,
        @Field("vchr_assessment_description") vchr_assessment_description: String?,
        @Field("vchr_assessment_title") vchr_assessment_title: String?
    ): Call<Model.CreateAssessmentResult>


    @POST("/api/auth/testpaper")
    @FormUrlEncoded
    fun createTestPaper(
        @Field("fk_int_teacher_subject_id") teacher_subject_id: Int,
        @Field("date_testpaper_date") date: String?,
        @Field("text_testpaper_description") description: String?
    ): Call<Model.CreateTestPaperResult>

    @Multipart
    @POST("/api/auth/visitor-record")
    fun createVisitorRecord(
        @Query("vchr_source") vchr_source: String,
        @Query("vchr_purpose") vchr_purpose: String,
        @Query("vchr_visitor_name") vchr_visitor_name: String?,
        @Query("vchr_email") vchr_email: String,
        @Query("vchr_visitor_mobile") vchr_visitor_mobile: String,
        @Query("int_no_of_people") int_no_of_people: String,
        @Query("date_entry_date") date_entry_date: String,
        @Query("vchr_in_time") vchr_in_time: String,
        @Query("vchr_out_time") vchr_out_time: String,
        @Query("text_notes") text_notes: String,
        @Part id_proof_photo: MultipartBody.Part?,
        @Part photo: MultipartBody.Part?
    ): Call<Model.CreateVisitorsResult>


    @DELETE("/api/auth/assessment/{id}")
    fun deleteAssessment(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/ediary/{id}")
    fun deleteEdiary(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/homework/{id}")
    fun deleteHomework(@Path("id") homeworkid: Int): Call<Model.DeleteHomeWorkResult>


    @DELETE("/api/auth/marklist/{id}")
    fun deleteMarkList(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/newsletter/{id}")
    fun deleteNewsLetter(@Path("id") id: Int): Call<Model.DeleteNews>

    @GET("/api/auth//delete-enote-content/{id}")
    fun deleteNoteContent(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/e-note/{id}")
    fun deleteNotes(@Path("id") id: Int): Call<Model.DeleteResult?>?

    @GET("/api/auth/delete-video/{id}")
    fun deleteOnlineClass(@Path("id") id: Int): Call<Model.DeleteOnlineClassResult>


    @DELETE("/api/auth/online-class-links/{id}")
    fun deleteOnlineClassLink(@Path("id") id: Long): Call<Model.DeleteResult?>?


    @DELETE("/api/auth/online-question-paper/{id}")
    fun deleteOnlineExam(@Path("id") id: Int): Call<Model.DeleteQuestionResult>


    @DELETE("/api/auth/online-questions/{id}")
    fun deleteQuestion(@Path("id") id: Int): Call<Model.DeleteQuestionResult>


    @DELETE("/api/auth/online-quiz-title-delete/{id}")
    fun deleteQuiz(@Path("id") id: Int): Call<Model.DeleteQuizList>


    @DELETE("/api/auth/online-quiz-questions-delete/{id}")
    fun deleteQuizQuestions(@Path("id") id: Int): Call<Model.DeleteQuizQuestion>


    @GET("/api/auth/delete-quiz-result/{id}")
    fun deleteQuizResult(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/hour-timetable/{id}")
    fun deleteSchedule(@Path("id") id: Int): Call<Model.DeleteResult?>?


    @DELETE("/api/auth/online-study-material/{id}")
    fun deleteStudyMaterial(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("api/auth/testpaper/{id}")
    fun deleteTestPaper(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/sactin-feed/{id}")
    fun deletefeed(@Path("id") id: Int): Call<Model.DeleteFeed>

    @POST("/api/auth/save-diary-reply")
    @FormUrlEncoded
    fun ediaryReplyParent(
        @Field("date_ediary_reply_date") date_ediary_reply_date: String?,
        @Field("student_id") student_id: Int,
        @Field("ediary_id") ediary_id: Int,
        @Field("text_description") description: String?
    ): Call<Model.GetEDiaryReply>


    @POST("/api/auth/evaluate-assessment-answer/{id}")
    @FormUrlEncoded
    fun evaluateAssessment(
        @Path("id") id: Int,
        @Field("float_mark") mark: String?,
        @Field("vchr_assessment_answer_reply") assessment_answer_reply: String?,
        @Field("text_assessment_answer_description") assessment_answer_description: String?
    ): Call<Model.EvaluateAssessmentResult>


    @PUT("/api/auth/online-answers/{id}")
    fun evaluvateAnswer(
        @Path("id") id: Int,
        @Query("double_online_exam_mark") online_exam_mark: Double,
        @Query("int_online_exam_answer_status") online_exam_answer_status: Int?,
        @Query("text_online_exam_answer_remark") remark: String?
    ): Call<Model.UpdateAnswerResult>


    @GET("/api/auth/generate-class-token")
    fun generateClassToken(
        @Query("student_id") student_id: Int?,
        @Query("user_id") user_id: Int,
        @Query("hour_timetable_id") hour_timetable_id: Int
    ): Call<Model.GenerateClassTokenResult>


    @POST("/api/auth/generate-orderid")
    @FormUrlEncoded
    fun generateOrderID(
        @Field("customerName") customerName: String?,
        @Field("categoryIds") categoryIds: String?
    ): Call<Model.GenerateOrderIDResult>


    @GET("/api/generate-stream-id")
    fun generateStreamKey(): Call<Model.GetStreamKeyResult>


    @GET("/api/auth/question-answers-list/{questionid}")
    fun getAllAnswers(@Path("questionid") id: Int): Call<Model.GetAllAnswersResult>


    @GET("/api/auth/assessment-list/{class_id}/{division_id}")
    fun getAllAssessment(
        @Path("class_id") class_id: Int,
        @Path("division_id") division_id: Int
    ): Call<Model.GetAllAssessment>


    @GET("/api/auth/get-all-assessments")
    fun getAllAssessmentWithFilter(
        @Query("classid") class_id: Int?,
        @Query("divid") division_id: Int?
    ): Call<Model.GetAssessmentResult>


    @GET("/api/auth/examination-type")
    fun getAllExamTypes(): Call<Model.ExamTypeResult>

    @GET("/api/auth/sactin-feed")
    fun getAllFeeds(@Query("page") page: Int): Call<Model.GetFeedResult>

    @GET("/api/auth/online-question-paper")
    fun getAllOnlineExams(@Query("page") page_no: Int): Call<Model.OnlineExamsPaginatedResult>

    @GET("/api/auth/online-class-links")
    fun getAllOnlineLinks(@Query("page") page: Int): Call<Model.GetOnlineLinksResult>


    @GET("/api/auth/view-marklist/{exam_type}/{subject_id}")
    fun getAllStudentsMarks(
        @Path("exam_type") exam_type: Int,
        @Path("subject_id") subject_id: Int
    ): Call<Model.GetAllStudentMarksResult>


    @GET("/api/auth/get-all-teacher-subjects")
    fun getAllSubjects(): Call<Model.TeacherSubjectResult?>?


    @GET("/api/auth/vehicle-list")
    fun getAllVehicles(): Call<Model.GetTransportDetails>


    @GET("/api/auth/assessment-answer-list/{id}")
    fun getAssessmentAnswers(@Path("id") assessment_id: Int): Call<Model.GetAssessmentAnswersResult>


    @GET("api/auth/view-assessment/{assessmentid}/{student_id}")
    fun getAssessmentDetails(
        @Path("assessmentid") assessmentid: Int,
        @Path("student_id") student_id: Int
    ): Call<Model.GetAssessmentDetailsResult>

    @GET("/api/auth/attendance")
    fun getAttendanceList(
        @Query("search") search: Boolean,
        @Query("class_id") class_id: Int,
        @Query("division") division: Int,
        @Query(value = "date", encoded = true) date: String?
    ): Call<Model.AttendanceStudentsResult>


    @GET("/api/auth/attendance-type")
    fun getAttendanceType(): Call<Model.AttendanceTypeResult>


    @GET("/api/banner-image")
    fun getBannerImages(): Call<Model.BannerResult>


    @GET("/api/auth/batch")
    fun getBatch(): Call<Model.BatchResult>


    @GET("/api/auth/birthday-details")
    fun getBirthdayStudents(): Call<Model.GetBirthdayResult>


    @GET("/api/auth/get-book-by-isbn")
    fun getBookIsbn(@Query("isbn") isbn: String?): Call<Model.GetIsbnResult>


    @GET("/api/auth/book-issue-details/{bookid}")
    fun getBookIssuedList(@Path("bookid") bookid: Int): Call<Model.GetBookIssuedResult>

    @GET("/api/auth/booklist/{id}")
    fun getBookList(@Path("id") id: Int, @Query("page") page: Int): Call<Model.GetBookListResult>

    @POST("/api/auth/get-bulk-voice-numbers")
    @FormUrlEncoded
    fun getBulkVoiceNumbers(
        @Field("type") type: Int,
        @Field("list[]") list: java.util.ArrayList<Int>
    ): Call<Model.GetBulkVoiceResult>


    @GET("/VTS/webservice")
    fun getBusLocation(
        @Query("token") token: String?,
        @Query("user") user: String,
        @Query("pass") pass: String,
        @Query("company") company: String?,
        @Query("format") format: String?
    ): Call<Model.GetBusLocationResult>


    @GET("/api/auth/parent/student-list")
    fun getChildren(): Call<Model.ParentStudentListResult>


    @GET("/api/auth/parent/student-list")
    fun getChildrenList(): Call<Model.ParentStudentList1Result>


    @GET("/api/auth/class-division")
    fun getClassDivisionList(): Call<Model.GetClassDivisionsResult>


    @GET("/api/auth/classdiv-homework/{class_division_id}")
    fun getClassHomeworks(@Path("class_division_id") class_division_id: Int): Call<Model.HomeWorkResult?>?

    @GET("/api/auth/class-homeworks/{class_division_id}/{subject_id}")
    fun getClassHomeworks(
        @Path("class_division_id") class_division_id: Int,
        @Path("subject_id") subject_id: Int
    ): Call<Model.HomeWorkResult>

    @GET("/api/get-admission-datas")
    fun getClassList(): Call<Model.GetClassResult>

    @GET("/api/auth/get-students-by-class-division")
    fun getClassStudents(
        @Query("class_id") classid: Int,
        @Query("division_id") divisionid: Int
    ): Call<Model.GetClassStudentsResult>
    
    @GET("/api/auth/class-subject-list/{class_id}/{division_id}")
    fun getClassSubjects(
        @Path("class_id") class_id: Int,
        @Path("division_id") division_id: Int
    ): Call<Model.GetSubjectsResult>
    
    @GET("/api/auth/class")
    fun getClasses(): Call<Model.ClassListResult>
    
    @GET("/api/auth/class-division")
    fun getCompleteClasses(): Call<Model.GetClassDivisionResult>

}
