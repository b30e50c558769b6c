/*
 * Holds school profile data parsed by Gson, with each property bound by @SerializedName to a JSON
 * key prefixed with vchr_, apart from id. Only academic_calendar_link is nullable, which the
 * calendar screen checks before downloading. Implementing Serializable lets instances be written
 * with Java serialization.
 */
package com.valvirix.sactin.AcademicCalendar

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SchoolInfoModel(
	@SerializedName("id")
	val id: Int,
	@SerializedName("vchr_academic_calendar_link")
	val academic_calendar_link: String?,
	@SerializedName("vchr_affiliation_no")
	val affiliation_no: String,
	@SerializedName("vchr_background_image")
	val background_image: String,
	@SerializedName("vchr_letterhead_image")
	val letterhead_image: String,
	@SerializedName("vchr_logo_image")
	val logo_image: String,
	@SerializedName("vchr_principal_name")
	val principal_name: String,
	@SerializedName("vchr_principal_sign_image")
	val principal_sign_image: String,
	@SerializedName("vchr_school_address")
	val school_address: String,
	@SerializedName("vchr_school_code")
	val school_code: String,
	@SerializedName("vchr_school_email")
	val school_email: String,
	@SerializedName("vchr_school_name")
	val school_name: String,
	@SerializedName("vchr_school_phone")
	val school_phone: String,
	@SerializedName("vchr_school_website")
	val school_website: String
):Serializable
