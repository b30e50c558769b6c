/*
 * Carries one online class link record as it arrives from JSON, with its subject, class, division
 * and user rows nested inside it. Gson fills the fields using the keys in the SerializedName
 * annotations, so the Kotlin property names can differ from the keys.
 */
package com.valvirix.sactin.OnlineClassLinks

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Division id, division, description and video link may be null, and only the video link and
 * status can change after parsing. Java serialization of an instance also needs the nested
 * subject, division, class and user types to be serializable.
 */
data class OnlineClassLinkModel(
    @SerializedName("id")
    val id: Long,

    @SerializedName("fk_int_subject_id")
    val subject_id: Int,

    @SerializedName("int_target_type")
    val target_type: Int,

    @SerializedName("fk_int_class_id")
    val class_id: Int,

    @SerializedName("fk_int_division_id")
    val division_id: Int?,

    @SerializedName("fk_int_teacher_id")
    val teacher_id: Int,


    @SerializedName("vchr_online_class_title")
    val class_title: String,

    @SerializedName("vchr_online_class_link")
    val online_class_link: String,

    @SerializedName("date_online_class_stime")
    val online_class_stime: String,

    @SerializedName("double_online_class_duration")
    val online_class_duration: Double,

    @SerializedName("text_online_class_description")
    val online_class_description: String?,

    @SerializedName("vchr_online_class_video_link")
    var online_class_video_link: String?,

    @SerializedName("int_online_class_status")
    var online_class_status: Int,

    //included related table

    @SerializedName("subject")
    val subject: SubjectModel,

    @SerializedName("division")
    val division: DivisionModel?,

    @SerializedName("class")
    val mclass: ClassModel,

    @SerializedName("user")
    val user: SharedPrefManager.User,
): Serializable
