package com.valvirix.sactin.Notification.Notifications

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

// The user's notifications: hosts MyNotificationsFragment (which opens SortFragment from its toolbar)
class ActivityNotification : AppCompatActivity() {

    /**
     * Only sets the layout; the fragment inside does the work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
    }
}
