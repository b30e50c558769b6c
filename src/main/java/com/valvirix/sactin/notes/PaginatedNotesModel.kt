/*
 * One page of notes from a paged JSON response, with page number, last page, page size and total.
 */
package com.valvirix.sactin.notes

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PaginatedNotesModel (
    @SerializedName("current_page")
    val current_page : Int,
    @SerializedName("data")
    val data : ArrayList<NotesModel>,
    @SerializedName("last_page")
    val last_page : Int,
    @SerializedName("per_page")
    val page_count : Int,
    @SerializedName("total")
    val total : Int
)
