package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import java.io.Serializable

// An online (live or recorded) class. The first 23 parameters follow the positional
// constructor calls (AddOnlineClassActivity, OnlineClassListTeacherActivity).
data class OnlineClassModel(
    var id: Int = 0,
    var online_class_code: String? = null,
    val int_class_division_id: Int,
    val int_teacher_subject_id: Int,
    val online_class_topic: String,
    var online_class_link: String?,
    var online_class_stime: String? = null,
    var online_class_etime: String? = null,
    val online_class_description: String,
    var online_class_status: Int = 0,
    val updated_at: String? = null,
    val deleted_at: String? = null,
    val class_name: String,
    val division_name: String,
    val subject_name: String,
    var photo: String? = null,
    val teacher_user_id: Int,
    val name: String? = null,
    val target_type: Int = 0,
    val video_type: Int = 0,
    val view_count: Int = 0,
    val is_published: Int = 0,
    val is_viewed: Int = 0,
    val created_at: String = ""
) : Serializable {
    // named-argument form used by OnlineClassListOldTeacherActivity
    constructor(
        online_class_topic: String,
        online_class_description: String,
        online_class_link: String?,
        class_name: String,
        division_name: String,
        subject_name: String,
        teacher_subject_id: Int,
        class_division_id: Int,
        teacher_user_id: Int,
        online_class_code: String?
    ) : this(
        online_class_code = online_class_code,
        int_class_division_id = class_division_id,
        int_teacher_subject_id = teacher_subject_id,
        online_class_topic = online_class_topic,
        online_class_link = online_class_link,
        online_class_description = online_class_description,
        class_name = class_name,
        division_name = division_name,
        subject_name = subject_name,
        teacher_user_id = teacher_user_id
    )
}
