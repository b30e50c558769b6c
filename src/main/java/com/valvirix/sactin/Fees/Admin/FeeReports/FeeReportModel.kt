/*
 * Holds one fee row for the admin fee report: the student, class, division and batch, the
 * installment and category charged, the fare, and whether and how it was paid. Gson fills it from
 * the JSON keys named in the annotations, and Serializable lets Java serialization write the whole
 * object.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson sets fields directly and does not call this constructor, so a key missing from the JSON
 * leaves a non-null String as null and a number as zero. total_fee has no annotation, so Gson maps
 * it to a key with that same name.
 */
data class FeeReportModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("vchr_class_name")
    var vchr_class_name: String,
    @SerializedName("vchr_division_name")
    var vchr_division_name: String,
    @SerializedName("vchr_student_name")
    var vchr_student_name: String,
    @SerializedName("vchr_admission_no")
    var vchr_admission_no: String,
    @SerializedName("vchr_fee_installment")
    var vchr_fee_installment: String,
    @SerializedName("vchr_fee_installment_description")
    var vchr_fee_installment_description: String?,
    @SerializedName("vchr_fee_category")
    var vchr_fee_category: String,
    @SerializedName("vchr_fee_fare")
    var vchr_fee_fare: Double,
    @SerializedName("vchr_fee_category_description")
    var vchr_fee_category_description: String,
    @SerializedName("vchr_fee_paid_response")
    var vchr_fee_paid_response: String?,
    @SerializedName("int_fee_paid_status")
    var int_fee_paid_status: Int,
    @SerializedName("vchr_batchname")
    var vchr_batchname: String,
    @SerializedName("batch_id")
    var batch_id: Int,
    @SerializedName("date_fee_paid_date")
    var date_fee_paid_date: String,
    @SerializedName("date_fee_date")
    var date_fee_date: String,
    @SerializedName("fk_int_student_id")
    var fk_int_student_id: Int,
    @SerializedName("fk_int_fee_installment_id")
    var fk_int_fee_installment_id: Int,
    @SerializedName("fk_int_fee_category_id")
    var fk_int_fee_category_id: Int,
    @SerializedName("payment_mode")
    var payment_mode: Int?,
    var total_fee: Double
):Serializable
