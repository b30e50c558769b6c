package com.valvirix.sactin.eLearn.teacher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

// Bluetooth headset microphone (SCO) state: route the broadcast's audio through it once connected.
class LiveOnlineClassBroadcasterActivityMBluetoothScoReceiverClosure : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Any other state turns SCO routing off. This includes the -1 default when the extra is
        // missing.
        audioManager.isBluetoothScoOn = state == AudioManager.SCO_AUDIO_STATE_CONNECTED
    }
}
