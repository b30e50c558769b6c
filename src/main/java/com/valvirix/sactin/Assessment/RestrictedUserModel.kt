/*
 * Gson-mapped, serializable pair of a record id and its restrict status string.
 */
package com.valvirix.sactin.Assessment

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RestrictedUserModel (
    @SerializedName("id")
    var id: Int,
    @SerializedName("int_assessment_restrict_status")
    var assessment_restrict_status:String


):Serializable
