/*
 * Handles the chat screen's send button. It reads the typed text, builds one message and two
 * chat-room entries from the activity's sender, receiver and student fields, and then writes them
 * to the database. The message goes under a new push key of chatroomref. The receiver-side entry
 * goes through a transaction on receiverReference, and the sender's own entry overwrites
 * senderref. The input box is cleared after the writes are started.
 */
package com.valvirix.sactin.Chat

import android.view.View
import android.widget.EditText

import com.valvirix.sactin.R
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue

internal class ChatsActivtyUpdateUIClosure2(val activity: ChatsActivty, val receiverReference: DatabaseReference) : View.OnClickListener {
        override fun onClick(v: View?) {
            val edt = activity.findViewById<EditText>(R.id.messageArea)!!
            val textmsg = edt.text.toString()
            // Empty input sends nothing. Text made only of whitespace is not empty, so it is still
            // sent.
            if (textmsg != "") {
                // The database replaces this placeholder with its own clock time, so stored times
                // do not come from the device clock.
                val currenttime = ServerValue.TIMESTAMP;
                val model= ChatModel(textmsg,1,
                    activity.mSender.user_id,
                    activity.mReceiver.user_id,
                    "",currenttime)


                // Chat room entry carrying the sender's details, written on the receiver's side.
                val sender_model=
                    ChatRoomModel(model.message,model.message_type,model.senderId,
                        activity.mSender.user_id,
                        activity.mSender.user_name,activity.mSender.user_image,
                        activity.mSender.user_role,
                        activity.mSender.user_designation,
                        activity.studentid,activity.student_name,
                        activity.studentphoto,
                        activity.classname, activity.division_name, activity.subject_name,
                        ServerValue.TIMESTAMP,1,false)


                // Chat room entry carrying the receiver's details, written to the sender's list.
                val receiver_model=
                    ChatRoomModel(model.message,model.message_type,model.senderId,
                        model.receiverId,activity.mReceiver.user_name,
                        activity.mReceiver.user_image,
                        activity.mReceiver.user_role,activity.mReceiver.user_designation,
                        activity.studentid,
                        activity.student_name,
                        activity.studentphoto,
                        activity.classname,
                        activity.division_name,
                        activity.subject_name,
                        ServerValue.TIMESTAMP,0,true)

                // The receiver-side entry is passed, along with this listener, to a transaction
                // handler instead of a plain setValue, which lets the write depend on whatever is
                // currently stored at receiverReference.
                receiverReference.runTransaction( ChatsActivtyUpdateUIClosure2x1(this,sender_model))

                activity.chatroomref!!.push().setValue(model)
                activity.senderref!!.setValue(receiver_model)
                activity.findViewById<EditText>(R.id.messageArea)!!.setText("")
            }
        }
    }
