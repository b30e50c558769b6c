/*
 * Declares, for Retrofit, the HTTP endpoints of a school management backend and the response
 * shapes they decode into. Each method only describes one request; Retrofit builds the
 * implementation, and every call returns a Call that the caller must execute or enqueue. The
 * converter chosen when that Retrofit instance is built turns each response body into the matching
 * class nested in Model. Paths that begin with a slash resolve against the host root of the base
 * URL, so the /VTS and /VoiceApi routes reach the same host as the /api ones unless a separate
 * instance is built for them. requestOTP returns the accessKey and userId that verifyOTP then
 * sends back as form fields.
 */
package com.valvirix.sactin.Api

import com.valvirix.sactin.AcademicCalendar.SchoolInfoModel
import com.valvirix.sactin.Admin.BirthdayModel
import com.valvirix.sactin.Admin.CountsModel
import com.valvirix.sactin.Assessment.AssessmentAnswerModel
import com.valvirix.sactin.Assessment.AssessmentModel
import com.valvirix.sactin.Assessment.AssessmentStudentModel
import com.valvirix.sactin.Attendance.AttendanceResultModel
import com.valvirix.sactin.Attendance.AttendanceTypeModel
import com.valvirix.sactin.BusTrack.BusModel
import com.valvirix.sactin.BusTrack.VehicleData
import com.valvirix.sactin.Chat.PaginatedStudentModel
import com.valvirix.sactin.Chat.PaginatedTeacherModel
import com.valvirix.sactin.Common.BannerModel
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.UpdateModel
import com.valvirix.sactin.Conference.ConferenceModel
import com.valvirix.sactin.Dailyschedule.DailyAttendanceModel
import com.valvirix.sactin.Dailyschedule.DailyScheduleModel
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportModel
import com.valvirix.sactin.Dailyschedule.ZoomRoomModel
import com.valvirix.sactin.E_Diary.EdiaryStudentListModel
import com.valvirix.sactin.E_Diary.EdiaryViewModel
import com.valvirix.sactin.E_Diary.PaginatedEdiaryModel
import com.valvirix.sactin.Exam.BatchModel
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.Exam.PaginatedExamModel
import com.valvirix.sactin.Feedback.PaginatedFeedbackModel
import com.valvirix.sactin.Feeds.FeedsCommentModel
import com.valvirix.sactin.Feeds.FeedsModel
import com.valvirix.sactin.Feeds.PaginatedFeedsModel
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeDueModel
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeReportModel
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeReportStudentModel
import com.valvirix.sactin.Fees.Admin.FeeReports.InstallmentModel
import com.valvirix.sactin.Fees.FeesModel
import com.valvirix.sactin.Fees.FeesTransactionModel
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Homework.Teacher.HomeWorkAnswerModel
import com.valvirix.sactin.Homework.ViewedByModel
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.Library.Librarian.LibraryBookModel
import com.valvirix.sactin.Library.Librarian.PaginatedLibraryBookModel
import com.valvirix.sactin.Library.Librarian.PaginatedLibraryMemberModel
import com.valvirix.sactin.Library.Librarian.Staff.StaffModel
import com.valvirix.sactin.Library.PaginatedBookIssueModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.Models.GroupModel
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.Notification.Notifications.PaginatedMyNotificationModel
import com.valvirix.sactin.OnlineAdmission.PaginatedOnlineAdmissionModel
import com.valvirix.sactin.OnlineAdmission.StudentCategoryModel
import com.valvirix.sactin.OnlineClassLinks.PaginatedOnlineClassLinkModel
import com.valvirix.sactin.OnlineExam.ExamResultModel
import com.valvirix.sactin.OnlineExam.PaginatedOnlineExamModel
import com.valvirix.sactin.OnlineExam.QuestionModel
import com.valvirix.sactin.Quiz.PaginatedQuizModel
import com.valvirix.sactin.Quiz.QuizModel
import com.valvirix.sactin.Quiz.QuizQuestionModel
import com.valvirix.sactin.Quiz.QuizResultModel
import com.valvirix.sactin.School.GalleryModel
import com.valvirix.sactin.School.PrivacyPolicyModel
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel
import com.valvirix.sactin.TempExam.TempExamModel
import com.valvirix.sactin.TestPaper.PaginatedTestPaperModel
import com.valvirix.sactin.Timetable.TimeTableModel
import com.valvirix.sactin.VisitorRecord.VisitorModel
import com.valvirix.sactin.eLearn.PaginatedOnlineClassModel
import com.valvirix.sactin.eLearn.student.DocumentModel
import com.valvirix.sactin.newsletter.NewsLetterModel
import com.valvirix.sactin.newsletter.PaginatedNewsLetterModel
import com.valvirix.sactin.notes.NotesFileModel
import com.valvirix.sactin.notes.NotesModel
import com.valvirix.sactin.notes.PaginatedNotesModel
import java.util.ArrayList
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface APIInterface {

    /**
     * The status travels as a query parameter on a POST that has no body of its own. For example,
     * id 12 and status 1 produce /api/auth/online-class-status/12?status=1.
     */
    @POST("/api/auth/online-class-status/{id}")
    fun ChangeOnlineClassStatus(@Path("id") id: Int, @Query("status")  status: Int): Call<Model.ChangeOnlineClassStatusResult>


    /**
     * The last path segment is the literal 0, so every call ends in /0 whatever the feedback id;
     * feedback_id 5 gives /api/auth/change-feedback-read-status/5/0.
     */
    @GET("/api/auth/change-feedback-read-status/{feedback_id}/0")
    fun ChangeReadStatusFeedBack(@Path("feedback_id") feedback_id: Int): Call<Model.ChangeReadStatusFeedBack>


    /**
     * Sends a form-encoded body. zoom_email is the only nullable field, and when it is null the
     * zoom_email pair is omitted rather than sent empty. Date and times are preformatted strings,
     * so the caller fixes their format.
     */
    @FormUrlEncoded
    @POST("/api/auth/hour-timetable")
    fun CreateDailySchedule(
        @Field("teacher_subject_id") teacher_subject_id: String,
        @Field("hour_timetable_date") hour_timetable_date: String,
        @Field("start_time") start_time: String,
        @Field("end_time") end_time: String,
        @Field("subject_topic") subject_topic: String,
        @Field("external_link") external_link: String,
        @Field("zoom_email") zoom_email: String?
    ): Call<Model.CreateScheduleResult>


    /**
     * Only fk_int_division_id may be null; when it is, the division pair is absent from the form.
     * Unless a converter factory supplies a string converter, Retrofit writes the Double duration
     * with toString, so 2.0 is sent as 2.0 rather than 2.
     */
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

    /**
     * student_id is typed String while hour_timetable_id is an Int. Both become plain text form
     * pairs, so the difference only limits what callers can pass.
     */
    @FormUrlEncoded
    @POST("/api/auth/hour-attendance")
    fun MarkDailyAttendance(
        @Field("student_id") student_id: String,
        @Field("hour_timetable_id") hour_timetable_id: Int
    ): Call<Model.MarkDailyAttendanceResult>

    /**
     * Although this is a PUT, every value, including the description, goes in the query string and
     * no form body is built. A null description simply leaves text_online_class_description out of
     * the URL. The id is a Long, matching deleteOnlineClassLink.
     */
    @PUT("/api/auth/online-class-links/{id}")
    fun UpdateOnlineClassLink(
        @Path("id") id: Long,
        @Query("vchr_online_class_title") online_class_title: String,
        @Query("date_online_class_stime") online_class_stime: String,
        @Query("vchr_online_class_video_link") online_class_video_link: String,
        @Query("vchr_online_class_link") online_class_link: String,
        @Query("text_online_class_description") online_class_description: String?,
        @Query("double_online_class_duration") online_class_duration: Double,
        @Query("int_online_class_status") online_class_status: Int
    ): Call<Model.CreateOnlineClassLinkResult>

    /**
     * A GET that carries the whole quiz outcome in path segments. For example, paper 4, student 9,
     * total 20 and score 15 give api/auth/submit-quiz-answers/4/9/20/15. Without a leading slash,
     * this path is resolved against the base URL's own path rather than its host root.
     */
    @GET("api/auth/submit-quiz-answers/{ques_id}/{stud_id}/{total_mark}/{scored_mark}")
    fun UpdateQuizMark(
        @Path("ques_id") question_paper_id: Int,
        @Path("stud_id") stud_id: Int,
        @Path("total_mark") total_mark: Int,
        @Path("scored_mark") scored_mark: Int
    ): Call<Model.UpdateQuizMarkResult>


    /**
     * Each map entry becomes a part named by its key, and the file part brings its own name and
     * headers. Retrofit throws IllegalArgumentException for a null map or for a null key or value
     * in it, whereas a null file part is just skipped.
     */
    @Multipart
    @POST("/api/auth/online-study-material")
    fun addOnlineDocument(
        @PartMap partMap: HashMap<String?, RequestBody?>?,
        @Part file: MultipartBody.Part?
    ): Call<Model.AddDocumentResult>


    /**
     * Answer options and the correct option each travel as a single string, so any list of choices
     * has to be joined by the caller in the form the server parses. The status field name begins
     * with a capital I, and that exact key is what goes on the wire.
     */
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

    /**
     * One request carries the whole mark sheet. Retrofit writes form pairs in parameter order, so
     * the per-student map entries sit between totalscore and publish_status. A null key or value
     * in the map makes Retrofit throw, while a null totalscore or publish_status is just omitted.
     */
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


    /**
     * Form fields for issuing a book. When the member id is null, fk_int_member_id is dropped;
     * vchr_member_type and both dates are also dropped when null. int_is_returned is sent exactly
     * as given, so the caller chooses the starting returned state.
     */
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


    /**
     * Sends the old and new password as the password and newpassword query parameters on a POST
     * without form fields. The Kotlin parameter names differ from these wire names, and a null
     * value leaves its parameter out.
     */
    @POST("/api/auth/password-change")
    fun changePassword(
        @Query("password") old_password: String?,
        @Query("newpassword") new_password: String?
    ): Call<Model.ChangePasswordResult>


    /**
     * The Boolean update and holiday flags are written as the text true or false. The map then
     * adds one form pair per entry, and Retrofit throws if any key or value in it is null.
     */
    @FormUrlEncoded
    @POST("/api/auth/attendance")
    fun createAttendance(
        @Field("attendance_date") attendance_date: String?,
        @Field("update") update: Boolean,
        @Field("holiday") holiday: Boolean,
        @FieldMap students: Map<String, String>
    ): Call<Model.CreateAttendanceResult>

    /**
     * Each RequestBody becomes a part under the given name, and a null one is skipped. subject_id
     * is the only non-null RequestBody, so it is the one part always present. The attachment part
     * carries its own part name.
     */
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


    /**
     * The nullable class, division, image path, video path, content, live stream and live status
     * fields are absent from the form when null. Width, height, source type and publish status are
     * Ints and are always sent.
     */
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


    /**
     * Here the division is a required Int, unlike the nullable division in createOnlineClassLink.
     * online_class_id and the bucket link may be null and are then omitted.
     * int_homework_created_by is filled from a String.
     */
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


    /**
     * Mixes multipart parts with query values: type, class, division and publish status go as
     * parts, while content, video URL and the two dates go in the URL. The configured converter
     * turns the Int parts into RequestBody values, and null class, division or image parts are
     * skipped.
     */
    @POST("/api/auth/newsletter")
    @Multipart
    fun createNewsLetter(
        @Part("int_newsletter_type") int_newsletter_type: Int,
        @Part("fk_int_class_id") fk_int_class_id: Int?,
        @Part("fk_int_division_id") fk_int_division_id: Int?,
        @Part vchr_newsletter_image: MultipartBody.Part?,
        @Query("text_newsletter_content") text_newsletter_content: String?,
        @Query("vchr_video_url") vchr_video_url: String?,
        @Query("date_newsletter_start_date") date_newsletter_start_date: String?,
        @Query("date_newsletter_end_date") date_newsletter_end_date: String?,
        @Part("int_newsletter_publish_status") int_newsletter_publish_status: Int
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


    /**
     * All six notice values are nullable strings, and any that is null is omitted from the form.
     * Target type and target are free strings, so the caller decides their content.
     */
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


    /**
     * The two ids are required Ints. Every descriptive field is nullable and dropped when null;
     * this includes the link, the times, topic, description, stream id and status, and also the
     * target type, video type and publish flag.
     */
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
    ): Call<Model.CreateOnlineClassResult>


    /**
     * Posts to the same route with the same fields as createOnlineClass, minus int_video_type and
     * int_is_published, so those two keys are never sent from this variant. Both the Call and its
     * type argument are declared nullable.
     */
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

    /**
     * Every id is a required Int, so a quiz header is always tied to one class, division, subject
     * and batch. The returned CreateQuizTeacher carries an id next to the message.
     */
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


    /**
     * vchr_assessment_attachment is a plain string field, so this call posts text only and sends
     * no file bytes. A null division, attachment, mark, date, description or title is omitted from
     * the form.
     */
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


    /**
     * Needs only the teacher-subject id. The date and description are nullable and are omitted
     * when null.
     */
    @POST("/api/auth/testpaper")
    @FormUrlEncoded
    fun createTestPaper(
        @Field("fk_int_teacher_subject_id") teacher_subject_id: Int,
        @Field("date_testpaper_date") date: String?,
        @Field("text_testpaper_description") description: String?
    ): Call<Model.CreateTestPaperResult>

    /**
     * All visitor details go in the query string, and the two photos are the only parts. If both
     * photos are null, the multipart body has no parts, and OkHttp's multipart builder throws
     * IllegalStateException when the request is built. int_no_of_people is passed as a String.
     */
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


    /**
     * The DELETE carries only the id in the path, so id 7 targets /api/auth/assessment/7. Like the
     * other deletes here, it decodes into a result class rather than relying on the status code
     * alone.
     */
    @DELETE("/api/auth/assessment/{id}")
    fun deleteAssessment(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/ediary/{id}")
    fun deleteEdiary(@Path("id") id: Int): Call<Model.DeleteResult>


    /**
     * Unlike the other deletes, this one decodes into DeleteHomeWorkResult, which carries an
     * ArrayList of HomeWorkModel as data.
     */
    @DELETE("/api/auth/homework/{id}")
    fun deleteHomework(@Path("id") homeworkid: Int): Call<Model.DeleteHomeWorkResult>


    @DELETE("/api/auth/marklist/{id}")
    fun deleteMarkList(@Path("id") id: Int): Call<Model.DeleteResult>


    /**
     * DeleteNews has both a Boolean success and a String status, the same shape as DeleteResult.
     */
    @DELETE("/api/auth/newsletter/{id}")
    fun deleteNewsLetter(@Path("id") id: Int): Call<Model.DeleteNews>

    @GET("/api/auth//delete-enote-content/{id}")
    fun deleteNoteContent(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/e-note/{id}")
    fun deleteNotes(@Path("id") id: Int): Call<Model.DeleteResult>

    /**
     * Removal is requested with a GET on delete-video, not with DELETE on the online-class route.
     */
    @GET("/api/auth/delete-video/{id}")
    fun deleteOnlineClass(@Path("id") id: Int): Call<Model.DeleteOnlineClassResult>


    /**
     * Takes a Long id, matching UpdateOnlineClassLink and unlike the Int ids of the other deletes.
     */
    @DELETE("/api/auth/online-class-links/{id}")
    fun deleteOnlineClassLink(@Path("id") id: Long): Call<Model.DeleteResult>


    /**
     * Deleting a whole question paper and deleting one question both decode into
     * DeleteQuestionResult.
     */
    @DELETE("/api/auth/online-question-paper/{id}")
    fun deleteOnlineExam(@Path("id") id: Int): Call<Model.DeleteQuestionResult>


    @DELETE("/api/auth/online-questions/{id}")
    fun deleteQuestion(@Path("id") id: Int): Call<Model.DeleteQuestionResult>


    /**
     * Quiz headers and quiz questions have their own -delete routes rather than a DELETE on the
     * create route. Both return a String status instead of a Boolean success.
     */
    @DELETE("/api/auth/online-quiz-title-delete/{id}")
    fun deleteQuiz(@Path("id") id: Int): Call<Model.DeleteQuizList>


    @DELETE("/api/auth/online-quiz-questions-delete/{id}")
    fun deleteQuizQuestions(@Path("id") id: Int): Call<Model.DeleteQuizQuestion>


    /**
     * A GET that removes one quiz result, which is decoded as DeleteResult.
     */
    @GET("/api/auth/delete-quiz-result/{id}")
    fun deleteQuizResult(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/hour-timetable/{id}")
    fun deleteSchedule(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/online-study-material/{id}")
    fun deleteStudyMaterial(@Path("id") id: Int): Call<Model.DeleteResult>


    /**
     * Without a leading slash, api/auth/testpaper/{id} is resolved against the base URL's path.
     * updateTestPaper uses the same relative form.
     */
    @DELETE("api/auth/testpaper/{id}")
    fun deleteTestPaper(@Path("id") id: Int): Call<Model.DeleteResult>


    @DELETE("/api/auth/sactin-feed/{id}")
    fun deletefeed(@Path("id") id: Int): Call<Model.DeleteFeed>

    /**
     * The reply date is a caller-formatted string and is omitted when null. The student and diary
     * ids are Ints and are always sent.
     */
    @POST("/api/auth/save-diary-reply")
    @FormUrlEncoded
    fun ediaryReplyParent(
        @Field("date_ediary_reply_date") date_ediary_reply_date: String?,
        @Field("student_id") student_id: Int,
        @Field("ediary_id") ediary_id: Int,
        @Field("text_description") description: String?
    ): Call<Model.GetEDiaryReply>


    /**
     * The answer id goes in the path and the evaluation in the form body. The mark is a String, so
     * a value like 7.5 is sent exactly as typed, and a null mark, reply or description drops that
     * pair.
     */
    @POST("/api/auth/evaluate-assessment-answer/{id}")
    @FormUrlEncoded
    fun evaluateAssessment(
        @Path("id") id: Int,
        @Field("float_mark") mark: String?,
        @Field("vchr_assessment_answer_reply") assessment_answer_reply: String?,
        @Field("text_assessment_answer_description") assessment_answer_description: String?
    ): Call<Model.EvaluateAssessmentResult>


    /**
     * A PUT whose values are all query parameters. The mark is a required Double, while a null
     * status or remark is left out of the URL.
     */
    @PUT("/api/auth/online-answers/{id}")
    fun evaluvateAnswer(
        @Path("id") id: Int,
        @Query("double_online_exam_mark") online_exam_mark: Double,
        @Query("int_online_exam_answer_status") online_exam_answer_status: Int?,
        @Query("text_online_exam_answer_remark") remark: String?
    ): Call<Model.UpdateAnswerResult>


    /**
     * When student_id is null, only user_id and hour_timetable_id are sent.
     * GenerateClassTokenResult returns the token string in data, along with a room name and a
     * nullable meet_url.
     */
    @GET("/api/auth/generate-class-token")
    fun generateClassToken(
        @Query("student_id") student_id: Int?,
        @Query("user_id") user_id: Int,
        @Query("hour_timetable_id") hour_timetable_id: Int
    ): Call<Model.GenerateClassTokenResult>


    /**
     * categoryIds is a single nullable string, so several ids must already be joined by the
     * caller. The response gives orderID and paymentIds as strings under a String status.
     */
    @POST("/api/auth/generate-orderid")
    @FormUrlEncoded
    fun generateOrderID(
        @Field("customerName") customerName: String?,
        @Field("categoryIds") categoryIds: String?
    ): Call<Model.GenerateOrderIDResult>


    /**
     * Sits under /api rather than /api/auth, like the banner, policy, version and school-info
     * routes. The key comes back as the String data of GetStreamKeyResult.
     */
    @GET("/api/generate-stream-id")
    fun generateStreamKey(): Call<Model.GetStreamKeyResult>


    /**
     * Returns every answer to one question as QuestionModel entries, the same element type that
     * the question listings use.
     */
    @GET("/api/auth/question-answers-list/{questionid}")
    fun getAllAnswers(@Path("questionid") id: Int): Call<Model.GetAllAnswersResult>


    /**
     * Class and division are both required path segments here. getAllAssessmentWithFilter instead
     * sends them as optional query values.
     */
    @GET("/api/auth/assessment-list/{class_id}/{division_id}")
    fun getAllAssessment(
        @Path("class_id") class_id: Int,
        @Path("division_id") division_id: Int
    ): Call<Model.GetAllAssessment>


    /**
     * With both filters null, the request is a bare /api/auth/get-all-assessments; with only class
     * 3, it becomes ?classid=3. The query keys are classid and divid, not the Kotlin names.
     */
    @GET("/api/auth/get-all-assessments")
    fun getAllAssessmentWithFilter(
        @Query("classid") class_id: Int?,
        @Query("divid") division_id: Int?
    ): Call<Model.GetAssessmentResult>


    /**
     * Takes no arguments and lists all examination types. getExamTypes takes a student id instead.
     */
    @GET("/api/auth/examination-type")
    fun getAllExamTypes(): Call<Model.ExamTypeResult>

    /**
     * The page number goes in the page query, so page 2 gives ?page=2. The paginated payload sits
     * in GetFeedResult.data.
     */
    @GET("/api/auth/sactin-feed")
    fun getAllFeeds(@Query("page") page: Int): Call<Model.GetFeedResult>

    @GET("/api/auth/online-question-paper")
    fun getAllOnlineExams(@Query("page") page_no: Int): Call<Model.OnlineExamsPaginatedResult>

    @GET("/api/auth/online-class-links")
    fun getAllOnlineLinks(@Query("page") page: Int): Call<Model.GetOnlineLinksResult>


    /**
     * The exam type fills the first segment and the subject the second. Because both are Ints,
     * swapping them still compiles but requests another mark list.
     */
    @GET("/api/auth/view-marklist/{exam_type}/{subject_id}")
    fun getAllStudentsMarks(
        @Path("exam_type") exam_type: Int,
        @Path("subject_id") subject_id: Int
    ): Call<Model.GetAllStudentMarksResult>


    @GET("/api/auth/get-all-teacher-subjects")
    fun getAllSubjects(): Call<Model.TeacherSubjectResult>


    /**
     * getAllVehicles and getTransportDetails hit different routes but decode into the same
     * GetTransportDetails list of BusModel.
     */
    @GET("/api/auth/vehicle-list")
    fun getAllVehicles(): Call<Model.GetTransportDetails>


    @GET("/api/auth/assessment-answer-list/{id}")
    fun getAssessmentAnswers(@Path("id") assessment_id: Int): Call<Model.GetAssessmentAnswersResult>


    /**
     * This path has no leading slash, so it is resolved relative to the base URL path. The
     * assessment id comes before the student id.
     */
    @GET("api/auth/view-assessment/{assessmentid}/{student_id}")
    fun getAssessmentDetails(
        @Path("assessmentid") assessmentid: Int,
        @Path("student_id") student_id: Int
    ): Call<Model.GetAssessmentDetailsResult>

    /**
     * The date is marked encoded, so Retrofit inserts it verbatim, without percent-encoding, and
     * the caller must pass a string that is already URL-safe. search and both ids are always sent;
     * a null date is dropped.
     */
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


    /**
     * A null isbn drops the parameter. GetIsbnResult holds a single LibraryBookModel rather than a
     * list.
     */
    @GET("/api/auth/get-book-by-isbn")
    fun getBookIsbn(@Query("isbn") isbn: String?): Call<Model.GetIsbnResult>


    @GET("/api/auth/book-issue-details/{bookid}")
    fun getBookIssuedList(@Path("bookid") bookid: Int): Call<Model.GetBookIssuedResult>

    /**
     * The path id and the page query combine, so id 5 and page 1 give /api/auth/booklist/5?page=1.
     */
    @GET("/api/auth/booklist/{id}")
    fun getBookList(@Path("id") id: Int, @Query("page") page: Int): Call<Model.GetBookListResult>

    /**
     * Retrofit adds one list[] pair per element, so [3, 7] is sent as two list[] pairs, with the
     * brackets percent-encoded in the form body. An empty list adds no pairs and leaves only type.
     */
    @POST("/api/auth/get-bulk-voice-numbers")
    @FormUrlEncoded
    fun getBulkVoiceNumbers(
        @Field("type") type: Int,
        @Field("list[]") list: java.util.ArrayList<Int>
    ): Call<Model.GetBulkVoiceResult>


    /**
     * Because the path starts at /VTS, it resolves against the host of whatever base URL this
     * service is built with. token, company and format are dropped when null, while user and pass
     * are always sent. The reply is one root VehicleData, not the success, data and message shape.
     */
    @GET("/VTS/webservice")
    fun getBusLocation(
        @Query("token") token: String?,
        @Query("user") user: String,
        @Query("pass") pass: String,
        @Query("company") company: String?,
        @Query("format") format: String?
    ): Call<Model.GetBusLocationResult>


    /**
     * Same route as getChildrenList. The two differ only in declaring the payload as an ArrayList
     * or as a List of StudentModel.
     */
    @GET("/api/auth/parent/student-list")
    fun getChildren(): Call<Model.ParentStudentListResult>


    @GET("/api/auth/parent/student-list")
    fun getChildrenList(): Call<Model.ParentStudentList1Result>


    /**
     * Same endpoint as getCompleteClasses, decoded into GetClassDivisionsResult, whose fields
     * match GetClassDivisionResult.
     */
    @GET("/api/auth/class-division")
    fun getClassDivisionList(): Call<Model.GetClassDivisionsResult>


    /**
     * Kotlin picks between the two getClassHomeworks overloads by argument count. The one-argument
     * form calls classdiv-homework, and the two-argument form calls class-homeworks with a subject
     * segment.
     */
    @GET("/api/auth/classdiv-homework/{class_division_id}")
    fun getClassHomeworks(@Path("class_division_id") class_division_id: Int): Call<Model.HomeWorkResult>

    @GET("/api/auth/class-homeworks/{class_division_id}/{subject_id}")
    fun getClassHomeworks(
        @Path("class_division_id") class_division_id: Int,
        @Path("subject_id") subject_id: Int
    ): Call<Model.HomeWorkResult>

    /**
     * GetClassResult returns several lists at once: classes, student categories and streams, plus
     * a nullable description. It is not a plain class list.
     */
    @GET("/api/get-admission-datas")
    fun getClassList(): Call<Model.GetClassResult>

    /**
     * Sends class and division as query values, whereas getClassSubjects puts the same pair in the
     * path.
     */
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


// Retrofit service interface for the app's REST API.
    @GET("/api/auth/assessment-result-student/{student_id}")
    fun getResultAssessment(@Path("student_id") student_id: Int) :Call<Model.GetResultAssessment>

    /**
     * Uses the same GetAssessmentResult as getAllAssessmentWithFilter, but takes no filters.
     */
    @GET("/api/auth/assessment")
    fun getTeacherAssessment() : Call<Model.GetAssessmentResult>
    /**
     * All three ids are required form fields. The response echoes an id next to the message.
     */
    @FormUrlEncoded
    @POST("/api/auth/share-assessment")
    fun shareAssessment(@Field("assessment_id") assessment_id: Int,
                        @Field("fk_int_class_id") class_id: Int,
                        @Field("fk_int_division_id") division_id: Int):Call<Model.ShareAssessment>

    @GET("/api/auth/newsletter")
    fun getNewsLetter(@Query("page") page: Int): Call<Model.GetNewsLetterResult>
    /**
     * Sends the publish status as a query value on a GET, so id 8 with status 1 gives
     * /api/auth/newsletter/8?int_newsletter_publish_status=1. CreateNewsResult returns an id.
     */
    @GET("/api/auth/newsletter/{id}")
    fun publishNews(@Path("id") id:Int,
                    @Query("int_newsletter_publish_status") int_newsletter_publish_status: Int) :Call<Model.CreateNewsResult>

    /**
     * GetTodaysNewsLetter carries both a newsletter list and a today_notice list; the notice list
     * is declared nullable.
     */
    @GET("/api/auth/today-newsletter")
    fun getTodaysNewsLetter(): Call<Model.GetTodaysNewsLetter>

    /**
     * The date is a path segment, so Retrofit percent-encodes any slash in it instead of letting
     * it split the path. The search text is non-null, so an empty string still sends
     * search_criteria with no value.
     */
    @GET("/api/auth/complete-teacher-list/{date}")
    fun getCompleteTeachers(@Path("date") date: String,
                            @Query("page") page_no: Int,
                            @Query("search_criteria") searchquery: String):Call<Model.GetCompleteTeachers>

    /**
     * Both ids are required Ints passed as query values. The timetable comes back as
     * TimeTableModel entries.
     */
    @GET("/api/auth/timetable")
    fun getStudentTimeTable(@Query("class_id") class_id:Int,
                            @Query("division_id") division_id:Int):
            Call<Model.GetStudentTimetableResult>


    @GET("/api/auth/teacher-details")
    fun getTeacherDetails():Call<Model.TeacherDetailsResult>

    /**
     * logout is a GET that is decoded into the same Result class used for login, which declares
     * access_token, token_type and expires_at as non-null Strings.
     */
    @GET("/api/auth/logout")
    fun logout():Call<Model.Result>

    @GET("/api/auth/member-issue-details/{bookid}")
    fun getMemberIssuedList(@Path("bookid") bookid:Int): Call<Model.GetMemberIssuedResult>

    /**
     * The two dates are required. When class, division and student are null they are omitted, so a
     * call with only class_id 2 adds just class_id=2 after the dates.
     */
    @GET("/api/auth/get-hour-attendance-count-report")
    fun getHourlyAttendanceReport(@Query("from_date") from_date:String,
                                  @Query("to_date") to_date:String,
                                  @Query("class_id") class_id:Int?,
                                  @Query("division_id") division_id:Int?,
                                  @Query("student_id") student_id:Int?): Call<Model.GetHourlyAttendanceResult>

    /**
     * This is the paged overload. The other getLibraryMembers sends only search_criteria and no
     * page value. Both decode into GetLibraryMembers, which also reports number_of_records.
     */
    @GET("/api/auth/library-members")
    fun getLibraryMembers(@Query("page") page:Int,
                          @Query("search_criteria") searchquery: String): Call<Model.GetLibraryMembers>


    @GET("/api/auth/library-members")
    fun getLibraryMembers(@Query("search_criteria") searchquery: String): Call<Model.GetLibraryMembers>


    @GET("/api/auth/visitor-record")
    fun getVisitorRecord(): Call<Model.GetVisitorsResult>

    @GET("/api/auth/teacher-marklist")
    fun getMarkListClassTeacher(@Query("page") page_no:Int) : Call<Model.GetMarkListTeacherResult>
    /**
     * Class and division fill the path, while exam type and batch are sent as query values.
     */
    @GET("/api/auth/marks-student-list/{class_id}/{division_id}")
    fun getStudentListForMark(@Path("class_id") class_id:Int, @Path("division_id") division_id: Int,
                              @Query("examiation_type_id") examiation_type_id:Int, @Query("fk_int_batch_id")  fk_int_batch_id:Int)  : Call<Model.GetStudentListExamMarkResult>

    /**
     * GetTransactionDetails does not follow the success, data and message pattern. It has a String
     * status, a nullable transaction, the fee rows, and the text fields principal_sign, class_name
     * and batch.
     */
    @GET("/api/auth/get-transaction-details/{student_fee_id}")
    fun getTransactionDetails(@Path("student_fee_id") student_fee_id: Int):Call<Model.GetTransactionDetails>

    /**
     * Class and division are Strings here, so an empty string still sends the parameter with no
     * value, which is not the same as leaving it out.
     */
    @GET("/api/auth/studentlist")
    fun getStudentList(@Query("page") page_no:Int,
                       @Query("search_criteria") searchquery: String,
                       @Query("class_id") classid:String,@Query("division_id") divisionid: String):Call<Model.GetStudentsResult>


    /**
     * The student id fills the first segment and the question paper id the second.
     */
    @GET("/api/auth/question-with-answers-list/{studid}/{qpaperid}")
    fun getQuestionPaperWithAnswers(@Path("studid") studid:Int,@Path("qpaperid") qpaperid: Int): Call<Model.GetOnlineQuestionsResult>


    /**
     * The title and body go in the query string, so Retrofit percent-encodes any spaces or symbols
     * in them. The user id and student id are required Ints.
     */
    @GET("/api/auth/fcm-push-notification")
    fun sendBirthdayWish(
        @Query("user_id") user_id: Int,
        @Query("fcm_title") fcm_title: String,
        @Query("fcm_body") fcm_body: String,
        @Query("student_id") student_id: Int
    ):Call<Model.GetBirthdayWish>

    @GET("/api/auth/get-installments")
    fun getInstallmentList():Call<Model.GetInstallmentsResult>

    /**
     * Same query shape as getAttendanceList but on the create route, and here the date is
     * non-null. It is also marked encoded, so it must already be URL-safe.
     */
    @GET("/api/auth/attendance/create")
    fun getStudentListAttendance(@Query("search") search: Boolean
                                 , @Query("class_id") classid: Int,
                                 @Query("division") division: Int,
                                 @Query(value = "date", encoded = true)date:String):Call<Model.AttendanceStudentsResult>

    @GET("/api/auth/parent/exam-type/{id}")
    fun getExamTypes(@Path("id") student_id:Int) : Call<Model.ExamTypeResult>

    /**
     * The exam type id comes before the student id, and both are required path segments.
     */
    @GET("/api/auth/parent/exam-result/{type_id}/{student_id}")
    fun getExamMarks(@Path("type_id") type_id: Int, @Path("student_id") student_id:Int):Call<Model.GetMarksResult>

    /**
     * getHomework, both getClassHomeworks overloads, getOnlineClassHomeworks and
     * getStudentHomeworks all decode into HomeWorkResult.
     */
    @GET("/api/auth/homework")
    fun getHomework():Call<Model.HomeWorkResult>

    @GET("/api/auth/online-class-homeworks/{id}")
    fun getOnlineClassHomeworks(@Path("id") id:Int):Call<Model.HomeWorkResult>
    @GET("/api/auth/homeworklist/{id}")
    fun getStudentHomeworks(@Path("id") student_id:Int):Call<Model.HomeWorkResult>

    @GET("/api/auth/get-questions/{id}")
    fun getQuestions(@Path("id") id: Int):Call<Model.GetOnlineQuestionsResult>

    /**
     * The two ArrayList fields repeat once per element, so two class ids send classdivision_id[]
     * twice, while a null list leaves the key out. Every other filter is also dropped when null.
     * The response is SubmitFeeResult, with a String status, report rows and student rows.
     */
    @FormUrlEncoded
    @POST("/api/auth/school-fee-report")
    fun getFeeReport(@Field("date_from_date")date_from_date:String?,
                     @Field("date_to_date")date_to_date:String?,
                     @Field("date_search")date_search:String?,
                     @Field("payment_mode")payment_mode:Int?,
                     @Field("classdivision_id[]")class_id:ArrayList<String>?,
                     @Field("fk_int_fee_installment_id[]")installment_id:ArrayList<String>?):Call<Model.SubmitFeeResult>

    @GET("/api/auth/not-return-booklist/{id}")
    fun getIssuedBookList(@Path("id") id:Int,
                          @Query("page") page:Int) : Call<Model.GetIssuedBookListResult>

    /**
     * page and search text are always sent; an empty search string still adds search_criteria with
     * no value.
     */
    @GET("/api/auth/book-issue")
    fun getIssuedList(@Query("page") page:Int,
                      @Query("search_criteria") searchquery: String) : Call<Model.GetIssuedResult>

    @GET("/api/auth/return-booklist/{id}")
    fun getReturnedBookList(@Path("id") id:Int,
                            @Query("page") page:Int) : Call<Model.GetReturnedBookListResult>
    /**
     * Loads an existing mark list by its id and decodes it into the same
     * GetStudentListExamMarkResult that getStudentListForMark returns.
     */
    @GET("/api/auth/marklist/{id}/edit")
    fun getMarksToEdit(@Path("id") pk_id:Int):Call<Model.GetStudentListExamMarkResult>

    @GET("/api/auth/online-class-list/{id}/edit")
    fun getOnlineClassDetails(@Path("id") id:Int):Call<Model.GetOnlineClassDetailsResult>

    /**
     * The online class id is a required query value, and the documents come back as DocumentModel
     * entries.
     */
    @GET("/api/auth/study-material-list")
    fun getOnlineClassDocuments(@Query("online_class_id") online_class_id:Int):Call<Model.GetOnlineClassDocumentsResult>
    @GET("/api/auth/get-homework-answers/{id}")
    fun getHomeworkAnswers(@Path("id") homework_id:Int):Call<Model.GetHomeworkAnswersResult>

    @GET("/api/auth/view-parent-homework/{id}")
    fun getHomeworkViews(@Path("id") homework_id:Int):Call<Model.HomeworkViewsResult>

    /**
     * A null student id is omitted from the form. The user id, feed id and comment text are always
     * sent.
     */
    @FormUrlEncoded
    @POST("/api/auth/sactin-feed-comment")
    fun postComment(@Field("fk_int_user_id") user_id:Int,
                    @Field("fk_int_student_id") student_id:Int?,
                    @Field("fk_int_feed_id") feed_id:Int,
                    @Field("text_feed_comment") feed_comment:String):Call<Model.PostCommentFeed>

    /**
     * A null student id drops int_student_category_id... see parameter int_student_id; a null
     * value drops that filter, and paging uses the page query.
     */
    @GET("/api/auth/sactin-feed-users")
    fun getPublishedFeeds(@Query("int_student_id") student_id:Int?,
                          @Query("page") page:Int): Call<Model.GetFeedResult>

    @GET("/api/auth/sactin-my-feeds")
    fun getMyFeeds(@Query("page") page:Int): Call<Model.GetMyFeed>

    /**
     * Every parameter is nullable. With all six null, the request is a bare
     * /api/auth/notification; each non-null value adds its own pair, so page 1 and priority 2 give
     * ?page=1&priority=2.
     */
    @GET("/api/auth/notification")
    fun getMyNotificationList(@Query("page") page:Int?,
                              @Query("student_id") student_id:Int?,
                              @Query("priority") priority:Int?,
                              @Query("type") type:Int?,
                              @Query("sortbydate") sortbydate:String?,
                              @Query("sortbypriority") sortbypriority:String?): Call<Model.GetMyNotificationResult>
    /**
     * The feed id fills the path, and the likers come back as FeedsModel entries.
     */
    @GET("/api/auth/sactin-feed-get-like-users/{id}")
    fun getFeedLikedUsers(@Path("id") feed_id:Int): Call<Model.GetFeedLikedUsers>
    @GET("/api/auth/sactin-feed-get-comments/{id}")
    fun getFeedComment(@Path("id") e_diary_id:Int): Call<Model.GetFeedComment>

    /**
     * Same route as getTeacherListApi. The two differ only in declaring the payload as an
     * ArrayList or a List of TeacherModel.
     */
    @GET("/api/auth/teacherlist/{id}")
    fun getTeacherList(@Path("id") student_id:Int) : Call<Model.TeacherListResult>

    @GET("/api/auth/teacherlist/{id}")
    fun getTeacherListApi(@Path("id") student_id:Int) : Call<Model.TeacherListApiResult>

    /**
     * Month, year and type are Strings and studentid is an Int; all four are required query
     * values.
     */
    @GET("/api/auth/monthly-attendance")
    fun getMonthlyAttendance(@Query("month")month:String,
                             @Query("year")year:String,
                             @Query("studentid")studentid:Int,
                             @Query("type")type:String):Call<Model.MonthlyAttendanceResult>
    @GET("/api/auth/feedback-details")
    fun getFeedBacks(@Query("page") page_no:Int) : Call<Model.ParentFeedbacksResult>

    /**
     * Returns the same ParentFeedbacksResult shape as getFeedBacks, but from get-parent-feedback.
     */
    @GET("/api/auth/get-parent-feedback")
    fun getParentFeedBacks(@Query("page") page_no:Int) : Call<Model.ParentFeedbacksResult>

    /**
     * studentids is one form string, so several students must be joined into it by the caller. The
     * record id goes in the path.
     */
    @FormUrlEncoded
    @POST("/api/auth/restrict-students/{id}")
    fun restrictStudents(@Path("id") id:Int,@Field("studentids") studentids:String) : Call<Model.CommonResult>


    @GET("/api/auth/testpaper")
    fun getTestPapers(@Query("page") page_no:Int) : Call<Model.TestPaperResult>


    /**
     * The student id fills the path and the page number goes in the query. The call shares
     * TestPaperResult with getTestPapers.
     */
    @GET("/api/auth/testpaper-details/{student_id}")
    fun getTestPapersStudent(@Path("student_id") student_id:Int,@Query("page") page_no:Int) : Call<Model.TestPaperResult>



    /**
     * Unlike the attendance list calls, this date is a normal query value, so Retrofit
     * percent-encodes it.
     */
    @GET("/api/auth/attendance-count")
    fun getTotalCounts(@Query("date") date:String): Call<Model.GetTotalCountResult>

    /**
     * GetHourAttendanceResult returns the student list and the attendance rows as two separate
     * arrays rather than one merged list.
     */
    @GET("/api/auth/hour-attendance")
    fun getDailyAttendance(@Query("hour_timetable_id") hour_timetable_id:Int): Call<Model.GetHourAttendanceResult>


    @GET("/api/auth/staff-data")
    fun getStaffDetails(): Call<Model.StaffDetailsResult>

    /**
     * The Zoom room list is declared nullable in GetZoomRoomResult.
     */
    @GET("/api/auth/get-zoom-rooms")
    fun getZoomRooms(): Call<Model.GetZoomRoomResult>
    /**
     * The teacher-subject id fills the path and the page the query. The result type is shared with
     * getSubjectOnlineClasses.
     */
    @GET("/api/auth/teacher-subject-online-class/{teacher_subject_id}")
    fun getTeacherSubjectOnlineClasses(
        @Path("teacher_subject_id") teacher_subject_id:Int,
        @Query("page") page_no:Int):
            Call<Model.GetSubjectOnlineClassResult>

    @GET("/api/auth/temporary-exam-list/{id}")
    fun getTempExams(@Path("id") class_id:Int):
            Call<Model.GetTempExamResult>

    /**
     * Sits under /api outside /api/auth and takes no arguments. It returns an UpdateModel in data.
     */
    @GET("/api/get-android-version")
    fun getLatestVersion() :Call<Model.GetVersionResult>

    /**
     * Takes two path ids, teacher-subject then student, plus a page query.
     */
    @GET("/api/auth/subject-online-class/{teacher_subject_id}/{student_id}")
    fun getSubjectOnlineClasses(@Path("teacher_subject_id") teacher_subject_id:Int,
                                @Path("student_id") student_id:Int,
                                @Query("page") page_no:Int): Call<Model.GetSubjectOnlineClassResult>

    @GET("/api/auth/library-books")
    fun getLibrarianBookList(@Query("page") page:Int, @Query("search_criteria") searchquery: String):
            Call<Model.GetLibrarianBookListResult>


    @GET("/api/auth/ediary-view-list/{id}")
    fun getTeacherDescriptionView(@Path("id")ediary_id :Int): Call<Model.GetTeacherDescriptionViewResult>

    /**
     * getReturnStatus and getUpdateReturnStatus send the same PUT with the same query values. They
     * differ only in decoding into ReturnStatus or UpdateStatus, which have the same fields.
     */
    @PUT("/api/auth/book-issue/{id}")
    fun getReturnStatus(@Path("id") id: Int,
                        @Query("int_is_returned") is_returned: Int,
                        @Query("date_book_returned_date") date_book_returned_date: String
    ):Call<Model.ReturnStatus>

    @PUT("/api/auth/book-issue/{id}")
    fun getUpdateReturnStatus(@Path("id") id: Int,
                              @Query("int_is_returned") is_returned: Int,
                              @Query("date_book_returned_date") date_book_returned_date: String
    ):Call<Model.UpdateStatus>

    @GET("/api/auth/online-user-quiz-title")
    fun getQuizListTeacher(@Query("page") page_no:Int) : Call<Model.GetQuizListTeacher>

    /**
     * A POST with only path values, so Retrofit sends an empty body. The homework id comes before
     * the student id.
     */
    @POST("/api/auth/view-homework-status/{homework_id}/{student_id}")
    fun setHomeworkViewed(@Path("homework_id") homework_id:Int,@Path("student_id") student_id:Int):
            Call<Model.SetHomeworkViewedResult>

    @GET("/api/auth/view-quiz-question-title/{id}")
    fun getQuizListStudent(@Path("id") student_id:Int): Call<Model.GetQuizQuestionResult>

    /**
     * Three required path ids in the order class, division, then assessment.
     */
    @GET("/api/auth/restricted-students-list/{class_id}/{division_id}/{assessemnt_id}")
    fun getRestrictedStudents(
        @Path("class_id") class_id: Int,
        @Path("division_id") division_id: Int,
        @Path("assessemnt_id") assessemnt_id: Int
    ):Call<Model.GetRestrictedStudentsResult>
   @GET("/api/auth/get-question-paper-by-user")
    fun getOnlineExamsTeacher(@Query("page") page_no:Int):Call<Model.OnlineExamsPaginatedResult>

    /**
     * Only the page is required. Religion, caste, class, recommended and today are each dropped
     * when null, and the payload arrives under datas rather than data.
     */
    @GET("/api/auth/get-admission-list")
    fun getStudentAdmissionList(@Query("page")page: Int,
                                @Query("religion")religion: Int?,
                                @Query("caste")caste: String?,
                                @Query("class_id")class_id: Int?,
                                @Query("recommended")recommended: Int?,
                                @Query("today")today: Int?):
            Call<Model.GetAdmissionResult>

    @GET("/api/auth/student-question-paper/{studid}")
    fun getOnlineExamsStudent(@Path("studid")studid:Int,@Query("page") page_no:Int):
            Call<Model.OnlineExamsPaginatedResult>

    /**
     * The id fills the path, and the results come back as ExamResultModel entries.
     */
    @GET("/api/auth/get-online-exam-mark-list/{id}")
    fun getOnlineExamResults(@Path("id")id:Int):Call<Model.GetOnlineExamsResultResult>

    /**
     * Students and teachers get scheduled class links from separate routes, but both decode into
     * GetOnlineLinksResult.
     */
    @GET("/api/auth/student-scheduled-class/{id}")
    fun getOnlineLinksStudent(@Path("id")student_id:Int,
                                   @Query("page") page:Int): Call<Model.GetOnlineLinksResult>
    @GET("/api/auth/teacher-scheduled-class")
    fun getOnlineLinksTeacher(@Query("page") page:Int): Call<Model.GetOnlineLinksResult>
    @GET("/api/auth/online-class-list")
    fun getOnlineClasses(): Call<Model.GetOnlineClassResult>

    /**
     * Both the result type argument and its payload list are the only fees shape read by this
     * call. The type argument is declared nullable.
     */
    @GET("/api/auth/get-student-fees")
    fun getStudentFees():Call<Model.GetFeesResult?>

    /**
     * The slug is a path segment, so Retrofit percent-encodes any reserved characters in it. The
     * policy itself is nullable in GetPrivacyPolicyResult.
     */
    @GET("/api/get-policy/{policy_slug}")
    fun getPrivacyPolicy
                (@Path("policy_slug") policy_slug: String): Call<Model.GetPrivacyPolicyResult>

    @GET("/api/auth/transport-details")
    fun getTransportDetails ():Call<Model.GetTransportDetails>

    @GET("/api/auth/student-online-class/{id}")
    fun getOnlineClassesStudent(@Path("id")student_id: Int): Call<Model.GetOnlineClassResult>

    /**
     * Shares GetOnlineClassResult with getOnlineClasses and getOnlineClassesStudent. Only the
     * route differs.
     */
    @GET("/api/auth/today-online-class/{id}")
    fun getTodaysClasses(@Path("id")student_id: Int): Call<Model.GetOnlineClassResult>
    /**
     * Despite the get prefix, this is a form POST that evaluates one homework answer. The reply
     * text, status and bucket link are all required.
     */
    @FormUrlEncoded
    @POST("/api/auth/evaluate-homework/{id}")
    fun getTeacherReply(@Path("id") id:Int,
                        @Field("homework_answer_reply") homework_answer_reply:String,
                        @Field("homework_anwser_status") homework_anwser_status:Int,
                        @Field("vchr_homework_answer_reply_bucket_link") vchr_homework_answer_reply_bucket_link:String):Call<Model.TeacherReplyResult>


    /**
     * Three notice-board routes, get-notce-board, get-notce-board-latest and notice-board, all
     * decode into NotificationListResult.
     */
    @GET("/api/auth/get-notce-board")
    fun getNoticeBoard(): Call<Model.NotificationListResult>

    @GET("/api/auth/get-notce-board-latest")
    fun getNoticeBoardLatest(): Call<Model.NotificationListResult>

    @GET("/api/auth/notice-board")
    fun getNotifictaions(): Call<Model.NotificationListResult>

    @GET("/api/auth/notice-board/{id}")
    fun getNotifictaionsDetails(@Path("id") id:Int): Call<Model.GetNotificationDetailsResult>

    /**
     * A POST carrying only the two path ids, so the body is empty. The response lists
     * ViewedByModel entries.
     */
    @POST("/api/auth/online-class-seen-status/{onlineclass_id}/{student_id}")
    fun setOnlineClassViewed(@Path("onlineclass_id") onlineclass_id:Int,
                             @Path("student_id") student_id:Int): Call<Model.SetOnlineClassViewedResult>

    /**
     * Posts to the same book-issue route as bookIssue, but every field is non-null, so all six
     * pairs are always sent. The book id is a String here.
     */
    @FormUrlEncoded
    @POST("/api/auth/book-issue")
    fun manageBookIssue(@Field("date_book_return_date") date_book_return_date:String,
                        @Field("date_book_issue_date") date_book_issue_date:String,
                        @Field("fk_int_book_id") fk_int_book_id:String,
                        @Field("int_is_returned") int_is_returned:Int,
                        @Field("fk_int_member_id") student_name_search:Int,
                        @Field("vchr_member_type") member_type:String): Call<Model.ManageBookIssueResult>

    /**
     * A PUT that sends the new publish status as a query value. It decodes into the same
     * CreateAssessmentResult as createTeacherAssessment.
     */
    @PUT("/api/auth/assessment/{id}")
    fun publishAssessment(@Path("id") id:Int,
                          @Query("int_publish_status") publish_status: Int) :Call<Model.CreateAssessmentResult>

    /**
     * A GET keyed by user id. ResetResult returns a username next to a String status.
     */
    @GET("/api/auth/reset-student-password/{userid}")
    fun resetStudentPassword(@Path("userid")  id:Int):Call<Model.ResetResult>
    /**
     * The class-division id fills the first segment and the installment id the second.
     */
    @GET("/api/auth/get-due-list/{class_division_id}/{installment_id}")
    fun getFeeDue(@Path("class_division_id") class_division_id:Int, @Path("installment_id") installment_id:Int): Call<Model.GetDueResult>



    /**
     * The date is required. Class, division and teacher are optional filters that are dropped when
     * null.
     */
    @GET("/api/auth/hour-timetable")
    fun getDailySchedule(@Query("hour_timetable_date") hour_timetable_date: String,
                         @Query("class_id") class_id:Int?,
                         @Query("division_id") division_id:Int?,
                         @Query("teacher_id") teacher_id: Int?):
            Call<Model.GetDailyScheduleResult>

    /**
     * GetConferenceRoomResult returns one conference and the student list as separate fields, not
     * under data.
     */
    @GET("/api/auth/conference-room/{class_id}/{division_id}")
    fun getConferenceRooms(@Path("class_id") class_id:Int,
                           @Path("division_id") division_id: Int): Call<Model.GetConferenceRoomResult>

    /**
     * Three mark list routes, class teacher, teacher subject and subject-wise, all share
     * GetMarkListTeacherResult and its PaginatedExamModel.
     */
    @GET("/api/auth/teachersubject-marklist/{teacher_subject_id}")
    fun getMarkListSubjectTeacher(@Path("teacher_subject_id") teacher_subject_id: Int,@Query("page") page_no: Int):
            Call<Model.GetMarkListTeacherResult>

    @GET("/api/auth/subject-teacher-marklist/{class_id}/{division_id}")
    fun getSubjectwiseMarkList(@Path("class_id") class_id: Int,
                               @Path("division_id") division_id:Int,
                               @Query("page") page_no: Int): Call<Model.GetMarkListTeacherResult>


    @GET("/api/auth/quiz-result/{id}")
    fun getQuizResults(@Path("id") id:Int): Call<Model.GetQuizResult>

    /**
     * getEdiaryTeacherList and getEdiaryPrincipalList use different routes but decode into the
     * same GetEDiaryTeacherList.
     */
    @GET("/api/auth/ediary")
    fun getEdiaryTeacherList(@Query("page") page_no:Int) : Call<Model.GetEDiaryTeacherList>
    @GET("/api/auth/view-quiz-questios/{id}")
    fun getQuizQuestions(@Path("id") question_paper_id:Int) : Call<Model.GetQuizQuestionListResult>

    @GET("/api/auth/get-all-ediaries")
    fun getEdiaryPrincipalList(@Query("page") page_no:Int) : Call<Model.GetEDiaryTeacherList>
    /**
     * GET on ediary/{id}. GetViewReply lists EdiaryStudentListModel entries.
     */
    @GET("/api/auth/ediary/{id}")
    fun getReplyParents(@Path("id")e_diary_id: Int):Call<Model.GetViewReply>
    @GET("/api/auth/class-communication/{id}")
    fun getEdiaryListStudent(@Path("id") student_id:Int,
                             @Query("page") page_no:Int) : Call<Model.GetEDiaryList>
    @GET("/api/auth/e-note/{id}")
    fun getNoteFiles(@Path("id") id: Int):Call<Model.GetNoteFiles>

    /**
     * Every filter, including the page, is nullable, and each one is added only when set.
     * note_date is an Int? rather than a date string.
     */
    @GET("/api/auth/e-note")
    fun getENotes(@Query("page") page:Int?,
                  @Query("class_id") class_id:Int?,
                  @Query("division_id") division_id:Int?,
                  @Query("user_id") user_id:Int?,
                  @Query("subject_id") subject_id:Int?,
                  @Query("note_date") note_date:Int?):Call<Model.GetNotesResult>
    /**
     * All eight fields are required, so an empty string is still sent as a present but empty
     * value.
     */
    @FormUrlEncoded
    @POST("/api/auth/share-online-class")
    fun shareOnlineClass(@Field("teacher_subject_id")teacher_subject_id: Int,
                         @Field("class_division_id")class_division_id: Int,
                         @Field("online_class_link")online_class_link:String,
                         @Field("vchr_online_class_code")online_class_code: String,
                         @Field("vchr_online_class_topic")vchr_online_class_topic: String,
                         @Field("text_online_class_description")text_online_class_description: String,
                         @Field("date_online_class_stime")date_online_class_stime: String,
                         @Field("date_online_class_etime")date_online_class_etime: String
    ):Call<Model.ShareOnlineClassResult>

    @GET("/api/auth/get-group-list")
    fun getGroupList() : Call<Model.GroupListResult>

    /**
     * Without a leading slash, this path is resolved relative to the base URL path.
     */
    @GET("api/auth/student-routes/{id}")
    fun getStudentsInARoute(@Path("id") id: Int): Call<Model.StudentsInARouteResult>

    @FormUrlEncoded
    @POST("/api/auth/upload-enote-content")
    fun saveUploadedContent(@Field("e_note_id") user_id:Int,
                            @Query("content") class_id:String,
                            @Query("content_title") division_id:String): Call<Model.SaveUploadedContentResult>

    /**
     * Sends the mobile number and a numeric role. OTPRequestResult hands back accessKey, userId
     * and an expiry for the follow-up verifyOTP call.
     */
    @FormUrlEncoded
    @POST("/api/auth/get-otp")
    fun requestOTP(@Field("mobile") mobile: String,@Field("role") role: Int): Call<Model.OTPRequestResult>

    /**
     * A POST with all three values in the query string and an empty body. The feedback text is
     * percent-encoded by Retrofit.
     */
    @POST("/api/auth/parent-feedback")
    fun sendParentFeedback(@Query("stud_id") stud_id: Int,
                           @Query("teacher_id") teacher_id: Int,
                           @Query("parent_feedback")parent_feedback: String):Call<Model.SendFeedBackResult>

    @GET("/api/get-school-info")
    fun getSchoolInfo(): Call<Model.GetSchoolInfoResult>

    /**
     * Kotlin picks the teacher subject-list overload by argument count. The two-argument form adds
     * class and division as path segments.
     */
    @GET("/api/auth/teacher/subject-list")
    fun getTeacherSubjectList(): Call<Model.TeacherSubjectResult>

    @GET("/api/auth/teacher/subject-list/{class_id}/{division_id}")
    fun getTeacherSubjectList(
        @Path("class_id") class_id:Int,
        @Path("division_id") division_id:Int
    ): Call<Model.TeacherSubjectResult>

    @GET("/api/auth/get-division/{id}")
    fun getDivisions(@Path("id")division:Int):Call<Model.DivisionListResult>

    /**
     * All four ids are required form fields. The response carries an id.
     */
    @FormUrlEncoded
    @POST("/api/auth/share-question-paper")
    fun shareOnlineExam(@Field("fk_int_user_id") user_id: Int,
                        @Field("fk_int_class_id") class_id: Int,
                        @Field("fk_int_division_id") division_id: Int,
                        @Field("question_paper_id") question_paper_id:Int): Call<Model.ShareOnlineExamResult>

    @GET("/api/api-image-gallery")
    fun getGalleyImages():Call<Model.GalleryResult>
   /**
    * Both parts and the map are non-null here, unlike addOnlineDocument. The /VoiceApi path
    * resolves against the host of the base URL in use. SendVoiceResult reports the outcome
    * entirely as strings, including statusCode.
    */
   @Multipart
    @POST("/VoiceApi/rest/send")
   fun sendVoiceCall(@PartMap partmap: HashMap<String,RequestBody>,@Part audioTrack : MultipartBody.Part,@Part phoneList : MultipartBody.Part):Call<Model.SendVoiceResult>

    @FormUrlEncoded
    @POST("/api/auth/share-online-quiz")
    fun shareQuiz(
        @Field("fk_int_online_quiz_question_paper_id") quiz_question_paper_id: Int,
        @Field("fk_int_class_id") class_id: Int, @Field("fk_int_division_id") division_id: Int
    ): Call<Model.ShareQuiz>

    /**
     * A GET with the paper id first and the student id second in the path.
     */
    @GET("/api/auth/set-quiz-timer/{ques_id}/{stud_id}")
    fun startQuiz(@Path("ques_id") question_paper_id: Int, @Path("stud_id") stud_id: Int): Call<Model.StartQuizResult>

    /**
     * The student id is the one Int part; the question id and answer text travel in the query. Up
     * to three image parts are each skipped when null, and the trailing comma after img3 is valid
     * Kotlin.
     */
    @Multipart
    @POST("/api/auth/online-answers")
    fun submitAnswer(
        @Part("fk_int_student_id") student_id: Int,
        @Query("fk_int_online_question_id") online_question_id: Int,
        @Query(
            "text_online_exam_answer"
        ) online_exam_answer: String,
        @Part img1: MultipartBody.Part?,
        @Part img2: MultipartBody.Part?,
        @Part img3: MultipartBody.Part?,
    ): Call<Model.CreateAnswerResult>

    /**
     * All three values are required form fields. SubmitAssessment returns an id.
     */
    @FormUrlEncoded
    @POST("/api/auth/submit-assessment-answer")
    fun submitAssessment(
        @Field("fk_int_assessment_id") assessment_id: Int,
        @Field("fk_int_student_id") student_id: Int, @Field("vchr_assessment_answer") assessment_answer: String
    ): Call<Model.SubmitAssessment>

    /**
     * Every applicant detail is a query value, so long text such as addresses lengthens the URL.
     * Int flags like int_is_minor and has_sibling are sent as decimal text. Only the stream may be
     * null. img1 is non-null, so the multipart body always has at least one part; img2 to img5 are
     * skipped when null.
     */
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
        @Query("vchr_stream") stream: String?,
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
        @Part img2: MultipartBody.Part?,
        @Part img3: MultipartBody.Part?,
        @Part img4: MultipartBody.Part?,
        @Part img5: MultipartBody.Part?
    ): Call<Model.SubmitResult>

    /**
     * All four values are required, including the attachment bucket link.
     */
    @FormUrlEncoded
    @POST("/api/auth/submit-homework")
    fun submitHomework(
        @Field("homework_id") homework_id: Int,
        @Field("student_id") student_id: Int, @Field("homework_answer") homework_answer: String,
        @Field("vchr_homework_answer_attachment_bucket_link") link: String
    ): Call<Model.CreateHomeWorkResult>

    /**
     * A PUT whose title, mark, description and both dates are all required query values. It
     * decodes into EditAssessmentResult with an id.
     */
    @PUT("/api/auth/assessment/{id}")
    fun teacherUpdateAssessment(
        @Path("id") id: Int,
        @Query("vchr_assessment_title") vchr_assessment_title: String, @Query(
            "int_exam_total_mark"
        ) int_exam_total_mark: String, @Query("vchr_assessment_description") vchr_assessment_description: String, @Query(
            "date_start_date"
        ) date_start_date: String, @Query("date_end_date") date_end_date: String
    ): Call<Model.EditAssessmentResult>

    /**
     * Every value is required, including the publish flag. The response reuses
     * CreateOnlineClassResult.
     */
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

    /**
     * All values are required except int_exam_status, which is dropped when null.
     */
    @PUT("/api/auth/online-question-paper/{id}")
    fun upDateOnlineExam(
        @Path("id") id: Int,
        @Query("vchr_online_exam_title") vchr_online_exam_title: String,
        @Query("vchr_total_marks") vchr_total_marks: String, @Query("date_online_exam_date") date_online_exam_date: String, @Query(
            "date_online_exam_submit_date"
        ) date_online_exam_submit_date: String,
        @Query("int_publish_status") int_publish_status: Int, @Query("int_exam_status") int_exam_status: Int?
    ): Call<Model.UpdateOnlineExamResult>

    /**
     * The photo part is required. The response reuses UpdateTeacherPhotoResult, the same type
     * updateTeacherPhoto returns.
     */
    @Multipart
    @POST("/api/auth/change-student-photo/{id}")
    fun updateChildrenPhoto(@Path("id") id: Int, @Part image: MultipartBody.Part): Call<Model.UpdateTeacherPhotoResult>

    /**
     * The like status is a path segment, so status 1 gives /api/auth/sactin-feed-update-like/1. A
     * null student id is omitted from the form.
     */
    @FormUrlEncoded
    @POST("/api/auth/sactin-feed-update-like/{status}")
    fun updateFeedLike(
        @Path("status") status: Int,
        @Field("fk_int_user_id") fk_int_user_id: Int, @Field("fk_int_student_id") student_id: Int?,
        @Field("fk_int_feed_id") video_id: Int
    ): Call<Model.UpdateFeedLike>

    /**
     * updateFeedLiveStatus, updatePost and updateStatus all PUT to sactin-feed/{id} and always
     * send status. They differ in whether int_live_status or vchr_feed_content is added.
     */
    @PUT("/api/auth/sactin-feed/{id}")
    fun updateFeedLiveStatus(
        @Path("id") id: Int,
        @Query("int_live_status") int_live_status: Int, @Query("status") status: Int
    ): Call<Model.UpdateStatus>

    /**
     * A null title drops the topic parameter, while the publish status is always sent.
     */
    @PUT("/api/auth/e-note/{id}")
    fun updateFolder(
        @Path("id") id: Int,
        @Query("topic") title: String?, @Query("publish_status") status: Int
    ): Call<Model.UpdateFolder>

    /**
     * Every value is required except the bucket link, which is dropped when null.
     */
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

    /**
     * A POST with all values in the query string. It sends no class id, unlike createQuizTitle.
     */
    @POST("/api/auth/online-quiz-title-update/{id}")
    fun updateQuizStatus(
        @Path("id") id: Int,
        @Query("fk_int_division_id") fk_int_division_id: Int,
        @Query("fk_int_subject_id") fk_int_subject_id: Int,
        @Query("fk_int_batch_id") fk_int_batch_id: Int, @Query("vchr_online_quiz_title") vchr_online_quiz_title: String, @Query(
            "int_online_question_publish_status"
        ) int_online_question_publish_status: Int
    ): Call<Model.UpdateQuizStatus>

    /**
     * It carries no teacher_subject_id or zoom_email, unlike CreateDailySchedule. It reuses
     * CreateScheduleResult.
     */
    @PUT("/api/auth/hour-timetable/{id}")
    fun updateSchedule(
        @Path("id") id: Int,
        @Query("hour_timetable_date") hour_timetable_date: String,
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

    /**
     * A form-encoded PUT. Pairs follow parameter order, so the map entries come between totalscore
     * and publish_status, and a null key or value in the map makes Retrofit throw.
     */
    @PUT("/api/auth/marklist/{marklist_id}")
    @FormUrlEncoded
    fun updateStudentsMarks(
        @Path("marklist_id") newPath: Int, @Field("totalscore") total_score: String?,
        @FieldMap fieldMap: Map<String, String>, @Field("publish_status") status: String?
    ): Call<Model.EditMarksResult>

    @Multipart
    @POST("/api/auth/edit-photo")
    fun updateTeacherPhoto(@Part file: MultipartBody.Part): Call<Model.UpdateTeacherPhotoResult>

    /**
     * A form-encoded PUT on a relative path. The description precedes the date in the body.
     */
    @FormUrlEncoded
    @PUT("api/auth/testpaper/{id}")
    fun updateTestPaper(
        @Path("id") id: Int,
        @Field("text_testpaper_description") text_testpaper_description: String,
        @Field("date_testpaper_date") date_testpaper_date: String
    ): Call<Model.CreateTestPaperResult>

    /**
     * The view count is sent as a String form field.
     */
    @FormUrlEncoded
    @POST("/api/auth/sactin-feed-update-view")
    fun updateViewCount(
        @Field("view_count") view_count: String
    ): Call<Model.UpdateViewCount>

    /**
     * This overload sends no Authorization header of its own. Whether one is attached depends on
     * the client that built this service.
     */
    @GET("/api/auth/user")
    fun user_details(): Call<SharedPrefManager.User>

    /**
     * This overload sends the given string as the Authorization header for this one request.
     */
    @GET("/api/auth/user")
    fun user_details(@Header("Authorization") auth: String): Call<SharedPrefManager.User>

    /**
     * The Kotlin name app_instance is sent under the key fcm_key.
     */
    @FormUrlEncoded
    @POST("/api/auth/login")
    fun user_login(
        @Field("email") email: String, @Field("password") password: String,
        @Field("fcm_key") app_instance: String
    ): Call<Model.Result>

    /**
     * accessKey and userId are the values returned in OTPRequestResult, and fcm_key is sent
     * alongside them.
     */
    @FormUrlEncoded
    @POST("/api/auth/verify-otp")
    fun verifyOTP(
        @Field("otp") otp: String, @Field("accessKey") accessKey: String,
        @Field("userId") userId: Int, @Field("fcm_key") fcm_key: String
    ): Call<Model.Result>

    /**
     * Most of these classes follow a success, data and message pattern. Several use a String
     * status instead, for example ChangePasswordResult, DeleteQuizList and GetDueResult, so
     * callers must read the field that each class actually declares.
     */
    object Model {
        // Decoded for user_login, verifyOTP and logout. The token, its type and its expiry are all
        // plain Strings.
        data class Result(val access_token: String, val token_type: String, val expires_at: String, val message: String)
        data class ClassListResult(
            val success: Boolean, val data: List<ClassModel>, val message: String,
            )
        data class DivisionListResult(
            val success: Boolean, val data: List<DivisionModel>, val message: String,
            )
        // Shared by createHomework, submitHomework and updateHomework, so none of them receives an
        // id or payload.
        data class CreateHomeWorkResult(
            val success: Boolean, val message: String,
            )
        data class ParentStudentListResult(
            val success: Boolean, val data: ArrayList<StudentModel>,
            val message: String
        )

// Result wrappers that carry a success flag, a payload and a message back
// from the service calls.

        data class TeacherListResult(
            val success: Boolean,
            val data: ArrayList<TeacherModel>,
            val message: String
        )

        // Holds a single TeacherModel rather than a list.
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

        // Returns a single AttendanceResultModel for the submitted day.
        data class CreateAttendanceResult(
            val success: Boolean,
            val data: AttendanceResultModel,
            val message: String
        )

        // Shared by getAttendanceList and getStudentListAttendance.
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

// Result holder classes nested under Model, each pairing a success flag or status with a payload.

        data class TeacherListApiResult(val success: Boolean, val data: List<TeacherModel>, val message: String)
        data class GalleryResult(val success: Boolean, val data: ArrayList<GalleryModel>, val message: String)
        // Uses a String status where most results have a Boolean success.
        data class ChangePasswordResult(val status: String, val message: String)
        data class GetVersionResult(val success: Boolean, val message: String, val data: UpdateModel)
        data class ParentStudentList1Result(val success: Boolean, val data: List<StudentModel>, val message: String)
        data class SendFeedBackResult(val status: String, val message: String)
        // Its data is a PaginatedFeedbackModel, not a plain list.
        data class ParentFeedbacksResult(val success: Boolean, val data: PaginatedFeedbackModel, val message: String)
        data class BannerResult(val success: Boolean, val data: ArrayList<BannerModel>, val message: String)
        data class GetStudentsResult(val success: Boolean, val data: PaginatedStudentModel, val message: String)
        // Shared by updateChildrenPhoto and updateTeacherPhoto.
        data class UpdateTeacherPhotoResult(val success: Boolean, val message: String)

// The nested Model holder groups the result wrapper types of the API.
        data class DeleteHomeWorkResult(
            val success: Boolean,
            val data: ArrayList<HomeWorkModel>,
            val message: String
        )

        // Shared by getAllExamTypes and the per-student getExamTypes.
        data class ExamTypeResult(
            val success: Boolean,
            val data: ArrayList<ExamTypeModel>,
            val message: String
        )

        // GetMarksResult, GetAllStudentMarksResult and GetStudentListExamMarkResult all hold an
        // ArrayList of MarksModel.
        data class GetMarksResult(
            val success: Boolean,
            val data: ArrayList<MarksModel>,
            val message: String
        )

        data class GetAllStudentMarksResult(
            val success: Boolean,
            val data: ArrayList<MarksModel>,
            val message: String
        )

        data class BatchResult(
            val success: Boolean,
            val data: ArrayList<BatchModel>,
            val message: String
        )

        data class GetStudentListExamMarkResult(
            val success: Boolean,
            val data: ArrayList<MarksModel>,
            val message: String
        )

        data class GetSubjectsResult(
            val success: Boolean,
            val data: ArrayList<SubjectModel>,
            val message: String
        )

        // Shared by the three mark list routes and paginated through PaginatedExamModel.
        data class GetMarkListTeacherResult(
            val success: Boolean,
            val data: PaginatedExamModel,
            val message: String
        )
        // Returns the single created MarksModel.
        data class AddMarksResult(
            val success : Boolean,
            val data : MarksModel,
            val message : String,
        )
        // Its data is a String rather than a model.
        data class EditMarksResult(
            val success : Boolean,
            val data : String,
            val message : String,
        )

// Result holder types nested in the Model class, which wrap the response payloads of the API calls.

        data class GetCompleteTeachers(
            val success: Boolean,
            val data: PaginatedTeacherModel,
            val message: String
        )

        // Has only root and no success or message.
        data class GetBusLocationResult(
            val root: VehicleData
        )

        // Decoded for both getAllVehicles and getTransportDetails.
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

        // Same fields as GetClassDivisionsResult, which getClassDivisionList uses for the same
        // route.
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

        // Uses a String status rather than a Boolean success.
        data class ChangeReadStatusFeedBack(
            val status: String,
            val message: String
        )

        data class CreteNoticeResult(
            val success: Boolean,
            val message: String
        )

        // Shared by getTestPapers and getTestPapersStudent.
        data class TestPaperResult(
            val success: Boolean,
            val data: PaginatedTestPaperModel,
            val message: String
        )


// The nested Model class holds the result types of the API calls.
        data class StudentsInARouteResult(
            val success: Boolean,
            val data: ArrayList<StudentModel>,
            val message: String
        )

        // Every field, including statusCode and transactionId, is a String.
        data class SendVoiceResult(
            val status: String,
            val mobile: String,
            val invalidMobile: String,
            val transactionId: String,
            val statusCode: String,
            val reason: String
        )

        data class HomeworkViewsResult(val success: Boolean, val data: ArrayList<ViewedByModel>, val message: String)
        // data is nullable, so a response without a homework decodes with data null.
        data class SetHomeworkViewedResult(val success: Boolean, val data: HomeWorkModel?, val message: String)
        data class SetOnlineClassViewedResult(val success: Boolean, val data: ArrayList<ViewedByModel>, val message: String)
        data class CreateTestPaperResult( val success: Boolean, val message: String)
        data class GetTempExamResult( val success: Boolean, val data: ArrayList<TempExamModel>,val message: String)
        data class GetOnlineClassResult( val success: Boolean, val data: ArrayList<OnlineClassModel>,val message: String)
        // Shared by createOnlineClass, createOnlineClassAdmin and upDateOnlineClass, each
        // returning an id.
        data class CreateOnlineClassResult( val success: Boolean,val message: String,val id:Int)



        // Uses a String status.
        data class ChangeOnlineClassStatusResult(
            val status: String,
            val message: String
        )


        data class GetOnlineClassDetailsResult(
            val success: Boolean,
            val data: OnlineClassModel,
            val message: String,
        )

        data class DeleteOnlineClassResult(
            val success: Boolean,
            val message: String,
        )

        // Returns the id of the shared class.
        data class ShareOnlineClassResult(
            val success: Boolean,
            val message: String,
            val id: Int,
        )

        // Uses camelCase keys, accessKey and userId, matching the field names verifyOTP sends.
        data class OTPRequestResult(
            val accessKey: String,
            val userId: Int,
            val expires_at: String,
            val message: String,
        )

        data class GetOnlineClassDocumentsResult(
            val success: Boolean,
            val data: ArrayList<DocumentModel>,
            val message: String
        )

        data class AddDocumentResult(
            val success: Boolean,
            val message: String
        )

        // Shared by the teacher and student subject online-class routes.
        data class GetSubjectOnlineClassResult(
            val success: Boolean,
            val data: PaginatedOnlineClassModel,
            val message: String
        )

        // Shared by getAllOnlineExams, getOnlineExamsTeacher and getOnlineExamsStudent.
        data class OnlineExamsPaginatedResult(
            val success: Boolean,
            val data : PaginatedOnlineExamModel,
            val message: String
        )

        // data is a list of Strings.
        data class GetBulkVoiceResult(
            val success: Boolean,
            val data: ArrayList<String>,
            val message: String
        )


        data class GetStreamKeyResult(val success : Boolean, val data : String, val message: String)

        // The policy is nullable.
        data class GetPrivacyPolicyResult(
            val success: Boolean,
            val message: String,
            val data: PrivacyPolicyModel?
        )

        data class CreateQuestionResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        // Shared by getQuestions and getQuestionPaperWithAnswers.
        data class GetOnlineQuestionsResult(
            val success: Boolean,
            val data: ArrayList<QuestionModel>,
            val message: String
        )

        data class CreateOnlineExamResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        // Shared by deleteOnlineExam and deleteQuestion.
        data class DeleteQuestionResult(
            val success: Boolean,
            val message: String
        )

        data class UpdateOnlineExamResult(
            val success: Boolean,
            val message: String
        )

        data class GetAllAnswersResult(
            val success: Boolean,
            val data: ArrayList<QuestionModel>,
            val message: String
        )

        // Its flag is named status and is a Boolean, unlike the success field elsewhere. data is
        // nullable.
        data class CreateAnswerResult(
            val status: Boolean,
            val message: String,
            val id: Int,
            val data: QuestionModel?
        )

        data class UpdateAnswerResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        // Holds ExamResultModel entries.
        data class GetOnlineExamsResultResult(
            val success: Boolean,
            val data: ArrayList<ExamResultModel>,
            val message: String
        )

// Result holders for the quiz, conference and exam requests, nested in Model.
        data class GetQuizListTeacher(val success: Boolean, val data: PaginatedQuizModel, val message: String)
        data class CreateQuizTeacher(val success: Boolean, val message: String, val id: Int)
        data class AddQuizQuestion(val success: Boolean, val message: String, val id: Int)
        data class UpdateQuizMarkResult(val success: Boolean, val message: String)
        data class ShareOnlineExamResult(val success: Boolean, val message: String, val id: Int)
        data class StartQuizResult(val success: Boolean, val message: String)
        data class GetQuizQuestionListResult(val success: Boolean, val data: ArrayList<QuizQuestionModel>, val message: String)
        data class GetQuizQuestionResult(val success: Boolean, val data: ArrayList<QuizModel>, val message: String)
        // Carries conference and students in place of data.
        data class GetConferenceRoomResult(val success: Boolean, val conference: ConferenceModel, val students: ArrayList<StudentModel>, val message: String)
        // Uses a String status with no success flag.
        data class DeleteQuizList(val status: String, val message: String)
        // Declares both success and status. It is shared by most delete calls and by
        // deleteQuizResult.
        data class DeleteResult(val success: Boolean, val message: String, val status: String)


        // Uses a String status.
        data class DeleteQuizQuestion(
                val status: String,
                val message: String)

        data class UpdateQuizStatus(
                val success: Boolean,
                val message: String)

        data class ShareQuiz(
                val success: Boolean,
                val message: String,
                val id: Int)

        data class GetHomeworkAnswersResult(
                val success: Boolean,
                val data: ArrayList<HomeWorkAnswerModel>,
                val message: String)

        data class GetEDiaryList(
                val success: Boolean,
                val data: PaginatedEdiaryModel,
                val message: String)

        data class GetEDiaryReply(
                val success: Boolean,
                val message: String)


        // Same shape as GetEDiaryList. It is shared by the teacher and principal e-diary lists.
        data class GetEDiaryTeacherList(
                val success: Boolean,
                val data: PaginatedEdiaryModel,
                val message: String)

        data class CreateEdiaryTeacher(
                val success: Boolean,
                val message: String,
                val id: Int)

        // Lists the replies as EdiaryStudentListModel entries.
        data class GetViewReply(
                val success: Boolean,
                val message: String,
                val data: ArrayList<EdiaryStudentListModel>)

        data class GetFeesResult(
                val success: Boolean,
                val data: ArrayList<FeesModel>,
                val message: String)

// The nested Model class holds the result classes that wrap the responses
// of the API calls for orders, groups, feeds, visitors and books.
        data class GenerateOrderIDResult(
            val status: String,
            val orderID: String,
            val message: String,
            val paymentIds: String
        )

        data class GroupListResult(
            val success: Boolean,
            val data: List<GroupModel>,
            val message: String
        )

        // data is an Int.
        data class CreateFeedResult(
            val success: Boolean,
            val message: String,
            val data: Int
        )

        data class GetFeedResult(
            val success: Boolean,
            val data: PaginatedFeedsModel,
            val message: String
        )
        data class GetVisitorsResult(
            val success: Boolean,
            val data: ArrayList<VisitorModel>,
            val message: String
        )

        // Returns a list of VisitorModel entries even for a single create.
        data class CreateVisitorsResult(
            val success: Boolean,
            val data: ArrayList<VisitorModel>,
            val message: String
        )
        // GetBookListResult, GetIssuedBookListResult and GetReturnedBookListResult all wrap a
        // PaginatedBookIssueModel.
        data class GetBookListResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )
        data class GetIssuedBookListResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )
        data class GetReturnedBookListResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )

        // Shared by getUpdateReturnStatus, updateFeedLiveStatus and updateStatus.
        data class UpdateStatus(val success: Boolean, val message: String)

        // Same fields as UpdateStatus.
        data class ReturnStatus(val success: Boolean, val message: String)

        data class GetFeedComment(
            val success: Boolean,
            val message: String,
            val data: ArrayList<FeedsCommentModel>
        )

        data class PostCommentFeed(
            val success: Boolean,
            val message: String
        )

        data class DeleteFeed(
            val success: Boolean,
            val message: String
        )

        data class GetMyFeed(
            val success: Boolean,
            val data: PaginatedFeedsModel,
            val message: String
        )

        data class UpdatePost(
            val success: Boolean,
            val message: String
        )

        // Lists likers as FeedsModel entries.
        data class GetFeedLikedUsers(
            val success: Boolean,
            val message: String,
            val data: ArrayList<FeedsModel>
        )

        data class UpdateViewCount(
            val success: Boolean,
            val message: String
        )

        data class UpdateFeedLike(
            val success: Boolean,
            val message: String
        )

        data class GetTeacherDescriptionViewResult(
            val success: Boolean,
            val data: ArrayList<EdiaryViewModel>,
            val message: String
        )

        data class GetNotificationDetailsResult(
            val success: Boolean,
            val data: NotificationModel,
            val message: String
        )

// Response wrapper models for quiz, library, book issue and staff API calls.
        data class GetQuizResult(
            val success: Boolean,
            val data: ArrayList<QuizResultModel>,
            val message: String
        )

        data class GetLibrarianBookListResult(
            val success: Boolean,
            val data: PaginatedLibraryBookModel,
            val message: String
        )

        data class BookIssueResult(
            val success: Boolean,
            val message: String
        )

        data class ManageBookIssueResult(
            val success: Boolean,
            val message: String
        )

        data class GetIssuedResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )

        data class GetIsbnResult(
            val success: Boolean,
            val data: LibraryBookModel,
            val message: String
        )

        // Adds number_of_records beside the paginated members.
        data class GetLibraryMembers(
            val success: Boolean,
            val data: PaginatedLibraryMemberModel,
            val message: String,
            val number_of_records: Int
        )

        // GetBookIssuedResult and GetMemberIssuedResult both hold BookIssueModel lists.
        data class GetBookIssuedResult(
            val success: Boolean,
            val data: ArrayList<BookIssueModel>,
            val message: String
        )

        data class GetMemberIssuedResult(
            val success: Boolean,
            val data: ArrayList<BookIssueModel>,
            val message: String
        )

        data class StaffDetailsResult(
            val success: Boolean,
            val data: StaffModel,
            val message: String
        )

// The nested Model holder groups the result data classes for assessment, class and admission responses.

        data class GetAllAssessment(
            val success: Boolean,
            val data: ArrayList<AssessmentModel>,
            val message: String
        )

        // Shared by createTeacherAssessment and publishAssessment.
        data class CreateAssessmentResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetAssessmentResult(
            val success: Boolean,
            val data: ArrayList<AssessmentModel>,
            val message: String
        )

        // Returns classes, categories and streams, plus a nullable description.
        data class GetClassResult(
            val success: Boolean,
            val classes: ArrayList<ClassModel>,
            val categories: ArrayList<StudentCategoryModel>,
            val message: String,
            val description: String?,
            val streams: ArrayList<String>
        )

        data class SubmitResult(
            val success: Boolean,
            val message: String
        )

        data class SubmitAssessment(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class GetAssessmentAnswersResult(
            val success: Boolean,
            val data: ArrayList<AssessmentAnswerModel>,
            val message: String
        )

        // The payload field is named datas.
        data class GetAdmissionResult(
            val success: Boolean,
            val datas: PaginatedOnlineAdmissionModel,
            val message: String
        )

        data class EvaluateAssessmentResult(
            val success: Boolean,
            val message: String
        )


        data class GetOnlineLinksResult(
            val success: Boolean,
            val data: PaginatedOnlineClassLinkModel,
            val message: String
        )

        data class GetTransactionDetails(
            val status: String,
            val transaction: FeesTransactionModel?,
            val student_fee_details: ArrayList<FeesModel>,
            val principal_sign: String,
            val class_name: String,
            val batch: String
        )

        data class GetResultAssessment(
            val success: Boolean,
            val data: ArrayList<AssessmentAnswerModel>,
            val message: String
        )

        data class GetRestrictedStudentsResult(
            val success: Boolean,
            val data: ArrayList<AssessmentStudentModel>,
            val message: String
        )

        // Used by restrictStudents.
        data class CommonResult(
            val success: Boolean,
            val message: String
        )

        data class GetAssessmentDetailsResult(
            val success: Boolean,
            val data: AssessmentModel,
            val message: String
        )

        data class EditAssessmentResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class CreateOnlineClassLinkResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        data class ShareAssessment(
            val success: Boolean,
            val message: String,
            val id: Int
        )


        data class GetMyNotificationResult(
            val success: Boolean,
            val data: PaginatedMyNotificationModel,
            val message: String)

        // Same fields as GetClassDivisionResult.
        data class GetClassDivisionsResult(
            val success: Boolean,
            val data: ArrayList<ClassDivisionModel>,
            val message: String)

        data class GetInstallmentsResult(
            val success: Boolean,
            val data: ArrayList<InstallmentModel>,
            val message: String)

        // Uses a String status and carries report rows under datas.
        data class SubmitFeeResult(
            val status: String,
            val datas: ArrayList<FeeReportModel>,
            val student_array: ArrayList<FeeReportStudentModel>,
            val message: String)

        // The list is named duelist.
        data class GetDueResult(
            val status: String,
            val duelist: ArrayList<FeeDueModel>,
            val message: String)

        data class GetDailyScheduleResult(
            val success: Boolean,
            val data: ArrayList<DailyScheduleModel>,
            val message: String)

        // Shared by CreateDailySchedule and updateSchedule.
        data class CreateScheduleResult(
            val success: Boolean,
            val message: String,
            val id: Int
        )

        // meet_url is nullable, while data and room are not.
        data class GenerateClassTokenResult(
            val success: Boolean,
            val message: String,
            val data: String,
            val meet_url : String?,
            val room : String,
        )

// Nested result models of the API interface, which hold the data returned by
// the student, attendance, zoom room and newsletter calls.

        data class GetClassStudentsResult(
            val success: Boolean,
            val data: ArrayList<StudentModel>,
            val message: String,
        )

        data class MarkDailyAttendanceResult(
            val success: Boolean,
            val message: String,
        )

          // today_notice is nullable.
          data class GetTodaysNewsLetter(
            val success: Boolean,
              val message: String,
            val data: ArrayList<NewsLetterModel>,
            val today_notice:ArrayList<NotificationModel>?
        )

         // data is nullable.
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

        // Carries student_list and attendance_data instead of data.
        data class GetHourAttendanceResult(
            val success: Boolean,
            val student_list: ArrayList<StudentModel>,
            val attendance_data: ArrayList<DailyAttendanceModel>,
            val message: String,
        )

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

        // Returns a username with a String status.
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

        // Holds a single SchoolInfoModel.
        data class GetSchoolInfoResult(
            val success: Boolean,
            val message: String,
            val data: SchoolInfoModel
        )
    }
}
