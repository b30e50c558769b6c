/*
 * Plays a live class stream over WebRTC, with a details fragment under the player and a side
 * drawer listing who is watching. onCreate reads the class and optional student from the intent,
 * builds the fragment and the viewer list, subscribes to the class's Firebase viewers node and
 * then starts playback. onPlayStarted hides the progress overlay, and onDisconnected restarts the
 * stream up to MAX_RETRIES times before closing. When mSender has the parent role, onResume and
 * onPause write that student's viewer record as online and then offline. Only the teacher role
 * subscribes to that node, and its child events feed viewersList, which the adapter shares and
 * updateCount summarizes.
 */
package com.valvirix.sactin.eLearn.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Student.StudentModel
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import de.tavendo.autobahn.WebSocket

import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.WebRTCClient

import kotlin.comparisons.compareBy

import org.webrtc.SurfaceViewRenderer

class OnlineClassWebrtcPlayerActivity : BaseActivity(), IWebRTCListener {

    /**
     * Set from the "class" extra; when that extra is missing, onCreate returns right after
     * setContentView and none of the later setup runs.
     */
    lateinit var mClass : OnlineClassModel


    var selected_student: StudentModel? = null

    var fragmentDetails: OnlineClassDetailsFragment? = null
    private var liveStatus = -1

    private var full_screen_renderer : SurfaceViewRenderer?=null
    var webRTCClient: WebRTCClient? = null

    var viewersAdapter: ViewersAdapter? = null
    private var viewersaddListner: ChildEventListener? = null
    private var viewersref: DatabaseReference? = null

    var myself : OnlineViewersModel?=null

    /**
     * The same list object is handed to ViewersAdapter, so every change is made in place and
     * followed by an adapter notify; it is never reassigned.
     */
    var viewersList = ArrayList<OnlineViewersModel>()

    var fullscreen = false

    /**
     * Counts reconnect attempts since the last successful play start; onPlayStarted resets it to
     * 0.
     */
    var retry_count = 0
    /**
     * False only for the first disconnect after a play start, which restarts at once; later
     * attempts wait 3000 ms.
     */
    var is_retry = false
    val MAX_RETRIES = 6

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Keeps the display awake for the whole time the player is in the foreground.
        this.window.addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_onlineclass_webrtc_player)
        if (intent.hasExtra("class")) {
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
        }else{
            return
        }

        // The student is optional; when present it is reported as having viewed the class, and it
        // becomes the identity of the parent's viewer record in addtoViewers and onPause.
        if(intent.hasExtra("student")) {
            selected_student =
                intent.getSerializableExtra("student") as StudentModel

            //setViewed
            setOnlineClassViewed(selected_student!!.id)

        }

        full_screen_renderer = findViewById<SurfaceViewRenderer>(R.id.full_screen_renderer)


        // The local intent shadows the activity's intent here; the caller receives RESULT_OK
        // carrying the same marker when it passed create_status.
        if(intent.hasExtra("create_status")){
            val intent = Intent()
            intent.putExtra("create_status", "create_status")
            setResult(Activity.RESULT_OK, intent)
        }

        // Tapping the viewer count opens or closes the drawer at the end edge that holds the
        // viewer list.
        findViewById<LinearLayout>(R.id.layoutViewers).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.END)) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
                } else {
                    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
                }
            }

        })

        // fragmentDetails is null on every new instance, so this always runs; the fragment gets
        // the class and, if present, the student as arguments.
        if (fragmentDetails == null) {
            val fragmentTransaction: FragmentTransaction = supportFragmentManager
                .beginTransaction()

            fragmentDetails =
                OnlineClassDetailsFragment()
            val args = Bundle()
            args.putSerializable("class", mClass)
            if (selected_student != null) {
                args.putSerializable("student", selected_student)
            }
            fragmentDetails!!.arguments = args
            fragmentTransaction.replace(R.id.fragment_container, fragmentDetails!!)
            fragmentTransaction.commit()

        }

        // The adapter is built before initViewers attaches the Firebase listener, so viewers added
        // by that listener are notified to an existing adapter.
        setKeyBoardListner()
        setUpViewersRecyclerView()
        initViewers()

        // With no link and status 1, the label reads "LIVE NOT STARTED"; with no link and status
        // 0, the next block hides it and shows the blinking live label instead.
        if( mClass.online_class_link.isNullOrEmpty()) {
            if(mClass.online_class_status == 1) {
                findViewById<TextView>(R.id.textViewLiveStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewLiveStatus).text = "LIVE\n NOT STARTED"
            }
        }

        if (mClass.online_class_status == 0 && mClass.online_class_link.isNullOrEmpty()) {
            findViewById<TextView>(R.id.textViewLive).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewLiveStatus).visibility = View.GONE
            findViewById<TextView>(R.id.textViewLive).setAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.blink_anim
                )
            )
        }else{
            findViewById<TextView>(R.id.textViewLive).visibility = View.GONE
        }

        SharedPrefManager.getInstance(this).user


        findViewById<ImageView>(R.id.imageViewSort).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Sorts by online_since, then by student_name when online_since is equal; the list
                // is cleared and refilled so the adapter keeps the same list object.
                val templist = viewersList.sortedWith(compareBy({it.online_since},{it.student_name}))
                viewersList.clear()

                viewersList.addAll(templist)
                viewersAdapter?.notifyDataSetChanged()
            }

        })

        setupfullscreen()

        // The overlay stays up until onPlayStarted hides it, and onDisconnected shows it again.
        val progressLayout = findViewById<ConstraintLayout>(R.id.layout_progress)
        progressLayout?.visibility = View.VISIBLE

        setUpWebRTC()

    }
    /**
     * Each tap flips between immersive mode, with the action bar hidden and the player filling the
     * parent, and normal mode, with the player restored to player_height_expanded.
     */
    fun setupfullscreen(){

        findViewById<ImageButton>(R.id.fullScreenButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(fullscreen){
                    window.decorView.systemUiVisibility =0
                    supportActionBar?.show()

                    val layout = findViewById<FrameLayout>(R.id.mlayout_container)
                    layout?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        this@OnlineClassWebrtcPlayerActivity.resources.getDimension(R.dimen.player_height_expanded).toInt())
                    fullscreen = false;
                }
                else
                {
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN);

                    supportActionBar?.hide();

                    val layout = findViewById<FrameLayout>(R.id.mlayout_container)
                    layout?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                    fullscreen = true;
                }
            }

        })
    }


    /**
     * Marks the parent's viewer record online again each time the screen returns to the
     * foreground; onPause marks it offline.
     */
    override fun onResume() {
        super.onResume()

        addtoViewers()
    }

    override fun onPause() {
        super.onPause()

        if(mSender.user_role == SMSUtils.PARENT_CODE) {
            myself?.set_online(false)
            if(viewersref!=null) {
                // Writes under the same student-id key as addtoViewers, so a subscribed teacher
                // gets onChildChanged rather than onChildAdded.
                val ref = viewersref!!.child(selected_student!!.id.toString())
                ref?.setValue(myself)
            }
        }

    }


    /**
     * Builds a new record each time and writes it with setValue under the student id, so repeated
     * resumes overwrite one child instead of adding another.
     */
    fun addtoViewers(){
        if(mSender.user_role == SMSUtils.PARENT_CODE) {
            myself = OnlineViewersModel(
                selected_student!!.id,
                SMSUtils.PARENT_CODE,
                "",
                selected_student!!.student_name,
                selected_student!!.photo,
                "${selected_student!!.class_name} ${selected_student!!.division_name}",
                true
            )

            viewersref!!.child(selected_student!!.id.toString()).setValue(myself)

        }
    }


    private fun setUpWebRTC(){
        // This flag is put on the activity's intent before that intent is passed to init below.
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true)

        webRTCClient = WebRTCClient(this,this)

            // There is no local camera view; the remote stream is drawn into the full-screen
            // renderer.
            webRTCClient!!.setVideoRenderers(null, full_screen_renderer)

        // Connects in "play" mode to the stream named by online_class_code; progress and failures
        // arrive through the IWebRTCListener callbacks in this class.
        webRTCClient?.init(APIClient.WEBRTC_LIVE_APP_BASE_URL,mClass.online_class_code, "play", null, intent)

        webRTCClient?.fullscreenRenderer?.setScalingType(org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT)

        webRTCClient?.startStream()

    }

    ///viewers
    fun initViewers() {
        var viewersCount = 0L
        val database = database!!
        // Viewer records sit at this fixed root, then onlineclass, then the class code, then
        // viewers, with one child per student id.
        val ref = database.getReference("depaulnhdsges45ds2")
            ?.child("onlineclass")
        viewersref =  ref!!.child(mClass!!.online_class_code!!).child("viewers")
        // onChildAdded fires once for each existing child and then for each new one, so it alone
        // fills the list; onChildChanged only refreshes the online flag, and removals are ignored.
        viewersaddListner = object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                val viewer = snapshot.getValue(OnlineViewersModel::class.java)
                    ?: return

                updateViewer(viewer)
            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                viewersCount++
                val viewer = snapshot.getValue(OnlineViewersModel::class.java)
                    ?: return

                addViewer(viewer)
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }
        }

        object : ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.childrenCount > 0) {
                    for (messageSnapshot in dataSnapshot.children) {

                        val viewer = messageSnapshot.getValue(OnlineViewersModel::class.java)
                            ?: continue

                        addViewer(viewer)


                    }



                }
            }


        }

        // Only the teacher role subscribes, and keepSynced keeps the node mirrored locally; the
        // role is read from the saved user, while the parent checks use mSender.
        if(SharedPrefManager.getInstance(this).user.role==SMSUtils.TEACHER_CODE) {
            viewersref!!.keepSynced(true)
            viewersref!!.addChildEventListener(viewersaddListner!!)
        }
    }

    /**
     * Appends without checking for an existing user_id and notifies only the new last position.
     */
    fun addViewer(viewer : OnlineViewersModel){

        viewersList.add(viewer)
        viewersAdapter?.notifyItemInserted(viewersList.size-1)
        updateCount()
    }

    /**
     * Matches on user_id and copies only the online flag; an unknown viewer changes nothing, but
     * the list and count are still refreshed.
     */
    fun updateViewer(viewer : OnlineViewersModel) {
        val v  = viewersList.firstOrNull(){it.user_id == viewer.user_id}
        if (v != null) {
            v.set_online(viewer.is_online())
        }
        viewersAdapter?.notifyDataSetChanged()
        updateCount()
    }

    /**
     * The header shows only online viewers, while the fragment gets the total; for example, 5
     * entries with 3 online show "3" and pass 5.
     */
    fun updateCount(){
        var on  = 0
            for(v in viewersList){
                if(v.is_online()){
                    on++
                }

        }

        findViewById<TextView>(R.id.textViewViewers).text = "$on"

        fragmentDetails?.setViewersCount(viewersList.size)

    }

    /**
     * Detects the soft keyboard from changes in the drawer layout's height: a shrink sets the
     * player to player_height_reduced, and a growth sets it to player_height_expanded.
     */
    fun setKeyBoardListner(){


        // Starts at 0, so the first layout pass with a positive height counts as a growth and sets
        // the expanded height.
        var mPreviousHeight: Int = 0

        val player_height = resources.getDimension(R.dimen.player_height_expanded).toInt()
        val reduced_height = resources.getDimension(R.dimen.player_height_reduced)?.toInt()

        findViewById<DrawerLayout>(R.id.drawer_layout).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {

                // While in full screen, the height is not recorded either, so the first comparison
                // after leaving full screen uses the height from before.
                if(fullscreen) return

                val currentHeight =  findViewById<DrawerLayout>(R.id.drawer_layout).height
                // For example, a height that goes from 1800 to 1100 when the keyboard opens
                // reduces the player, and the return to 1800 expands it again.
                if (mPreviousHeight > currentHeight) {
                    val layout = findViewById<FrameLayout>(R.id.mlayout_container)
                    layout?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, reduced_height!!)

                } else if (mPreviousHeight < currentHeight) {
                    val layout = findViewById<FrameLayout>(R.id.mlayout_container)
                    layout?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        player_height)
                }

                mPreviousHeight = currentHeight;
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()

        // Detaches the child listener, so Firebase stops calling back into a destroyed activity.
        if (viewersref != null) {
            if (viewersaddListner!= null) {
                viewersref!!.removeEventListener(viewersaddListner!!)
            }
        }

        val client  = webRTCClient
        if (client != null) {
            // A client that is still streaming is stopped and cleared, which skips the disconnect
            // call below; a client that is not streaming is only disconnected.
            if (client.isStreaming) {
                client.stopStream()
                webRTCClient = null
            }
            webRTCClient?.disconnect()
        }

    }

    fun setUpViewersRecyclerView() {
        val itemClickListener = ViewersListClickListener()
        findViewById<RecyclerView>(R.id.recyclerViewViewers).setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewViewers).layoutManager = mLayoutManager
        viewersAdapter = ViewersAdapter(viewersList, itemClickListener, true)
        findViewById<RecyclerView>(R.id.recyclerViewViewers).adapter =
            viewersAdapter
    }

    /**
     * Back first closes an open viewer drawer and only leaves the screen when the drawer is
     * already closed.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.END)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        } else {
            //This will implement back button behaviour
            super.onBackPressed()
        }
    }

    /**
     * Queues an asynchronous request that marks this class as viewed by the student;
     * OnlineClassWebrtcPlayerViewedCallback handles the response.
     */
    private fun setOnlineClassViewed(student_id : Int) {


        (APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).setOnlineClassViewed(
            mClass.id,
            student_id
        ))
            .enqueue(OnlineClassWebrtcPlayerViewedCallback())


    }

    /*-----------------------WEBRTC ----------------------------------------*/

    override fun onPlayStarted() {
        // A successful start clears the retry state, so the limit counts only consecutive failed
        // reconnects.
        val progressLayout = findViewById<ConstraintLayout>(R.id.layout_progress)
        progressLayout?.visibility = View.GONE
        retry_count = 0
        is_retry = false
        webRTCClient?.fullscreenRenderer?.setScalingType(org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT)
    }


    override fun onTrackList(tracks: Array<String>?) {
    }

    override fun onBitrateMeasurement(streamId: String?, targetBitrate: Int, videoBitrate: Int, audioBitrate: Int) {

    }

    /**
     * This callback and the other empty ones do nothing, so recovery depends only on
     * onDisconnected.
     */
    override fun onPlayFinished() {
    }

    override fun noStreamExistsToPlay() {
    }

    /**
     * With MAX_RETRIES at 6, disconnects one to six restart the stream, the first at once and the
     * rest after 3 s; a seventh disconnect without a play start in between disconnects the client
     * and closes the screen.
     */
    override fun onDisconnected() {
        if (isDestroyed) return

        if(retry_count<MAX_RETRIES) {
            findViewById<TextView>(R.id.textViewConnecting)?.text = "Reconnecting"
            val progressLayout = findViewById<ConstraintLayout>(R.id.layout_progress)
            progressLayout?.visibility = View.VISIBLE

            retry_count++

            if (is_retry) {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // Checked again because the activity may be destroyed during the 3 s
                        // delay.
                        if (!isDestroyed) {
                            webRTCClient?.startStream()
                        }
                    }
                }, 3000)
            } else {
                webRTCClient?.startStream()
            }
            is_retry = true
        }else{
            webRTCClient?.disconnect()
            finish()
        }

    }

    override fun onPublishStarted() {
    }

    override fun onPublishFinished() {
    }

    override fun onIceDisconnected() {
    }


    override fun onIceConnected() {
    }

    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification?) {
    }

    override fun onError(description: String?) {
    }

}
