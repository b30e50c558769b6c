/*
 * Plays an online class either as a live HLS stream or as a recorded video split into MP4 parts,
 * with tabs for messages, description and downloads and a drawer that lists viewers. The intent's
 * "class" extra drives everything, and isLive is true when that class has no online_class_link.
 * The ExoPlayer and its trackSelector are built in onStart on API levels above 23 or in onResume
 * on older ones, and are released in onStop or onPause to match, so a new instance is made each
 * time the screen returns. Firebase Realtime Database listeners on the class's viewers and
 * liveStatus nodes fill viewersList and liveStatus, which the viewer count and onPlayerError read.
 * For the parent role, the activity writes its own presence record as online on resume and as
 * offline on pause.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.graphics.Typeface.BOLD
import android.graphics.Typeface.NORMAL
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient.OLD_STREAMING_BASE_URL
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SMSUtils.PARENT_CODE
import com.valvirix.sactin.Common.SMSUtils.getUserAgent
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Student.StudentModel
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
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_media_player1.*

class MediaPlayerActivity1 : BaseActivity(), Player.EventListener {

    var player_event_listner: Player.EventListener?=null
    // Recreated by every InitializeExoPlayer call with bitrate and size caps, and set to null by
    // releasePlayer.
    var trackSelector: DefaultTrackSelector? = null
    var isShowingTrackSelectionDialog = false

    // The three quality codes are also the item indexes of the quality dialog (0 Original, 1
    // Medium, 2 Low), and playSource maps them to file-name suffixes.
    private var QUALITY_HIGH = 0
    private val QUALITY_MEDIUM = 1
    private val QUALITY_LOW = 2


    // Assigned only when the intent carries a "class" extra, yet onResume and InitializeExoPlayer
    // read it without a guard, so that extra is a precondition for opening this screen.
    lateinit var mClass: OnlineClassModel
    // Stays -1 until the first Firebase value arrives, and for recorded classes it stays -1
    // because no listener is attached. onPlayerError treats 2 as ended and 0 as waiting, and any
    // other value goes to the recovery path.
    private var liveStatus = -1

    // While true, the keyboard layout listener leaves the player height alone.
    var fullscreen = false
    var player: ExoPlayer? = null
    var playerView: PlayerView? = null
    lateinit var fullscreenButton: ImageView
    // Counts the reloads of the recorded video after errors. It is capped at 2 in onPlayerError
    // and reset to 0 whenever the player reaches STATE_READY.
    var error_retry = 0
    private var viewersref: DatabaseReference? = null
    private var livestatusref: DatabaseReference? = null
    private var viewersaddListner: ChildEventListener? = null
    private var livestatuslistener: ValueEventListener? = null
    // The parent's own presence record, stored under viewers/<student id>. addtoViewers creates it
    // and onPause flips its is_online flag.
    var myself: OnlineViewersModel? = null
    var viewersAdapter: ViewersAdapter? = null

    // When true, the next tap on the rotation button requests landscape; when false, it requests
    // portrait.
    var landscape_orientation = true
    var isLive = true
    var viewersList = ArrayList<OnlineViewersModel>()
    // Starts at MEDIUM, so recorded playback first loads the _480p files; playSource overwrites it
    // with each choice.
    var current_video_quality = QUALITY_MEDIUM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for as long as this window is shown, so long playback doesn't
        // dim the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_media_player1)
        // Parent-role code later dereferences selected_student with !!, so parents must open this
        // screen with a "student" extra.
        if (intent.hasExtra("student")) selected_student =
            intent.getSerializableExtra("student") as StudentModel
        if (intent.hasExtra("class")) {
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
            // A null or empty link means live; for example, online_class_link = "" gives isLive =
            // true.
            isLive = mClass.online_class_link == null || mClass.online_class_link!!.isEmpty()
            setValues()
            playerView = findViewById(R.id.simple_player)
            playerView?.requestFocus()
            // The "not started" banner appears for a live class whose status isn't 0. STATE_READY,
            // or a liveStatus of 1, hides it again.
            if (mClass.online_class_link == null || mClass.online_class_link!!.isEmpty()) {
                if (mClass.online_class_status != 0) {
                    textViewLiveStatus.visibility = View.VISIBLE
                    textViewLiveStatus.text = "LIVE\n NOT STARTED"
                }
            }
            // Tapping the viewer-count area toggles the end-side drawer that holds the viewers
            // list.
            layout_views.setOnClickListener {
                if (drawer_layout.isDrawerOpen(GravityCompat.END)) drawer_layout.closeDrawer(
                    GravityCompat.END
                )
                else drawer_layout.openDrawer(GravityCompat.END)
            }
            // setUpViewersRecyclerView runs before initViewers, so the adapter already exists when
            // the first onChildAdded callbacks arrive. initViewers runs here in onCreate, ahead of
            // onResume, because addtoViewers dereferences viewersref with !!.
            setupTabs()
            setUpViewersRecyclerView()
            initViewers()
            // Only live classes watch liveStatus, since only the live error path and the live
            // retry depend on it.
            if (isLive) initLiveStatus()
            setKeyBoardListner()
            // The blinking LIVE badge shows only when the status is 0 and there is no recorded
            // link; otherwise it is hidden.
            if (mClass.online_class_status == 0) {
                if (mClass.online_class_link == null || mClass.online_class_link!!.isEmpty()) {
                    textViewLive.visibility = View.VISIBLE
                    textViewLive.animation = AnimationUtils.loadAnimation(this, R.anim.blink_anim)
                } else textViewLive.visibility = View.GONE
            } else textViewLive.visibility = View.GONE

            // Retry re-prepares the current source after an error; the spinner then shows until
            // STATE_READY or a new error.
            textViewReload.setOnClickListener {

                progress_video?.visibility = View.VISIBLE
                textViewReload?.visibility = View.GONE
                player?.retry()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a parent who was marked offline in onPause is written back as
        // online.
        addtoViewers()
        // On API 23 and lower, the player is built here and released in onPause. On newer APIs,
        // onStart has already built it, so player is non-null and this block is skipped.
        if ((Util.SDK_INT <= 23 || player == null)) {
            InitializeExoPlayer()
            if (playerView != null && playerView != null) {
                playerView?.onResume()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Above API 23, the player lives from onStart to onStop, so playback continues while the
        // activity is visible but not focused, for example in multi-window mode.
        if (Util.SDK_INT > 23) {
            InitializeExoPlayer()
            if (playerView != null && playerView != null) {
                playerView?.onResume()
            }
        }
    }

    fun InitializeExoPlayer() {
        Log.d("iiiii", "initialized")

        // Adaptive selection lets the player switch between the variants of an HLS master playlist
        // within the parameter limits set below.
        val videoTrackSelectionFactory: com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory =
            AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(this, videoTrackSelectionFactory)

        // Variants above 1,000,000 bps or larger than 640x480 are excluded from selection.
        trackSelector!!.setParameters(
            trackSelector!!.parameters.buildUpon().setMaxVideoBitrate(1000000)
                .setMaxVideoSize(640, 480).build()
        )

        // A new player is made on each call, so callers release the previous one first: onPause,
        // onStop, or releasePlayer in onPlayerError.
        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector!!).build()
        if (playerView != null)
            playerView?.player = player

        // The live manifest URL is the streaming base plus the class code plus "_adaptive.m3u8";
        // code "abc" gives ..."abc_adaptive.m3u8". Chunkless preparation lets prepare finish from
        // the master playlist without fetching media segments first.
        if (isLive) {
            val videoSource = HlsMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    getUserAgent(this, "Sactin_ExoPlayer")
                )
            ).setAllowChunklessPreparation(true)
                .setLoadErrorHandlingPolicy(object : DefaultLoadErrorHandlingPolicy() {})
                .createMediaSource(Uri.parse(OLD_STREAMING_BASE_URL + mClass.online_class_code + "_adaptive.m3u8"))

            player?.prepare(videoSource)
            // A live stream starts playing as soon as it is ready.
            player?.playWhenReady = true
        } else {
            // A recorded class is loaded at the stored quality but starts paused until the user
            // presses play.
            playSource(OLD_STREAMING_BASE_URL + mClass.online_class_code, current_video_quality)
            player?.playWhenReady = false
        }
        imageViewSettings?.setOnClickListener { showVideoQualityDialog() }

        // The activity itself is the player listener, so onPlayerStateChanged and onPlayerError
        // below receive this player's events; onStop removes it again.
        player?.addListener(this)

        // Re-run for each new player, which resets fullscreen and landscape_orientation to their
        // defaults.
        init_fullscreenButton()
    }

    // Maps the quality code to a suffix: HIGH gives none, MEDIUM gives "_480p", LOW gives "_240p",
    // and any other code gives none. For example, link ".../abc" with LOW yields
    // ".../abc_240p.mp4", then ".../abc_240p_1.mp4" up to "_9.mp4".
    private fun playSource(link: String, current_video_quality: Int) {
        var extension = ""
        if (current_video_quality != QUALITY_HIGH) {
            extension = if (current_video_quality == QUALITY_MEDIUM) "_480p"
            else if (current_video_quality == QUALITY_LOW) "_240p"
            else ""
        }
        // Stores the choice so the dialog marks it and later reloads reuse it.
        this.current_video_quality = current_video_quality
        val url = link
        // The recording is played as the base file followed by its numbered parts
        val videoSource = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(
                    this@MediaPlayerActivity1, "exoplayer_sactin"
                )
            )
        ).createMediaSource(Uri.parse("$url$extension.mp4"))
        val paginatedSource1 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_1.mp4"))
        val paginatedSource2 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_2.mp4"))
        val paginatedSource3 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_3.mp4"))
        val paginatedSource4 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_4.mp4"))
        val paginatedSource5 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_5.mp4"))
        val paginatedSource6 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_6.mp4"))
        val paginatedSource7 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_7.mp4"))
        val paginatedSource8 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_8.mp4"))
        val paginatedSource9 = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                this@MediaPlayerActivity1,
                getUserAgent(this@MediaPlayerActivity1, "exoplayer_sactin")
            )
        ).createMediaSource(Uri.parse("${url}${extension}_9.mp4"))
        Log.d("hhhh", "$url$extension")
        // The ten sources play in order as windows 0 to 9. Window 0 is the base file and window n
        // is part _n, so a window index refers to the same part at every quality.
        val concatenatedSource = ConcatenatingMediaSource(
            videoSource,
            paginatedSource1,
            paginatedSource2,
            paginatedSource3,
            paginatedSource4,
            paginatedSource5,
            paginatedSource6,
            paginatedSource7,
            paginatedSource8,
            paginatedSource9
        )
        // Preparing a new source replaces the old one and restarts from the beginning, which is
        // why showVideoQualityDialog seeks afterwards.
        player?.prepare(concatenatedSource)

    }

    fun showVideoQualityDialog() {
        // Item indexes equal the quality codes, so the dialog's `which` value is passed straight
        // to playSource.
        val qualityOptions = arrayOf<CharSequence>("Original", "Medium", "Low")
        // Appends "(selected)" to the label of the quality now in use.
        if (current_video_quality == QUALITY_HIGH) qualityOptions[0] = "Original (selected)" else if (current_video_quality == QUALITY_MEDIUM) qualityOptions[1] =
            "Medium (selected)" else if (current_video_quality == QUALITY_LOW) {
            qualityOptions[2] = "Low (selected)"
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose Video Quality")
        builder.setItems(
            qualityOptions
        ) { dialog, which ->
            val current_position = player?.currentPosition
            val window_index = player?.currentWindowIndex
            playSource("$OLD_STREAMING_BASE_URL${mClass.online_class_code}", which)
            // Choosing a quality always resumes playback, even if the video was paused.
            player?.playWhenReady = true
            player?.seekTo(window_index ?: 0, current_position ?: 0L)
        }
        builder.create().show()
    }

    override fun onPause() {
        super.onPause()
        // On API 23 and lower, the player is released here, paired with its creation in onResume.
        if (Util.SDK_INT <= 23) {
            playerView?.onPause()
            releasePlayer()
        }
        progress_video?.visibility = View.GONE
        // Uses the same student-id key as addtoViewers, so this overwrites the existing record
        // instead of adding one. Other listeners on the node then get onChildChanged and drop this
        // parent from their online count.
        if (mSender.user_role == SMSUtils.PARENT_CODE) {
            myself?.is_online = false
            viewersref?.child(selected_student!!.id.toString())?.setValue(myself)
        }
    }

    override fun onStop() {
        super.onStop()
        // The listener is detached before release, so teardown events don't reach the UI
        // callbacks.
        player?.removeListener(this@MediaPlayerActivity1)
        if (Util.SDK_INT > 23) {
            playerView?.onPause()
            releasePlayer()
        }
    }

    fun setValues() {
        textViewTitle.text =
            "${mClass.online_class_topic} | ${mClass.subject_name} | ${mClass.class_name} ${mClass.division_name} | ${mClass.name}"
        textViewTitle.isSelected = true
    }

    fun addtoViewers() {
        // Only the parent role registers presence. Keying the record by student id means reopening
        // the class updates one node instead of creating a duplicate entry.
        if (mSender.user_role == SMSUtils.PARENT_CODE) {
            myself = OnlineViewersModel(
                selected_student!!.id,
                PARENT_CODE,
                "",
                selected_student!!.student_name,
                selected_student!!.photo,
                "${selected_student!!.class_name} ${selected_student!!.division_name}",
                true
            )
            viewersref!!.child(selected_student!!.id.toString()).setValue(myself)
        }
    }

    fun initLiveStatus() {
        // Watches <root>/onlineclass/<class code>/liveStatus under the app's fixed root key.
        livestatusref = database!!.getReference("depaulnhdsges45ds2")
            .child("onlineclass")
            .child(mClass.online_class_code!!).child("liveStatus")
        // Firebase delivers the current value as soon as the listener is attached. That first
        // snapshot only records the status, because the player is already being prepared. A later
        // change to 1 retries, so a stream that failed before the broadcast started gets loaded.
        var first = true
        livestatuslistener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {}

            override fun onDataChange(p0: DataSnapshot) {
                Log.d("livestatus", p0.toString())
                // A missing or non-numeric value keeps the previous status rather than resetting
                // it.
                liveStatus = p0.getValue(Long::class.java)?.toInt() ?: liveStatus
                if (liveStatus == 1) {
                    textViewLiveStatus?.visibility = View.GONE
                    if (!first) if (player != null) {
                        progress_video?.visibility = View.VISIBLE
                        player?.retry()
                    }
                }
                first = false
            }
        }

        livestatusref!!.addValueEventListener(livestatuslistener!!)
    }

    fun initViewers() {
        // Each child of the viewers node is one viewer record. onChildAdded fires for every
        // existing child when the listener attaches, and again for each later addition, so
        // viewersList starts with the full current roster.
        viewersref = database!!.getReference("depaulnhdsges45ds2")
            .child("onlineclass")
            .child(mClass.online_class_code!!).child("viewers")
        var viewers_count = 0L
        viewersaddListner = object : ChildEventListener {
            override fun onCancelled(p0: DatabaseError) {}

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
                // A changed record only updates the online flag of the matching list entry.
                val viewer = p0.getValue(OnlineViewersModel::class.java)
                viewer?.let { updateViewer(it) }
            }

            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                viewers_count++

                val viewer = p0.getValue(OnlineViewersModel::class.java)
                viewer?.let { addViewer(it) }
            }

            override fun onChildRemoved(p0: DataSnapshot) {}
        }

        viewersref!!.addChildEventListener(viewersaddListner!!)
    }

    fun addViewer(viewer: OnlineViewersModel) {
        // Appends to the same list instance the adapter holds, so notifying the new last index is
        // enough to show the row.
        viewersList.add(viewer)
        viewersAdapter?.notifyItemInserted(viewersList.size - 1)
        updateCount()
    }

    fun updateViewer(viewer: OnlineViewersModel) {
        // Matches on user_id and copies only is_online. If nothing matches, the list is unchanged
        // but is still refreshed and recounted.
        viewersList.find { it.user_id == viewer.user_id }?.is_online = viewer.is_online
        viewersAdapter?.notifyDataSetChanged()
        updateCount()
    }

    fun updateCount() {
        // Counts only entries whose is_online is true; three entries with one offline show "2".
        var count = 0
        viewersList.forEach {
            if (it.is_online) {
                count++
            }
        }
        textViewViewCount.text = "$count"
    }

    fun setKeyBoardListner() {
        // The expanded and reduced player heights come from dimension resources and are converted
        // to whole pixels.
        val playerHeight = resources.getDimension(R.dimen.player_height_expanded).toInt()
        val playerHeightNarrow = resources.getDimension(R.dimen.player_height_reduced).toInt()

        // Because this starts at 0, the first layout pass takes the "closed" branch and sets the
        // full player height.
        var previousHeight = 0 // Height in the previous layout pass
        content_layout.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // A shrink of content_layout between passes is treated as the keyboard
                    // opening, so the player is narrowed; growth is treated as closing. An
                    // unchanged height sets nothing, so setting layoutParams doesn't retrigger
                    // this listener in a loop.
                    if (!fullscreen) {
                        val heightNow = content_layout.getHeight()
                        if (previousHeight > heightNow) {
                            // KeyBoard is open
                            player_layout?.layoutParams =
                                ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    playerHeightNarrow
                                )
                        } else if (previousHeight < heightNow) {
                            // KeyBoard is closed
                            player_layout?.layoutParams =
                                ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    playerHeight
                                )
                        }
                        // Updated only outside fullscreen, so the first comparison after leaving
                        // fullscreen uses the last non-fullscreen height.
                        previousHeight = heightNow
                    }
                }
            })
    }

    private fun setupTabs() {
        // Fragment order fixes the page indexes (Messages 0, Description 1, Downloads 2) that
        // onPageSelected and the header click listeners rely on.
        val adapter = CustomViewPagerAdapter(supportFragmentManager)
        val messagesFragment = OnlineClassMessagesFragment()
        val msg_bundle = Bundle()
        // The student is passed only when present, while the class is always passed.
        if (selected_student != null) msg_bundle.putSerializable("student", selected_student)
        msg_bundle.putSerializable("class", mClass)
        messagesFragment.arguments = msg_bundle
        adapter.addFragment(messagesFragment, "Messages")
        val detailsFragment = OnlineClassDescriptionFragment()
        val desc_bundle = Bundle()
        desc_bundle.putSerializable("class", mClass)
        detailsFragment.arguments = desc_bundle
        adapter.addFragment(detailsFragment, "Description")
        adapter.addFragment(OnlineClassDownloadsFragment(), "Downloads")
        viewPager.setAdapter(adapter)
        // A limit of 3 keeps all three pages in memory, so switching tabs doesn't recreate the
        // fragments.
        viewPager.setOffscreenPageLimit(3)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The selected header is drawn bold in textDark and the other two in normal
            // textMedium.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        messagesHeader.setTypeface(null, BOLD)
                        detailsHeader.setTypeface(null, NORMAL)
                        downloadsHeader.setTypeface(null, NORMAL)
                        messagesHeader.setTextColor(resources.getColor(R.color.textDark))
                        detailsHeader.setTextColor(resources.getColor(R.color.textMedium))
                        downloadsHeader.setTextColor(resources.getColor(R.color.textMedium))
                    }
                    1 -> {
                        messagesHeader.setTypeface(null, NORMAL)
                        detailsHeader.setTypeface(null, BOLD)
                        downloadsHeader.setTypeface(null, NORMAL)
                        messagesHeader.setTextColor(resources.getColor(R.color.textMedium))
                        detailsHeader.setTextColor(resources.getColor(R.color.textDark))
                        downloadsHeader.setTextColor(resources.getColor(R.color.textMedium))
                    }
                    2 -> {
                        messagesHeader.setTypeface(null, NORMAL)
                        detailsHeader.setTypeface(null, NORMAL)
                        downloadsHeader.setTypeface(null, BOLD)
                        messagesHeader.setTextColor(resources.getColor(R.color.textMedium))
                        detailsHeader.setTextColor(resources.getColor(R.color.textMedium))
                        downloadsHeader.setTextColor(resources.getColor(R.color.textDark))
                    }
                }
            }

        })

        layout_messages.setOnClickListener { viewPager.setCurrentItem(0) }
        layout_description.setOnClickListener { viewPager.setCurrentItem(1) }
        layout_downloads.setOnClickListener { viewPager.setCurrentItem(2) }
    }

    private fun init_fullscreenButton() {
        // The rotation button is shown only in fullscreen: it becomes visible on entering
        // fullscreen and hidden on leaving.
        landscape_orientation = true
        imageViewRotation.setOnClickListener {
            if (landscape_orientation) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                landscape_orientation = false
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                landscape_orientation = true
            }
        }
        fullscreen = false
        // Looks up the icon inside the player view's controller layout, so playerView must already
        // be set by onCreate.
        fullscreenButton = playerView!!.findViewById(R.id.exo_fullscreen_icon)
        fullscreenButton.setOnClickListener {
            Log.d("data", "clicked")
            // Leaving fullscreen restores the system bars, the action bar, portrait orientation
            // and the expanded player height.
            if (fullscreen) {
                fullscreenButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@MediaPlayerActivity1, R.drawable.ic_fullscreen_black_24dp
                    )
                )
                val decorView = window.decorView
                val uiOptions =
                    (View.SYSTEM_UI_FLAG_VISIBLE)
                decorView.systemUiVisibility = uiOptions
                if (supportActionBar != null) supportActionBar!!.show()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val paramsNow = player_layout?.layoutParams as ConstraintLayout.LayoutParams
                paramsNow.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                paramsNow.height = resources.getDimension(R.dimen.player_height_expanded)
                    .toInt()
                player_layout?.layoutParams = paramsNow
                imageViewRotation?.visibility = View.GONE
                fullscreen = false
            } else {
                fullscreenButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@MediaPlayerActivity1, R.drawable.ic_fullscreen_black_24dp
                    )
                )
                val window = this@MediaPlayerActivity1.window
                val decorView = window.decorView
                // Entering fullscreen hides the status and navigation bars in sticky immersive
                // mode and makes the player fill its parent; the orientation stays portrait until
                // the rotation button is used.
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                if (supportActionBar != null) supportActionBar!!.hide()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val paramsNow = player_layout?.layoutParams as ConstraintLayout.LayoutParams
                paramsNow.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                paramsNow.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                player_layout?.layoutParams = paramsNow
                imageViewRotation?.visibility = View.VISIBLE
                fullscreen = true
            }
        }
    }

    private fun releasePlayer() {
        // Does nothing when player is already null, so the call in onDestroy after onStop or
        // onPause has no effect. Setting player to null is what lets onResume's null check and
        // InitializeExoPlayer build a fresh one.
        if (player != null) {
            player_event_listner?.let { player_event_listner?.let { it1 -> player?.removeListener(it1) } }
            player?.stop()
            player?.release()
            player = null
            trackSelector = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        // Detaches both Firebase listeners, so their callbacks stop updating this activity's views
        // once it is destroyed.
        viewersref?.let { viewersaddListner?.let { it1 -> viewersref!!.removeEventListener(it1) } }
        livestatusref?.let { livestatuslistener?.let { it1 -> livestatusref!!.removeEventListener(it1) } }
    }


    // Filled from the "student" extra in onCreate and also forwarded to the messages fragment when
    // present.
    var selected_student: StudentModel?=null

    fun setUpViewersRecyclerView() {
        val listener = object : ViewersAdapter.OnListClickListener {
            override fun onListClick(item: OnlineViewersModel) {}
        }
        recyclerViewViewers.setHasFixedSize(true)

        val layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewViewers.layoutManager = layoutManager
        // The adapter is given the same viewersList instance, so addViewer and updateViewer change
        // it in place and only send notifications.
        viewersAdapter = ViewersAdapter(viewersList, listener, isLive)
        recyclerViewViewers.adapter = viewersAdapter

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super<Player.EventListener>.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onSeekProcessed() {
        super<Player.EventListener>.onSeekProcessed()
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        super<Player.EventListener>.onTracksChanged(trackGroups, trackSelections)
    }


    override fun onPlayerError(error: ExoPlaybackException) {
        super<Player.EventListener>.onPlayerError(error)
        // The spinner is hidden first, whichever branch handles the error.
        progress_video?.visibility = View.GONE
        error.printStackTrace()
        Log.d("exoeroor", error.toString())
        // For a live class: status 2 shows the ended text and 0 shows the waiting text. Any other
        // status rebuilds the player when it fell behind the live window, since playback must
        // restart at the live edge; otherwise it shows the reload button.
        if (isLive) {
            if (liveStatus == 2) {
                textViewLiveStatus.visibility = View.VISIBLE
                textViewLiveStatus.text = "LIVE\n HAS ENDED"
            } else if (liveStatus == 0) {
                textViewLiveStatus.visibility = View.VISIBLE
                textViewLiveStatus.text = "WAITING\n TO COME ONLINE"
            } else {
                if (isBehindLiveWindow(error)) {
                    // Releasing first means only one player instance exists when
                    // InitializeExoPlayer builds the next one.
                    releasePlayer()
                    InitializeExoPlayer()
                } else
                    textViewReload?.visibility = View.VISIBLE
            }
        } else {
            // A recorded class gets up to two reloads at original quality (no suffix), left
            // paused. For example, a failed _480p load is reloaded from the base files; if that
            // also fails, there is a second reload, and a third error only hides the spinner.
            if (error_retry < 2) {
                playSource("$OLD_STREAMING_BASE_URL${mClass.online_class_code}", QUALITY_HIGH)
                player?.playWhenReady = false
                error_retry++
            }
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super<Player.EventListener>.onLoadingChanged(isLoading)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super<Player.EventListener>.onPositionDiscontinuity(reason)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super<Player.EventListener>.onRepeatModeChanged(repeatMode)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super<Player.EventListener>.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super<Player.EventListener>.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super<Player.EventListener>.onTimelineChanged(timeline, reason)
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        super<Player.EventListener>.onTimelineChanged(timeline, manifest, reason)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super<Player.EventListener>.onIsPlayingChanged(isPlaying)

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {}
            // Buffering shows the spinner. STATE_READY clears the spinner, the reload button and
            // the status text, and resets the retry counter.
            Player.STATE_BUFFERING -> progress_video?.visibility = View.VISIBLE
            Player.STATE_READY -> {
                progress_video?.visibility = View.GONE
                error_retry = 0
                textViewReload?.visibility = View.GONE
                textViewLiveStatus?.visibility = View.GONE
            }
            Player.STATE_ENDED -> {}
        }
    }

    // Walks the cause chain of a source error looking for a BehindLiveWindowException
    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        // Only source-type errors have a sourceException; asking other types for it throws
        // IllegalStateException, so the type is checked first.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) return false
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) return true
            cause = cause.cause
        }
        return false
    }

}
