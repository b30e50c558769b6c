package com.valvirix.sactin.Api

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

// Retrofit service interface for the app's REST API.
interface APIInterface {
    @GET("/api/auth/assessment-result-student/{student_id}")
    fun getResultAssessment(@Path("student_id") student_id: Int) :Call<Model.GetResultAssessment>

    @GET("/api/auth/assessment")
    fun getTeacherAssessment() : Call<Model.GetAssessmentResult>
    @FormUrlEncoded
    @POST("/api/auth/share-assessment")
    fun shareAssessment(@Field("assessment_id") assessment_id: Int,
                        @Field("fk_int_class_id") class_id: Int,
                        @Field("fk_int_division_id") division_id: Int):Call<Model.ShareAssessment>

    @GET("/api/auth/newsletter")
    fun getNewsLetter(): Call<Model.GetNewsLetterResult>
    @GET("/api/auth/newsletter/{id}")
    fun publishNews(@Path("id") id:Int,
                    @Query("int_newsletter_publish_status") int_newsletter_publish_status: Int) :Call<Model.CreateNewsResult>

    @GET("/api/auth/today-newsletter")
    fun getTodaysNewsLetter(): Call<Model.GetTodaysNewsLetter>

    @GET("/api/auth/complete-teacher-list/{date}")
    fun getCompleteTeachers(@Path("date") date: String,
                            @Query("page") page_no: Int,
                            @Query("search_criteria") searchquery: String):Call<Model.GetCompleteTeachers>

    @GET("/api/auth/timetable")
    fun getStudentTimeTable(@Query("class_id") class_id:Int,
                            @Query("division_id") division_id:Int):
            Call<Model.GetStudentTimetableResult>


    @GET("/api/auth/teacher-details")
    fun getTeacherDetails():Call<Model.TeacherDetailsResult>

    @GET("/api/auth/logout")
    fun logout():Call<Model.Result>

    @GET("/api/auth/book-issue-details/{bookid}")
    fun getMemberIssuedList(@Path("bookid") bookid:Int): Call<Model.GetMemberIssuedResult>

    @GET("/api/auth/get-hour-attendance-count-report")
    fun getHourlyAttendanceReport(@Query("from_date") from_date:String,
                                  @Query("to_date") to_date:String,
                                  @Query("class_id") class_id:Int?,
                                  @Query("division_id") division_id:Int?,
                                  @Query("student_id") student_id:Int?): Call<Model.GetHourlyAttendanceResult>

    @GET("/api/auth/library-members")
    fun getLibraryMembers(@Query("page") page:Int,
                          @Query("search_criteria") searchquery: String): Call<Model.GetLibraryMembers>


    @GET("/api/auth/library-members")
    fun getLibraryMembers(@Query("search_criteria") searchquery: String): Call<Model.GetLibraryMembers>


    @GET("/api/auth/visitor-record")
    fun getVisitorRecord(): Call<Model.GetVisitorsResult>

    @GET("/api/auth/teacher-marklist")
    fun getMarkListClassTeacher(@Query("page") page_no:Int) : Call<Model.GetMarkListTeacherResult>
    @GET("/api/auth/marks-student-list/{class_id}/{division_id}")
    fun getStudentListForMark(@Path("class_id") class_id:Int, @Path("division_id") division_id: Int,
                              @Query("examiation_type_id") examiation_type_id:Int, @Query("fk_int_batch_id")  fk_int_batch_id:Int)  : Call<Model.GetStudentListExamMarkResult>

    @GET("/api/auth/get-transaction-details/{student_fee_id}")
    fun getTransactionDetails(@Path("student_fee_id") student_fee_id: Int):Call<Model.GetTransactionDetails>

    @GET("/api/auth/studentlist")
    fun getStudentList(@Query("page") page_no:Int,
                       @Query("search_criteria") searchquery: String,
                       @Query("class_id") classid:String,@Query("division_id") divisionid: String):Call<Model.GetStudentsResult>


    @GET("/api/auth/question-with-answers-list/{studid}/{qpaperid}")
    fun getQuestionPaperWithAnswers(@Path("studid") studid:Int,@Path("qpaperid") qpaperid: Int): Call<Model.GetOnlineQuestionsResult>


    @GET("/api/auth/fcm-push-notification")
    fun sendBirthdayWish(
        @Query("user_id") user_id: Int,
        @Query("fcm_title") fcm_title: String,
        @Query("fcm_body") fcm_body: String,
        @Query("student_id") student_id: Int
    ):Call<Model.GetBirthdayWish>

    @GET("/api/auth/get-installments")
    fun getInstallmentList():Call<Model.GetInstallmentsResult>

    @GET("/api/auth/attendance/create")
    fun getStudentListAttendance(@Query("search") search: Boolean
                                 , @Query("class_id") classid: Int,
                                 @Query("division") division: Int,
                                 @Query(value = "date", encoded = true)date:String):Call<Model.AttendanceStudentsResult>

    @GET("/api/auth/parent/exam-type/{id}")
    fun getExamTypes(@Path("id") student_id:Int) : Call<Model.ExamTypeResult>

    @GET("/api/auth/parent/exam-result/{type_id}/{student_id}")
    fun getExamMarks(@Path("type_id") type_id: Int, @Path("student_id") student_id:Int):Call<Model.GetMarksResult>

    @GET("/api/auth/homework")
    fun getHomework():Call<Model.HomeWorkResult>

    @GET("/api/auth/online-class-homeworks/{id}")
    fun getOnlineClassHomeworks(@Path("id") id:Int):Call<Model.HomeWorkResult>
    @GET("/api/auth/homeworklist/{id}")
    fun getStudentHomeworks(@Path("id") student_id:Int):Call<Model.HomeWorkResult>

    @GET("/api/auth/get-questions/{id}")
    fun getQuestions(@Path("id") id: Int):Call<Model.GetOnlineQuestionsResult>

    @FormUrlEncoded
    @POST("/api/auth/school-fee-report")
    fun getFeeReport(@Field("date_from_date")date_from_date:String,
                     @Field("date_to_date")date_to_date:String,
                     @Field("date_search")date_search:String,
                     @Field("payment_mode")payment_mode:Int?,
                     @Field("classdivision_id[]")class_id:ArrayList<String>,
                     @Field("fk_int_fee_installment_id[]")installment_id:ArrayList<String>):Call<Model.SubmitFeeResult>

    @GET("/api/auth/not-return-booklist/{id}")
    fun getIssuedBookList(@Path("id") id:Int,
                          @Query("page") page:Int) : Call<Model.GetIssuedBookListResult>

    @GET("/api/auth/book-issue")
    fun getIssuedList(@Query("page") page:Int,
                      @Query("search_criteria") searchquery: String) : Call<Model.GetIssuedResult>

    @GET("/api/auth/return-booklist/{id}")
    fun getReturnedBookList(@Path("id") id:Int,
                            @Query("page") page:Int) : Call<Model.GetReturnedBookListResult>
    @GET("/api/auth/marklist/{id}/edit")
    fun getMarksToEdit(@Path("id") pk_id:Int):Call<Model.GetStudentListExamMarkResult>

    @GET("/api/auth/online-class-list/{id}/edit")
    fun getOnlineClassDetails(@Path("id") id:Int):Call<Model.GetOnlineClassDetailsResult>

    @GET("/api/auth/study-material-list")
    fun getOnlineClassDocuments(@Query("online_class_id") online_class_id:Int):Call<Model.GetOnlineClassDocumentsResult>
    @GET("/api/auth/get-homework-answers/{id}")
    fun getHomeworkAnswers(@Path("id") homework_id:Int):Call<Model.GetHomeworkAnswersResult>

    @GET("/api/auth/view-parent-homework/{id}")
    fun getHomeworkViews(@Path("id") homework_id:Int):Call<Model.HomeworkViewsResult>

    @FormUrlEncoded
    @POST("/api/auth/sactin-feed-comment")
    fun postComment(@Field("fk_int_user_id") user_id:Int,
                    @Field("fk_int_student_id") student_id:Int?,
                    @Field("fk_int_feed_id") feed_id:Int,
                    @Field("text_feed_comment") feed_comment:String):Call<Model.PostCommentFeed>

    @GET("/api/auth/sactin-feed-users")
    fun getPublishedFeeds(@Query("int_student_id") student_id:Int?,
                          @Query("page") page:Int): Call<Model.GetFeedResult>

    @GET("/api/auth/sactin-my-feeds")
    fun getMyFeeds(@Query("page") page:Int): Call<Model.GetMyFeed>

    @GET("/api/auth/notification")
    fun getMyNotificationList(@Query("page") page:Int?,
                              @Query("student_id ") student_id:Int?,
                              @Query("priority") priority:Int?,
                              @Query("type") type:Int?,
                              @Query("sortbydate ") sortbydate:String?,
                              @Query("sortbypriority") sortbypriority:String?): Call<Model.GetMyNotificationResult>
    @GET("/api/auth/sactin-feed-get-like-users/{id}")
    fun getFeedLikedUsers(@Path("id") feed_id:Int): Call<Model.GetFeedLikedUsers>
    @GET("/api/auth/sactin-feed-get-comments/{id}")
    fun getFeedComment(@Path("id") e_diary_id:Int): Call<Model.GetFeedComment>

    @GET("/api/auth/teacherlist/{id}")
    fun getTeacherList(@Path("id") student_id:Int) : Call<Model.TeacherListResult>

    @GET("/api/auth/teacherlist/{id}")
    fun getTeacherListApi(@Path("id") student_id:Int) : Call<Model.TeacherListApiResult>

    @GET("/api/auth/monthly-attendance")
    fun getMonthlyAttendance(@Query("month")month:String,
                             @Query("year")year:String,
                             @Query("studentid")studentid:Int,
                             @Query("type")type:String):Call<Model.MonthlyAttendanceResult>
    @GET("/api/auth/feedback-details")
    fun getFeedBacks(@Query("page") page_no:Int) : Call<Model.ParentFeedbacksResult>

    @GET("/api/auth/get-parent-feedback")
    fun getParentFeedBacks(@Query("page") page_no:Int) : Call<Model.ParentFeedbacksResult>

    @FormUrlEncoded
    @POST("/api/auth/restrict-students/{id}")
    fun restrictStudents(@Path("id") id:Int,@Field("studentids") studentids:String) : Call<Model.CommonResult>


    @GET("/api/auth/testpaper")
    fun getTestPapers(@Query("page") page_no:Int) : Call<Model.TestPaperResult>


    @GET("/api/auth/testpaper-details/{student_id}")
    fun getTestPapersStudent(@Path("student_id") student_id:Int,@Query("page") page_no:Int) : Call<Model.TestPaperResult>



    @GET("/api/auth/attendance-count")
    fun getTotalCounts(@Query("date") date:String): Call<Model.GetTotalCountResult>

    @GET("/api/auth/hour-attendance")
    fun getDailyAttendance(@Query("hour_timetable_id") hour_timetable_id:Int): Call<Model.GetHourAttendanceResult>


    @GET("/api/auth/staff-data")
    fun getStaffDetails(): Call<Model.StaffDetailsResult>

    @GET("/api/auth/get-zoom-rooms")
    fun getZoomRooms(): Call<Model.GetZoomRoomResult>
    @GET("/api/auth/teacher-subject-online-class/{teacher_subject_id}")
    fun getTeacherSubjectOnlineClasses(
        @Path("teacher_subject_id") teacher_subject_id:Int,
        @Query("page") page_no:Int):
            Call<Model.GetSubjectOnlineClassResult>

    @GET("/api/auth/temporary-exam-list/{id}")
    fun getTempExams(@Path("id") class_id:Int):
            Call<Model.GetTempExamResult>

    @GET("/api/get-android-version")
    fun getLatestVersion() :Call<Model.GetVersionResult>

    @GET("/api/auth/subject-online-class/{teacher_subject_id}/{student_id}")
    fun getSubjectOnlineClasses(@Path("teacher_subject_id") teacher_subject_id:Int,
                                @Path("student_id") student_id:Int,
                                @Query("page") page_no:Int): Call<Model.GetSubjectOnlineClassResult>

    @GET("/api/auth/library-books")
    fun getLibrarianBookList(@Query("page") page:Int, @Query("search_criteria") searchquery: String):
            Call<Model.GetLibrarianBookListResult>


    @GET("/api/auth/ediary-view-list/{id}")
    fun getTeacherDescriptionView(@Path("id")ediary_id :Int): Call<Model.GetTeacherDescriptionViewResult>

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

    @POST("/api/auth/view-homework-status/{homework_id}/{student_id}")
    fun setHomeworkViewed(@Path("homework_id") homework_id:Int,@Path("student_id") student_id:Int):
            Call<Model.SetHomeworkViewedResult>

    @GET("/api/auth/view-quiz-question-title/{id}")
    fun getQuizListStudent(@Path("id") student_id:Int): Call<Model.GetQuizQuestionResult>

    @GET("/api/auth/restricted-students-list/{class_id}/{division_id}/{assessemnt_id}")
    fun getRestrictedStudents(
        @Path("class_id") class_id: Int,
        @Path("division_id") division_id: Int,
        @Path("assessemnt_id") assessemnt_id: Int
    ):Call<Model.GetRestrictedStudentsResult>
   @GET("/api/auth/get-question-paper-by-user")
    fun getOnlineExamsTeacher(@Query("page") page_no:Int):Call<Model.OnlineExamsPaginatedResult>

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

    @GET("/api/auth/get-online-exam-mark-list/{id}")
    fun getOnlineExamResults(@Path("id")id:Int):Call<Model.GetOnlineExamsResultResult>

    @GET("/api/auth/student-scheduled-class/{id}")
    fun getOnlineLinksStudent(@Path("id")student_id:Int,
                                   @Query("page") page:Int): Call<Model.GetOnlineLinksResult>
    @GET("/api/auth/teacher-scheduled-class")
    fun getOnlineLinksTeacher(@Query("page") page:Int): Call<Model.GetOnlineLinksResult>
    @GET("/api/auth/online-class-list")
    fun getOnlineClasses(): Call<Model.GetOnlineClassResult>

    @GET("/api/auth/get-student-fees")
    fun getStudentFees():Call<Model.GetFeesResult>

    @GET("/api/get-policy/{policy_slug}")
    fun getPrivacyPolicy
                (@Path("policy_slug") policy_slug: String): Call<Model.GetPrivacyPolicyResult>

    @GET("/api/auth/transport-details")
    fun getTransportDetails ():Call<Model.GetTransportDetails>

    @GET("/api/auth/student-online-class/{id}")
    fun getOnlineClassesStudent(@Path("id")student_id: Int): Call<Model.GetOnlineClassResult>

    @GET("/api/auth/today-online-class/{id}")
    fun getTodaysClasses(@Path("id")student_id: Int): Call<Model.GetOnlineClassResult>
    @FormUrlEncoded
    @POST("/api/auth/evaluate-homework/{id}")
    fun getTeacherReply(@Path("id") id:Int,
                        @Field("homework_answer_reply") homework_answer_reply:String,
                        @Field("homework_anwser_status") homework_anwser_status:Int,
                        @Field("vchr_homework_answer_reply_bucket_link") vchr_homework_answer_reply_bucket_link:String):Call<Model.TeacherReplyResult>


    @GET("/api/auth/get-notce-board")
    fun getNoticeBoard(): Call<Model.NotificationListResult>

    @GET("/api/auth/get-notce-board-latest")
    fun getNoticeBoardLatest(): Call<Model.NotificationListResult>

    @GET("/api/auth/notice-board")
    fun getNotifictaions(): Call<Model.NotificationListResult>

    @GET("/api/auth/notice-board/{id}")
    fun getNotifictaionsDetails(@Path("id") id:Int): Call<Model.GetNotificationDetailsResult>

    @POST("/api/auth/online-class-seen-status/{onlineclass_id}/{student_id}")
    fun setOnlineClassViewed(@Path("onlineclass_id") onlineclass_id:Int,
                             @Path("student_id") student_id:Int): Call<Model.SetOnlineClassViewedResult>

    @FormUrlEncoded
    @POST("/api/auth/book-issue")
    fun manageBookIssue(@Field("date_book_return_date") date_book_return_date:String,
                        @Field("date_book_issue_date") date_book_issue_date:String,
                        @Field("fk_int_book_id") fk_int_book_id:String,
                        @Field("int_is_returned") int_is_returned:Int,
                        @Field("fk_int_member_id") student_name_search:Int,
                        @Field("vchr_member_type") member_type:String): Call<Model.ManageBookIssueResult>

    @PUT("/api/auth/assessment/{id}")
    fun publishAssessment(@Path("id") id:Int,
                          @Query("int_publish_status") publish_status: Int) :Call<Model.CreateAssessmentResult>

    @GET("/api/auth/reset-student-password/{userid}")
    fun resetStudentPassword(@Path("userid")  id:Int):Call<Model.ResetResult>
    @GET("/api/auth/get-due-list/{class_division_id}/{installment_id}")
    fun getFeeDue(@Path("class_division_id") class_division_id:Int, @Path("installment_id") installment_id:Int): Call<Model.GetDueResult>



    @GET("/api/auth/hour-timetable")
    fun getDailySchedule(@Query("hour_timetable_date") hour_timetable_date: String,
                         @Query("class_id") class_id:Int?,
                         @Query("division_id") division_id:Int?,
                         @Query("teacher_id") teacher_id: Int?):
            Call<Model.GetDailyScheduleResult>

    @GET("/api/auth/conference-room/{class_id}/{division_id}")
    fun getConferenceRooms(@Path("class_id") class_id:Int,
                           @Path("division_id") division_id: Int): Call<Model.GetConferenceRoomResult>

    @GET("/api/auth/teachersubject-marklist/{teacher_subject_id}")
    fun getMarkListSubjectTeacher(@Path("teacher_subject_id") teacher_subject_id: Int,@Query("page") page_no: Int):
            Call<Model.GetMarkListTeacherResult>

    @GET("/api/auth/subject-teacher-marklist/{class_id}/{division_id}")
    fun getSubjectwiseMarkList(@Path("class_id") class_id: Int,
                               @Path("division_id") division_id:Int,
                               @Query("page") page_no: Int): Call<Model.GetMarkListTeacherResult>


    @GET("/api/auth/quiz-result/{id}")
    fun getQuizResults(@Path("id") id:Int): Call<Model.GetQuizResult>

    @GET("/api/auth/ediary")
    fun getEdiaryTeacherList(@Query("page") page_no:Int) : Call<Model.GetEDiaryTeacherList>
    @GET("/api/auth/view-quiz-questios/{id}")
    fun getQuizQuestions(@Path("id") question_paper_id:Int) : Call<Model.GetQuizQuestionListResult>

    @GET("/api/auth/get-all-ediaries")
    fun getEdiaryPrincipalList(@Query("page") page_no:Int) : Call<Model.GetEDiaryTeacherList>
    @GET("/api/auth/ediary/{id}")
    fun getReplyParents(@Path("id")e_diary_id: Int):Call<Model.GetViewReply>
    @GET("/api/auth/class-communication/{id}")
    fun getEdiaryListStudent(@Path("id") student_id:Int,
                             @Query("page") page_no:Int) : Call<Model.GetEDiaryList>
    @GET("/api/auth/e-note/{id}")
    fun getNoteFiles(@Path("id") id: Int):Call<Model.GetNoteFiles>

    @GET("/api/auth/e-note")
    fun getENotes(@Query("page") page:Int?,
                  @Query("class_id") class_id:Int?,
                  @Query("division_id") division_id:Int?,
                  @Query("user_id") user_id:Int?,
                  @Query("subject_id") subject_id:Int?,
                  @Query("note_date") note_date:Int?):Call<Model.GetNotesResult>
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

    @GET("api/auth/student-routes/{id}")
    fun getStudentsInARoute(@Path("id") id: Int): Call<Model.StudentsInARouteResult>

    @FormUrlEncoded
    @POST("/api/auth/upload-enote-content")
    fun saveUploadedContent(@Field("e_note_id") user_id:Int,
                            @Query("content") class_id:String,
                            @Query("content_title") division_id:String): Call<Model.SaveUploadedContentResult>

    @FormUrlEncoded
    @POST("/api/auth/get-otp")
    fun requestOTP(@Field("mobile") mobile: String,@Field("role") role: Int): Call<Model.OTPRequestResult>

    @POST("/api/auth/parent-feedback")
    fun sendParentFeedback(@Query("stud_id") stud_id: Int,
                           @Query("teacher_id") teacher_id: Int,
                           @Query("parent_feedback")parent_feedback: String):Call<Model.SendFeedBackResult>

    @GET("/api/get-school-info")
    fun getSchoolInfo(): Call<Model.GetSchoolInfoResult>

    @GET("/api/auth/teacher/subject-list")
    fun getTeacherSubjectList(): Call<Model.TeacherSubjectResult>

    @GET("/api/auth/teacher/subject-list/{class_id}/{division_id}")
    fun getTeacherSubjectList(
        @Path("class_id") class_id:Int,
        @Path("division_id") division_id:Int
    ): Call<Model.TeacherSubjectResult>

    @GET("/api/auth/get-division/{id}")
    fun getDivisions(@Path("id")division:Int):Call<Model.DivisionListResult>

    @FormUrlEncoded
    @POST("/api/auth/share-question-paper")
    fun shareOnlineExam(@Field("fk_int_user_id") user_id: Int,
                        @Field("fk_int_class_id") class_id: Int,
                        @Field("fk_int_division_id") division_id: Int,
                        @Field("question_paper_id") question_paper_id:Int): Call<Model.ShareOnlineExamResult>

    @GET("/api/api-image-gallery")
    fun getGalleyImages():Call<Model.GalleryResult>
   @Multipart
    @POST("/VoiceApi/rest/send")
   fun sendVoiceCall(@PartMap partmap: HashMap<String,RequestBody>,@Part audioTrack : MultipartBody.Part,@Part phoneList : MultipartBody.Part):Call<Model.SendVoiceResult>
}
