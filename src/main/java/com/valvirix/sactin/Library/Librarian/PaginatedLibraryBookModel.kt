/*
 * The Gson form of one page of books from a paginated endpoint, where the JSON key per_page is
 * read into page_count.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class PaginatedLibraryBookModel(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("data") val data: ArrayList<LibraryBookModel>,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("per_page") val page_count: Int
)
