/*
 * Shows a conference room. It reads the room and its member list from the launching intent, fills
 * the members list, keeps a chat list on the device, then builds a stream id and joins through
 * MyConferenceManager. The manager reports back through the IWebRTCListener methods this activity
 * implements. onPublishStarted adds the user's own tile and asks for the room's tracks.
 * onTrackList plays the others' streams, and onPlayStarted and onPlayFinished add or drop tiles by
 * each player's isStreaming flag. Every callback reaches the manager through a safe call, and
 * onDestroy leaves the conference.
 */
package com.valvirix.sactin.Conference

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Conference.Data.MessageModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import de.tavendo.autobahn.WebSocket
import es.dmoral.toasty.Toasty
import io.antmedia.webrtcandroidframework.IWebRTCListener

// The classroom conference: the class's members, the video tiles of those in the room, and the room chat.
class SactinMeetWebActivity : AppCompatActivity(), IWebRTCListener {
    /**
     * Set in onCreate from the "conference_details" extra before anything reads it; if the extra
     * is missing or of another type, the cast throws.
     */
    lateinit var conference: ConferenceModel
    var conference_type = MyConferenceManager.TYPE_CLASSROOM
    /**
     * Only set when the launcher passes "selected_student"; for a parent it names the stream after
     * that student.
     */
    var selected_student: StudentModel? = null
    /**
     * Built at the end of onCreate and never cleared afterwards; the callbacks only reach it
     * through safe calls.
     */
    private var conferenceManager: MyConferenceManager? = null
    private lateinit var playersAdapter: PlayersAdapter
    private lateinit var membersAdapter: MemeberListConferenceAdapter
    private lateinit var chatAdapter: ChatConferenceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sactin_meet_web)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        conference = intent.getSerializableExtra("conference_details") as ConferenceModel
        conference_type = intent.getIntExtra("conference_type", MyConferenceManager.TYPE_CLASSROOM)
        if (intent.hasExtra("selected_student"))
            selected_student = intent.getSerializableExtra("selected_student") as StudentModel
        val user = SharedPrefManager.getInstance(this).user

        val recyclerViewPlayers = findViewById<RecyclerView>(R.id.recyclerViewPlayers)
        recyclerViewPlayers.layoutManager = GridLayoutManager(this, 1)
        playersAdapter = PlayersAdapter(this, recyclerViewPlayers, findViewById<TabLayout>(R.id.tabLayout), 2, 2)
        recyclerViewPlayers.adapter = playersAdapter

        membersAdapter = MemeberListConferenceAdapter(object : MemeberListConferenceAdapter.OnListClickListener {
            override fun onListClick(member: ConferenceMemberModel) {}
        })
        findViewById<RecyclerView>(R.id.recyclerViewMembers).apply {
            layoutManager = LinearLayoutManager(this@SactinMeetWebActivity)
            adapter = membersAdapter
        }
        // Members go into the adapter one at a time. The count label shows the model's list size,
        // not the adapter's item count.
        for (member in conference.memebers) membersAdapter.addMemeber(member)
        findViewById<TextView>(R.id.textViewMembersCount).text = conference.memebers.size.toString()

        chatAdapter = ChatConferenceAdapter(user.id, user.role)
        findViewById<RecyclerView>(R.id.recyclerViewChat).apply {
            // The reversed layout puts position 0 at the bottom of the chat.
            layoutManager = LinearLayoutManager(this@SactinMeetWebActivity, RecyclerView.VERTICAL, true)
            adapter = chatAdapter
        }
        findViewById<Button>(R.id.buttonSend).setOnClickListener {
            val editText = findViewById<EditText>(R.id.editTextMessage)
            val text = editText.text.toString().trim()
            // Blank or whitespace-only input is ignored. Otherwise the message joins the local
            // chat list with the current epoch milliseconds as its time, and only then is the
            // field cleared.
            if (text.isNotEmpty()) {
                chatAdapter.addMessage(MessageModel(text, System.currentTimeMillis().toString(), user.id, user.role, user.name, user.photo))
                editText.setText("")
            }
        }

        val room = conference.room_id
        // The stream id is the room id, an underscore and a user id. A parent uses the selected
        // student's id, or their own id when no student was passed, and every other role uses its
        // own id. For example, room "r9" with a parent whose student has id 1 gives "r9_1".
        val streamId = room + "_" + (if (user.role == SMSUtils.PARENT_CODE) selected_student?.id ?: user.id else user.id)
        conferenceManager = MyConferenceManager(this, this, room, streamId)
        // Joining starts the exchange whose results arrive through the listener methods below.
        conferenceManager!!.joinTheConference()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The conference is left before the activity is torn down, so its lifetime matches this
        // screen.
        conferenceManager?.leaveFromConference()
        super.onDestroy()
    }

    override fun onPublishStarted() {
        // The contains check gives the user's own stream a single tile even if publishing starts
        // again. getTrackList with the room id then asks for the streams already in the room.
        conferenceManager?.publisher?.let { if (!playersAdapter.contains(it)) playersAdapter.addPeer(it); it.getTrackList(conference.room_id, null) }
        findViewById<TextView>(R.id.textViewStatus).text = "Joined"
    }

    override fun onPublishFinished() {
        // Only the user's own tile is removed; other members' tiles stay.
        conferenceManager?.publisher?.let { if (playersAdapter.contains(it)) playersAdapter.removePeer(it) }
    }

    override fun onDisconnected() {
        // The safe call means nothing happens if the view lookup yields null.
        findViewById<TextView>(R.id.textViewStatus)?.text = "Disconnected"
    }

    // a member who left: their tile goes
    override fun onPlayFinished() {
        // No stream id comes with this callback, so it sweeps all players and drops the tile of
        // each one that has stopped streaming; players still streaming keep theirs.
        conferenceManager?.players?.values?.forEach { if (!it.isStreaming && playersAdapter.contains(it)) playersAdapter.removePeer(it) }
    }
    override fun onPlayStarted() {
        // This mirrors onPlayFinished: each streaming player without a tile gets one, and the
        // contains check stops repeated starts from adding duplicates.
        conferenceManager?.players?.values?.forEach { if (it.isStreaming && !playersAdapter.contains(it)) playersAdapter.addPeer(it) }
    }
    override fun noStreamExistsToPlay() {}
    override fun onError(description: String?) {
        // A null description falls back to the no-network message.
        Toasty.error(this, description ?: getString(R.string.no_network_message), Toasty.LENGTH_SHORT, true).show()
    }
    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification?) {}
    override fun onIceConnected() {}
    override fun onIceDisconnected() {}
    // the streams published in the room: each other member's is played
    override fun onTrackList(tracks: Array<String>?) {
        // Track lists that arrive before the manager exists are ignored.
        val manager = conferenceManager ?: return
        // The user's own stream is skipped, and so is any stream whose player is already
        // streaming. A stream with no player yet gives null, which is not true, so it is played.
        // For example, with tracks [r_1, r_3], own stream r_1 and r_3's player idle, only r_3 is
        // played.
        tracks?.filter { it != manager.publisher?.streamId && manager.players[it]?.isStreaming != true }?.forEach { manager.play(it) }
    }
    override fun onBitrateMeasurement(streamId: String?, targetBitrate: Int, videoBitrate: Int, audioBitrate: Int) {}
}
