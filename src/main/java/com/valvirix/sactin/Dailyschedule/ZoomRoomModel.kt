/*
 * Holds one Zoom profile record as parsed by Gson, with each field bound by @SerializedName to its
 * snake_case JSON key. deleted_at is the only nullable field, and Serializable allows instances to
 * be put into Intent extras or Bundles.
 */
package com.valvirix.sactin.Dailyschedule

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ZoomRoomModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("vchr_zoom_profile_name")
    val vchr_zoom_profile_name: String,
    @SerializedName("vchr_zoom_email")
    val vchr_zoom_email: String,
    @SerializedName("vchr_zoom_api_key")
    val vchr_zoom_api_key: String,
    @SerializedName("vchr_zoom_api_secret")
    val vchr_zoom_api_secret: String,
    @SerializedName("vchr_zoom_api_url")
    val vchr_zoom_api_url: String,
    @SerializedName("deleted_at")
    val deleted_at: String?,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String,

): Serializable
