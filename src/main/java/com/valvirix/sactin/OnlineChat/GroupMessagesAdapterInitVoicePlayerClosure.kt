/*
 * Plays or pauses a voice attachment when its play control is tapped, sharing a single MediaPlayer
 * across the whole adapter. Each tap flips the row's isplaying flag. If the flag is now on and the
 * attachment differs from adapter.now_playing, the old player is torn down and the previously
 * active row is reset. A new player then prepares asynchronously, and VoicePreparedListener starts
 * it once ready. If it is the same attachment, playback resumes and VoiceProgressRunnable drives
 * the progress display, while turning the flag off pauses and shows the paused position.
 */
package com.valvirix.sactin.OnlineChat

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.valvirix.sactin.R
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class GroupMessagesAdapterInitVoicePlayerClosure(val adapter: GroupMessagesAdapter, val holder: GroupMessagesAdapter.ViewHolder, val item: OnlineMessageModel) : View.OnClickListener {

    override fun onClick(view: View) {
        // The flag is flipped first, so the branch below reads the state the user just asked for.
        holder.isplaying = !holder.isplaying
        if (holder.isplaying) {
            // playing
            if (adapter.now_playing != item.attachment) {
                // play new
                try { adapter.mediaPlayer?.stop() } catch (e: IllegalStateException) { }
                // Releasing and clearing the old player keeps only one player alive for all rows.
                adapter.mediaPlayer?.release()
                adapter.mediaPlayer = null
                adapter.previous_holder?.imageViewPlay?.setImageResource(R.drawable.ic_play_arrow_black_24dp)
                adapter.previous_holder?.appCompatSeekBar?.setProgress(0)
                adapter.previous_holder?.textViewVoiceTime?.setText("00:00")
                adapter.previous_holder?.isplaying = false
                adapter.previous_holder?.progressVoice?.setVisibility(View.GONE)
                // From here on the progress loops update this row, because they read
                // previous_holder rather than holder.
                adapter.previous_holder = holder
                adapter.mediaPlayer = MediaPlayer()
                try {
                    adapter.mediaPlayer?.setDataSource(item.attachment)
                    adapter.mediaPlayer?.prepareAsync()
                    adapter.mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    holder.progressVoice?.setVisibility(View.VISIBLE)
                } catch (e: IOException) {
                    Toast.makeText(holder.context, "Cannot Play", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }

                // The prepared callback completes the load by hiding the spinner, setting the
                // duration and starting playback.
                adapter.mediaPlayer?.setOnPreparedListener(VoicePreparedListener(this))
                // Recording the attachment makes the next tap on this row take the resume branch
                // instead of reloading.
                adapter.now_playing = item.attachment
            } else {
                // alwaysplaying
                holder.imageViewPlay?.setImageResource(R.drawable.ic_pause_black_24dp)
                adapter.mediaPlayer?.start()
                val handler = Handler()
                // runOnUiThread runs the runnable once, and it then reposts itself every 500 ms
                // while this row stays playing.
                adapter.mActivity?.runOnUiThread(VoiceProgressRunnable(this, handler));
            }
        } else {
            // pause
            holder.imageViewPlay?.setImageResource(R.drawable.ic_play_arrow_black_24dp)
            adapter.mediaPlayer?.pause()
            adapter.mediaPlayer?.let {
                // For example, a position of 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
                // shown as "02:05".
                val minutes = TimeUnit.MILLISECONDS.toMinutes(it.currentPosition.toLong())
                val secs = (TimeUnit.MILLISECONDS.toSeconds(it.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(minutes))
                holder.textViewVoiceTime?.setText(String.format("%02d:%02d", minutes, secs))
            }

        }
    }
}
