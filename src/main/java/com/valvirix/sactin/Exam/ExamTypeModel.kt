/*
 * Holds one exam type record parsed by Gson, with each property filled from the JSON key named in
 * its annotation; the class is Serializable, so an instance can be serialized whole.
 */
package com.valvirix.sactin.Exam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson sets these fields reflectively, so a key missing from the JSON can leave a non-null String
 * property null.
 */
data class ExamTypeModel(
        @SerializedName("exam_id")
        val   exam_id:Int,
        @SerializedName("exam_title")
        val   exam_title:String,
        @SerializedName("description")
        val   description:String,
        @SerializedName("id")
        val   id:Int,
        @SerializedName("vchr_exam_title")
        val vchr_exam_title:String,
        @SerializedName("exam_type_id")
        val exam_type_id:String,
        @SerializedName("longtext_description")
        val longtext_description:String

): Serializable
