/*
 * Drives the online group chat end to end under Robolectric: each test logs a role into the
 * backend, opens the chat screen, moves from the subject list into one group, then acts through
 * the real views and checks both the adapter and that group's messages node in the database. open
 * builds the activity, waits for subject rows, clicks the matching one and returns the activity
 * and chat fragment wrapped in Opened. send and attachFromGallery act on that wrapper and idle the
 * main looper after each step. setUp runs before every test, and the exact message counts asserted
 * below depend on starting from what it leaves.
 */
package com.valvirix.sactin.OnlineChat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.FirebaseDatabase
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Chat.ROOT
import com.valvirix.sactin.Chat.clearChats
import com.valvirix.sactin.Chat.firebaseMap
import com.valvirix.sactin.Chat.rows
import com.valvirix.sactin.Chat.texts
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

// a teacher and a parent open a subject's group chat (OnlineChatActivity -> OnlineGroupChatListFragment
// -> GroupChatFragment), send a text and an attachment, and both show in the group
@RunWith(RobolectricTestRunner::class)
class GroupChatTest {

    @Before
    fun setUp() {
        // Runs before every test, together with the student reset below, so that counts such as
        // exactly one, two or three messages are measured from this starting point.
        clearChats()
        // student sits on the activity's companion object and so outlives any one activity; the
        // teacher tests open the chat with it null, while the parent test supplies a child through
        // the intent.
        OnlineChatActivity.student = null
    }

    /**
     * Keeps the activity beside the chat fragment because answering the gallery request goes
     * through the activity's shadow, not the fragment.
     */
    private class Opened(val activity: OnlineChatActivity, val chat: GroupChatFragment) {
        /**
         * A getter rather than a stored value, so the list is looked up in the fragment's current
         * view on every access.
         */
        val messages: RecyclerView get() = chat.requireView().findViewById(R.id.recyclerview)
        /**
         * The tests poll the adapter's own count, not the number of child views, so rows not yet
         * laid out still count.
         */
        fun count() = chat.chatAdapter.getCount()
    }

    /**
     * A null intent opens the screen without a selected child. The row is matched only when its
     * texts are exactly the subject followed by the class, and first throws if no row matches.
     */
    private fun open(intent: Intent?, subject: String, cls: String): Opened {
        val activity = Robolectric.buildActivity(OnlineChatActivity::class.java, intent).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_online_chat) as NavHostFragment
        val list = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewGroupChat)
        // The subject list fills asynchronously, so the search waits until the adapter holds at
        // least one row.
        idleUntil("subjects") { list.adapter!!.itemCount > 0 }
        list.rows().first { it.texts() == listOf(subject, cls) }.performClick()
        // Lets the navigation finish so that the primary navigation fragment is the group chat,
        // which the cast on the next line needs.
        idle()
        val chat = host.childFragmentManager.primaryNavigationFragment as GroupChatFragment
        return Opened(activity, chat)
    }

    /**
     * Types the text and clicks send; idle lets the click run, but delivery may finish later, so
     * callers still wait on the count.
     */
    private fun Opened.send(text: String) {
        chat.requireView().findViewById<EditText>(R.id.messageArea).setText(text)
        chat.requireView().findViewById<View>(R.id.fabSend).performClick()
        idle()
    }

    // the attach button, the gallery, and the picked file coming back as the gallery answers
    private fun Opened.attachFromGallery(file: Uri) {
        // Each step idles so the bottom sheet exists before it is looked up, and the picker
        // request exists before it is answered.
        chat.requireView().findViewById<View>(R.id.imageViewAttach).performClick()
        idle()
        // The attach button shows a dialog fragment tagged attachment in the chat fragment's child
        // manager; the cast fails if it is shown anywhere else.
        val sheet = chat.childFragmentManager.findFragmentByTag("attachment") as DialogFragment
        sheet.requireView().findViewById<View>(R.id.layout_gallery).performClick()
        idle()
        // The gallery choice must start a GET_CONTENT request for a result; that same intent is
        // then answered with RESULT_OK and the file's Uri as data, as a picker would reply.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        idle()
    }

    @Test
    fun teacherAndParentShareTextAndAttachmentInTheGroup() {
        // Teacher and parent later open the same subject and class, so both screens land in one
        // group.
        Backend.login("teacher", "teacher123")
        val teacher = open(null, "Mathematics", "Class 5 A")
        teacher.send("Homework: page 12")
        // Each message is awaited before the next is sent, so their order is fixed: newest first,
        // as the index 0 reads below show.
        idleUntil("text") { teacher.count() == 1 }
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "worksheet.png").apply { writeText("worksheet-bytes") }
        // The caption typed before attaching becomes the image message's text, as asserted further
        // down.
        teacher.chat.requireView().findViewById<EditText>(R.id.messageArea).setText("Worksheet")
        teacher.attachFromGallery(Uri.fromFile(picture))
        idleUntil("attachment") { teacher.count() == 2 }
        // Index 0 is the newest message, the attachment sent after the text.
        val sent = teacher.chat.chatAdapter.getMessages()[0]
        assertEquals(OnlineMessageModel.TYPE_IMAGE, sent.message_type)
        assertEquals("Worksheet", sent.message)
        // The stored attachment Uri points to a file holding the picked file's bytes, so the
        // content was carried through the upload.
        assertEquals("worksheet-bytes", File(Uri.parse(sent.attachment).path!!).readText())
        // Both the text and the attachment reach the group's node in the database.
        assertEquals(2, firebaseMap("groupchat/3_2/messages").size)

        // Logging in as parent switches the session while the teacher's screen stays open, so it
        // can receive the reply later.
        Backend.login("parent", "parent123")
        val api = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)
        // The child is fetched through the app's own API client, so the intent carries the same
        // model the app itself would pass.
        val aarav = api.getChildren().execute().body()!!.data.first { it.student_name == "Aarav Kumar" }
        val parent = open(Intent().putExtra("student", aarav), "Mathematics", "Class 5 A")
        // The parent sees both earlier messages as history on opening.
        idleUntil("group history") { parent.count() == 2 }
        assertEquals(listOf("Worksheet", "Homework: page 12"), parent.chat.chatAdapter.getMessages().map { it.message })
        // The teacher's name appears among the row texts, so each message shows its sender.
        assertTrue(parent.messages.rows().flatMap { it.texts() }.contains("Rahul Menon"))

        parent.send("Thank you sir")
        // The teacher's screen, opened earlier and never reopened, picks up the parent's reply
        // live.
        idleUntil("reply in the teacher's group") { teacher.count() == 3 }
        // The reply is credited to the child's name, the one used to pick the child above, not to
        // the parent's login.
        assertEquals("Aarav Kumar", teacher.chat.chatAdapter.getMessages()[0].senderName)
        // who is in the group now, as the teacher sees it
        val online = teacher.chat.requireView().findViewById<RecyclerView>(R.id.recyclerViewOnlineUsers)
        // From the teacher's view exactly one user is listed as online in the group.
        idleUntil("online users") { online.adapter!!.itemCount == 1 }
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        Backend.login("teacher", "teacher123")
        val teacher = open(null, "English", "Class 3 B")
        // A text of only spaces is refused: neither the adapter nor the group's node gains a
        // message.
        teacher.send("   ")
        assertEquals(0, teacher.count())
        assertTrue(firebaseMap("groupchat/2_4/messages").isEmpty())
    }

    @Test
    fun aFailedUploadSendsNothing() {
        Backend.login("teacher", "teacher123")
        val teacher = open(null, "English", "Class 5 B")
        // The Uri names a file that was never written, so reading it for upload fails.
        teacher.attachFromGallery(Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "missing.png")))
        // The failure shows only as this toast; nothing is added on screen or in the database.
        idleUntil("failure") { ShadowToast.getTextOfLatestToast() == "Failed To Upload !" }
        assertEquals(0, teacher.count())
        assertTrue(firebaseMap("groupchat/4_1/messages").isEmpty())
    }

    @Test
    fun movingAnotherVoiceMessagesSeekBarLeavesThePlayingOneAlone() {
        Backend.login("teacher", "teacher123")
        // Both voice messages are pushed straight into the group's node before the screen opens.
        // Each URL is registered with the shadow player as 60000 ms long with no preparation
        // delay, so it can be played.
        val messages = FirebaseDatabase.getInstance().getReference("$ROOT/groupchat/3_2/messages")
        for (url in listOf("http://localhost/a1.mp3", "http://localhost/a2.mp3")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
            messages.push().setValue(OnlineMessageModel("", OnlineMessageModel.TYPE_VOICE, 99, 5, "Aarav Kumar", url))
        }
        // Opened after the pushes, so both messages arrive with the group.
        val teacher = open(null, "Mathematics", "Class 5 A")
        idleUntil("voice messages") { teacher.count() == 2 }
        // Maps each row to its view holder and picks the one whose item view tag holds the message
        // with that attachment URL.
        fun voice(url: String) = teacher.messages.rows().map { teacher.messages.getChildViewHolder(it) as GroupMessagesAdapter.ViewHolder }
            .first { (it.itemView.tag as OnlineMessageModel).attachment == url }
        voice("http://localhost/a1.mp3").imageViewPlay!!.performClick()
        // Advancing the main looper three seconds lets the shadow player's position move past
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The adapter holds a single player shared by all voice rows, which is why moving another
        // row's bar could affect it.
        val player = teacher.chat.chatAdapter.mediaPlayer!!
        val position = player.currentPosition
        assertTrue(player.isPlaying && position > 0)
        // the user moves the other message's seek bar (a key press moves it as a drag does: fromUser)
        voice("http://localhost/a2.mp3").appCompatSeekBar!!.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // The playing message must keep playing and must not jump back, so moving the other
        // message's bar leaves the shared player untouched.
        assertTrue("the first message was paused", player.isPlaying)
        assertTrue("the first message was sought back", player.currentPosition >= position)
    }
}
