// Stand-in for the autobahn WebSocket type named in Ant Media's old IWebRTCListener.onSignalChannelClosed
// (de.tavendo.autobahn, not served): only the close-notification type the app's listeners declare.
package de.tavendo.autobahn

interface WebSocket {
    interface WebSocketConnectionObserver {
        enum class WebSocketCloseNotification { NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT }
    }
}
