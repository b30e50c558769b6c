/*
 * One page of library members as Gson reads it: page_count holds per_page, and current_page with
 * last_page bound the paging.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class PaginatedLibraryMemberModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<LibraryMemberModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
