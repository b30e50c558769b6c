/*
 * Transaction on the receiver's copy of a chat room. When none exists, sender_model itself is
 * stored with unseen count 1. Otherwise the stored count goes up by one and the last-message
 * fields are copied from sender_model. Completion is ignored.
 */
package com.valvirix.sactin.Chat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// Creates the receiver's inbox entry of the room, or bumps its unseen count and last message
internal class ChatsActivtyUpdateUIClosure2x1(
    val closure: ChatsActivtyUpdateUIClosure2,
    val sender_model: ChatRoomModel
) : Transaction.Handler {
    override fun doTransaction(mutableData: MutableData): Transaction.Result {
        val chatroomModel = mutableData.getValue(ChatRoomModel::class.java)
        if (chatroomModel == null) {
            // sender_model is mutated here, so the caller's object also ends up with unseen_count
            // 1.
            sender_model.unseen_count = 1
            mutableData.value = sender_model
            return Transaction.success(mutableData)
        }
        // Read from the current stored value on each run, so if Firebase reruns the transaction
        // the count still rises by one per message, not per attempt.
        chatroomModel.unseen_count = chatroomModel.unseen_count + 1
        chatroomModel.lastmessage = sender_model.lastmessage
        chatroomModel.message_type = sender_model.message_type
        chatroomModel.sendby = sender_model.sendby
        chatroomModel.userid = sender_model.userid
        chatroomModel.updated_at = sender_model.updated_at
        chatroomModel.isViewed = sender_model.isViewed
        chatroomModel.status = sender_model.status
        mutableData.value = chatroomModel
        return Transaction.success(mutableData)
    }

    override fun onComplete(databaseError: DatabaseError?, b: Boolean, dataSnapshot: DataSnapshot?) {}
}
