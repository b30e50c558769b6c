/*
 * Holds one student's outstanding fee entry as Gson reads it from JSON, with each property mapped
 * to the key named in its SerializedName. Because it is Serializable, it can also be passed in a
 * Bundle or an Intent.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FeeDueModel(

    @SerializedName("id")
	var id: Int = 0,

    @SerializedName("studentName")
	var studentName: String,

    @SerializedName("studentAdno")
	var studentAdno: String,

    @SerializedName("studentFather")
	var studentFather: String,

    @SerializedName("studentFatherMobile")
	var studentFatherMobile: String,

    @SerializedName("studentClass")
	var studentClass: String,

    @SerializedName("installmentId")
	var installmentId: String,

    @SerializedName("amount")
	var amount: Int

) : Serializable
