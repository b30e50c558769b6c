package com.valvirix.sactin.notes

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NotesFileModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_content") val vchr_content: String?
) : Serializable
