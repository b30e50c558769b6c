/*
 * Runs a teacher's live class: a camera preview is streamed over RTMP by a bound broadcaster
 * service, while Firebase and a REST API track the class. onCreate reads the class model, starts
 * and binds the service, and wires the views. Starting a broadcast takes several steps in order: a
 * status call to the server, then a background RTMP connect, then a one-second timer that watches
 * the connection. A shared liveStatus node is written with 0, 1 or 2 as the stream stops, starts
 * or the class is closed. mIsRecording is the single flag that the start, stop, back and timer
 * paths all check.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Typeface
import android.hardware.Camera.CameraInfo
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

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.ChangeOnlineClassStatusResult
import com.valvirix.sactin.Api.APIInterface.Model.CreateOnlineClassResult
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.NonSwipeableViewPager
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.OnlineClassDescriptionFragment
import com.valvirix.sactin.LiveClass.liveMediaPlayer.OnlineClassDownloadsFragment
import com.valvirix.sactin.LiveClass.liveMediaPlayer.OnlineClassMessagesFragment
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import es.dmoral.toasty.Toasty

import io.antmedia.android.broadcaster.ILiveVideoBroadcaster
import io.antmedia.android.broadcaster.LiveVideoBroadcaster
import io.antmedia.android.broadcaster.network.RTMPStreamer
import io.antmedia.android.broadcaster.utils.Resolution

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_live_video_broadcaster.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also acts as the streamer's listener, so it receives onCompletedStreaming once a stopped stream
 * has finished.
 */
class LiveVideoBroadcasterActivity : BaseActivity(), RTMPStreamer.OnStreamingChangeListener {

    /**
     * Stays null until the service connects, and is cleared again on disconnect; most calls below
     * use !! and so assume the connection already exists.
     */
    private var mLiveVideoBroadcaster: ILiveVideoBroadcaster? = null
    private var mRootView: ViewGroup? = null
    private var mBroadcastControlButton: Button? = null

    /**
     * Becomes true only from the result of startBroadCasting's background connect, and is cleared
     * by triggerStopRecording.
     */
    var mIsRecording: Boolean = false
    /**
     * Content height seen on the previous global layout pass; the keyboard listener compares it
     * with the new height to decide between the two player heights.
     */
    var mPreviousHeight: Int = 0

    private var mGLView: GLSurfaceView? = null

    private var mCameraResolutionsDialog: CameraResolutionsFragment? = null
    /**
     * Seconds since the stream started; the timer thread increments it and the handler formats it
     * for the live label.
     */
    private var mElapsedTime: Long = 0
    private var mTimer: Timer? = null
    var mTimerHandler: TimerHandler? = null
    private var layout_container: FrameLayout? = null
    var viewersAdapter: ViewersAdapter? = null
    lateinit var mClass: OnlineClassModel
    /**
     * While true, the keyboard listener leaves the container alone so it does not undo the
     * full-screen MATCH_PARENT size.
     */
    var fullscreen = false
    private var mStreamNameEditText: EditText? = null
    private var mSettingsButton: ImageButton? = null
    private var mStreamLiveStatus: TextView? = null
    /**
     * Viewers in arrival order, passed to ViewersAdapter at setup; addViewer and updateViewer
     * change it and then notify the adapter.
     */
    var viewersList = ArrayList<OnlineViewersModel>()
    private var livestatusref: DatabaseReference? = null
    private var livestatuslistener:  ValueEventListener? = null
    private var viewersref: DatabaseReference? = null
    private var viewersaddListner: ChildEventListener? = null

    private var mLiveVideoBroadcasterServiceIntent: Intent? = null

    /**
     * Message codes sent from the timer thread to TimerHandler.
     */
    val CONNECTION_LOST = 2
    val INCREASE_TIMER = 1
    /**
     * The service is bound with flags 0, so this connection fires only because onCreate has
     * already started the service.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            /* Cast the IBinder and get LiveVideoBroadcaster instance */
            val binder = service as LiveVideoBroadcaster.LocalBinder
            // Only the first connection calls init, passing the GL view, the container and this
            // activity as the streaming listener. A reconnect only reopens the camera on the
            // existing instance.
            if (mLiveVideoBroadcaster == null) {
                mLiveVideoBroadcaster = binder.service
                mLiveVideoBroadcaster?.init(this@LiveVideoBroadcasterActivity, mGLView, layout_container, this@LiveVideoBroadcasterActivity)
                mLiveVideoBroadcaster?.setAdaptiveStreaming(false)
            }
            // Opens the front camera on every connection. The permission-result path opens the
            // back camera instead.
            mLiveVideoBroadcaster!!.openCamera(CameraInfo.CAMERA_FACING_FRONT)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mLiveVideoBroadcaster = null
        }
    }

    /**
     * All setup is skipped when the intent has no "class" extra: no layout is set and no service
     * is started or bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("class")) {
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
            // Keeps the screen awake for as long as the activity is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            mLiveVideoBroadcasterServiceIntent = Intent(this, LiveVideoBroadcaster::class.java)
            // The service is started before bindService, so it keeps running apart from the
            // binding and the flags-0 bind can find it.
            startService(mLiveVideoBroadcasterServiceIntent)

            setContentView(R.layout.activity_live_video_broadcaster)
            mTimerHandler = TimerHandler()
            mRootView = findViewById<View>(R.id.root_layout) as ViewGroup
            mSettingsButton = findViewById<View>(R.id.settings_button) as ImageButton
            mStreamLiveStatus = findViewById<View>(R.id.stream_live_status) as TextView
            layout_container = findViewById<View>(R.id.mlayout_container) as FrameLayout

            mBroadcastControlButton = findViewById<View>(R.id.toggle_broadcasting) as Button
            mGLView = findViewById<View>(R.id.cameraPreview_surfaceView) as GLSurfaceView
            // GLSurfaceView needs its GLES version set before a renderer is attached, so it is set
            // here, before bindService hands the view to the broadcaster's init.
            mGLView?.setEGLContextClientVersion(2)
            // The viewers strip toggles the right-side (END) drawer open or closed.
            findViewById<LinearLayout>(R.id.layout_views).setOnClickListener {
                if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
                } else {
                    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                }
            }

            findViewById<Button>(R.id.toggle_broadcasting).setOnClickListener {
                toggleBroadcasting()
            }
            // mClass must be read first, because the tabs, viewer list, title and Firebase
            // references all use it; initLiveStatus must run before any start or stop writes to
            // livestatusref.
            setupTabs()
            setUpViewersRecyclerView()
            initializeViewers()
            setKeyBoardListner()
            setValues()
            initLiveStatus()
            setupfullscreen()
            findViewById<ImageButton>(R.id.mirror_button).setOnClickListener {
                mLiveVideoBroadcaster?.toggleMirror()
            }

            // The stop-class button starts out visible only for a class with no link and a status
            // of 0; toggleBroadcasting hides it and onCompletedStreaming shows it again.
            if (mClass.online_class_link.isNullOrEmpty()){
                if (mClass.online_class_status == 0){

                    button_stopclass.visibility = View.VISIBLE

                }
            }

            button_stopclass.setOnClickListener {
                updateAfterLiveStoped()
            }
            findViewById<ImageButton>(R.id.muteButton).setOnClickListener {
                toggleAudio()
            }

            // Binding comes last so that onServiceConnected finds mGLView and layout_container
            // already assigned.
            bindService(mLiveVideoBroadcasterServiceIntent, mConnection, 0)
        }


    }

    /**
     * Points livestatusref at onlineclass/<class code>/liveStatus under the fixed root key. The
     * code writes 1 on start, 0 on stop or failure and 2 after the class is closed.
     */
    fun initLiveStatus(){

        livestatusref = database!!.getReference("depaulnhdsges45ds2").child("onlineclass").child(mClass.online_class_code!!).child("liveStatus")
    }

    /**
     * The one button toggles full screen both ways. Immersive flags and a hidden action bar go
     * with a MATCH_PARENT container; clearing the flags restores the expanded player height.
     */
    fun setupfullscreen(){
        findViewById<ImageButton>(R.id.fullScreenButton).setOnClickListener {
            if (fullscreen){
                this.window.decorView.systemUiVisibility = 0
                if (getSupportActionBar() != null) {
                    supportActionBar!!.show()
                }

                val container = findViewById<FrameLayout>(R.id.mlayout_container)
                if (container != null) {
                    container.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            resources.getDimension(R.dimen.player_height_expanded).toInt()

                    )
                }
                // The container has just been resized, so the broadcaster is asked to fit its
                // preview to the new bounds.
                mLiveVideoBroadcaster?.updatePreviewSize()

                fullscreen = false
            }else{
                this.window.decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                if (getSupportActionBar() != null) {
                    supportActionBar!!.hide()
                }
                val container = findViewById<FrameLayout>(R.id.mlayout_container)
                if (container != null) {
                    container.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                }
                mLiveVideoBroadcaster?.updatePreviewSize()
                fullscreen = true

            }

        }
    }

    /**
     * Builds a title such as "Topic | Subject | Class Div | Name". The view is selected because a
     * TextView must be selected for marquee scrolling.
     */
    fun setValues(){
        findViewById<TextView>(R.id.textViewTitle).text = "${mClass.online_class_topic} | " +
                "${mClass.subject_name} | " +
                "${mClass.class_name} " +
                "${mClass.division_name} | ${mClass.name}"
        findViewById<TextView>(R.id.textViewTitle).isSelected = true
    }

    /**
     * Watches the content height on each layout pass to shrink or restore the player. For example,
     * going from 1800 to 1000 px picks the reduced height, and going back to 1800 picks the
     * expanded one. On the first pass the previous height is 0, so the expanded height is applied.
     */
    fun setKeyBoardListner(){
        mPreviousHeight = 0
        val playerHeight = resources.getDimension(R.dimen.player_height_expanded).toInt()
        val reducedHeight = resources.getDimension(R.dimen.player_height_reduced).toInt()
        findViewById<CoordinatorLayout>(R.id.content_layout).viewTreeObserver
                .addOnGlobalLayoutListener(
                        ViewTreeObserver.OnGlobalLayoutListener {
                            if (!fullscreen){
                                val currentHeight = findViewById<CoordinatorLayout>(R.id.content_layout).height
                                // Equal heights fall through both branches and leave the layout
                                // params alone, which stops the layout pass from setting them
                                // again and again.
                                if (mPreviousHeight > currentHeight) {
                                    layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                                            reducedHeight
                                    )
                                } else if (mPreviousHeight < currentHeight) {
                                    layout_container!!.layoutParams = ConstraintLayout.LayoutParams(
                                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                                            playerHeight
                                    )
                                }
                                mPreviousHeight = currentHeight
                            }

                        }
                )

    }

    /**
     * Flips the system-wide microphone mute in AudioManager rather than muting the stream, and
     * swaps the icon to match the new state.
     */
    fun toggleAudio(){
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.isMicrophoneMute()){
            audioManager.isMicrophoneMute = false
            findViewById<ImageButton>(R.id.muteButton)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_black_24dp))

        }else{
            audioManager.isMicrophoneMute = true

            findViewById<ImageButton>(R.id.muteButton)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_off_black_24dp))

        }
    }

    /**
     * The View parameter is unused; the call goes to the broadcaster only if the service has
     * connected.
     */
    fun changeCamera(v: View){
        mLiveVideoBroadcaster?.changeCamera()
    }


    override fun onStart() {
        super.onStart()
    }

    /**
     * Reacts only to the broadcaster's own request code. When the permissions are granted, it
     * opens the back camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == LiveVideoBroadcaster.PERMISSIONS_REQUEST) {
            if (mLiveVideoBroadcaster!!.isPermissionGranted()) {
                /* Permission is granted so start opening the camera */
                mLiveVideoBroadcaster!!.openCamera(CameraInfo.CAMERA_FACING_BACK)
            } else {
                // Ask again while a rationale can still be shown, otherwise send the user to the settings
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    // A rationale can still be shown, so the system prompt is asked for again.
                    mLiveVideoBroadcaster!!.requestPermission()
                } else {
                    // The user has refused for good, so the only way forward is the app's settings
                    // page. If that page cannot be resolved, the generic app list opens.
                    AlertDialog.Builder(this).setTitle(R.string.permission).setMessage(getString(R.string.app_doesnot_work_without_permissions)).setPositiveButton(android.R.string.yes) { dialog, which ->
                        try {
                            //Open the specific App Info page:
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.setData(Uri.parse("package:" + applicationContext.packageName))
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            //Open the generic Apps page:
                            val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                            startActivity(intent)
                        }
                    }.show()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.i(TAG, "onPause")
        // Closes the resolution dialog while pausing, but only if it is showing.
        mCameraResolutionsDialog?.takeIf { it.isVisible }?.dismiss()
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * The click listener does nothing, so rows cannot be clicked. Fixed size is set because the
     * row count changes but the RecyclerView's own bounds do not.
     */
    fun setUpViewersRecyclerView() {
        val listener = object : ViewersAdapter.OnListClickListener {
            override fun onListClick(viewer: OnlineViewersModel) {
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setLayoutManager(mLayoutManager)
        this.viewersAdapter = ViewersAdapter(viewersList, listener, true)
        findViewById<RecyclerView>(R.id.recyclerViewViewers).adapter = viewersAdapter
    }

    /**
     * Subscribes to onlineclass/<class code>/viewers. The Firebase child listener gets
     * onChildAdded for each viewer that already exists and then for each new one, and
     * onChildChanged when a viewer's data changes. Removals and moves are ignored.
     */
    fun initializeViewers() {
        viewersref = database!!.getReference("depaulnhdsges45ds2")
                .child("onlineclass")
                .child(mClass.online_class_code!!)
                .child("viewers")
        var count = 0L
        viewersaddListner = object : ChildEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, p1: String?) {
                // Snapshots that cannot be mapped to OnlineViewersModel give null and are skipped.
                val item = snapshot.getValue(OnlineViewersModel::class.java)
                if (item != null) {
                    updateViewer(item)
                }
            }

            override fun onChildAdded(snapshot: DataSnapshot, p1: String?) {

                count++
                val item = snapshot.getValue(OnlineViewersModel::class.java)

                if (item != null) {
                    addViewer(item)
                }
            }

            override fun onChildRemoved(p0: DataSnapshot) {
            }
        }

        // The listener is kept in a field so that onDestroy can remove it.
        viewersref!!.addChildEventListener(viewersaddListner!!)

    }

    /**
     * Appends the viewer and announces only the new last row. For example, after adding to a list
     * of 2, the size is 3 and row 2 is inserted.
     */
    fun addViewer(viewer: OnlineViewersModel) {
        viewersList.add(viewer)

        viewersAdapter?.notifyItemInserted(viewersList.size - 1)
        updateCount()
    }

    /**
     * Finds a viewer by user id and copies only the online flag into it. A change for an id not in
     * the list changes nothing, but the whole list is still refreshed and recounted.
     */
    fun updateViewer(viewer: OnlineViewersModel) {
        val existing = viewersList.firstOrNull {
            it.getUser_id() == viewer.getUser_id()
        }

        existing?.let {
            it.set_online(viewer.is_online())
        }

        viewersAdapter?.notifyDataSetChanged()
        updateCount()
    }

    /**
     * Counts only viewers whose is_online is true, so a viewer who goes offline stays in the list
     * but drops out of the number.
     */
    fun updateCount() {

        var count = 0L
        for (viewer in viewersList) {
            if (viewer.is_online())
                count++
        }

        findViewById<TextView>(R.id.textViewViewCount).text = count.toString()
    }


    /**
     * Sends status 0 for this class to the server before any streaming begins. The RTMP connection
     * starts only after a successful response, and the control button is enabled again on every
     * outcome.
     */
    private fun changeOnlineClassStatus(mClassId: Int) {

        val client = APIClient.getInstance()?.getClient(this)

        val service = client?.create(APIInterface::class.java)
        val statusCall = service?.ChangeOnlineClassStatus(mClassId, 0)
        statusCall!!.enqueue(object : Callback<ChangeOnlineClassStatusResult> {

            override fun onResponse(call: Call<ChangeOnlineClassStatusResult>, response: Response<ChangeOnlineClassStatusResult>) {
                findViewById<Button>(R.id.toggle_broadcasting)?.setEnabled(true)
                if (response.isSuccessful()) {
                    // Keeps the local model in step with the server, then sets the shared
                    // liveStatus to 1 before connecting.
                    mClass.online_class_status = 0
                    livestatusref?.setValue(1)
                    startBroadCasting()
                    Log.d("success", "success")

                } else {
                    Toasty.error(this@LiveVideoBroadcasterActivity, "Unable to start live class.Please Try Again", Toast.LENGTH_SHORT).show()

                }
            }

            override fun onFailure(call: Call<ChangeOnlineClassStatusResult>, t: Throwable) {
                call.cancel()
                findViewById<Button>(R.id.toggle_broadcasting)?.setEnabled(true)
                Toasty.error(this@LiveVideoBroadcasterActivity, "Unable to start live class.Please Try Again", Toast.LENGTH_SHORT).show()

                // The start failed, so the UI is reset. mIsRecording is still false here, so this
                // only clears the flag again.
                triggerStopRecording()

            }
        })

    }

    /**
     * Registers three tabs at positions 0, 1 and 2: messages, description and downloads. The
     * header click listeners and the onPageSelected cases rely on this order. The "teacher"
     * argument tells the messages fragment it is on the teacher's side.
     */
    private fun setupTabs() {
        val fragmentManager = supportFragmentManager
        val adapter = CustomViewPagerAdapter(fragmentManager)


        val messagesFragment = OnlineClassMessagesFragment()
        val messagesBundle = Bundle()
        messagesBundle.putString("teacher", "teacher")
        messagesBundle.putSerializable("class", mClass)
        messagesFragment.arguments = messagesBundle
        adapter.addFragment(messagesFragment, "Messages")


        val detailsFragment = OnlineClassDescriptionFragment()
        val descriptionBundle = Bundle()

        descriptionBundle.putSerializable("class", mClass)
        detailsFragment.arguments = descriptionBundle
        adapter.addFragment(detailsFragment, "Description")


        val downloadsFragment = OnlineClassDownloadsFragment()
        adapter.addFragment(downloadsFragment, "Downloads")

        findViewById<NonSwipeableViewPager>(R.id.viewPager).setAdapter(adapter)
        // A limit of 3 is at least the page count, so all three fragments stay alive as the user
        // switches tabs.
        findViewById<NonSwipeableViewPager>(R.id.viewPager).offscreenPageLimit = 3
        findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The selected tab's header is shown in bold with the dark colour, and the other
                // two in normal weight with the medium colour.
                when (position) {
                    0 -> {
                        findViewById<TextView>(R.id.messagesHeader).setTypeface(null, Typeface.BOLD)
                        findViewById<TextView>(R.id.detailsHeader).setTypeface(null, Typeface.NORMAL)
                        findViewById<TextView>(R.id.downloadsHeader).setTypeface(null, Typeface.NORMAL)
                        findViewById<TextView>(R.id.messagesHeader).setTextColor(resources.getColor(R.color.textDark))
                        findViewById<TextView>(R.id.detailsHeader).setTextColor(resources.getColor(R.color.textMedium))
                        findViewById<TextView>(R.id.downloadsHeader).setTextColor(resources.getColor(R.color.textMedium))
                    }
                    1 -> {
                        findViewById<TextView>(R.id.messagesHeader).setTypeface(null, Typeface.NORMAL)
                        findViewById<TextView>(R.id.detailsHeader).setTypeface(null, Typeface.BOLD)
                        findViewById<TextView>(R.id.downloadsHeader).setTypeface(null, Typeface.NORMAL)
                        findViewById<TextView>(R.id.messagesHeader).setTextColor(resources.getColor(R.color.textMedium))
                        findViewById<TextView>(R.id.detailsHeader).setTextColor(resources.getColor(R.color.textDark))
                        findViewById<TextView>(R.id.downloadsHeader).setTextColor(resources.getColor(R.color.textMedium))
                    }
                    2 -> {
                        findViewById<TextView>(R.id.messagesHeader).setTypeface(null, Typeface.NORMAL)
                        findViewById<TextView>(R.id.detailsHeader).setTypeface(null, Typeface.NORMAL)
                        findViewById<TextView>(R.id.downloadsHeader).setTypeface(null, Typeface.BOLD)
                        findViewById<TextView>(R.id.messagesHeader).setTextColor(resources.getColor(R.color.textMedium))
                        findViewById<TextView>(R.id.detailsHeader).setTextColor(resources.getColor(R.color.textMedium))
                        findViewById<TextView>(R.id.downloadsHeader).setTextColor(resources.getColor(R.color.textDark))
                    }

                }

            }

            override fun onPageScrollStateChanged(state: Int) {


            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }


        })

        findViewById<LinearLayout>(R.id.layout_messages).setOnClickListener {
            findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(0)
        }
        findViewById<LinearLayout>(R.id.layout_description).setOnClickListener {
            findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(1)
        }
        findViewById<LinearLayout>(R.id.layout_downloads).setOnClickListener {
            findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(2)
        }

    }

    /**
     * The activity handles configuration changes itself here instead of being recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        /*
         * Make mPreviousHeight 0 is case of layout change.
         * It wont trigger the keyboard open/close logic in onGlobalLayout
         */
        mPreviousHeight = 0

        // Both orientations reach setDisplayOrientation, so the camera preview is rotated to match
        // the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLiveVideoBroadcaster!!.setDisplayOrientation()
        }
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction that shows the new dialog,
     * and show() commits it. The View parameter is unused.
     */
    fun showSetResolutionDialog(v: View) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragmentByTag = fragmentManager.findFragmentByTag("dialog")
        if (fragmentByTag != null) {
            fragmentTransaction.remove(fragmentByTag)
        }

        val list = mLiveVideoBroadcaster!!.getPreviewSizeList()


        // With a null or empty list of preview sizes there is nothing to choose, so a snackbar
        // says so instead of opening the dialog.
        if (list != null && list.size > 0) {
            mCameraResolutionsDialog = CameraResolutionsFragment()
            mCameraResolutionsDialog!!.setCameraResolutions(list, mLiveVideoBroadcaster!!.getPreviewSize())
            mCameraResolutionsDialog!!.show(fragmentTransaction, "resolutiton_dialog")
        } else {
            Snackbar.make(mRootView!!, "No resolution available", Snackbar.LENGTH_LONG).show()
        }
    }


    /**
     * Closes the class on the server, naming the recording "<class code>.mp4" and sending the
     * class's other fields unchanged. Only a successful response stops the stream, sets liveStatus
     * to 2 and finishes the activity.
     */
    fun updateAfterLiveStoped(){
        val progressBar = ContentLoadingProgressBar(this)
        progressBar.show()

        // Null start and end times become empty strings, because both are passed with !! in the
        // call below.
        if (mClass.online_class_etime.isNullOrEmpty()){
            mClass.online_class_etime = ""
        }
        if (mClass.online_class_stime.isNullOrEmpty()){
            mClass.online_class_stime = ""
        }

        val retrofit = APIClient.getInstance()!!.getClient(this)!!

        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.upDateOnlineClass(mClass.id, mClass.int_teacher_subject_id,
                mClass.int_class_division_id, "${mClass.online_class_code}.mp4"
                , mClass.online_class_stime!!, mClass.online_class_etime!!,
                mClass.online_class_topic, mClass.online_class_description,
                mClass.is_published)
        call.enqueue(object : Callback<CreateOnlineClassResult> {


            override fun onFailure(call: Call<CreateOnlineClassResult>, t: Throwable) {
                Log.e("Upload error:", t.message ?: t.toString())
                progressBar.hide()

                Toasty.error(this@LiveVideoBroadcasterActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

            }

            override fun onResponse(call: Call<CreateOnlineClassResult>, response: Response<CreateOnlineClassResult>) {
                progressBar.hide()

                Log.v("Upload", "success")
                if (response.isSuccessful) {
                    triggerStopRecording()
                    livestatusref?.setValue(2)
                    finish()
                } else if (response.code() == 500) {
                    Toasty.error(this@LiveVideoBroadcasterActivity, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show()

                }
            }
        })


    }


    /**
     * Disables the control button so it cannot be pressed twice while a request is pending. If not
     * recording, it starts the server-status then RTMP sequence; otherwise it sets liveStatus to 0
     * and stops at once.
     */
    fun toggleBroadcasting() {
        findViewById<Button>(R.id.toggle_broadcasting)?.setEnabled(false)
        button_stopclass.visibility = View.GONE
        if (!mIsRecording) {
            changeOnlineClassStatus(mClass.id)

        } else {
            livestatusref?.setValue(0)
            triggerStopRecording()
        }


    }

    /**
     * Connects RTMP on a background AsyncTask so the blocking connect stays off the main thread.
     * The URL is APIClient.RTMP_URL followed by the class code.
     */
    fun startBroadCasting() {
        this.findViewById<LinearLayout>(R.id.layoutProgress)?.visibility = View.GONE

        // Shows a snackbar and does not connect if the service has not connected yet or the
        // broadcaster already has a live connection.
        if (mLiveVideoBroadcaster == null) {
            Snackbar.make(mRootView!!, R.string.oopps_shouldnt_happen, Snackbar.LENGTH_LONG).show()
        } else if (mLiveVideoBroadcaster?.isConnected() == true) {
            Snackbar.make(mRootView!!, R.string.streaming_not_finished, Snackbar.LENGTH_LONG).show()
        } else {
            val streamId = mClass.online_class_code
            //prepare progress bar
            object : AsyncTask<String, Void, Boolean>() {
                internal var progressBar: ContentLoadingProgressBar? = null
                override fun onPreExecute() {
                    progressBar = ContentLoadingProgressBar(this@LiveVideoBroadcasterActivity)
                    progressBar?.show()
                }

                override fun doInBackground(vararg url: String): Boolean? {
                    return mLiveVideoBroadcaster!!.startBroadcasting(url[0])
                }

                override fun onPostExecute(result: Boolean) {
                    progressBar!!.hide()

                    // The connect result alone decides mIsRecording. On success the live label,
                    // stop text and timer start; on failure liveStatus goes back to 0.
                    mIsRecording = result
                    if (result) {
                        findViewById<Button>(R.id.toggle_broadcasting)?.setEnabled(true)
                        mStreamLiveStatus!!.visibility = View.VISIBLE
                        mBroadcastControlButton!!.setText(R.string.stop_broadcasting)
                        mSettingsButton!!.visibility = View.GONE
                        startTimer()
                    } else {
                        Snackbar.make(mRootView!!, R.string.stream_not_started, Snackbar.LENGTH_LONG).show()
                        livestatusref?.setValue(0)
                        triggerStopRecording()
                    }
                }

            }.execute(APIClient.RTMP_URL + streamId)
        }
    }



    /**
     * Does UI and stream teardown only while recording, so calling it again or before a start just
     * clears the flag. The progress layout it shows stays up until onCompletedStreaming hides it.
     */
    fun triggerStopRecording() {
        if (mIsRecording) {
            mBroadcastControlButton!!.setText(R.string.start_broadcasting)
            mSettingsButton!!.visibility = View.VISIBLE
            mStreamLiveStatus!!.text = getString(R.string.live_indicator)
            mStreamLiveStatus!!.visibility = View.GONE

            stopTimer()
            mLiveVideoBroadcaster!!.stopBroadcasting()

            this.findViewById<LinearLayout>(R.id.layoutProgress)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.toggle_broadcasting)?.setEnabled(true)

        }

        mIsRecording = false
    }


    /**
     * Ticks every 1000 ms with no first delay, on the Timer's own thread, so the first tick sets
     * the elapsed time to 1 at once. View updates go through TimerHandler.
     */
    fun startTimer() {

        if (mTimer == null) {
            mTimer = Timer()
        }

        mElapsedTime = 0

        mTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                mElapsedTime++
                mTimerHandler!!.obtainMessage(INCREASE_TIMER).sendToTarget()
                // Any tick that finds the broadcaster missing or disconnected reports a lost
                // connection; the handler's stop then cancels the timer, which ends further
                // reports.
                if (mLiveVideoBroadcaster == null || !mLiveVideoBroadcaster!!.isConnected()) {
                    mTimerHandler!!.obtainMessage(CONNECTION_LOST).sendToTarget()
                }
            }
        }, 0, 1000)
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is cleared and startTimer creates a
     * fresh one next time.
     */
    fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
        }
        mTimer = null
        mElapsedTime = 0
    }

    fun setResolution(size: Resolution) {
        mLiveVideoBroadcaster!!.setResolution(size)
    }

    /**
     * Created in onCreate on the main thread, so it runs messages on the main looper, where the
     * views can be changed.
     */
    inner class TimerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == INCREASE_TIMER) {
                mStreamLiveStatus!!.setText(getString(R.string.live_indicator) + " - " + getDurationString(mElapsedTime.toInt()))
            } else if (msg.what == CONNECTION_LOST) {
                //connection is lost so make UI to start state

                triggerStopRecording()
                // Skips the dialog when the activity is finishing, since no window may be left to
                // show it.
                if (!isFinishing) {
                    AlertDialog.Builder(this@LiveVideoBroadcasterActivity).setMessage(R.string.broadcast_connection_lost).setPositiveButton(android.R.string.yes,null).show()
                }


            }
        }
    }


    /**
     * Stops the stream, frees the camera and detaches the Firebase viewers listener before
     * unbinding, so no callbacks reach a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLiveVideoBroadcaster?.stopBroadcasting()
        mLiveVideoBroadcaster?.releaseCamera()
        if (viewersref != null && viewersaddListner != null) {
            viewersref!!.removeEventListener(viewersaddListner!!)

        }

        unbindService(mConnection)
    }

    /**
     * On confirmation, a live stream is only stopped and the activity stays open; the activity
     * finishes only when nothing is streaming.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setMessage("Are you sure to exit ?").setPositiveButton(android.R.string.yes) { dialog, which ->
            if (mIsRecording) {
                triggerStopRecording()
            } else {
                finish()
            }
        }.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    companion object {

        private val TAG = LiveVideoBroadcasterActivity::class.java.simpleName

        /**
         * Out-of-range input (negative or above 2,000,000) is shown as zero. For example, 3725
         * gives 1 h, 2 min, 5 s, that is "01 : 02 : 05", and 65 gives "01 : 05" with the hours
         * dropped.
         */
        fun getDurationString(seconds: Int): String {

            var sec = seconds
            if (sec < 0 || sec > 2000000) {
                sec = 0
            }
            val hours = sec / 3600
            val minutes = sec % 3600 / 60
            sec %= 60

            return if (hours == 0) {
                twoDigitString(minutes) + " : " + twoDigitString(sec)
            } else {
                twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(sec)
            }
        }

        /**
         * Pads single digits with a zero: 7 gives "07" and 42 stays "42". Values of 100 or more
         * keep all their digits.
         */
        fun twoDigitString(number: Int): String {

            return if (number == 0) {
                "00"
            } else if (number / 10 == 0) {
                "0$number"
            } else {
                number.toString()
            }

        }
    }

    /**
     * Declares connect and lost-connection callbacks; this activity does not implement it itself.
     */
    interface OnNetworkChangeListener {
        fun onConnected()
        fun onConnectionLost()
    }

    //This method is called when streaming is completed.
    override fun onCompletedStreaming() {
        // The toast is shown right away, while the view and liveStatus changes go through
        // runOnUiThread, which runs them on the main thread whichever thread delivers the
        // callback.
        Toast.makeText(this, "Completed Streaming", Toast.LENGTH_SHORT).show()

        runOnUiThread {
            this.findViewById<LinearLayout>(R.id.layoutProgress)?.visibility = View.GONE
            // Once streaming has completed, the stop-class button is shown so the teacher can
            // close the class.
            this.findViewById<AppCompatButton>(R.id.button_stopclass)?.visibility = View.VISIBLE
            livestatusref?.setValue(0)

        }
    }

    /**
     * Status codes from the streamer are ignored; loss of connection is caught by the timer's
     * checks instead.
     */
    override fun onStreamingStatusChanged(code: Int) {

    }
}
