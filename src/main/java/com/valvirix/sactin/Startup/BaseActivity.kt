/*
 * On creation, gets the Firebase database instance and builds mSender from the user stored in
 * SharedPrefManager, with the sender marked online. addUser must run after onCreate, because it
 * dereferences both database and mSender. It writes the sender under the users node, keyed by user
 * id, and then registers a write that runs when the connection drops, with is_online set to false.
 */
package com.valvirix.sactin.Startup

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Chat.UserDetailsModel
import com.valvirix.sactin.Common.SharedPrefManager
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

abstract class BaseActivity:AppCompatActivity() {
    var database: FirebaseDatabase? = null
    private var reference: DatabaseReference? = null
    lateinit var mSender: UserDetailsModel
    // the live-class service of a live screen; no screen runs one yet
    var mOnlineClassService: android.app.Service? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = FirebaseDatabase.getInstance()
        val user = SharedPrefManager.getInstance(this).user
        // The final true is the online flag that addUser later sets to false for the disconnect
        // write.
        mSender = UserDetailsModel(
            user.id,
            user.role,
            user.designation,
            user.name.toString(),
            user.photo.toString(),
            true
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun addUser() {
        reference = database!!.getReference("depaulnhdsges45ds2").child("users")
        reference!!.child(mSender.user_id.toString()).setValue(mSender)
        // Mark the user offline once the connection drops
        mSender.is_online = false
        reference!!.child(mSender.user_id.toString()).onDisconnect()
            .setValue(mSender)
    }
}
