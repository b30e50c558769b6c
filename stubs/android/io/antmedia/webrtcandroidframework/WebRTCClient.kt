// Stand-in for the old root-package API of Ant Media's WebRTC client (io.antmedia.webrtcandroidframework
// WebRTCClient / IWebRTCListener, before the served 2.17 moved them to .core/.api). There is no camera,
// microphone or media server here: the client keeps the state the app reads (streaming, audio, video) and
// answers with the listener calls the app waits for. Streams being published are remembered per process,
// so a "play" client finds the stream a "publish" client started, and hears when it finishes; a publisher that
// asked for a room's track list (streams "room_member") hears it again whenever a stream there starts or stops.
package io.antmedia.webrtcandroidframework

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import de.tavendo.autobahn.WebSocket
import org.webrtc.SurfaceViewRenderer

interface IWebRTCListener {
    fun onDisconnected()
    fun onPublishFinished()
    fun onPlayFinished()
    fun onPublishStarted()
    fun onPlayStarted()
    fun noStreamExistsToPlay()
    fun onError(description: String?)
    fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification?)
    fun onIceConnected()
    fun onIceDisconnected()
    fun onTrackList(tracks: Array<String>?)
    fun onBitrateMeasurement(streamId: String?, targetBitrate: Int, videoBitrate: Int, audioBitrate: Int)
}

class WebRTCClient(private val listener: IWebRTCListener, private val context: Context) {
    private val main = Handler(Looper.getMainLooper())
    var fullscreenRenderer: SurfaceViewRenderer? = null
        private set
    var pipRenderer: SurfaceViewRenderer? = null
        private set
    var url: String? = null
        private set
    var streamId: String? = null
        private set
    var mode: String? = null
        private set
    var isStreaming = false
        private set
    var isAudioOn = true
        private set
    var isVideoOn = true
        private set
    var audioMode: Int = 0
        private set
    private var room: String? = null

    fun setVideoRenderers(pipRenderer: SurfaceViewRenderer?, fullscreenRenderer: SurfaceViewRenderer?) {
        this.pipRenderer = pipRenderer
        this.fullscreenRenderer = fullscreenRenderer
    }

    fun init(url: String?, streamId: String?, mode: String?, token: String?, intent: Intent?) {
        this.url = url
        this.streamId = streamId
        this.mode = mode
    }

    fun startStream() {
        val id = streamId ?: return
        if (mode == MODE_PUBLISH) {
            isStreaming = true
            synchronized(published) { published[id] = this }
            main.post { listener.onIceConnected(); listener.onPublishStarted() }
            roomChanged(id)
        } else {
            val publisher = synchronized(published) { published[id] }
            if (publisher == null) {
                main.post { listener.noStreamExistsToPlay() }
                return
            }
            isStreaming = true
            synchronized(published) { players.add(this) }
            main.post { listener.onIceConnected(); listener.onPlayStarted() }
        }
    }

    fun stopStream() {
        if (!isStreaming) return
        isStreaming = false
        val id = streamId
        if (mode == MODE_PUBLISH) {
            val watching = synchronized(published) {
                if (published[id] === this) published.remove(id)
                players.filter { it.streamId == id }.also { players.removeAll(it) }
            }
            main.post { listener.onPublishFinished() }
            roomChanged(id)
            for (p in watching) {
                p.isStreaming = false
                p.main.post { p.listener.onPlayFinished() }
            }
        } else {
            synchronized(published) { players.remove(this) }
            main.post { listener.onPlayFinished() }
        }
    }

    fun disconnect() {
        if (isStreaming) stopStream()
        main.post { listener.onDisconnected() }
    }

    /** The streams published now in the room [streamId], answered as onTrackList. */
    fun getTrackList(streamId: String?, token: String?) {
        room = streamId
        val tracks = synchronized(published) { tracksIn(streamId) }
        main.post { listener.onTrackList(tracks) }
    }

    /** The answer to a screen-capture permission request; there is no screen capture here. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun switchCamera() {}
    fun setAudioMode(mode: Int) { audioMode = mode }
    fun enableAudio() { isAudioOn = true }
    fun disableAudio() { isAudioOn = false }
    fun enableVideo() { isVideoOn = true }
    fun disableVideo() { isVideoOn = false }

    companion object {
        const val MODE_PUBLISH = "publish"
        const val MODE_PLAY = "play"
        private val published = HashMap<String?, WebRTCClient>()
        private val players = ArrayList<WebRTCClient>()

        private fun tracksIn(room: String?) = published.keys.filterNotNull().filter { it.startsWith(room + "_") }.toTypedArray()

        private fun roomChanged(id: String?) {
            val watchers = synchronized(published) { published.values.filter { it.room != null && id!!.startsWith(it.room + "_") } }
            for (w in watchers) {
                val tracks = synchronized(published) { tracksIn(w.room) }
                w.main.post { w.listener.onTrackList(tracks) }
            }
        }

        /** Whether some client is publishing [streamId] now. */
        @JvmStatic
        fun isPublished(streamId: String?): Boolean = synchronized(published) { published.containsKey(streamId) }
    }
}
