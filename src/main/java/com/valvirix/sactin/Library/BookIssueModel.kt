/*
 * Holds one book-issue record as read from JSON by Gson, with each property bound to its JSON key
 * through @SerializedName, so a Kotlin property can be renamed without changing the key it reads.
 * Implementing Serializable lets a whole record be written and read through Java serialization.
 */
package com.valvirix.sactin.Library

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Issue, due and return dates are kept as raw Strings and are not parsed here. As a data class,
 * equals, hashCode and copy use every listed property, so two records with the same id but any
 * other differing field are not equal.
 */
data class BookIssueModel (
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_class_name") val vchr_class_name: String,
    @SerializedName("vchr_division_name") val vchr_division_name: String,
    @SerializedName("vchr_student_name") val vchr_student_name: String,
    @SerializedName("date_book_return_date") val date_book_return_date: String,
    @SerializedName("date_book_returned_date") val date_book_returned_date: String,
    @SerializedName("date_book_issue_date") val date_book_issue_date: String,
    @SerializedName("int_is_returned") val int_is_returned: Int,
    @SerializedName("vchr_book_title") val vchr_book_title: String,
    @SerializedName("vchr_book_no") val vchr_book_no: String,
    @SerializedName("vchr_book_isbn_no") val vchr_book_isbn_no: String,
    @SerializedName("vchr_book_author") val vchr_book_author: String,
    @SerializedName("vchr_book_publisher") val vchr_book_publisher: String,
    @SerializedName("student_user_id") val student_user_id: Int,
    @SerializedName("book_id") val book_id: Int,
    @SerializedName("member_id") val member_id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("vchr_member_type") val vchr_member_type: String,
    @SerializedName("vchr_book_acc_no") val vchr_book_acc_no: String,
    @SerializedName("vchr_book_image") val vchr_book_image: String,
    @SerializedName("vchr_photo") val vchr_photo: String
): Serializable
