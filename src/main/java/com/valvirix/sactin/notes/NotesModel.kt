/*
 * Gson-mapped record of one note entry, holding foreign-key ids, date and topic text, a publish
 * status, a content count, and optional nested user, subject, class, division and content-file
 * objects. It implements Serializable, so it can be put in an Intent extra or a Bundle.
 */
package com.valvirix.sactin.notes

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotesModel (
    @SerializedName("id")
    val id : Int,
    @SerializedName("fk_int_user_id")
    val fk_int_user_id : Int,
    @SerializedName("fk_int_subject_id")
    val fk_int_subject_id : Int,
    @SerializedName("fk_int_class_id")
    val fk_int_class_id : Int,
    @SerializedName("fk_int_division_id")
    val fk_int_division_id : Int,
    @SerializedName("date_e_note_date")
    val date_e_note_date : String,
    @SerializedName("vchr_e_note_topic")
    val vchr_e_note_topic : String?,
    @SerializedName("int_publish_status")
    val int_publish_status : Int,
    @SerializedName("updated_at")
    val updated_at : String,
    @SerializedName("created_at")
    val created_at : String,
    @SerializedName("contents_count")
    val contents_count : Int,
    @SerializedName("user")
    val user : SharedPrefManager.User?,
    @SerializedName("subject")
    val subject : SubjectModel?,
    @SerializedName("class")
    val classname : ClassModel?,
    @SerializedName("division")
    val divison : DivisionModel?,
    @SerializedName("contents")
    val contents : ArrayList<NotesFileModel>?,
    var viewType:Int

):Serializable
