/*
 * Holds one library book as Gson decodes it, with each property bound to its JSON key by
 * SerializedName. It is Serializable so it can travel in an Intent extra, such as the scanner's
 * "book".
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Nullable types mark the fields the server may leave out; a null author or accession number set
 * on a TextView shows as empty text.
 */
data class LibraryBookModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_book_title") val vchr_book_title: String,
    @SerializedName("vchr_book_author") val vchr_book_author: String?,
    @SerializedName("vchr_book_image") val vchr_book_image: String?,
    @SerializedName("vchr_book_acc_no") val vchr_book_acc_no: String?,
    @SerializedName("vchr_book_volume") val vchr_book_volume: String?,
    @SerializedName("vchr_book_transalator") val vchr_book_transalator: String?,
    @SerializedName("vchr_book_rack_no") val vchr_book_rack_no: String?,
    @SerializedName("vchr_book_published_year") val vchr_book_published_year: String?,
    @SerializedName("vchr_book_edition") val vchr_book_edition: String?,
    @SerializedName("text_book_description") val text_book_description: String?,
    @SerializedName("float_book_cost_per_unit") val float_book_cost_per_unit: Double?,
    @SerializedName("int_no_of_pages") val int_no_of_pages: Int?,
    @SerializedName("int_book_qty") val int_book_qty: Int,
    @SerializedName("issued_books_count") val issued_books_count: Int
) : Serializable
