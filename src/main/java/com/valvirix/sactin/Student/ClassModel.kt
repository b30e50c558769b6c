/*
 * Carries one class record mapped from server JSON keys through Gson's SerializedName;
 * Serializable so it can travel in Intents, and is_selected is the only mutable field.
 */
package com.valvirix.sactin.Student

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClassModel (
    @SerializedName("pk_int_class_id") val class_id:Int,
    @SerializedName("vchr_class_name") val class_name:String,
    @SerializedName("int_class_numeric") val class_numeric:String,
    @SerializedName("text_class_description") val class_description:String,
    @SerializedName("is_selected") var is_selected:Boolean=false
): Serializable {
}
