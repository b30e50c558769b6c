/*
 * Runs a teacher's live class broadcast over WebRTC: the screen shows the camera preview, a class
 * details fragment and a drawer that lists viewers, and one button starts or ends the stream.
 * Starting first asks the server to change the class status, and only on success starts
 * publishing. The client's publish callback then marks the class live in the Firebase realtime
 * database, starts a once-per-second timer that drives the live label through a Handler, and
 * resets the reconnect counter. Viewers are mirrored from a database child listener into a list
 * shared with the adapter. Ending stops the stream, posts the class back to the server and opens
 * the player activity with the class.
 */
package com.valvirix.sactin.eLearn.teacher

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.eLearn.student.OnlineClassDetailsFragment
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

import de.tavendo.autobahn.WebSocket

import es.dmoral.toasty.Toasty

import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.WebRTCClient

import java.util.Timer
import java.util.TimerTask

import org.webrtc.SurfaceViewRenderer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements IWebRTCListener so the WebRTC client reports publish start, publish finish and
 * disconnects back here; most of the other listener callbacks are left empty.
 */
class WebRTCOnlineClassPublishActivity : BaseActivity(), IWebRTCListener {

    /**
     * Created only in setUpWebRTC, after both permissions are granted, so it stays null until
     * then; every use goes through a null check or a safe call.
     */
    var webRTCClient: WebRTCClient? = null
    lateinit var shareButton: ImageButton
    /**
     * lateinit, assigned only when the launching intent has a "class" extra; nothing else in
     * onCreate runs without that extra.
     */
    lateinit var mClass: OnlineClassModel
    private var mRootView: ViewGroup? = null
    private var mBroadcastControlButton: Button? = null
    /**
     * Backing list shared by reference with viewersAdapter. addViewer appends and updateViewer
     * edits entries in place; nothing in this class removes entries.
     */
    var viewersList = ArrayList<OnlineViewersModel>()
    var viewersAdapter: ViewersAdapter? = null
    /**
     * Both references point under the class code and are resolved in initializeViewers and
     * initLiveStatus.
     */
    private var viewersref: DatabaseReference? = null
    private var livestatusref: DatabaseReference? = null
    private var mStreamLiveStatus: TextView? = null
    private var mTimer: Timer? = null
    /**
     * Set true by onPublishStarted and cleared when the session is ended or abandoned;
     * onDisconnected uses it to choose between reconnecting and resetting the screen.
     */
    var islivestarted = false
    /**
     * is_retry makes every reconnect after the first wait 3 seconds. retry_count counts attempts
     * since the last successful publish and is compared with MAX_RETRIES, so at most six
     * reconnects are tried before giving up.
     */
    var is_retry = false
    var retry_count = 0
    val MAX_RETRIES = 6
    /**
     * Seconds since the timer started; incremented on the Timer thread and read on the main thread
     * by TimerHandler.
     */
    private var mElapsedTime: Long = 0
    private var viewersaddListner: ChildEventListener? = null
    var fragmentDetails: OnlineClassDetailsFragment? = null
    /**
     * Created in onCreate, so timer ticks are delivered on the main thread, where the live label
     * can be updated.
     */
    var mTimerHandler: TimerHandler? = null
    private var layout_container: FrameLayout? = null
    /**
     * Tracks the full-screen toggle; while it is true, the keyboard layout listener leaves the
     * container size alone.
     */
    var fullscreen = false
    /**
     * Message code sent by the timer task and matched in TimerHandler.
     */
    val INCREASE_TIMER = 1
    /**
     * Last measured drawer height, compared on each layout pass to detect the soft keyboard
     * opening or closing.
     */
    var mPreviousHeight: Int = 0
    private var full_screen_renderer: SurfaceViewRenderer? = null
    /**
     * True means MODE_NORMAL with the audio-on icon, false means MODE_IN_COMMUNICATION; no mode is
     * set by this class until the first click.
     */
    var ismodenormal = false;

    /**
     * Builds the whole screen only when a "class" extra is present; otherwise the activity has no
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("class")) {
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
            // When the screen is opened right after a class is created, the result is set to
            // RESULT_OK with the same marker, and the caller receives it when this activity
            // finishes.
            if (intent.hasExtra("create_status")) {
                val resultIntent = Intent()
                resultIntent.putExtra("create_status", "create_status")
                setResult(Activity.RESULT_OK, resultIntent)
            }

            // keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            setContentView(R.layout.activity_webrtc_broadcaster)
            // Handler created on the main thread, so its messages run on the main thread.
            mTimerHandler = TimerHandler()
            mRootView = findViewById<View>(com.valvirix.sactin.depaulnh.R.id.root_layout) as ViewGroup

            mStreamLiveStatus = findViewById<View>(R.id.stream_live_status) as TextView
            layout_container = findViewById<View>(com.valvirix.sactin.depaulnh.R.id.mlayout_container) as FrameLayout

            mBroadcastControlButton =
                findViewById<View>(com.valvirix.sactin.depaulnh.R.id.toggle_broadcasting) as Button

            full_screen_renderer = findViewById<SurfaceViewRenderer>(R.id.full_screen_renderer)

            shareButton = findViewById<View>(R.id.shareButton) as ImageButton

            // The viewers header opens or closes the end-side drawer that holds the viewers list.
            findViewById<LinearLayout>(R.id.layoutViewers).setOnClickListener {
                val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END)
                } else {
                    drawer.openDrawer(Gravity.END)
                }
            }

            // Permissions are checked again on each tap. If they are missing, they are requested
            // and this tap does nothing further; the client is then created from
            // onRequestPermissionsResult.
            findViewById<Button>(R.id.toggle_broadcasting).setOnClickListener {
                if (checkRecordAndCameraPermision()) {
                    toggleBroadcasting()

                }
            }

            // The details fragment gets the class through its arguments bundle; updateCount later
            // pushes the viewer total into it.
            if (fragmentDetails == null) {
                val transaction = supportFragmentManager.beginTransaction()
                fragmentDetails = OnlineClassDetailsFragment()
                val bundle = Bundle()
                bundle.putSerializable("class", mClass!!)
                fragmentDetails!!.arguments = bundle
                transaction.replace(R.id.fragment_container, fragmentDetails!!)
                transaction.commit()


            }
            // The recycler view and its adapter are set up before the viewers listener is
            // attached, so viewers are shown as they arrive. Both database references need
            // mClass.online_class_code.
            setUpViewersRecyclerView()
            initializeViewers()
            setKeyBoardListner()
            initLiveStatus()
            setupfullscreen()

            // If permissions are missing, this call requests them and WebRTC setup waits for
            // onRequestPermissionsResult.
            if (checkRecordAndCameraPermision()) {
                setUpWebRTC()
            }
            // The end-live button skips the confirmation dialog and goes straight to posting the
            // class update. It is shown after a stop or after reconnects run out.
            findViewById<AppCompatButton>(R.id.button_endlive).setOnClickListener {
                updateAfterLiveStopped()
            }

            findViewById<ImageButton>(R.id.changeCameraButton)
                .setOnClickListener { webRTCClient?.switchCamera() }

            shareButton.setOnClickListener(ShareClickListener(this))

            // Each tap flips between normal and in-communication audio mode on the client and
            // swaps the icon to match.
            findViewById<ImageButton>(R.id.phoneAudio).setOnClickListener {
                ismodenormal = !ismodenormal
                if (ismodenormal) {
                    webRTCClient?.setAudioMode(AudioManager.MODE_NORMAL)
                    findViewById<ImageButton>(R.id.phoneAudio)
                        ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_audio_on))

                } else {
                    webRTCClient?.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
                    findViewById<ImageButton>(R.id.phoneAudio)
                        ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_phone_audio_off))
                }
                Log.d("clicleeddrr", "clicked")

            }

            // Hands the class, and the create marker if present, to the other broadcaster activity
            // and closes this one; onPublishStarted hides this control once live.
            findViewById<TextView>(R.id.textSwitchMode).setOnClickListener {
                val newactivity =
                    Intent(
                        this@WebRTCOnlineClassPublishActivity,
                        LiveOnlineClassBroadcasterActivity::class.java
                    )
                newactivity.putExtra("class", mClass)
                if (intent.hasExtra("create_status"))
                    newactivity.putExtra("create_status", "create_status")
                finish()
                startActivity(newactivity)

            }


        }
    }

    /**
     * Puts capture settings on this activity's own intent, then passes that intent to the client's
     * init, together with the server URL, the class code as stream id and publish mode. Only the
     * full-screen renderer is given; the first renderer slot is null.
     */
    private fun setUpWebRTC() {
        // Capture settings: 20 fps, bitrate 600, 480 by 480 frames, capture to texture on and
        // audio processing off. They reach the client only because this same intent is passed to
        // init below.
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true)
        intent.putExtra("org.appspot.apprtc.VIDEO_FPS", 20)
        intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", 600)
        intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", true)
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", 480)
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", 480)

        webRTCClient = WebRTCClient(this, this)

        webRTCClient?.setVideoRenderers(null, full_screen_renderer)
        webRTCClient?.let {
            it.init(APIClient.WEBRTC_LIVE_APP_BASE_URL, mClass.online_class_code, "publish", null, intent)
        }
        // Aspect fit keeps the whole square frame visible inside the player container.
        webRTCClient?.fullscreenRenderer?.setScalingType(org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        // The mute button is wired here, not in onCreate, because it needs the client; until setup
        // runs it has no listener. The icon follows the client's audio state after each toggle.
        findViewById<ImageButton>(R.id.muteButton).setOnClickListener {
            webRTCClient?.let {
                if (it.isAudioOn) {
                    it.disableAudio()
                    findViewById<ImageButton>(R.id.muteButton)
                        ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_off_black_24dp))

                } else {
                    it.enableAudio()
                    findViewById<ImageButton>(R.id.muteButton)
                        ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_black_24dp))

                }
            }
        }

    }

    /**
     * Returns true only when both record audio and camera permission are granted. Otherwise it
     * requests both under code 0, which onRequestPermissionsResult matches, and returns false; the
     * request is asynchronous, so a false result never waits for the user's answer.
     */
    private fun checkRecordAndCameraPermision(): Boolean {
        val RecordAudioRequestCode = 0
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            val permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
            ActivityCompat.requestPermissions(this, permissions, RecordAudioRequestCode)

        }
        return false
    }

    /**
     * Only resolves the liveStatus reference. Values are written later: 1 on publish start, 0 on
     * stop or when reconnects run out, 2 after the class update succeeds.
     */
    fun initLiveStatus() {

        // database comes from the base class and must be non-null here, or the !! throws.
        val database = database!!
        livestatusref = database.getReference("depaulnhdsges45ds2").child("onlineclass")
            .child(this.mClass!!.online_class_code!!).child("liveStatus")

    }

    /**
     * Each click flips between full screen and normal. Full screen hides the system bars with
     * sticky immersive flags, hides the action bar and stretches the video container to match its
     * parent. Normal shows the system UI and action bar again and sets the container height to
     * player_height_expanded.
     */
    fun setupfullscreen() {
        findViewById<ImageButton>(R.id.fullScreenButton).setOnClickListener {

            if (fullscreen) {

                val decorView = window.decorView
                val uiOptions = View.SYSTEM_UI_FLAG_VISIBLE
                decorView.systemUiVisibility = uiOptions
                if (supportActionBar != null) {
                    supportActionBar!!.show()
                }
                val layout_container = findViewById<FrameLayout>(R.id.mlayout_container)
                if (layout_container != null) {
                    layout_container.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        resources.getDimension(R.dimen.player_height_expanded).toInt()
                    )
                }
                fullscreen = false

            } else {

                val decorView = window.decorView
                val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                decorView.systemUiVisibility = uiOptions
                if (supportActionBar != null) {
                    supportActionBar!!.hide()
                }
                val layout_container = findViewById<FrameLayout>(R.id.mlayout_container)
                if (layout_container != null) {
                    layout_container.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                }
                fullscreen = true

            }

        }
    }

    /**
     * Infers the soft keyboard from drawer height changes on every global layout pass: a drop
     * shrinks the video container to player_height_reduced, a rise restores
     * player_height_expanded, and equal heights change nothing. For example, heights 1800 then
     * 1100 collapse it, and 1100 then 1800 expand it. The first pass starts from 0 and so sets the
     * expanded height. In full screen the pass is skipped, and mPreviousHeight is not updated.
     */
    fun setKeyBoardListner() {
        mPreviousHeight = 0
        val playerHeight = resources.getDimension(R.dimen.player_height_expanded).toInt()
        val playerHeightColapsed = resources.getDimension(R.dimen.player_height_reduced).toInt()
        findViewById<DrawerLayout>(R.id.drawer_layout).viewTreeObserver
            .addOnGlobalLayoutListener {
                if (!fullscreen) {
                    val newHeight = findViewById<DrawerLayout>(R.id.drawer_layout).height
                    if (mPreviousHeight > newHeight) {
                        this.layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            playerHeightColapsed
                        )

                    } else if (mPreviousHeight < newHeight) {

                        this.layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            playerHeight
                        )
                    }

                    mPreviousHeight = newHeight
                }
            }

    }

    /**
     * Brings the mute icon back in line with the client's audio state after the activity returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (webRTCClient != null) {
            if (webRTCClient!!.isAudioOn) {
                findViewById<ImageButton>(R.id.muteButton)
                    ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_black_24dp))

            } else {
                findViewById<ImageButton>(R.id.muteButton)
                    ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_off_black_24dp))
            }
        }
    }

    /**
     * Vertical list backed by the shared viewersList; fixed size is set because items do not
     * change the recycler view's own size.
     */
    fun setUpViewersRecyclerView() {
        val viewListenerL = ViewersListener()
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setHasFixedSize(true)

        val layoutManagerCategory = LinearLayoutManager(this@WebRTCOnlineClassPublishActivity, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recyclerViewViewers).setLayoutManager(layoutManagerCategory)

        viewersAdapter = ViewersAdapter(viewersList, viewListenerL, true)
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setAdapter(viewersAdapter)

    }

    /**
     * Attaches a child listener to the viewers node. Firebase first delivers onChildAdded for each
     * existing child and then for new ones, so the list fills with current viewers. Changes update
     * is_online for the matching user_id; removals, moves and cancellation are ignored. onDestroy
     * removes the listener.
     */
    fun initializeViewers() {
        val database = database!!
        viewersref = database.getReference("depaulnhdsges45ds2").child("onlineclass").child(mClass!!.online_class_code!!).child("viewers")
        var count = 0L
        viewersaddListner = object : ChildEventListener {
            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
                // getValue maps the snapshot to the model and can return null; null results are
                // skipped.
                val viewer = dataSnapshot!!.getValue(OnlineViewersModel::class.java)
                if (viewer != null) {
                    updateViewer(viewer)
                }
            }

            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                count++
                val viewer = dataSnapshot!!.getValue(OnlineViewersModel::class.java)
                if (viewer != null) {
                    addViewer(viewer)
                }
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        viewersref!!.addChildEventListener(viewersaddListner!!)

    }

    /**
     * Appends at the end, so after the add the inserted position is size minus one.
     */
    fun addViewer(viewer: OnlineViewersModel) {
        viewersList.add(viewer)

        viewersAdapter?.notifyItemInserted(viewersList.size - 1)
        updateCount()
    }

    /**
     * Finds the first entry with the same user_id and copies only is_online. If none matches,
     * nothing changes, but the adapter is still refreshed and the counts are recomputed.
     */
    fun updateViewer(viewer: OnlineViewersModel) {
        val model = viewersList.find { model -> model.user_id == viewer.user_id }
        if (model != null) {
            model.is_online = viewer.is_online
        }
        viewersAdapter?.notifyDataSetChanged()
        updateCount()
    }

    /**
     * The header shows only online viewers, while the fragment gets the full list size including
     * offline ones. For example, three entries with two online show 2 here and pass 3 to the
     * fragment.
     */
    fun updateCount() {
        var count = 0
        for (viewersModel in viewersList) {
            if (viewersModel.is_online) {
                count++
            }
        }
        findViewById<TextView>(R.id.textViewViewers).text = count.toString()
        fragmentDetails?.setViewersCount(viewersList.size)

    }

    /**
     * Calls ChangeOnlineClassStatus with the class id and 0 before streaming. On success the
     * stream starts, the start button hides and the progress overlay shows until onPublishStarted
     * hides it. On an unsuccessful response or a network failure, the start button, which
     * toggleBroadcasting disabled, is enabled again and an error toast is shown.
     */
    private fun changeOnlineClassStatus(onlineclassid: Int) {
        val retrofit = APIClient.getInstance()!!.getClient(this@WebRTCOnlineClassPublishActivity)!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val course_call = apiInterface.ChangeOnlineClassStatus(onlineclassid, 0)
        course_call.enqueue(object : Callback<APIInterface.Model.ChangeOnlineClassStatusResult> {
            override fun onResponse(call: Call<APIInterface.Model.ChangeOnlineClassStatusResult>, response: Response<APIInterface.Model.ChangeOnlineClassStatusResult>) {

                if (!response.isSuccessful) {
                    findViewById<Button>(R.id.toggle_broadcasting)?.isEnabled = true
                    Toasty.error(this@WebRTCOnlineClassPublishActivity, "Unable to start live class.Please Try Again", Toast.LENGTH_SHORT).show()
                } else {
                    // successful live
                    mClass!!.online_class_status = 0
                    // Right after startStream, any video or audio that is off on the client is
                    // applied to the client again.
                    webRTCClient?.startStream()
                    if (webRTCClient != null) {
                        if (!webRTCClient!!.isVideoOn) {
                            webRTCClient?.disableVideo()
                        }
                        if (!webRTCClient!!.isAudioOn) {
                            webRTCClient?.disableAudio()
                        }
                    }
                    // The progress overlay stays up until onPublishStarted or onDisconnected hides
                    // it.
                    findViewById<Button>(R.id.toggle_broadcasting)?.visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.layout_progress)?.visibility = View.VISIBLE
                    Log.d("success", "success")
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.ChangeOnlineClassStatusResult>, t: Throwable) {
                call.cancel()
                findViewById<Button>(R.id.toggle_broadcasting)?.isEnabled = true
                Toasty.error(this@WebRTCOnlineClassPublishActivity, "Unable to start live class.Please Try Again", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Posts the class back to the server with the recording name set to the class code plus
     * ".mp4", so code "abc" sends "abc.mp4". On success it writes 2 to liveStatus, sets the link
     * and status on mClass, opens the player activity with it and finishes. A 500 response and any
     * other failure show different toasts and leave the screen as it is.
     */
    fun updateAfterLiveStopped() {
        val pbnetwork = ContentLoadingProgressBar(this)
        pbnetwork.show()
        // Null or empty times become empty strings, so the !! on them in the call below cannot
        // throw.
        if (mClass.online_class_etime == null || mClass.online_class_etime.isNullOrEmpty()) {
            mClass!!.online_class_etime = ""
        }

        if (mClass.online_class_stime == null || mClass.online_class_stime.isNullOrEmpty()) {
            mClass!!.online_class_stime = ""
        }
        val retrofit = APIClient.getInstance()!!.getClient(this)!!
        val apii = retrofit.create(APIInterface::class.java)
        val call = apii.upDateOnlineClass(mClass!!.id, mClass!!.int_teacher_subject_id, mClass!!.int_class_division_id, mClass!!.online_class_code + ".mp4", mClass!!.online_class_stime!!, mClass!!.online_class_etime!!, mClass!!.online_class_topic, mClass!!.online_class_description, mClass.is_published)
        call.enqueue(object : Callback<APIInterface.Model.CreateOnlineClassResult> {
            override fun onResponse(call: Call<APIInterface.Model.CreateOnlineClassResult>, response: Response<APIInterface.Model.CreateOnlineClassResult>) {
                pbnetwork.hide()
                Log.v("Upload", "success")
                if (response.isSuccessful) {
                    livestatusref?.setValue(2)

                    val uploadintent =
                        Intent(
                            this@WebRTCOnlineClassPublishActivity,
                            OnlineClassPlayerNewActivity::class.java
                        )

                    // The link is set to the same file name that was sent to the server.
                    this@WebRTCOnlineClassPublishActivity!!.mClass!!.online_class_link = mClass!!.online_class_code + ".mp4"
                    this@WebRTCOnlineClassPublishActivity.mClass!!.online_class_status = 0
                    uploadintent!!.putExtra("class", mClass)
                    this@WebRTCOnlineClassPublishActivity.startActivity(uploadintent)
                    finish()
                } else if (response.code() == 500) {
                    Toasty.error(this@WebRTCOnlineClassPublishActivity, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show()
                } else {
                    Toasty.error(this@WebRTCOnlineClassPublishActivity, "Something Went Wrong", Toast.LENGTH_SHORT, true).show()
                }
            }

            // A network failure hides the progress bar and shows the no-network message; the class
            // stays unchanged and the user can tap end-live again.
            override fun onFailure(call: Call<APIInterface.Model.CreateOnlineClassResult>, t: Throwable) {
                // Log error here since request failed
                Log.e("Upload error:", t.message)
                pbnetwork.hide()
                Toasty.error(this@WebRTCOnlineClassPublishActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * Does nothing until the client exists. When not streaming, it disables the button and asks
     * the server first; the stream itself starts in that call's success callback. When streaming,
     * it asks for confirmation before stopping.
     */
    fun toggleBroadcasting() {
        if (webRTCClient != null) {
            if (!webRTCClient?.isStreaming!!) {
                findViewById<Button>(R.id.toggle_broadcasting)?.isEnabled = false
                changeOnlineClassStatus(mClass!!.id)
            } else { // stop recording
                showEndConfirmDialog()
            }
        }
    }

    /**
     * On yes, stops the stream, clears islivestarted and posts the class update right away. The
     * button is disabled and enabled again around these steps, which run in one go because the
     * update only enqueues its request.
     */
    private fun showEndConfirmDialog() {
        val dialog = AlertDialog.Builder(this)
            .setMessage("Are you sure to end this session ?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton(android.R.string.yes
            ) { dialog, which ->
                // stop recording stream
                findViewById<Button>(R.id.toggle_broadcasting)?.isEnabled = false
                triggerStopRecording()
                islivestarted = false
                updateAfterLiveStopped()
                findViewById<Button>(R.id.toggle_broadcasting)?.isEnabled = true
            }.show()
    }

    /**
     * Resets the broadcast button text and the live label, shows the end-live button, stops the
     * timer and the stream, and writes 0 to liveStatus.
     */
    fun triggerStopRecording() {
        mBroadcastControlButton?.setText(R.string.start_broadcasting)
        mStreamLiveStatus?.setVisibility(View.GONE)
        mStreamLiveStatus?.setText(R.string.live_indicator)
        findViewById<AppCompatButton>(R.id.button_endlive)?.visibility = View.VISIBLE
        stopTimer()
        webRTCClient?.stopStream()
        livestatusref?.setValue(0)
    }

    /**
     * Starts a fixed-rate Timer that fires at once and then every 1000 ms. A call while a timer
     * exists does nothing, so a restart needs stopTimer first. Elapsed time is reset to 0 before
     * scheduling, and the first tick makes it 1.
     */
    fun startTimer() {
        if (mTimer == null) {
            val timerTask = object : TimerTask() {
                override fun run() {
                    mElapsedTime += 1
                    // runs off the UI thread, so the label is updated through the handler
                    mTimerHandler!!.obtainMessage(INCREASE_TIMER).sendToTarget()
                }
            }
            mTimer = Timer()
            mElapsedTime = 0

            //Set the schedule function and rate
            mTimer!!.scheduleAtFixedRate(
                timerTask,  //Set how long before to start calling the TimerTask (in milliseconds)
                0,  //Set the amount of time between each execution (in milliseconds)
                1000
            )
        }
    }

    /**
     * Cancels any running timer and clears both the timer and the count, so the next startTimer
     * begins a fresh schedule from zero.
     */
    fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
        }
        mTimer = null
        mElapsedTime = 0
    }

    /**
     * Sets the label to live_indicator followed by the duration from mElapsedTime; other message
     * codes are ignored. For example, 75 seconds shows "01 : 15" after the indicator.
     */
    inner class TimerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == INCREASE_TIMER) {
                mStreamLiveStatus!!.setText(
                    getString(R.string.live_indicator) + " - " + getDurationString(
                        mElapsedTime.toInt()
                    )
                )
            }
        }
    }

    /**
     * Removes the viewers listener so database events stop reaching this activity. A streaming
     * client is stopped and the field cleared; a client that is not streaming is disconnected
     * instead.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (viewersref != null && viewersaddListner != null)
            viewersref!!.removeEventListener(viewersaddListner!!)
        if (webRTCClient != null) {
            if (webRTCClient!!.isStreaming) {
                webRTCClient!!.stopStream()
                webRTCClient = null
            }
            webRTCClient?.disconnect()
        }
    }

    /**
     * Confirmation dialog for leaving. Yes stops any live stream before finishing, without writing
     * liveStatus or posting the class update.
     */
    override fun onBackPressed() {
        val dialog = AlertDialog.Builder(this)
            .setMessage("Are you sure to exit ?")
            .setPositiveButton(android.R.string.yes
            ) { _, _ ->

                if (webRTCClient == null) {
                    finish()
                    return@setPositiveButton
                }
                if (webRTCClient!!.isStreaming) {
                    islivestarted = false
                    webRTCClient!!.stopStream()
                    finish()
                } else {
                    finish()
                }
            }
            .setNegativeButton(android.R.string.cancel,
                BackPressedCancelListener
            )
            .show()
    }


    // WebRTC listener callbacks

    override fun onDisconnected() {

        // While live, it retries startStream up to MAX_RETRIES times: the first retry is immediate
        // and later ones wait 3000 ms, and only onPublishStarted resets retry_count to 0. For
        // example, after six failed retries the seventh disconnect stops the timer, hides the
        // progress and start button, shows end-live and writes 0 to liveStatus. If not live, the
        // screen returns to the ready-to-start state.
        if (islivestarted) {
            if (retry_count < MAX_RETRIES) {

                findViewById<TextView>(R.id.textViewConnecting)?.text = "Reconnecting"
                findViewById<ConstraintLayout>(R.id.layout_progress)?.visibility = View.VISIBLE
                retry_count++
                if (is_retry) {
                    // Delayed retry; is_retry was set by an earlier attempt in this run of
                    // disconnects.
                    Handler().postDelayed({
                        webRTCClient?.startStream()
                    }, 3000)

                } else {
                    webRTCClient?.startStream()
                }
                // Off states for video and audio are applied again at once, even when startStream
                // itself is delayed.
                if (webRTCClient != null) {
                    if (!webRTCClient!!.isVideoOn) {
                        webRTCClient?.disableVideo()
                    }
                    if (!webRTCClient!!.isAudioOn) {
                        webRTCClient?.disableAudio()
                    }
                }
                is_retry = true
            } else {
                stopTimer()
                mStreamLiveStatus?.setVisibility(View.GONE)
                findViewById<ConstraintLayout>(R.id.layout_progress)?.visibility = View.GONE
                findViewById<AppCompatButton>(R.id.button_endlive)?.visibility = View.VISIBLE
                findViewById<Button>(R.id.toggle_broadcasting)?.visibility = View.GONE
                livestatusref?.setValue(0)

            }
        } else {
            // Not live: the start button is enabled and shown again so the teacher can retry from
            // the start.
            stopTimer()
            mStreamLiveStatus?.setVisibility(View.GONE)
            findViewById<ConstraintLayout>(R.id.layout_progress)?.visibility = View.GONE
            findViewById<Button>(R.id.toggle_broadcasting)?.isEnabled = true
            findViewById<Button>(R.id.toggle_broadcasting)?.visibility = View.VISIBLE
        }


    }

    /**
     * Left empty; this screen only publishes.
     */
    override fun onTrackList(p0: Array<String>?) {
    }

    override fun onBitrateMeasurement(p0: String?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onPlayFinished() {

    }

    override fun onPlayStarted() {

    }

    override fun noStreamExistsToPlay() {
    }

    /**
     * Only a toast; stopping the timer and status writes happen in triggerStopRecording and
     * onDisconnected.
     */
    override fun onPublishFinished() {
        Toast.makeText(this@WebRTCOnlineClassPublishActivity, "Publish Finished !", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Marks the session live, starts the timer and clears the retry state. It then enables the
     * broadcast button and relabels it as stop, shows the live label, hides the progress and the
     * mode switch, and writes 1 to liveStatus. It also runs after each successful reconnect, so
     * retry_count goes back to 0, and startTimer does nothing while the earlier timer is still
     * running.
     */
    override fun onPublishStarted() {
        islivestarted = true
        startTimer()
        retry_count = 0
        is_retry = false


        webRTCClient?.fullscreenRenderer?.setScalingType(org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        findViewById<Button>(R.id.toggle_broadcasting)?.isEnabled = true
        mStreamLiveStatus!!.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_progress)?.visibility = View.GONE
        mBroadcastControlButton!!.visibility = View.VISIBLE
        mBroadcastControlButton!!.setText(R.string.stop_broadcasting)
        livestatusref?.setValue(1)
        findViewById<TextView>(R.id.textSwitchMode)?.visibility = View.GONE
    }

    /**
     * Left empty; connection loss is handled in onDisconnected.
     */
    override fun onSignalChannelClosed(p0: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification?) {
    }

    override fun onError(p0: String?) {
    }

    override fun onIceConnected() {
    }

    override fun onIceDisconnected() {
    }

    /**
     * Matches the request code 0 used in checkRecordAndCameraPermision and sets up WebRTC only if
     * no result is PERMISSION_DENIED. An empty grantResults array leaves allgranted true and still
     * calls setUpWebRTC.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            var allgranted = true
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allgranted = false
                    break
                } else {
                    allgranted = true
                }
            }
            if (allgranted) {
                setUpWebRTC()
            }
        }
    }

    /**
     * Forwards activity results to the client, if it exists, after the base handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        webRTCClient?.let {
            it.onActivityResult(requestCode, resultCode, data)
        }

    }

    companion object {

        private val TAG = WebRTCOnlineClassPublishActivity::class.java.simpleName

        /**
         * Seconds outside 0..2000000 are treated as 0, and the hours part appears only when
         * nonzero. For example, 3725 gives 1 hour, 2 minutes and 5 seconds, so "01 : 02 : 05",
         * while 59 gives "00 : 59".
         */
        fun getDurationString(seconds: Int): String {

            val newSeconds = if (seconds < 0 || seconds > 2000000) 0 else seconds
            val hours = newSeconds / 3600
            val minutes = newSeconds % 3600 / 60
            val secs = newSeconds % 60

            return if (hours == 0) twoDigitString(minutes) + " : " + twoDigitString(secs) else twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(secs)

        }

        /**
         * Zero returns "00" directly. Other single digits get a leading zero, so 7 gives "07", and
         * 42 is returned as "42".
         */
        fun twoDigitString(number: Int): String {

            if (number == 0) {
                return "00"
            }

            return if (number / 10 == 0) {
                "0$number"
            } else number.toString()

        }
    }


}
