/*
 * Carries one student's fee entry, filled by Gson from the JSON keys named in its SerializedName
 * annotations, and Serializable for Java serialization.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only fare and the three ids are non-nullable; the other five properties allow null.
 */
data class FeeReportStudentModel(
    @SerializedName("concession_type")
    var concession_type:Int?,
    @SerializedName("concession")
    var concession:Double?,
    @SerializedName("fare")
    var fare:Double,
    @SerializedName("fine")
    var fine:Double?,
    @SerializedName("partial_payment")
    var partial_payment:Int?,
    @SerializedName("payment_mode")
    var payment_mode:String?,
    @SerializedName("installment_id")
    var installment_id:Int,
    @SerializedName("category_id")
    var category_id:Int,
    @SerializedName("student_id")
    var student_id:Int
) : Serializable
