/*
 * Gson fills this immutable value from one JSON newsletter record, each property bound to its key
 * by @SerializedName, and Serializable lets the whole record be written with Java serialization.
 */
package com.valvirix.sactin.newsletter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Type, class id, division id and publish status are held as strings here, while NewsLettersModel
 * reads the same keys as integers; only the image and video URL are declared nullable.
 */
data class NewsLetterModel(
    @SerializedName("id")
    val id: Int,

    @SerializedName("int_newsletter_type")
    val newsletter_type: String,



    @SerializedName("fk_int_class_id")
    val class_id: String,

    @SerializedName("fk_int_division_id")
    val division_id: String,

    @SerializedName("vchr_newsletter_image")
    val newsletter_image: String?,

    @SerializedName("vchr_video_url")
    val videourl: String?,

    @SerializedName("text_newsletter_content")
    val newsletter_content: String,

    @SerializedName("date_newsletter_start_date")
    val newsletter_start_date: String,

    @SerializedName("date_newsletter_end_date")
    val newsletter_end_date: String,

    @SerializedName("int_newsletter_publish_status")
    val newsletter_publish_status: String

): Serializable
