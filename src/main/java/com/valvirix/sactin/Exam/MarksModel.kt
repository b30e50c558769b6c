/*
 * Holds one student's mark-list row as parsed by Gson, combining student details, exam and subject
 * names and the mark values in one Serializable object. Only mark and text_remarks are var, so
 * they alone can be changed after parsing. The id getter returns marklist_id, because the JSON
 * "id" key is stored in studentid.
 */
package com.valvirix.sactin.Exam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The student's name and photo each come from two keys, student_name and vchr_student_name,
 * student_photo and vchr_photo, kept in separate properties. markname is the only parameter with a
 * default, so Kotlin callers may omit it.
 */
data class MarksModel (
    @SerializedName("student_id")
        val student_id:Int,
    @SerializedName("student_name")
    val student_name:String,
    @SerializedName("student_photo")
    val student_photo:String,
    @SerializedName("subject_name")
    val subject_name:String,
    @SerializedName("exam_name")
    val exam_name:String,
    @SerializedName("total_mark")
    val total_mark:String?,
    @SerializedName("mark")
    var mark:String?,
    @SerializedName("text_remarks")
    var text_remarks:String?,
    @SerializedName("marklist_id")
    val  marklist_id:Int,
    @SerializedName("description")
        val description:String,
    @SerializedName("roll_number")
        val roll_number:Int,
    @SerializedName("primary_mark_status")
        val primary_mark_status:Int,


    @SerializedName("id")
    val  studentid:Int,
    @SerializedName("vchr_class_name")
    val class_name:String,

    @SerializedName("vchr_division_name")
    val division_name:String,

    @SerializedName("vchr_student_name")
    val studentname:String,
    @SerializedName("fk_int_batch_id")
        val batchid:Int,
    @SerializedName("vchr_photo")
    val studentphoto:String,
    @SerializedName("vchr_roll_number")
    val student_rollnumber:String?,
    @SerializedName("pkid")
    val pk_id:Int,
    @SerializedName("vchr_batchname")
    val batchname:String,
    @SerializedName("created_at")
    val created_at:String,
    @SerializedName("markname")
    val markname:String? = null

): Serializable {
    // JSON "id" is already mapped to studentid; a mark list's id is its marklist_id
    val id: Int get() = marklist_id
}
