package com.valvirix.sactin.eLearn.student

import android.widget.SeekBar

// Seek bar of a voice message, as MessagesAdapter.SeekChangeListener: holds the progress updates while touched.
class VoiceSeekListener(private val thatHolder: OnlineMessagesAdapter.ViewHolder) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

    /**
     * While the thumb is held, isplaying is true; releasing it below sets it back to false.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        thatHolder.isplaying = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        thatHolder.isplaying = false
    }
}
