/*
 * Plays an online class in an activity: a live HLS stream when the class has no link, or a
 * recording built from ten concatenated MP4 parts at a chosen quality. Firebase Realtime Database
 * nodes under the class code supply a live-status value, which restarts playback when the
 * broadcast goes live, and a viewers list, which fills the side-drawer RecyclerView and the online
 * count. The activity is its own player event listener, so buffering, ready and error callbacks
 * switch the spinner, reload button and status text. The player is created and released in
 * onStart/onStop above API 23 and in onResume/onPause at or below it. Parent users write their own
 * viewer entry as online on resume and offline on pause.
 */
package com.valvirix.sactin.eLearn.student

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Student.StudentModel
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList

/**
 * One activity serves both modes; isLive, fixed in onCreate, chooses the media source, the
 * database listeners, the error handling and which controls are shown.
 */
class OnlineClassPlayerNewActivity : BaseActivity(), Player.EventListener {
    /**
     * Set in onCreate only when the "class" extra is present; the player, database and download
     * code all read it, so the activity relies on that extra.
     */
    lateinit var mClass: OnlineClassModel
    var player: ExoPlayer? = null
    var playerView: PlayerView? = null
    var trackSelector: DefaultTrackSelector? = null
    var selected_student: StudentModel? = null
    /**
     * These three values are both quality codes and dialog item indexes: 0 maps to no file suffix,
     * 1 to "_480p" and 2 to "_240p" in playSource.
     */
    private val QUALITY_HIGH = 0
    private val QUALITY_MEDIUM = 1
    private val QUALITY_LOW = 2

    /**
     * Rebuilt by every playSource call; its window index i plays play_list[i].
     */
    var videoSource: ConcatenatingMediaSource? = null
    /**
     * Ten part URLs in playback order, or null in live mode; the download dialog uses the player's
     * current window index to pick one.
     */
    var play_list: ArrayList<String>? = null

    private var livestatusref: DatabaseReference? = null
    var viewersList: ArrayList<OnlineViewersModel> = ArrayList()
    /**
     * Holds -1 until the database first delivers a value; a null value leaves the previous status
     * in place. onPlayerError reads it to show the ended or waiting text.
     */
    private var liveStatus: Int = -1
    private var viewersref: DatabaseReference? = null
    private var viewersaddListner: ChildEventListener? = null
    private var livestatuslistener: ValueEventListener? = null


    /**
     * The parent's own viewer entry, written under the student's id as online in addtoViewers and
     * offline in onPause.
     */
    var myself: OnlineViewersModel? = null

    var viewersAdapter: ViewersAdapter? = null

    /**
     * While true, the keyboard layout listener leaves the player height alone so it does not
     * shrink the fullscreen player.
     */
    var fullscreen = false
    /**
     * True means the next tap on the rotation button asks for landscape; init_fullscreenButton
     * resets it on each player setup.
     */
    var landscape_orientation = true
    var isLive = true
    private lateinit var fullscreenButton: ImageView
    var fragmentDetails: OnlineClassDetailsFragment? = null

    /**
     * Kept across player re-creation, so InitializeExoPlayer reopens the recording at the last
     * chosen quality; an HTTP retry in onPlayerError sets it back to high.
     */
    var current_video_quality = QUALITY_HIGH
    private val SYSTEM_ALERT_WINDOW_PERMISSION = 2084
    var isShowingTrackSelectionDialog = false
    var player_event_listner: Player.EventListener? = null

    /**
     * Reads the extras, builds the details fragment and the viewers drawer, attaches database
     * listeners and sets controls. The player itself is created later in onStart or onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for the whole time this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_onlineclass_player)
        if (intent.hasExtra("student"))
            // Optional; when present it goes to the details fragment and is the identity a parent
            // user writes into the viewers node.
            selected_student = intent.getSerializableExtra("student") as StudentModel

        if (intent.hasExtra("class")) {
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
            Log.d("class_code", mClass.online_class_code)
            // A class with no link is treated as live; one with a link plays the recorded parts.
            isLive = mClass.online_class_link.isNullOrEmpty()
            this.playerView = findViewById<PlayerView>(R.id.simple_player)
            playerView?.requestFocus()
            if (mClass.online_class_link.isNullOrEmpty() && mClass.online_class_status == 1) {
                findViewById<TextView>(R.id.textViewLiveStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewLiveStatus).text = "LIVE\n NOT STARTED"
            }
            findViewById<LinearLayout>(R.id.layoutViewers).setOnClickListener {
                if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
                } else {
                    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                }
            }

            // fragmentDetails is null in every new instance, so this runs once per instance and
            // replace() swaps out any fragment already in the container.
            if (this.fragmentDetails == null) {
                val ft = supportFragmentManager.beginTransaction()
                fragmentDetails = OnlineClassDetailsFragment()
                val bundle = Bundle()
                bundle.putSerializable("class", mClass)
                if (selected_student != null) {
                    bundle.putSerializable("student", selected_student)
                }
                fragmentDetails?.arguments = bundle
                fragmentDetails?.let { it1 -> ft.replace(R.id.fragment_container, it1) }
                ft.commit()
            }
            // The adapter is built over viewersList itself, so the additions made by initViewers'
            // callbacks show through it.
            setUpViewersRecyclerView()
            initViewers()

            // Only live classes watch liveStatus, because only they wait for a broadcast to start.
            if (isLive)
                initLiveStatus()

            setKeyBoardListner()


            // The blinking live label and viewer count are shown only for a live class whose
            // status is 0; every other case hides both.
            if (mClass.online_class_status == 0 && mClass.online_class_link.isNullOrEmpty()) {
                findViewById<TextView>(R.id.textViewLive).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewLive).setAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.blink_anim
                    )
                )
                findViewById<LinearLayout>(R.id.layoutViewers).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.textViewLive).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutViewers).visibility = View.GONE
            }

            // retry() asks the player to prepare again after an error, keeping its current source
            // and position; the spinner is shown until a READY or error callback hides it.
            findViewById<TextView>(R.id.textViewReload).setOnClickListener {
                findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewReload)?.visibility = View.GONE
                player?.retry()
            }
            // Downloading is offered only for recordings, whose parts are plain MP4 URLs.
            findViewById<ImageView>(R.id.imageViewDownload).visibility = if (isLive) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.imageViewDownload).setOnClickListener {
                showDownloadConfirmDialog()
            }
        }
    }


    private fun initFloatingWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            askPermission()
        }
    }

    private fun askPermission() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:$packageName")
        )
        startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION)
    }

    /**
     * Reads the download URL when the dialog opens, not when it is confirmed. Example: at window 3
     * with medium quality the link is base+code+"_480p_3.mp4".
     */
    private fun showDownloadConfirmDialog() {
        var index = 0
        var downloadLink = ""
        player?.let { index = it.currentWindowIndex }
        // In live mode play_list is null and the link stays empty, but the download icon is hidden
        // there.
        play_list?.let {
            downloadLink = play_list!!.get(index)
        }
        AlertDialog.Builder(this)
            .setTitle("Download")
            .setMessage("Are you sure to download ?" + "\n" + "( Your class will be downloaded in background )")
            .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    val intent = Intent(
                        this@OnlineClassPlayerNewActivity,
                        DownloadActivity::class.java
                    )
                    intent.putExtra("url", downloadLink)
                    // Only the class name loses its spaces; a name "Maths Class" with subject
                    // "Algebra" gives "MathsClass_Algebra_<millis>.mp4", and the millisecond time
                    // keeps repeated downloads apart.
                    intent.putExtra(
                        "filename",
                        (mClass.name.orEmpty().replace(" ", "") + "_" + mClass.subject_name + "_" + System.currentTimeMillis()).toString() + ".mp4"
                    )
                    startActivity(intent)
                }
            }).setNegativeButton(android.R.string.cancel, cancelDownloadListener)
            .show()
    }

    /**
     * A no-op handler; pressing a dialog button dismisses the dialog without any code here.
     */
    private val cancelDownloadListener: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { _, _ -> }

    /**
     * Marks a parent as online on every resume. The player==null check keeps this from building a
     * second player on API above 23, where onStart has already built one, while still rebuilding
     * it here on older APIs after onPause released it.
     */
    override fun onResume() {
        super.onResume()
        addtoViewers()
        if (Util.SDK_INT <= 23 || player == null) {
            InitializeExoPlayer()
            playerView?.let {
                playerView?.onResume()
            }
        }

    }

    /**
     * Above API 23 the player lives from onStart to onStop, so it is built here and released in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) {
            InitializeExoPlayer()
            playerView?.let {
                playerView?.onResume()
            }
        }
    }

    /**
     * Buffer sizes in milliseconds: keep 2000 to 5000 ms buffered, start after 1500 ms and resume
     * after a stall once 2000 ms are buffered. Only the recorded-class player uses them.
     */
    val MIN_BUFFER_DURATION = 2000
    val MAX_BUFFER_DURATION = 5000
    val MIN_PLAYBACK_START_BUFFER = 1500

    val MIN_PLAYBACK_RESUME_BUFFER = 2000
    /**
     * Builds a new player every call, so callers release the old one first, as onPlayerError does,
     * or call it only when player is null. Both branches prepare a source and start playing at
     * once, then wire the settings button, this listener and the fullscreen controls.
     */
    fun InitializeExoPlayer() {
        // A target of -1 bytes leaves the byte limit to the library's own calculation from the
        // selected tracks, and time thresholds take priority over size.
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setBufferDurationsMs(
                MIN_BUFFER_DURATION,
                MAX_BUFFER_DURATION,
                MIN_PLAYBACK_START_BUFFER,
                MIN_PLAYBACK_RESUME_BUFFER
            )
            .setTargetBufferBytes(-1)
            .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl()
        // The 300000 bit/s starting estimate and this meter are used only by the live data source
        // factory below.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(this)
            .setInitialBitrateEstimate(300000)
            .build()

        Log.d("iiiii", "initialized")
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()

        this.trackSelector = DefaultTrackSelector(this, videoTrackSelectionFactory)

        // Create the player
        if (isLive) {
            // The live player keeps the library's default load control; only the recorded player
            // below gets the short buffers.
            player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector!!).build()
            playerView?.setPlayer(player)
            // Produces DataSource instances through which media data is loaded.
            val dataSourceFactory =
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "Sactin_ExoPlayer"),
                    bandwidthMeter
                )

            // Chunkless preparation lets playback start from the playlist data without first
            // loading media segments. Example: code "abc" gives base+"abc.m3u8".
            val videoSource = HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .setLoadErrorHandlingPolicy(object : DefaultLoadErrorHandlingPolicy() {})
                .createMediaSource(Uri.parse(APIClient.OLD_STREAMING_BASE_URL + mClass.online_class_code + ".m3u8"))
            player?.prepare(videoSource)
            player?.playWhenReady = true

        } else {
            player = SimpleExoPlayer.Builder(this).setLoadControl(loadControl)
                .setTrackSelector(trackSelector!!).build()
            playerView?.setPlayer(player)
            playSource(APIClient.OLD_STREAMING_BASE_URL + mClass.online_class_code, current_video_quality)
            player?.playWhenReady = true
        }

        // The listener is set again on every player build; showVideoQualityDialog itself returns
        // at once in live mode.
        findViewById<ImageView>(R.id.imageViewSettings)?.setOnClickListener { showVideoQualityDialog() }
        // onStop removes this listener before the player is released, so each new player has
        // exactly one registration of it.
        player?.addListener(this)
        init_fullscreenButton()
    }

    /**
     * Stores the quality, rebuilds play_list and prepares the player with ten concatenated
     * progressive sources. Preparing with a new source starts from the beginning, so callers that
     * want to keep the position must seek afterwards. A quality code outside 0 to 2 plays the
     * original files yet is still stored.
     */
    private fun playSource(videoURL: String, quality: Int) {
        var videoQuailty = ""

        if (quality == QUALITY_HIGH) {
            videoQuailty = ""
        } else if (quality == QUALITY_MEDIUM) {
            videoQuailty = "_480p"
        } else if (quality == QUALITY_LOW) {
            videoQuailty = "_240p"
        }
        current_video_quality = quality
        // The recording is split into up to ten consecutive parts
        play_list = arrayListOf(
            videoURL + videoQuailty + ".mp4",
            videoURL + videoQuailty + "_1.mp4",
            videoURL + videoQuailty + "_2.mp4",
            videoURL + videoQuailty + "_3.mp4",
            videoURL + videoQuailty + "_4.mp4",
            videoURL + videoQuailty + "_5.mp4",
            videoURL + videoQuailty + "_6.mp4",
            videoURL + videoQuailty + "_7.mp4",
            videoURL + videoQuailty + "_8.mp4",
            videoURL + videoQuailty + "_9.mp4"
        )

        // Each part gets its own progressive source with the same user agent; the list index
        // equals the window index inside the concatenation.
        val videoSource1 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(0)))

        val videoSource2 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(1)))

        val videoSource3 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(2)))
        val videoSource4 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(3)))
        val videoSource5 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(4)))
        val videoSource6 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(5)))

        val videoSource7 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(6)))
        val videoSource8 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(7)))
        val videoSource9 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(8)))
        val videoSource10 =
            ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    SMSUtils.getUserAgent(this, "exoplayer_sactin")
                )
            )
                .createMediaSource(Uri.parse(play_list!!.get(9)))

        Log.d("hhhh", videoURL + videoQuailty)
        // The order of the parts here fixes the window order that the download dialog and the
        // quality seek rely on.
        this.videoSource = ConcatenatingMediaSource(
            videoSource1,
            videoSource2,
            videoSource3,
            videoSource4,
            videoSource5,
            videoSource6,
            videoSource7,
            videoSource8,
            videoSource9,
            videoSource10
        )
        player?.prepare(this.videoSource!!)
    }

    /**
     * Offers the three qualities with the current one marked, then reloads at the chosen one. The
     * item index equals the quality code because the label order matches QUALITY_HIGH, MEDIUM and
     * LOW.
     */
    fun showVideoQualityDialog() {
        if (isLive) return
        val qualityList = arrayOf<CharSequence>(
            "Original",
            "Medium",
            "Low"
        )

        if (current_video_quality == QUALITY_HIGH) {
            qualityList[0] =
                "Original (selected)"
        } else if (current_video_quality == QUALITY_MEDIUM) {
            qualityList[1] =
                "Medium (selected)"
        } else if (current_video_quality == QUALITY_LOW) {
            qualityList[2] =
                "Low (selected)"
        }

        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Choose Video Quality")

        builder.setItems(
            qualityList,
            object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface,
                    which: Int
                ) {
                    // Position and window are read before playSource, because re-preparing resets
                    // them. Example: window 2 at 90000 ms, choose Low: base+code+"_240p_2.mp4"
                    // plays from 90 s.
                    val position = player?.currentPosition
                    val windowIndex = player?.currentWindowIndex
                    playSource(APIClient.OLD_STREAMING_BASE_URL + mClass.online_class_code, which)
                    player?.playWhenReady = true
                    player?.seekTo(windowIndex ?: 0, position ?: 0)
                }
            })
        builder.create().show()
    }

    /**
     * On API 23 and below the player is released here and rebuilt in onResume. A parent user is
     * marked offline on every pause; the parent path requires the student extra, since its id is
     * the database key.
     */
    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= 23) {
            playerView?.let {
                playerView?.onPause()
            }
            releasePlayer()
        }
        findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.GONE
        if (mSender.user_role == SMSUtils.PARENT_CODE) {
            myself?.set_online(false)
            viewersref?.child(selected_student!!.id.toString())?.setValue(myself)
        }

    }

    /**
     * The listener is removed first; on API 23 and below player is already null here and the call
     * does nothing.
     */
    override fun onStop() {
        super.onStop()
        player?.removeListener(this)
        if (Util.SDK_INT > 23) {
            playerView?.let {
                playerView?.onPause()
            }
            releasePlayer()
        }
    }


    /**
     * Only parent users write an entry; it sits at viewers/<student id> with online true, so
     * repeat resumes overwrite the same child rather than adding new ones. The class label joins
     * class and division with a space, such as "5 A".
     */
    fun addtoViewers() {
        if (mSender.user_role == SMSUtils.PARENT_CODE) {
            myself = OnlineViewersModel(
                selected_student!!.id,
                SMSUtils.PARENT_CODE,
                "",
                selected_student!!.student_name,
                selected_student!!.photo,
                selected_student!!.class_name + " " + selected_student!!.division_name,
                true
            )
            viewersref!!.child(selected_student!!.id.toString()).setValue(myself)
        }
    }


    /**
     * Listens to the liveStatus child of this class's node. The first callback only records the
     * current value, since the lifecycle methods have already started playback. A later change to
     * 1 retries the existing player, or builds one only when the activity is resumed so a
     * background update does not start playback.
     */
    fun initLiveStatus() {
        livestatusref =
            database!!.getReference("depaulnhdsges45ds2").child("onlineclass")
                .child(mClass.online_class_code!!).child("liveStatus")
        var firsttime = true
        livestatuslistener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(p0: DataSnapshot) {
                Log.d("livestatus", p0.toString())
                // The value arrives as a Long and is narrowed to Int; a missing node gives null
                // and keeps the old status.
                val value = p0.getValue(Long::class.java)
                if (value != null)
                    liveStatus = value.toInt()
                if (liveStatus == 1) {
                    findViewById<TextView>(R.id.textViewLiveStatus)?.visibility = View.GONE
                    if (!firsttime) {
                        if (player != null) {
                            findViewById<ProgressBar>(R.id.progress_video)?.visibility =
                                View.VISIBLE
                            player?.retry()
                        } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                            InitializeExoPlayer()
                    }
                }
                firsttime = false
            }

        }
        livestatusref?.addValueEventListener(livestatuslistener!!)

    }

    /**
     * Builds the viewers reference for every user, since parents write to it, but only teachers
     * read it. Live classes get continuous child events; recordings get a single snapshot of
     * everyone who watched.
     */
    fun initViewers() {
        viewersref =
            database!!.getReference("depaulnhdsges45ds2").child("onlineclass")
                .child(mClass.online_class_code!!).child("viewers")
        var i: Long = 0
        viewersaddListner = object : ChildEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
            }

            // Only the online flag of an existing entry is refreshed, through updateViewer.
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
                p0.getValue(OnlineViewersModel::class.java)?.let { updateViewer(it) }
            }

            // This fires for each existing child when the listener attaches and for each new one
            // later, so the list starts with everyone already recorded.
            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                i++
                p0.getValue(OnlineViewersModel::class.java)?.let { addViewer(it) }
            }

            // Removed children are ignored, so their entries stay in viewersList.
            override fun onChildRemoved(p0: DataSnapshot) {
            }
        }

        val temp_event_listen = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(p0: DataSnapshot) {
                if (p0.childrenCount > 0) {
                    for (c in p0.children) {
                        c.getValue(OnlineViewersModel::class.java)?.let { addViewer(it) }
                    }
                }
            }

        }

        if (SharedPrefManager.getInstance(this).user.role == SMSUtils.TEACHER_CODE) {
            if (isLive)
                viewersref?.addChildEventListener(viewersaddListner!!)
            else
                viewersref?.addListenerForSingleValueEvent(temp_event_listen)
        }
    }


    /**
     * Appends at the end, so the inserted position is size - 1.
     */
    fun addViewer(viewer: OnlineViewersModel) {
        viewersList.add(viewer)
        viewersAdapter?.notifyItemInserted(viewersList.size - 1)
        updateCount()
    }

    /**
     * Matches by user_id and copies only the online flag onto the first match; an unknown id
     * changes nothing but still refreshes the count.
     */
    fun updateViewer(viewer: OnlineViewersModel) {
        viewersList.firstOrNull{it.user_id == viewer.user_id}?.set_online(viewer.is_online())
        viewersAdapter?.notifyDataSetChanged()
        updateCount()
    }

    /**
     * The header shows the online count while the fragment receives the total. Example: five
     * entries with three online show "3", and the fragment gets 5.
     */
    fun updateCount() {
        var onlineCount = 0
        for (viewer in viewersList) {
            if (viewer.is_online())
                onlineCount++
        }
        findViewById<TextView>(R.id.textViewViewers).text = onlineCount.toString()
        fragmentDetails?.setViewersCount(viewersList.size)
    }

    /**
     * Detects the soft keyboard by comparing the drawer height across layout passes: a shrink sets
     * the reduced player height and growth restores the expanded one. The first pass grows from 0,
     * so it sets the expanded height.
     */
    fun setKeyBoardListner() {
        var mPreviousHeight = 0
        val player_height = resources.getDimension(R.dimen.player_height_expanded).toInt()
        val reduced_height = resources.getDimension(R.dimen.player_height_reduced).toInt()
        findViewById<DrawerLayout>(R.id.drawer_layout).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    // While fullscreen the stored height is not updated, so the first pass after
                    // leaving fullscreen compares against the height from before entering it.
                    if (!fullscreen) {
                        val mNewHeight =
                            findViewById<DrawerLayout>(R.id.drawer_layout).height
                        if (mPreviousHeight > mNewHeight) {
                            findViewById<FrameLayout>(R.id.player_layout)?.setLayoutParams(
                                ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    reduced_height
                                )
                            )
                        } else if (mPreviousHeight < mNewHeight) {
                            findViewById<FrameLayout>(R.id.player_layout)?.setLayoutParams(
                                ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    player_height
                                )
                            )
                        }
                        mPreviousHeight = mNewHeight
                    }
                }
            })
    }

    /**
     * Runs on every player build, resetting both flags to portrait and not fullscreen. The
     * fullscreen icon is looked up inside the player view, whose layout must hold
     * exo_fullscreen_icon for the non-null cast to succeed.
     */
    private fun init_fullscreenButton() {
        landscape_orientation = true
        findViewById<ImageView>(R.id.imageViewRotation)?.setOnClickListener(object :
            View.OnClickListener {
            // Each tap flips between landscape and portrait; the button is shown only while
            // fullscreen.
            override fun onClick(v: View?) {
                if (landscape_orientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    landscape_orientation = false
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    landscape_orientation = true
                }
            }
        })


        fullscreen = false
        var fullscreenIcon: ImageView =
            playerView!!.findViewById(R.id.exo_fullscreen_icon)
        fullscreenButton = fullscreenIcon
        fullscreenButton.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                Log.d("data", "clicked")
                // Leaving fullscreen restores the system bars, the action bar, portrait and the
                // expanded player height, and hides the rotation button.
                if (fullscreen) {
                    fullscreenButton.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@OnlineClassPlayerNewActivity,
                            R.drawable.ic_fullscreen_black_24dp
                        )
                    )

                    val decorView: View = window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

                    if (getSupportActionBar() != null) {
                        getSupportActionBar()!!.show();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    var params: ConstraintLayout.LayoutParams =
                        findViewById<FrameLayout>(R.id.player_layout).layoutParams as ConstraintLayout.LayoutParams
                    params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    params.height = resources.getDimension(R.dimen.player_height_expanded).toInt()
                    findViewById<FrameLayout>(R.id.player_layout)?.setLayoutParams(params)
                    findViewById<ImageView>(R.id.imageViewRotation)?.setVisibility(View.GONE)
                    fullscreen = false
                } else {
                    fullscreenButton.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@OnlineClassPlayerNewActivity,
                            R.drawable.ic_fullscreen_black_24dp
                        )
                    )

                    // Entering fullscreen hides the status and navigation bars in sticky immersive
                    // mode, so a swipe only shows them for a moment, and stretches the player to
                    // fill its parent.
                    val decorView: View = window.decorView
                    decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

                    if (getSupportActionBar() != null) {
                        getSupportActionBar()!!.hide();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    var params: ConstraintLayout.LayoutParams =
                        findViewById<FrameLayout>(R.id.player_layout).layoutParams as ConstraintLayout.LayoutParams
                    params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    findViewById<FrameLayout>(R.id.player_layout)?.setLayoutParams(params)
                    findViewById<ImageView>(R.id.imageViewRotation)?.setVisibility(View.VISIBLE)
                    fullscreen = true
                }
            }
        })
    }

    /**
     * Stops and releases the player and clears the references; the null player makes onResume,
     * onStart and the live-status listener build a new one. A second call does nothing because
     * player is already null.
     */
    private fun releasePlayer() {

        if (player != null) {
            if (player_event_listner != null)
                if (player != null)
                    player!!.removeListener(player_event_listner!!)
            if (player != null)
                player!!.stop()
            if (player != null) {
                player!!.release()
            }
            player = null
            trackSelector = null
        }
    }

    /**
     * Both long-lived database listeners are detached so their callbacks no longer reach this
     * destroyed activity; the recorded-class snapshot listener fires only once and needs no
     * removal.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        viewersref?.let {
            if (viewersaddListner != null)
                viewersref!!.removeEventListener(viewersaddListner!!)
        }
        livestatusref?.let {
            if (livestatuslistener != null)
                livestatusref!!.removeEventListener(livestatuslistener!!)
        }

    }

    /**
     * The adapter shares viewersList and gets isLive; viewer taps are ignored.
     */
    fun setUpViewersRecyclerView() {
        val viewersClickListener = object : ViewersAdapter.OnListClickListener {
            override fun onListClick(viewer: OnlineViewersModel) {
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setLayoutManager(layoutManager)
        viewersAdapter = ViewersAdapter(viewersList, viewersClickListener, isLive)
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setAdapter(viewersAdapter)
    }

    /**
     * These overrides only forward to the default listener implementations.
     */
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onSeekProcessed() {
        super.onSeekProcessed()
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        super.onTracksChanged(trackGroups, trackSelections)
    }

    /**
     * Counts HTTP-status reloads of the recording; a READY state resets it to 0.
     */
    var error_retry = 0
    /**
     * The spinner is hidden on any error. For a recording, a bad HTTP status reloads all parts at
     * high quality, paused, at most twice: the first two failures raise the counter to 1 and 2,
     * and a third shows nothing. Other source errors show the reload button. For live, the status
     * checks come first, then a stream that has fallen behind its window is rebuilt from scratch
     * to rejoin the live edge, and anything else offers reload.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        Log.d("error", error.toString())
        findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.GONE
        if (!isLive) {
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                val cause: Throwable? = error.sourceException
                if (cause != null) {
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        if (error_retry < 2) {
                            playSource(
                                APIClient.OLD_STREAMING_BASE_URL + mClass.online_class_code,
                                QUALITY_HIGH
                            )
                            player?.setPlayWhenReady(false)
                            error_retry++
                        }
                    } else {
                        findViewById<TextView>(R.id.textViewReload)?.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            when {
                liveStatus == 2 -> {
                    //class ended
                    findViewById<TextView>(R.id.textViewLiveStatus).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textViewLiveStatus).text = "LIVE\n HAS ENDED"
                }
                liveStatus == 0 -> {
                    //class not online yet
                    findViewById<TextView>(R.id.textViewLiveStatus).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textViewLiveStatus).text =
                        "WAITING\n TO COME ONLINE"
                }
                isBehindLiveWindow(error) -> {
                    releasePlayer()
                    InitializeExoPlayer()
                }
                else -> {
                    findViewById<TextView>(R.id.textViewReload)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
    }


    override fun onPositionDiscontinuity(reason: Int) {
        super.onPositionDiscontinuity(reason)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        super.onTimelineChanged(timeline, manifest, reason)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    /**
     * Only buffering and ready states change the UI; ready also clears the retry counter and hides
     * the reload and status text that an error may have shown.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.GONE
                error_retry = 0
                findViewById<TextView>(R.id.textViewReload)?.visibility = View.GONE
                findViewById<TextView>(R.id.textViewLiveStatus)?.visibility = View.GONE
            }
        }
    }

    /**
     * Walks the whole cause chain, because the behind-live-window exception can arrive wrapped
     * inside another exception.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    /**
     * Back first closes the viewers drawer if it is open, and only leaves the activity when it is
     * closed.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        } else super.onBackPressed()
    }

    fun exists(URLName: String?): Boolean {
        return try {
            HttpURLConnection.setFollowRedirects(false)
            val con = URL(URLName).openConnection() as HttpURLConnection
            con.requestMethod = "HEAD"
            con.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


}
