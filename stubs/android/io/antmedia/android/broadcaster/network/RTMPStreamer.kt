// Stand-in for Ant Media's LiveVideoBroadcaster RTMP streamer (io.antmedia.android.broadcaster.network):
// the listener type and status codes the app names (see ../LiveVideoBroadcaster.kt).
package io.antmedia.android.broadcaster.network

object RTMPStreamer {
    const val STREAMING_OK = 0
    const val STREAMING_SLOW = 1

    interface OnStreamingChangeListener {
        fun onCompletedStreaming()
        fun onStreamingStatusChanged(status: Int)
    }
}
