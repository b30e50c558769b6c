/*
 * Runs a teacher's live class broadcast, streaming the device camera and microphone over RTMP
 * through a bound broadcaster service. onCreate needs the "class" extra; it starts and binds the
 * service, and once bound the front camera opens in preview. Pressing start first calls a server
 * status API, then starts the stream on a background task, writes 1 to the class's Firebase
 * liveStatus node and starts a one-second timer. The timer thread posts to TimerHandler, which
 * either updates the elapsed time or ends the session when the connection drops. When the session
 * ends, an update call stores the recording name and opens the player, while a Firebase child
 * listener keeps a viewers list shared with the drawer's adapter.
 */
package com.valvirix.sactin.eLearn.teacher

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.hardware.Camera
import android.media.AudioManager
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

import es.dmoral.toasty.Toasty

import io.antmedia.android.broadcaster.ILiveVideoBroadcaster
import io.antmedia.android.broadcaster.LiveVideoBroadcaster
import io.antmedia.android.broadcaster.network.RTMPStreamer
import io.antmedia.android.broadcaster.utils.Resolution

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Also acts as the RTMP streamer's listener, so the service can report slow or restored streaming
 * and a completed stream back to this screen.
 */
class LiveOnlineClassBroadcasterActivity : BaseActivity(), RTMPStreamer.OnStreamingChangeListener {

    /**
     * Built in onCreate and used both to start and to bind the service, so the same service
     * instance is the one that gets bound.
     */
    private lateinit var mLiveVideoBroadcasterServiceIntent: Intent

    private var mRootView: ViewGroup? = null

    /**
     * True only after startBroadcasting reports success and until triggerStopRecording clears it;
     * it decides whether the toggle starts or ends a session and what the back-press dialog does.
     */
    var mIsRecording = false

    private var mBroadcastControlButton: Button? = null

    private var mStreamNameEditText: EditText? = null

    private var mGLView: GLSurfaceView? = null


    private var mSettingsButton: ImageButton? = null

    /**
     * Stays null until the first onResume, so toggleAudio does nothing before then.
     */
    private var audioManager: AudioManager? = null

    private var mTimer: Timer? = null

    private var mStreamLiveStatus: TextView? = null

    /**
     * Created on the main thread in onCreate, so messages posted from the Timer thread are handled
     * on the UI thread.
     */
    var mTimerHandler: TimerHandler? = null

    var viewersAdapter: ViewersAdapter? = null

    private var viewersref: DatabaseReference? = null
    private var viewersaddListner: ChildEventListener? = null
    /**
     * The adapter holds this same list, so every change here must be followed by a notify call on
     * viewersAdapter.
     */
    var viewersList: ArrayList<OnlineViewersModel> = ArrayList()

    private var mCameraResolutionsDialog: CameraResolutionsFragment? = null

    /**
     * Set when the service first connects and reset to null on disconnect; many methods
     * dereference it with !!, so they assume the service is bound.
     */
    private var mLiveVideoBroadcaster: ILiveVideoBroadcaster? = null

    /**
     * Remembered so onResume can reapply the user's mute choice to the system microphone after the
     * app returns to the foreground.
     */
    private var isMuted: Boolean = false

    /**
     * Counts whole seconds, because the timer adds 1 on each 1000 ms tick; startTimer and
     * stopTimer reset it to 0.
     */
    private var mElapsedTime: Long = 0
    var fullscreen = false
    private var layout_container: FrameLayout? = null
    /**
     * The drawer height from the last layout pass; 0 makes the next pass count as a growth, which
     * restores the expanded player height.
     */
    var mPreviousHeight: Int = 0
    lateinit var mClass: OnlineClassModel
    var fragmentDetails: OnlineClassDetailsFragment? = null
    private var livestatusref: DatabaseReference? = null

    /**
     * Handler message code for a one-second tick; it is compared against msg.what in TimerHandler.
     */
    val INCREASE_TIMER = 1

    /**
     * Handler message code sent on any tick where the broadcaster is missing or not connected.
     */
    val CONNECTION_LOST = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the "class" extra the activity sets no layout and binds nothing, so the rest of
        // this screen depends on that extra.
        if (intent.hasExtra("class")) {
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
            // Marks the result as RESULT_OK with the same "create_status" flag, so the caller can
            // tell this class was just created, even if the user leaves early.
            if (intent.hasExtra("create_status")) {
                val intent = Intent()
                intent.putExtra("create_status", "create_status")
                setResult(Activity.RESULT_OK, intent)
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The service is started before it is bound, because bindService below passes flags 0
            // (no BIND_AUTO_CREATE) and so only connects to an already running service.
            mLiveVideoBroadcasterServiceIntent = Intent(this, LiveVideoBroadcaster::class.java)
            startService(mLiveVideoBroadcasterServiceIntent)
            setContentView(R.layout.activity_live_onlineclass_broadcaster)
            mTimerHandler = TimerHandler()

            mRootView = findViewById<View>(com.valvirix.sactin.depaulnh.R.id.root_layout) as ViewGroup
            mSettingsButton = findViewById<View>(R.id.settings_button) as ImageButton
            mStreamLiveStatus = findViewById<View>(R.id.stream_live_status) as TextView
            layout_container = findViewById<View>(com.valvirix.sactin.depaulnh.R.id.mlayout_container) as FrameLayout

            mBroadcastControlButton = findViewById<View>(com.valvirix.sactin.depaulnh.R.id.toggle_broadcasting) as Button
            mGLView = findViewById<View>(R.id.cameraPreview_surfaceView) as GLSurfaceView
            mGLView!!.setEGLContextClientVersion(2)
            val layoutViewers = findViewById<LinearLayout>(R.id.layoutViewers)
            layoutViewers.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.END)) {
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
                    } else {
                        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
                    }
                }

            })
            val btnStart: Button = findViewById(R.id.toggle_broadcasting)
            btnStart.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    toggleBroadcasting()
                }

            })
            // fragmentDetails is always null at this point in onCreate, so the details fragment is
            // replaced in every time the activity is created.
            if (fragmentDetails == null) {
                val ft = supportFragmentManager.beginTransaction()
                fragmentDetails = OnlineClassDetailsFragment()
                val args = Bundle()
                args.putSerializable("class", mClass)
                fragmentDetails!!.setArguments(args)
                ft.replace(R.id.fragment_container, fragmentDetails!!)
                ft.commit()
            }
            // Order matters here: the adapter must exist before initializeViewers attaches the
            // Firebase listener, because addViewer notifies viewersAdapter for each child the
            // listener delivers.
            setUpViewersRecyclerView()
            initializeViewers()
            setKeyBoardListner()
            initLiveStatus()
            setupfullscreen()
            findViewById<ImageButton>(R.id.mirror_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mLiveVideoBroadcaster != null) {
                        mLiveVideoBroadcaster!!.toggleMirror()
                    }
                }


            })
            // The network warning appears every time the screen is created, before the teacher
            // starts a session.
            showDeleteAlert(this)
            findViewById<ImageButton>(R.id.muteButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    toggleAudio()
                }
            })
            findViewById<AppCompatButton>(R.id.button_endlive).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    updateAfterLiveStopped()
                }
            })
            // Switches to the WebRTC publisher, passing the same class and create_status flag, and
            // finishes this screen so only one publisher screen stays open.
            findViewById<TextView>(R.id.textSwitchMode).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(
                            this@LiveOnlineClassBroadcasterActivity,
                            WebRTCOnlineClassPublishActivity::class.java
                    )
                    intent.putExtra("class", mClass)

                    if (getIntent().hasExtra("create_status")) {
                        intent.putExtra("create_status", "create_status")

                    }
                    finish()
                    startActivity(intent)
                }
            })
            // Flags 0 means no auto-create; onServiceConnected then initialises the broadcaster
            // and opens the camera.
            bindService(mLiveVideoBroadcasterServiceIntent, mConnection, 0)
        }

    }

    /**
     * Despite its name, this method shows the network-quality warning; the neutral button hands
     * the class to the WebRTC publisher in the same way as the switch-mode text.
     */
    fun showDeleteAlert(context: Context) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage("A stable network connection is required for this process. Switch to advanced mode, if you have flaky network connection. Are you sure to continue with same process.")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Continue", LiveOnlineClassBroadcasterActivityShowDeleteAlertClosure)
            .setNeutralButton("Use Advanced Mode", {
                    dialog, which ->
                val intent = Intent(

                    this@LiveOnlineClassBroadcasterActivity,
                    WebRTCOnlineClassPublishActivity::class.java
                )
                intent.putExtra("class", mClass)
                if (getIntent().hasExtra("create_status")) {
                    intent.putExtra("create_status", "create_status")

                }
                finish()
                startActivity(intent)

        }

        ).show()

    }

    /**
     * Stores only a reference to the class's liveStatus node; values are written later: 1 when
     * streaming starts, 0 when the streamer reports completion, and 2 after the end-of-class
     * update succeeds.
     */
    fun initLiveStatus() {
        val authRef: DatabaseReference = database!!.getReference("depaulnhdsges45ds2").child("onlineclass")
        livestatusref = authRef.child(mClass.online_class_code!!).child("liveStatus")

    }

    /**
     * Each tap flips between immersive full screen, where the player container fills the parent,
     * and normal mode at player_height_expanded; updatePreviewSize is then called so the camera
     * preview follows the new container size.
     */
    fun setupfullscreen() {
        findViewById<ImageButton>(R.id.fullScreenButton).setOnClickListener {

            if (fullscreen == true) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                if (supportActionBar != null) {
                    supportActionBar!!.show()
                }
                // This local shadows the field of the same name and looks the container up again
                // each time.
                val layout_container: FrameLayout? = findViewById(R.id.mlayout_container);
                if (layout_container != null) {
                    layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, resources
                            .getDimension(R.dimen.player_height_expanded).toInt()
                    )
                }
                mLiveVideoBroadcaster?.updatePreviewSize()
                fullscreen = false

            } else {
                val decorView = window.decorView
                val uiOptions =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                decorView.systemUiVisibility = uiOptions
                if (supportActionBar != null) {
                    supportActionBar!!.hide()
                }
                val layout_container: FrameLayout? = findViewById(R.id.mlayout_container);
                if (layout_container != null) {
                    layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                }
                mLiveVideoBroadcaster?.updatePreviewSize()
                fullscreen = true
            }
        }

    }

    /**
     * Treats a drop in the drawer's height as the soft keyboard opening and a rise as it closing.
     * For example, 1800 px then 1100 px gives the reduced player height, and a later 1800 px
     * restores the expanded height. Equal heights change nothing, and the check is skipped in full
     * screen.
     */
    fun setKeyBoardListner() {
        mPreviousHeight = 0
        val playerHeightExpanded = resources.getDimension(R.dimen.player_height_expanded).toInt()
        val playerHeightReduced = resources.getDimension(R.dimen.player_height_reduced).toInt()
        val rootLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (!fullscreen) {
                        val currentHeight: Int = findViewById<DrawerLayout>(R.id.drawer_layout).getHeight()
                        if (mPreviousHeight > currentHeight) {
                            //keyboard open
                            layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT, playerHeightReduced
                            )
                        } else if (mPreviousHeight < currentHeight) {
                            //keyboard close
                            layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT, playerHeightExpanded
                            )
                        }
                        // This is updated only when not in full screen, so the first layout after
                        // leaving full screen compares against the last non-fullscreen height.
                        mPreviousHeight = currentHeight
                    }
                }

            }
        )
    }

    /**
     * Reads the current system microphone state instead of isMuted to decide the direction, then
     * stores the new state in isMuted and swaps the icon to match.
     */
    fun toggleAudio() {
        if (audioManager != null) {
            if (audioManager!!.isMicrophoneMute) {
                isMuted = false

                audioManager?.setMicrophoneMute(false)
                val muteButton = findViewById<ImageButton>(R.id.muteButton)
                if (muteButton != null)
                    muteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_black_24dp))
            } else {
                isMuted = true
                audioManager?.setMicrophoneMute(true)
                val muteButton = findViewById<ImageButton>(R.id.muteButton)
                if (muteButton != null)
                    muteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_off_black_24dp))
            }
        }
    }

    /**
     * Each resume routes audio to Bluetooth SCO where possible and turns the speakerphone off. It
     * then reapplies isMuted, so a mute set before pausing survives. Errors from the SCO calls are
     * swallowed, so audio falls back to the normal route.
     */
    override fun onResume() {
        super.onResume()

        val audioReceiver = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        registerReceiver(mBluetoothScoReceiver, audioReceiver)
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager!!.mode = AudioManager.MODE_NORMAL
        try {
            audioManager?.setBluetoothScoOn(true)
            audioManager?.startBluetoothSco()
        } catch (ex: Exception) {
        }

        audioManager?.isSpeakerphoneOn = false
        if (audioManager != null) {
            audioManager!!.isMicrophoneMute = isMuted
            if (audioManager!!.isMicrophoneMute) {
                val muteButton = findViewById<ImageButton>(R.id.muteButton)
                if (muteButton != null)
                    muteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_off_black_24dp))
            } else {
                val muteButton = findViewById<ImageButton>(R.id.muteButton)
                if (muteButton != null)
                    muteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_black_24dp))
            }
        }
    }

    /**
     * Probably bound from the layout through android:onClick; it does nothing until the service is
     * bound.
     */
    fun changeCamera(v: View) {
        if (mLiveVideoBroadcaster != null) {
            mLiveVideoBroadcaster!!.changeCamera()
        }
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * Runs after the broadcaster's own permission request. If permission is granted, camera 0
     * opens. If the system will still show a rationale, it asks again. Otherwise it sends the user
     * to this app's settings page, or to the generic apps list when that page cannot be opened.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            LiveVideoBroadcaster.PERMISSIONS_REQUEST -> if (mLiveVideoBroadcaster!!.isPermissionGranted()) {
                mLiveVideoBroadcaster!!.openCamera(0)
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA
                ) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.RECORD_AUDIO
                )
            ) {
                mLiveVideoBroadcaster!!.requestPermission()
            } else {
                android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.permission)
                    .setMessage(getString(R.string.app_doesnot_work_without_permissions))
                    .setPositiveButton(android.R.string.yes, { dialog, which ->
                        try { //Open the specific App Info page:
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:" + applicationContext.packageName)
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) { //Open the generic Apps page:
                            val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                            startActivity(intent)
                        }

                    }).show()

            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.i(TAG, "onPause")


        // Closes the resolution dialog so it is not left showing against a paused camera.
        if (mCameraResolutionsDialog != null && mCameraResolutionsDialog!!.isVisible) {
            mCameraResolutionsDialog!!.dismiss()
        }
    }

    /**
     * init and setAdaptiveStreaming run only on the first connection, but the front camera is
     * opened on every connection, including a reconnect after onServiceDisconnected.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as LiveVideoBroadcaster.LocalBinder
            if (mLiveVideoBroadcaster == null) {
                mLiveVideoBroadcaster = binder.service
                mLiveVideoBroadcaster?.init(
                    this@LiveOnlineClassBroadcasterActivity, mGLView,
                    layout_container, this@LiveOnlineClassBroadcasterActivity
                )
                mLiveVideoBroadcaster?.setAdaptiveStreaming(true)
            }

            mLiveVideoBroadcaster!!.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mLiveVideoBroadcaster = null
        }
    }
    override fun onStop() {
        super.onStop()
    }


    /**
     * The RecyclerView is looked up three times by the same id; all three lookups return the same
     * view, which gets a vertical layout manager and an adapter over viewersList.
     */
    fun setUpViewersRecyclerView() {
        val viewerListClickListener = LiveOnlineClassBroadcasterActivitySetUpViewersRecyclerViewListenerClosure()

        val mRecyclerViewviewers : RecyclerView = findViewById(R.id.recyclerViewViewers)

        mRecyclerViewviewers.setHasFixedSize(true)
        val mLinearLayoutManagerviewers = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        val recyclerViewViewers: RecyclerView = findViewById(R.id.recyclerViewViewers)
        recyclerViewViewers.setLayoutManager(mLinearLayoutManagerviewers)
        viewersAdapter = ViewersAdapter(viewersList, viewerListClickListener, true)
        val recyclerViewViewers2: RecyclerView = findViewById(R.id.recyclerViewViewers)
        recyclerViewViewers2.setAdapter(viewersAdapter)
    }

    /**
     * Listens on the class's "viewers" node. onChildAdded fires once for each child already
     * present and then for each new one, so the list fills without a separate load. Removed and
     * moved children are ignored, so entries are never taken out of viewersList.
     */
    fun initializeViewers() {
        val ref: DatabaseReference = database!!.getReference("depaulnhdsges45ds2").child("onlineclass")
        viewersref = ref.child(mClass.online_class_code!!).child("viewers")
        var count: Long = 0

        viewersaddListner = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                count++
                val viewer: OnlineViewersModel? = dataSnapshot.getValue(OnlineViewersModel::class.java)
                if (viewer != null) {
                    addViewer(viewer)
                }
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                val viewer: OnlineViewersModel? = dataSnapshot.getValue(OnlineViewersModel::class.java)
                if (viewer != null) {
                    updateViewer(viewer)
                }
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }


        }
        viewersref!!.addChildEventListener(viewersaddListner as ChildEventListener)

    }

    /**
     * Appends at the end and notifies only that position, then recounts online viewers.
     */
    fun addViewer(viewer: OnlineViewersModel) {
        viewersList.add(viewer)
        if (viewersAdapter != null) {
            viewersAdapter!!.notifyItemInserted(viewersList.size - 1)
        }
        updateCount()
    }

    /**
     * Only the online flag of the first entry with a matching user id is copied; other changed
     * fields are not applied. The whole list is redrawn because the changed position is not
     * tracked.
     */
    fun updateViewer(viewer: OnlineViewersModel) {
        var existing: OnlineViewersModel? = null
        for (model in viewersList) {
            if (model.getUser_id() === viewer.getUser_id()) {
                existing = model
                break
            }
        }
        if (existing != null) {
            existing.set_online(viewer.is_online())
        }
        if (viewersAdapter != null) {
            viewersAdapter!!.notifyDataSetChanged()
        }
        updateCount()
    }

    /**
     * The header shows viewers flagged online, while the details fragment gets the full list size.
     * For example, three entries with two online show "2" in the header and pass 3 to the
     * fragment.
     */
    fun updateCount() {
        var count: Int = 0
        for (model in viewersList) {
            if (model.is_online() == true) {
                count++
            }
        }
        val textViewViewers: TextView? = findViewById(R.id.textViewViewers)
        // Assumes the layout always contains textViewViewers; a missing view would throw here.
        textViewViewers!!.text = count.toString()
        if (fragmentDetails != null) {
            fragmentDetails!!.setViewersCount(viewersList.size)
        }

    }

    /**
     * Sends status 0 for the class before streaming starts. Only a successful response goes on to
     * startBroadCasting, after stopping any stream the service still reports as connected. Both
     * error paths re-enable the toggle that toggleBroadcasting disabled and show an error toast.
     */
    private fun changeOnlineClassStatus(class_id: Int) {
        val apiClient: APIClient = APIClient.getInstance()!!
        val retrofit: Retrofit? = apiClient.getClient(this)
        val mClassService: APIInterface = retrofit!!.create(APIInterface::class.java)
        val call: Call<APIInterface.Model.ChangeOnlineClassStatusResult> = mClassService.ChangeOnlineClassStatus(class_id, 0)
        call.enqueue(object : Callback<APIInterface.Model.ChangeOnlineClassStatusResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ChangeOnlineClassStatusResult>,
                response: Response<APIInterface.Model.ChangeOnlineClassStatusResult>
            ) {
                if (response.isSuccessful()) {
                    mClass.online_class_status = 0
                    if (mLiveVideoBroadcaster != null && mLiveVideoBroadcaster!!.isConnected()) {
                        mLiveVideoBroadcaster?.stopBroadcasting()
                    }
                    startBroadCasting()
                    Log.d("success", "success")

                } else {
                    val toggle: Button? = findViewById(R.id.toggle_broadcasting)
                    if (toggle != null) {
                        toggle.setEnabled(true)
                    }
                    Toasty.error(
                        this@LiveOnlineClassBroadcasterActivity,
                        "Unable to start live class.Please Try Again",
                        Toast.LENGTH_SHORT
                    ).show()


                }

            }

            override fun onFailure(call: Call<APIInterface.Model.ChangeOnlineClassStatusResult>, t: Throwable) {
                call.cancel()
                val toggle: Button? = findViewById(R.id.toggle_broadcasting)
                if (toggle != null) {
                    toggle.setEnabled(true)
                }
                Toasty.error(
                    this@LiveOnlineClassBroadcasterActivity,
                    "Unable to start live class.Please Try Again",
                    Toast.LENGTH_SHORT
                ).show()

            }
        })
    }

    /**
     * Resetting mPreviousHeight makes the next layout pass count as a growth, which restores the
     * expanded player height after rotation. The broadcaster must already be bound, or the !! call
     * throws.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        /*
            * All you need is to set the Orientation on the camera when activity switch landscape -> portrait
            *  and portrait -> landscape
         */
        mPreviousHeight = 0
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
            || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            mLiveVideoBroadcaster!!.setDisplayOrientation()
        }
    }

    /**
     * Removes any fragment tagged "dialog" and then shows the resolution picker with the current
     * size selected; if the camera reports no preview sizes, a snackbar is shown instead.
     */
    fun showSetResolutionDialog(view: View) {

        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }

        val sizeList = mLiveVideoBroadcaster!!.getPreviewSizeList()

        if (sizeList != null && sizeList!!.size > 0) {

            mCameraResolutionsDialog = CameraResolutionsFragment()
            mCameraResolutionsDialog!!.setCameraResolutions(sizeList, mLiveVideoBroadcaster!!.getPreviewSize())
            mCameraResolutionsDialog!!.show(ft, "resolutiton_dialog")
        } else {
            Snackbar.make(mRootView!!, "No resolution available", Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Saves the ended class to the server with the recording file name "<online_class_code>.mp4".
     * On success it writes 2 to liveStatus and opens the player with the class link set to that
     * file name. Server errors show a toast and leave the user on this screen.
     */
    fun updateAfterLiveStopped() {
        val progressLoader: ContentLoadingProgressBar? = ContentLoadingProgressBar(this);
        progressLoader!!.show()
        // Null or empty start and end times are replaced with "" so the !! in the call below
        // cannot fail on null.
        val end_time: String? = mClass?.online_class_etime
        if (end_time == null || end_time!!.length == 0) {
            mClass.online_class_etime = ""
        }
        val start_time: String? = mClass?.online_class_stime
        if (start_time == null || start_time!!.length == 0) {
            mClass.online_class_stime = ""
        }
        val apiClient: APIClient = APIClient.getInstance()!!
        val retrofit__: Retrofit? = apiClient.getClient(this)
        val mService: APIInterface = retrofit__!!.create<APIInterface>(APIInterface::class.java)
        val call: Call<APIInterface.Model.CreateOnlineClassResult> =
            mService.upDateOnlineClass(
                mClass.id, mClass.int_teacher_subject_id,
                mClass.int_class_division_id, mClass.online_class_code + ".mp4",
                mClass.online_class_stime!!, mClass.online_class_etime!!,
                mClass.online_class_topic, mClass.online_class_description, mClass.is_published
            )
        call.enqueue(object : Callback<APIInterface.Model.CreateOnlineClassResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateOnlineClassResult>,
                response: Response<APIInterface.Model.CreateOnlineClassResult>
            ) {
                progressLoader.hide()
                Log.v("Upload", "success")
                if (response.isSuccessful) {
                    if (livestatusref != null) {
                        livestatusref!!.setValue(2);
                    }
                    finish()
                    val intent = Intent(
                        this@LiveOnlineClassBroadcasterActivity,
                        OnlineClassPlayerNewActivity::class.java
                    )
                    mClass.online_class_link = mClass.online_class_code + ".mp4"
                    mClass.online_class_status = 0
                    intent.putExtra("class", mClass)
                    startActivity(intent)
                    finish()
                } else {
                    if (response.code() == 500) {

                        Toasty.error(
                            this@LiveOnlineClassBroadcasterActivity,
                            "Server Error! Please Try again Later",
                            Toast.LENGTH_SHORT,
                            true
                        ).show();
                    } else {
                        Toasty.error(
                            this@LiveOnlineClassBroadcasterActivity,
                            "Something Went Wrong",
                            Toast.LENGTH_SHORT,
                            true
                        ).show();
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.CreateOnlineClassResult>, throwable: Throwable) {
                Log.e("Upload error:", throwable.message.toString());
                progressLoader.hide()
                Toasty.error(
                    this@LiveOnlineClassBroadcasterActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                ).show();
            }


        })
    }

    /**
     * The toggle is disabled before the API call, so a second tap cannot start two sessions; every
     * path of changeOnlineClassStatus and startBroadCasting enables it again.
     */
    fun toggleBroadcasting() {
        if (!mIsRecording) {
            val toggle: Button? = findViewById(R.id.toggle_broadcasting)
            if (toggle != null) {
                toggle.setEnabled(false)
            }
            changeOnlineClassStatus(mClass.id)

        } else {
            showEndConfirmDialog()
        }
    }

    /**
     * On confirmation the progress layout is shown and the stream is stopped synchronously, then
     * the toggle is enabled again.
     */
    private fun showEndConfirmDialog() {
        android.app.AlertDialog.Builder(this).setMessage("Are you sure to end this session ?")
            .setNegativeButton("Cancel",null)
            .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val toggle: Button? = findViewById(R.id.toggle_broadcasting)
                        if (toggle != null) {
                            toggle.setEnabled(false)
                        }
                        val layoutProgress = findViewById<LinearLayout>(R.id.layoutProgress)
                        if (layoutProgress != null) {
                            layoutProgress.setVisibility(View.VISIBLE)
                        }
                        triggerStopRecording()
                        if (toggle != null) {
                            toggle.setEnabled(true)
                        }
                    }


            }).show()
    }
    /**
     * Fails fast with a snackbar when the service is not bound or a stream is still connected;
     * otherwise it connects on a background thread to APIClient.RTMP_URL followed by the class
     * code.
     */
    fun startBroadCasting() {
        val layoutProgress = findViewById<LinearLayout>(R.id.layoutProgress)
        if (layoutProgress != null) {
            layoutProgress.setVisibility(View.GONE)
        }
        if (mLiveVideoBroadcaster != null) {
            if (!mLiveVideoBroadcaster!!.isConnected()) {
                val streamName = mClass.online_class_code
                object : AsyncTask<String, Void, Boolean>() {
                    var  progressBar: ContentLoadingProgressBar?=null;

                    override fun onPreExecute() {

                        progressBar = ContentLoadingProgressBar(this@LiveOnlineClassBroadcasterActivity)
                        progressBar!!.show()
                    }

                    override fun doInBackground(vararg url: String): Boolean {
                            return mLiveVideoBroadcaster!!.startBroadcasting(url[0])

                    }

                    /**
                     * Runs on the UI thread with the result of startBroadcasting. On failure
                     * mIsRecording is already false, so triggerStopRecording resets the UI and
                     * timer without calling stopBroadcasting again.
                     */
                    override fun onPostExecute(result: Boolean) {
                        progressBar!!.hide()
                        mIsRecording = result
                        if (result) {
                            if (livestatusref != null) {
                                // Writes 1 to liveStatus, marking the class as live for whoever
                                // reads that node.
                                livestatusref!!.setValue(1);
                            }
                            val toggle: Button? = findViewById(R.id.toggle_broadcasting)
                            if (toggle != null) {
                                toggle.setEnabled(true)
                            }
                            mStreamLiveStatus!!.setVisibility(View.VISIBLE)
                            mBroadcastControlButton!!.setText(R.string.stop_broadcasting)
                            mSettingsButton!!.setVisibility(View.GONE)
                            startTimer() //start the recording duration



                            // Switching to the WebRTC mode is hidden once live, so the teacher
                            // cannot leave this screen through it mid-stream.
                            val textSwitchMode = findViewById<TextView>(R.id.textSwitchMode)
                            if (textSwitchMode != null) {
                                textSwitchMode.setVisibility(View.GONE)
                            }

                        } else {
                            Snackbar.make(mRootView!!, R.string.stream_not_started, Snackbar.LENGTH_LONG).show()
                            triggerStopRecording()
                            val toggle: Button? = findViewById(R.id.toggle_broadcasting)
                            if (toggle != null) {
                                toggle.setEnabled(true)
                            }
                        }
                    }
                }.execute(APIClient.RTMP_URL+ streamName)
            } else {
                val toggle: Button? = findViewById(R.id.toggle_broadcasting)
                if (toggle != null) {
                    toggle.setEnabled(true)
                }

                Snackbar.make(mRootView!!, R.string.streaming_not_finished, Snackbar.LENGTH_LONG).show()
            }
        } else {
            val toggle: Button? = findViewById(R.id.toggle_broadcasting)
            if (toggle != null) {
                toggle.setEnabled(true)
            }
            Snackbar.make(mRootView!!, R.string.oopps_shouldnt_happen, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Resets the live UI and the timer in every case, but asks the service to stop only when a
     * stream was actually recording; mIsRecording is cleared last.
     */
    fun triggerStopRecording() {
        mBroadcastControlButton?.setText(R.string.start_broadcasting)
        mStreamLiveStatus?.setVisibility(View.GONE)
        mStreamLiveStatus?.setText(R.string.live_indicator)
        mSettingsButton?.setVisibility(View.VISIBLE)
        stopTimer()  //stop the recording duration

        if (mIsRecording) {
            mLiveVideoBroadcaster?.stopBroadcasting()
        }

        mIsRecording = false
    }

    /**
     * Ticks every 1000 ms on the Timer's own thread and starts immediately (delay 0). Each tick
     * posts INCREASE_TIMER, and also CONNECTION_LOST while the broadcaster is missing or
     * disconnected. Handling CONNECTION_LOST stops the timer, so later ticks do not arrive.
     */
    fun startTimer() {

        if (mTimer == null) {
            mTimer = Timer()
        }
        mElapsedTime = 0
        mTimer!!.scheduleAtFixedRate(object : TimerTask() {

            override fun run() {
                ++mElapsedTime
                mTimerHandler!!.obtainMessage(INCREASE_TIMER).sendToTarget()
                if (mLiveVideoBroadcaster == null || !mLiveVideoBroadcaster!!.isConnected()) {
                    mTimerHandler!!.obtainMessage(CONNECTION_LOST).sendToTarget()
                }
            }
        }, 0, 1000)
    }

    /**
     * A cancelled Timer cannot be scheduled again, so it is dropped here and startTimer creates a
     * new one for the next session.
     */
    fun stopTimer() {

        if (mTimer != null) {
            mTimer!!.cancel()
        }

        mTimer = null
        mElapsedTime = 0
    }

    inner class TimerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Turns the tick count into the live label, for example 65 seconds becomes the live
            // indicator text followed by " - 01 : 05".
            if (msg.what == INCREASE_TIMER) {
                mStreamLiveStatus!!.text = getString(R.string.live_indicator) +
                        " - " + getDurationString(mElapsedTime.toInt())
            } else if (msg.what == CONNECTION_LOST) {
                val layoutProgress = findViewById<LinearLayout>(R.id.layoutProgress)
                if (layoutProgress != null) {
                    layoutProgress.setVisibility(View.VISIBLE)
                }
                val buttonEndLive = findViewById<AppCompatButton>(R.id.button_endlive)
                if (buttonEndLive != null) {
                    buttonEndLive.setVisibility(View.VISIBLE)
                }
                val buttonToggle = findViewById<Button>(R.id.toggle_broadcasting)
                if (buttonToggle != null) {
                    buttonToggle.setVisibility(View.GONE)
                }
                triggerStopRecording()
                // The alert is skipped while finishing, because a dialog shown on a finishing
                // activity would have no window to attach to.
                if (!(this@LiveOnlineClassBroadcasterActivity).isFinishing()) {
                    android.app.AlertDialog.Builder(this@LiveOnlineClassBroadcasterActivity)
                        .setMessage("Connection to server lost!. Your current session has ended.")
                        .setPositiveButton(android.R.string.yes, null)
                        .show()
                }


            }
        }
    }

    /**
     * Applies the chosen size directly to the bound service; it requires mLiveVideoBroadcaster to
     * be set.
     */
    fun setResolution(size: Resolution) {
        mLiveVideoBroadcaster!!.setResolution(size)
    }

    /**
     * Stops any stream and releases the camera, removes the viewers listener, and unregisters the
     * SCO receiver. It then takes audio off Bluetooth SCO, turns the speakerphone back on and
     * unbinds from the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mLiveVideoBroadcaster != null) {
            mLiveVideoBroadcaster!!.stopBroadcasting()
            mLiveVideoBroadcaster!!.releaseCamera()
        }
        if (viewersref != null && viewersaddListner != null) {
            viewersref!!.removeEventListener(viewersaddListner!!)
        }
        unregisterReceiver(mBluetoothScoReceiver)
        try {
            audioManager?.stopBluetoothSco()
            audioManager?.mode = AudioManager.MODE_NORMAL
            audioManager?.setBluetoothScoOn(false)
        } catch (ex: Exception) {
        }
        audioManager?.isSpeakerphoneOn = true
        unbindService(mConnection)

    }

    /**
     * While recording, confirming only stops the stream and keeps the screen open, so the session
     * can still be ended and saved; when not recording, it finishes.
     */
    override fun onBackPressed() {
        android.app.AlertDialog.Builder(this).setMessage("Are you sure to exit ?")
            .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, which: Int) {
                    if (mIsRecording) {
                        triggerStopRecording()
                    } else {
                        finish()
                    }
                }

            })
            .setNegativeButton(
                android.R.string.cancel,
                LiveOnlineClassBroadcasterActivityOnBackPressedClosure2
            ).show()

    }

    /**
     * The streamer reports the end of a stream. The UI then keeps only the end-live button and
     * calls updateAfterLiveStopped. That call is asynchronous, so liveStatus gets 0 at once and is
     * overwritten with 2 if the update later succeeds.
     */
    override fun onCompletedStreaming() {
        Toast.makeText(this, "Completed Streaming", Toast.LENGTH_SHORT).show()
        runOnUiThread(object : Runnable {
            override fun run() {
                val slow = findViewById<TextView>(R.id.slowStreaming)
                if (slow != null) {
                    slow.setVisibility(View.GONE)
                }
                val layoutProgress = findViewById<LinearLayout>(R.id.layoutProgress)
                if (layoutProgress != null) {
                    layoutProgress.setVisibility(View.GONE)
                }
                val buttonEndLive = findViewById<AppCompatButton>(R.id.button_endlive)
                if (buttonEndLive != null) {
                    buttonEndLive.setVisibility(View.VISIBLE)
                }
                val buttonToggle = findViewById<Button>(R.id.toggle_broadcasting)
                if (buttonToggle != null) {
                    buttonToggle.setVisibility(View.GONE)
                }
                updateAfterLiveStopped()

                 if (livestatusref != null) {
                      livestatusref!!.setValue(0);
                 }
            }

        })
    }

    /**
     * Called by the streamer, possibly off the UI thread, hence runOnUiThread; only the slow and
     * ok statuses change the slow-streaming label, and any other status is ignored.
     */
    override fun onStreamingStatusChanged(status: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (status == RTMPStreamer.STREAMING_SLOW) {
                    val slow = findViewById<TextView>(R.id.slowStreaming)
                    if (slow != null) {
                        slow.setVisibility(View.VISIBLE)
                    }
                } else if (status == RTMPStreamer.STREAMING_OK) {
                    val slow = findViewById<TextView>(R.id.slowStreaming)
                    if (slow != null) {
                        slow.setVisibility(View.GONE)
                    }
                }
            }

        })
    }
    /**
     * Registered for SCO audio state updates in onResume and unregistered in onDestroy.
     */
    private val mBluetoothScoReceiver: BroadcastReceiver = LiveOnlineClassBroadcasterActivityMBluetoothScoReceiverClosure()

    companion object {

        private val TAG = LiveOnlineClassBroadcasterActivity::class.java.getSimpleName()

        // Values below 0 or above 2,000,000 seconds are shown as zero. Hours appear only when
        // non-zero, for example 3725 becomes "01 : 02 : 05" and 59 becomes "00 : 59".
        fun getDurationString(duration: Int): String {
            var duration = duration
            if (duration < 0 || duration > 2000000) {
                duration = 0
            }

            val hours = duration / 3600
            val minutes = duration % 3600 / 60
            val seconds = duration % 60
            return if (hours == 0) {
                twoDigitString(minutes) + " : " + twoDigitString(seconds)
            } else {
                twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds)
            }
        }

        // Pads single digits with a leading zero, for example 0 becomes "00", 7 becomes "07", and
        // 12 stays "12"; values of 100 or more are returned unpadded.
        fun twoDigitString(number: Int): String {

            return if (number == 0) {
                "00"
            } else if (number / 10 == 0) {
                "0$number"
            } else number.toString()

        }

    }
    interface OnNetworkChangeListener {
        fun onConnected()

        fun onConnectionLost()

    }


}
