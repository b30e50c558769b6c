/*
 * Describes one e-diary entry as read from JSON, using the Gson field name in each annotation,
 * with class, division, subject and user nested as their own models. Entries are Serializable, and
 * the adapter uses viewType to tell header rows from entry rows.
 */
package com.valvirix.sactin.E_Diary

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * viewType is the only mutable field and has no serialized name. The adapter sets it on each entry
 * and builds headers with copy, so two rows that differ only in viewType are unequal under the
 * generated equals.
 */
data class EdiaryModel (@SerializedName("id") val id:Int,
                        @SerializedName("text_description")val description:String?,
                        @SerializedName("date_e_diary_date")val e_diary_date:String,
                        @SerializedName("created_at")val created_at:String,
                        @SerializedName("vchr_photo")val vchr_photo:String?,
                        @SerializedName("vchr_attachment")val vchr_attachment:String?,
                        @SerializedName("fk_int_user_id")val fk_int_user_id:Int,
                        @SerializedName("fk_int_class_id")val fk_int_class_id:Int,
                        @SerializedName("fk_int_division_id")val fk_int_division_id:Int,
                        @SerializedName("fk_int_batch_id")val fk_int_batch_id:Int,
                        @SerializedName("int_e_diary_seen_status")val int_e_diary_seen_status:Int,
                        @SerializedName("int_e_diary_status")val int_e_diary_status:Int ,
                        @SerializedName("classes")val classes: ClassModel,
                         @SerializedName("division")val division: DivisionModel,
                                           @SerializedName("subject") val subject: SubjectModel?,
                                           @SerializedName("user")val user:SharedPrefManager.User,
                        var viewType: Int = 0) :Serializable
