/*
 * Finishes starting a newly loaded voice attachment once its MediaPlayer reports it is prepared.
 * It reaches the row and the shared player through the owning click handler. It hides the loading
 * spinner, sizes the seek bar, shows the total length and starts playback. It then runs a loop
 * that refreshes the seek bar and elapsed time every 500 ms.
 */
package com.valvirix.sactin.OnlineChat

import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import com.valvirix.sactin.R
import java.util.concurrent.TimeUnit

internal class VoicePreparedListener(val owner: GroupMessagesAdapterInitVoicePlayerClosure) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        owner.holder.progressVoice?.setVisibility(View.GONE)
        // The seek bar's maximum is the duration in milliseconds, so currentPosition can be used
        // as progress directly.
        owner.holder.appCompatSeekBar?.setMax(owner.adapter.mediaPlayer!!.duration)
        // For example, a duration of 61000 ms gives 1 minute and 61 - 60 = 1 second, shown as
        // "01:01".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(owner.adapter.mediaPlayer!!.duration.toLong())
        val secs = (TimeUnit.MILLISECONDS.toSeconds(owner.adapter.mediaPlayer!!.duration.toLong()) - TimeUnit.MINUTES.toSeconds(minutes))
        owner.holder.textViewVoiceTotalTime?.setText(String.format("%02d:%02d", minutes, secs))
        owner.holder.imageViewPlay?.setImageResource(R.drawable.ic_pause_black_24dp)
        owner.adapter.mediaPlayer?.start()
        val handler = Handler()

        owner.adapter.mActivity?.runOnUiThread(object: Runnable {
            override fun run() {
                // The loop stops once the active row is no longer playing or the player has been
                // cleared, which covers both pausing and switching tracks.
                if (owner.adapter.previous_holder != null && owner.adapter.previous_holder!!.isplaying && owner.adapter.mediaPlayer != null) {
                    owner.adapter.mediaPlayer?.currentPosition?.let {
                        owner.adapter.previous_holder?.appCompatSeekBar?.setProgress(it)
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(it.toLong())
                        val secs = (TimeUnit.MILLISECONDS.toSeconds(it.toLong()) - TimeUnit.MINUTES.toSeconds(minutes))
                        owner.adapter.previous_holder?.textViewVoiceTime?.setText(String.format("%02d:%02d", minutes, secs))
                    }
                    handler.postDelayed(this, 500);
                }
            }
        });
    }
}
