/*
 * Repeatedly copies the shared player's position into the active row's seek bar and elapsed-time
 * text, rescheduling itself every 500 ms. It is the loop started when a paused attachment resumes.
 */
package com.valvirix.sactin.OnlineChat

import android.os.Handler
import java.util.concurrent.TimeUnit

internal class VoiceProgressRunnable(val owner: GroupMessagesAdapterInitVoicePlayerClosure, val handler: Handler) : Runnable {

    override fun run() {
        // Pausing or releasing the player ends the loop, because no further post is made.
        if (owner.adapter.previous_holder != null && owner.adapter.previous_holder!!.isplaying && owner.adapter.mediaPlayer != null) {
            owner.adapter.mediaPlayer?.currentPosition?.let {
                owner.adapter.previous_holder?.appCompatSeekBar?.setProgress(it)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(it.toLong())
                val secs = (TimeUnit.MILLISECONDS.toSeconds(it.toLong()) - TimeUnit.MINUTES.toSeconds(minutes))
                owner.adapter.previous_holder?.textViewVoiceTime?.setText(String.format("%02d:%02d", minutes, secs))
            }
            // Progress is refreshed with a resolution of half a second.
            handler.postDelayed(this, 500);
        }
    }
}
