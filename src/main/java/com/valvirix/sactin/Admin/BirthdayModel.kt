/*
 * Holds one student's entry as read by Gson, each field bound to the matching JSON key; being
 * Serializable, instances can travel as serialized extras.
 */
package com.valvirix.sactin.Admin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BirthdayModel(
    @SerializedName("studname")
    val studname: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("divname")
    val divname: String,
    @SerializedName("photo")
    val photo: String,
    @SerializedName("studentid")
    val studentid: Int,
    @SerializedName("parentid")
    val parentid: Int
) : Serializable
