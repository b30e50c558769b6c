/*
 * Transaction that zeroes the unseen count of a chat room entry and sets it viewed, reading and
 * writing the whole ChatRoomModel. A missing entry is committed unchanged, and completion is
 * ignored.
 */
package com.valvirix.sactin.Chat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// Opening a conversation: the own inbox entry of the room is marked seen
internal class ChatsActivtyUpdateUIClosure : Transaction.Handler {
    override fun doTransaction(mutableData: MutableData): Transaction.Result {
        val chatroomModel = mutableData.getValue(ChatRoomModel::class.java) ?: return Transaction.success(mutableData)
        chatroomModel.unseen_count = 0
        chatroomModel.isViewed = true
        mutableData.value = chatroomModel
        return Transaction.success(mutableData)
    }

    override fun onComplete(databaseError: DatabaseError?, b: Boolean, dataSnapshot: DataSnapshot?) {}
}
