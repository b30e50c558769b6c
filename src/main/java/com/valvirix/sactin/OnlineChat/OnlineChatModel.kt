/*
 * Holds one chat entry as seven values, an Int id plus six strings. Serializable lets it travel in
 * a Bundle, and data-class equality compares all seven fields.
 */
package com.valvirix.sactin.OnlineChat

import java.io.Serializable

data class OnlineChatModel (
    val id:Int,
    val users_profile:String,
    val users_name:String,
    val description:String,
    val message:String,
    val class_name:String,
    val subject_name:String
):Serializable
