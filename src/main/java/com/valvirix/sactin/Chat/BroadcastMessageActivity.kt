package com.valvirix.sactin.Chat

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

// Host of the broadcast graph: BroadcastSelectStudentFragment -> BroadcastSendFragment; owns their BroadcastMessageViewModel
class BroadcastMessageActivity : AppCompatActivity() {

    /**
     * Only inflates the layout; the fragments of the graph do the work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_message)
    }
}
