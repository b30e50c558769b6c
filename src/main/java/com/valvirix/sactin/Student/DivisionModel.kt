package com.valvirix.sactin.Student

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DivisionModel(
    @SerializedName("vchr_division_name") val division_name: String
) : Serializable
