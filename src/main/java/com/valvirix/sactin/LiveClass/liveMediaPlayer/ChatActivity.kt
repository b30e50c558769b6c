package com.valvirix.sactin.LiveClass.liveMediaPlayer

import com.valvirix.sactin.Startup.BaseActivity

// A screen with a chat whose voice messages it plays: MessagesAdapter stops the host's audio before playing another.
abstract class ChatActivity : BaseActivity() {
    /**
     * Implement so that once this returns, none of this screen's voice audio is still playing.
     */
    abstract fun stopAudio()
}
