// Stand-in for Ant Media's LiveVideoBroadcaster SDK module (io.antmedia.android.broadcaster: the RTMP
// broadcaster service, never published). No camera, encoder or RTMP server here: the bound service keeps
// the state the app reads (camera open, connected, resolution) and reports through the
// OnStreamingChangeListener like the real one; streams being broadcast are remembered per process.
package io.antmedia.android.broadcaster

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.opengl.GLSurfaceView
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.antmedia.android.broadcaster.network.RTMPStreamer
import io.antmedia.android.broadcaster.utils.Resolution

interface ILiveVideoBroadcaster {
    fun init(activity: Activity, glView: GLSurfaceView?, container: View?, listener: RTMPStreamer.OnStreamingChangeListener?)
    fun isPermissionGranted(): Boolean
    fun requestPermission()
    fun openCamera(cameraId: Int)
    fun changeCamera()
    fun releaseCamera()
    fun setDisplayOrientation()
    fun getPreviewSizeList(): ArrayList<Resolution>
    fun getPreviewSize(): Resolution?
    fun setResolution(size: Resolution)
    fun updatePreviewSize()
    fun toggleMirror()
    fun setAdaptiveStreaming(adaptive: Boolean)
    fun startBroadcasting(url: String): Boolean
    fun stopBroadcasting()
    fun isConnected(): Boolean
}

class LiveVideoBroadcaster : Service(), ILiveVideoBroadcaster {
    inner class LocalBinder : Binder() {
        val service: ILiveVideoBroadcaster get() = this@LiveVideoBroadcaster
    }

    private val binder = LocalBinder()
    private val main = Handler(Looper.getMainLooper())
    private var activity: Activity? = null
    private var listener: RTMPStreamer.OnStreamingChangeListener? = null
    private var cameraId = -1
    private var previewSize: Resolution? = null
    private var url: String? = null
    var isMirror = false
        private set
    var isAdaptive = false
        private set

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * glView and container are ignored here, so no camera preview is ever drawn; the real
     * broadcaster renders the camera into the GLSurfaceView it is given.
     */
    override fun init(activity: Activity, glView: GLSurfaceView?, container: View?, listener: RTMPStreamer.OnStreamingChangeListener?) {
        this.activity = activity
        this.listener = listener
    }

    override fun isPermissionGranted(): Boolean {
        val a = activity ?: return false
        return ContextCompat.checkSelfPermission(a, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(a, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    override fun requestPermission() {
        activity?.let {
            ActivityCompat.requestPermissions(it, arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO), PERMISSIONS_REQUEST)
        }
    }

    override fun openCamera(cameraId: Int) {
        this.cameraId = cameraId
        if (previewSize == null) previewSize = SIZES.first()
    }

    override fun changeCamera() { if (cameraId >= 0) cameraId = 1 - cameraId }
    override fun releaseCamera() { cameraId = -1 }
    override fun setDisplayOrientation() {}
    override fun getPreviewSizeList(): ArrayList<Resolution> = if (cameraId >= 0) ArrayList(SIZES) else ArrayList()
    override fun getPreviewSize(): Resolution? = previewSize
    override fun setResolution(size: Resolution) { previewSize = size }
    override fun updatePreviewSize() {}
    override fun toggleMirror() { isMirror = !isMirror }
    override fun setAdaptiveStreaming(adaptive: Boolean) { isAdaptive = adaptive }

    /** Connects to [url] (RTMP base + stream name); false when no camera is open. */
    override fun startBroadcasting(url: String): Boolean {
        if (cameraId < 0) return false
        this.url = url
        synchronized(BROADCASTS) { BROADCASTS.add(url) }
        // No connection is attempted: once a camera is open, any url string succeeds and
        // STREAMING_OK is posted. The real broadcaster returns whether its RTMP connection to url
        // was made.
        main.post { listener?.onStreamingStatusChanged(RTMPStreamer.STREAMING_OK) }
        return true
    }

    override fun stopBroadcasting() {
        val u = url ?: return
        url = null
        synchronized(BROADCASTS) { BROADCASTS.remove(u) }
        main.post { listener?.onCompletedStreaming() }
    }

    override fun isConnected(): Boolean = url != null

    companion object {
        const val PERMISSIONS_REQUEST = 8954
        private val SIZES = listOf(Resolution(1280, 720), Resolution(640, 480), Resolution(320, 240))
        private val BROADCASTS = HashSet<String>()

        /** Whether something is broadcasting to [url] now. */
        @JvmStatic
        fun isBroadcasting(url: String): Boolean = synchronized(BROADCASTS) { url in BROADCASTS }
    }
}
