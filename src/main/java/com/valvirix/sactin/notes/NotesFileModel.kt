/*
 * A note folder's link or file as Gson reads it from JSON; it is Serializable so Intents can carry
 * it.
 */
package com.valvirix.sactin.notes

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NotesFileModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_content") val vchr_content: String?,
    @SerializedName("vchr_content_title") val vchr_content_title: String? = null
) : Serializable
