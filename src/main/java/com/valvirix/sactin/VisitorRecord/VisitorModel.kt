/*
 * One visitor record. The vchr_ and date_ JSON keys map onto shorter names, while visitor_photo
 * and id_proof use their property names as keys. Every field is nullable, and the class is
 * Serializable so VisitorRecordCallback can put it in a Bundle.
 */
package com.valvirix.sactin.VisitorRecord

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VisitorModel(
    @SerializedName("vchr_visitor_name") val visitor_name: String?,
    @SerializedName("vchr_visitor_mobile") val visitor_mobile: String?,
    @SerializedName("vchr_email") val email: String?,
    @SerializedName("vchr_source") val source: String?,
    @SerializedName("vchr_purpose") val purpose: String?,
    @SerializedName("date_entry_date") val entry_date: String?,
    @SerializedName("vchr_in_time") val in_time: String?,
    @SerializedName("vchr_out_time") val out_time: String?,
    val visitor_photo: String?,
    val id_proof: String?
) : Serializable
