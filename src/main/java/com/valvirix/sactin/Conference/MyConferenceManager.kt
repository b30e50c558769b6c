/*
 * Holds one publishing WebRTCClient and a map of playing clients keyed by stream id, all reporting
 * to the one listener. publisher stays null until joinTheConference. leaveFromConference
 * disconnects every client and resets the state, so the same manager can join again.
 */
package com.valvirix.sactin.Conference

import android.content.Context
import android.content.Intent

import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.WebRTCClient

import com.valvirix.sactin.Api.APIClient

// Joins a conference room: publishes this user's stream and plays the other members' streams
// (stream id = room + "_" + member id) through Ant Media's WebRTC client.
class MyConferenceManager(
    private val context: Context,
    private val listener: IWebRTCListener,
    private val roomId: String,
    private val streamId: String
) {
    /**
     * Null before joining and after leaving; callers reach it with ?.
     */
    var publisher: WebRTCClient? = null
        private set
    val players = HashMap<String, WebRTCClient>()
    var isJoined = false
        private set

    fun joinTheConference() {
        val client = WebRTCClient(listener, context)
        client.init(APIClient.WEBRTC_LIVE_APP_BASE_URL, streamId, WebRTCClient.MODE_PUBLISH, null, Intent())
        client.startStream()
        publisher = client
        isJoined = true
    }

    fun play(memberStreamId: String): WebRTCClient {
        // A second play for the same stream id restarts the existing client rather than creating
        // another.
        val client = players[memberStreamId] ?: WebRTCClient(listener, context).also {
            it.init(APIClient.WEBRTC_LIVE_APP_BASE_URL, memberStreamId, WebRTCClient.MODE_PLAY, null, Intent())
            players[memberStreamId] = it
        }
        client.startStream()
        return client
    }

    fun leaveFromConference() {
        // The publisher is disconnected first, then each player, and the map is emptied so later
        // play calls build fresh clients.
        publisher?.disconnect()
        publisher = null
        for (p in players.values) p.disconnect()
        players.clear()
        isJoined = false
    }

    companion object {
        const val TYPE_CLASSROOM = 1
        const val TYPE_MEETING = 2
    }
}
