/*
 * Religion entry that Gson fills from the JSON keys in the annotations; is_selected is mutable so
 * the adapter can toggle it.
 */
package com.valvirix.sactin.OnlineAdmission

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StudentReligionModel (
    @SerializedName("id")
    val id: Int?,


    @SerializedName("religion")
    val religion:String,

    @SerializedName("is_selected")
    var is_selected:Boolean
):Serializable
