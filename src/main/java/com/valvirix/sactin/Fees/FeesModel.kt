/*
 * Holds one student fee record as Gson decodes it from JSON, with each property bound to its wire
 * key through @SerializedName. It implements java.io.Serializable, so a whole record, including
 * its nested installment and vendor objects, can be written out as one object graph.
 */
package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only fee_amount is a var, so it alone can be reassigned after decoding. Nullable types mark keys
 * whose values may be null. Gson fills fields without running this constructor, so a missing key
 * can still leave a non-null property null. Java serialization throws NotSerializableException
 * unless installment and vendors hold Serializable objects.
 */
data class FeesModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_fee_fare") var fee_amount: Double,
    @SerializedName("fk_int_batch_id") val batch_id: Int,
    @SerializedName("fk_int_installment_id") val installment_id: Int,
    @SerializedName("student_id") val student_id: Int,
    @SerializedName("student_fee_id") val student_fee_id: Int,
    @SerializedName("student_fee_paid_response") val student_fee_paid_response: String?,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("date_fee_paid_date") val fee_paid_date: String?,
    @SerializedName("int_fee_paid_status") val fee_paid_status: Int?,
    @SerializedName("int_student_fee_status") val student_fee_status: Int,
    @SerializedName("vchr_email") val email: String,
    @SerializedName("vchr_father_name") val father_name: String,
    @SerializedName("vchr_fee_category") val fee_category: String,
    @SerializedName("fk_int_vendor_id") val vendor_id: Int,
    @SerializedName("vchr_fee_category_description") val fee_category_description: String,
    @SerializedName("vchr_fee_paid_response") val fee_paid_response: String,
    @SerializedName("vchr_permanent_address") val permanent_address: String,
    @SerializedName("vchr_student_name") val student_name: String,
    @SerializedName("date_fee_date") val date_fee_date: String,
    @SerializedName("vchr_father_mobile") val father_mobile: String,
    @SerializedName("int_fee_concession_type") val fee_concession_type: Int?,
    @SerializedName("date_fee_fine") val date_fee_fine: String?,
    @SerializedName("double_fee_fine") val fee_fine: Double?,
    @SerializedName("double_fee_concession_amount") val fee_concession_amount: Double?,
    @SerializedName("partial_payment_amount") val partial_payment_amount: Double?,
    @SerializedName("installment") val installment: InstallmentModel,
    @SerializedName("vendors") val vendors: VendorModel?
) : Serializable
