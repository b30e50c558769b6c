/*
 * Holds one fee payment transaction, read by Gson through the JSON keys in its SerializedName
 * annotations, and Serializable so it can be placed in intent extras.
 */
package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only payment_datetime and response_code are nullable here; response_code is read from the
 * vchr_response_code key as a number.
 */
data class FeesTransactionModel(
    @SerializedName("id")
    val id:Int,

    @SerializedName("fk_int_student_fees_id")
    var student_fees_id: Int,

    @SerializedName("vchr_order_id")
    val order_id: String,

    @SerializedName("vchr_transaction_id")
    val transaction_id: String,

    @SerializedName("vchr_payment_mode")
    val payment_mode: String,

    @SerializedName("vchr_payment_channel")
    val payment_channel: String,

    @SerializedName("datetime_payment_datetime")
    val payment_datetime: String?,

    @SerializedName("vchr_response_code")
    val response_code: Int?,

    @SerializedName("vchr_response_message")
    val response_message: String


) : Serializable
