/*
 * Describes one chat message as a Firebase Realtime Database record; defaults on every field give
 * the no-argument constructor Firebase uses to read records, and created_at defaults to the
 * server-timestamp placeholder.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import com.google.firebase.database.Exclude
import com.google.firebase.database.ServerValue

data class MessageModel(
        val message: String = "",
        val message_type: Int = 1,
        val senderId: Int = 0,
        val senderRole: Int = 0,
        val senderName: String = "",
        val senderImage: String? = "",
        val image: String = "",
        val voice: String = "",
        val created_at: Any = ServerValue.TIMESTAMP,
        val isViewed: Boolean = false,
        val status: Int = 0,
        @Exclude var key: String = ""
)
