/*
 * Holds one page of newsletters with its page number, last page and totals.
 */
package com.valvirix.sactin.newsletter

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The per_page key is stored as page_count, the number of items per page, not the number of pages.
 */
data class PaginatedNewsLetterModel(
    @SerializedName("current_page")
    val current_page: Int,

    @SerializedName("data")
    val data: ArrayList<NewsLettersModel>,


    @SerializedName("last_page")
    val last_page: Int,

    @SerializedName("per_page")
    val page_count: Int,

    @SerializedName("total")
    val total: Int

)
