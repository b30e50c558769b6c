/*
 * Holds one chat message, with a default for every field so no-argument construction works, and
 * created_at defaults to Firebase's server timestamp placeholder.
 */
package com.valvirix.sactin.Chat

import com.google.firebase.database.Exclude
import com.google.firebase.database.ServerValue

data class ChatModel (
    val message: String = "",
    val message_type: Int = 1,
    val senderId: Int = 0,
    val receiverId: Int = 0,
    val image: String = "",

    val created_at: Any = ServerValue.TIMESTAMP,
    val isViewed: Boolean = false,
    val status: Int = 0,
    @Exclude var key: String = ""
)
