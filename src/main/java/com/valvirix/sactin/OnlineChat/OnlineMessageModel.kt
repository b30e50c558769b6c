/*
 * Holds one chat message as stored in Firebase Realtime Database; every field has a default, which
 * gives the no-argument constructor the database needs to read messages back.
 */
package com.valvirix.sactin.OnlineChat

import com.google.firebase.database.Exclude
import com.google.firebase.database.ServerValue

data class OnlineMessageModel(
    val message: String = "",
    val message_type: Int = 0,
    val senderId: Int = 0,
    val senderRole: Int = 0,
    val senderName: String = "",
    val attachment: String = "",
    val created_at: Any = ServerValue.TIMESTAMP,
    val isViewed: Boolean = false,
    // Database key of the message, not written to the database
    @Exclude
    var key: String = ""){

    /**
     * Values for message_type.
     */
    companion object {
        const val TYPE_TEXT = 0
        const val TYPE_IMAGE = 1
        const val TYPE_VOICE = 2
        const val TYPE_DOC = 3
    }
}
