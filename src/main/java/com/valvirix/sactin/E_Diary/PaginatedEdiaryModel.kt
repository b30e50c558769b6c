/*
 * Holds one page of e-diary entries parsed by Gson, with its page numbers; the JSON per_page field
 * lands in page_count.
 */
package com.valvirix.sactin.E_Diary

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class PaginatedEdiaryModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<EdiaryModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
