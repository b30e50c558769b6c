package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

// Started when a voice message starts or stops playing: clears the app's notifications, then stops.
class RemoveNotiService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * cancelAll clears every notification this app posted, not only the player's.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // stopSelf(startId) stops only if no newer start arrived meanwhile. START_NOT_STICKY means
        // nothing restarts it.
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
