/*
 * Handles taps on a chat voice message's play button, keeping the player in adapter.mediaPlayer. A
 * tap on a playing row stops it. Otherwise the current player is released, the previously played
 * row is rebound to reset it, and a new player streams item.voice asynchronously. Once prepared,
 * playback starts and a main-thread loop moves the seek bar every 100 ms until that player is
 * replaced or the row stops. Completion and setup errors both go through stop.
 */
package com.valvirix.sactin.eLearn.student

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.R

// Plays or stops a voice message of the class chat in the adapter's one MediaPlayer.
class VoicePlayClickListener(
    private val adapter: OnlineMessagesAdapter,
    private val holder: OnlineMessagesAdapter.ViewHolder,
    private val item: MessageModel
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The holder's isplaying flag decides whether this tap stops or starts.
        if (holder.isplaying) {
            stop()
            return
        }
        releasePlayer()
        // Rebinding the old row resets its play icon and seek bar; this is skipped when the same
        // row is tapped again.
        adapter.previous_holder?.let { if (it !== holder) adapter.notifyItemChanged(it.adapterPosition) }
        // Recorded so that a tap on another row can reset this one.
        adapter.previous_holder = holder
        holder.progressVoice?.visibility = View.VISIBLE
        val player = MediaPlayer()
        // Stored before preparing, so a later tap can release it even while it is still preparing.
        adapter.mediaPlayer = player
        try {
            player.setDataSource(APIClient.BASE_URL + item.voice)
            player.setOnPreparedListener { mp ->
                holder.isplaying = true
                holder.progressVoice?.visibility = View.GONE
                holder.imageViewPlay?.setImageResource(R.drawable.pause)
                // The seek bar range is the clip length in milliseconds, matching currentPosition
                // below.
                holder.appCompatSeekBar?.max = mp.duration
                mp.start()
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // The loop ends once another tap replaces adapter.mediaPlayer or the row
                        // stops, so an old player stops updating the bar.
                        if (adapter.mediaPlayer === mp && holder.isplaying) {
                            holder.appCompatSeekBar?.progress = mp.currentPosition
                            handler.postDelayed(this, 100)
                        }
                    }
                }, 100)
            }
            player.setOnCompletionListener { stop() }
            // prepareAsync keeps network buffering off the main thread; playback starts in the
            // prepared listener.
            player.prepareAsync()
        } catch (e: Exception) {
            // setDataSource can throw; the row is then reset just as on a normal stop.
            stop()
        }
    }

    // stop() throws on a player that is still preparing: it is released all the same
    private fun releasePlayer() {
        adapter.mediaPlayer?.let { try { it.stop() } catch (e: IllegalStateException) { }; it.release() }
    }

    private fun stop() {
        releasePlayer()
        // Cleared so the progress loop ends and a later tap doesn't release this player again.
        adapter.mediaPlayer = null
        holder.isplaying = false
        holder.progressVoice?.visibility = View.GONE
        holder.imageViewPlay?.setImageResource(R.drawable.play_arrow)
        holder.appCompatSeekBar?.progress = 0
        holder.textViewVoiceTime?.text = "0:00"
    }
}
