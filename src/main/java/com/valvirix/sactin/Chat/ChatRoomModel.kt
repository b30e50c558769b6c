/*
 * Holds one row of a chat list: the latest message with its type and sender, the other user's
 * profile, the student the conversation concerns, and the unread count and viewed flag.
 */
package com.valvirix.sactin.Chat

import com.google.firebase.database.ServerValue

import java.io.Serializable

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. updated_at is
 * typed Any so it can hold the ServerValue.TIMESTAMP placeholder until the database stores a
 * number in its place.
 */
data class ChatRoomModel(var lastmessage:String="",
                         var message_type:Int=1,
                         var sendby:Int=0,
                        var userid:Int=0,
                         var username:String?="",
                         var userphoto:String?="",
                         var userrole:Int=1,
                         var user_designation:String?="",
                        var studentid:Int=0,
                         var studentname: String="",
                         var studentphoto: String="",
                         var student_class: String="",
                         var student_division: String="",
                         var subject: String="",
                         var updated_at:Any=ServerValue.TIMESTAMP,
                         var unseen_count:Int=0,
                         var isViewed:Boolean=false,
                         var status:Int=0
) :
    Serializable {
}
