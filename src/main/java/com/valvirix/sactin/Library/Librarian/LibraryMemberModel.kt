/*
 * Holds one library member record as returned by the API, with Gson mapping each JSON key to the
 * property of the same name.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implementing Serializable lets instances be put into a Bundle or Intent extra; both student and
 * teacher photo paths are carried in the same record.
 */
data class LibraryMemberModel(@SerializedName("member_id")val member_id:Int,
                              @SerializedName("vchr_class_name")val vchr_class_name:String,
                              @SerializedName("vchr_division_name")val vchr_division_name:String,
                              @SerializedName("vchr_student_name")val vchr_student_name:String,
                              @SerializedName("vchr_admission_no")val vchr_admission_no:String,
                              @SerializedName("name")val name:String,
                              @SerializedName("vchr_member_type")val vchr_member_type:String,
                              @SerializedName("student_photo")val student_photo:String,
                              @SerializedName("issued_books_count")val issued_books_count:Int,
                              @SerializedName("teacher_photo")val teacher_photo:String):Serializable
