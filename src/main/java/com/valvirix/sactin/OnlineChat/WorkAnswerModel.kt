/*
 * Holds one answer record; every field has a default, and created_at defaults to Firebase's
 * server-timestamp placeholder, which the server fills on write.
 */
package com.valvirix.sactin.OnlineChat

import com.google.firebase.database.ServerValue

data class WorkAnswerModel (
    val message: String = "",
    val student_id: Int = 0,
    val student_name: String ="",
    val attachment: String = "",
    val created_at: Any = ServerValue.TIMESTAMP,
    val reply: String ="",
    val mark : Double = 0.0,
    val isViewed : Boolean = false
    )
