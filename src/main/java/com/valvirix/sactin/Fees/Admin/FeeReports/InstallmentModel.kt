/*
 * Describes one fee installment, mapped by Gson from the JSON keys named in its annotations, and
 * Serializable for Java serialization.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the description and deleted_at are nullable; the timestamps are kept as raw strings, not
 * parsed here.
 */
data class InstallmentModel(
    @SerializedName("id")
    var id:Int,
    @SerializedName("vchr_fee_installment")
    var vchr_fee_installment:String,
    @SerializedName("vchr_fee_installment_description")
    var vchr_fee_installment_description:String?,
    @SerializedName("int_fee_installment_status")
    var int_fee_installment_status:Int,
    @SerializedName("deleted_at")
    var deleted_at:String?,
    @SerializedName("created_at")
    var created_at:String,
    @SerializedName("updated_at")
    var updated_at:String
) : Serializable
