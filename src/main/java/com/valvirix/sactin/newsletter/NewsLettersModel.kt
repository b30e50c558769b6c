/*
 * Holds one newsletter entry from the data array of PaginatedNewsLetterModel, with every property
 * named exactly as its JSON key.
 */
package com.valvirix.sactin.newsletter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Type and publish status are integers; class id, division id, image, content and video URL are
 * nullable. The two dates stay as raw strings with no parsing here.
 */
data class NewsLettersModel(
    @SerializedName("id")
    val id: Int,

    @SerializedName("int_newsletter_type")
    val int_newsletter_type: Int,



    @SerializedName("fk_int_class_id")
    val fk_int_class_id: Int ?,

    @SerializedName("fk_int_division_id")
    val fk_int_division_id: Int ?,

    @SerializedName("vchr_newsletter_image")
    val vchr_newsletter_image: String?,

    @SerializedName("text_newsletter_content")
    val text_newsletter_content: String?,

    @SerializedName("vchr_video_url")
    val vchr_video_url: String?,

    @SerializedName("date_newsletter_start_date")
    val date_newsletter_start_date: String,

    @SerializedName("date_newsletter_end_date")
    val date_newsletter_end_date: String,

    @SerializedName("int_newsletter_publish_status")
    val int_newsletter_publish_status: Int

): Serializable
