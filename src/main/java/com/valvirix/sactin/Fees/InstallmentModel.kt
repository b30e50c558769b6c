package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

// A fee installment of one student, with its fees (built in FeesListFragment; also FeesModel.installment)
data class InstallmentModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_fee_installment") val fee_installment: String,
    val student_id: Int,
    val student_name: String,
    val feeslist: ArrayList<FeesModel>,
    var total_amount: Double = 0.0,
    var total_unpaid: Double = 0.0
) : Serializable
