/*
 * Runs teacher and parent chat flows against the Firebase tree. The teacher reaches a chat by
 * picking a student in ChooseChildrenActivity. The parent reaches it through the inbox in
 * MainActivity's chats tab or through the teachers list. Each ChatsActivty is built from the
 * intent its picker started. One test keeps both sides' screens alive, so what one sends shows up
 * on the other. The tests check message lists, inbox fields, the chat tab badge, and who may
 * delete a message.
 */
package com.valvirix.sactin.Chat

import android.content.DialogInterface
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.type

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

// a teacher and a parent chat through the chats tab; a teacher deletes an own message for all
@RunWith(RobolectricTestRunner::class)
class ChatsTest {

    /**
     * Only the chat nodes are cleared; each test logs in as the user it needs.
     */
    @Before
    fun setUp() {
        clearChats()
    }

    private fun ChatsActivty.messages() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * The text goes through the message field, so an empty field exercises the screen's own check.
     */
    private fun ChatsActivty.send(text: String) {
        type(R.id.messageArea, text)
        click(R.id.fabSend)
    }

    // the teacher picks a student and opens the chat with the student's parent
    private fun teacherOpensChatWithParentOf(student: String): ChatsActivty {
        // nextStarted fails unless the picker started ChatsActivty. Building that activity from
        // the captured intent stands in for the real start.
        val picker = Robolectric.buildActivity(ChooseChildrenActivity::class.java).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("students") { list.adapter!!.itemCount > 0 }
        list.clickRow(student)
        val intent = nextStarted(picker, ChatsActivty::class.java)
        return Robolectric.buildActivity(ChatsActivty::class.java, intent).setup().get()
    }

    @Test
    fun teacherAndParentChat() {
        Backend.login("teacher", "teacher123")
        val teacherChat = teacherOpensChatWithParentOf("Aarav Kumar")
        // The chat header names the student's parent.
        assertEquals("Suresh Kumar", teacherChat.findViewById<TextView>(R.id.textViewChatTo).text.toString())
        teacherChat.send("Aarav did well in the test")
        idleUntil("message shown") { teacherChat.messages().adapter!!.itemCount == 1 }
        // One message is in the room. The parent's inbox has one unseen message and names the
        // teacher, and the teacher's inbox names the parent.
        assertEquals(1, firebaseMap("chatroom/3_5").size)
        assertEquals(1L, firebaseMap("chats/5/3_5")["unseen_count"])
        assertEquals("Rahul Menon", firebaseMap("chats/5/3_5")["username"])
        assertEquals("Suresh Kumar", firebaseMap("chats/3/3_5")["username"])

        // Logging in as the parent swaps the session, while the teacher's chat screen stays open.
        Backend.login("parent", "parent123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails unless exactly one ChatsFragment is attached.
        val chats = main.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single()
        val inbox = chats.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("inbox") { inbox.adapter!!.itemCount == 1 }
        val row = inbox.row("Rahul Menon").texts()
        // The inbox row shows the last message, the child's name and the unseen count.
        assertTrue(row.containsAll(listOf("Aarav did well in the test", "Aarav Kumar", "1")))
        val tabs = main.findViewById<TabLayout>(R.id.tabLayoutMain)
        // The chat tab badge carries the same unseen count.
        assertEquals(1, tabs.getTabAt(MainActivity.CHAT_POSITION)!!.badge!!.number)

        inbox.clickRow("Rahul Menon")
        val parentChat = Robolectric.buildActivity(ChatsActivty::class.java, nextStarted(main, ChatsActivty::class.java)).setup().get()
        idleUntil("message received") { parentChat.messages().adapter!!.itemCount == 1 }
        assertTrue("Aarav did well in the test" in parentChat.messages().rows()[0].texts())
        // Opening the chat resets the parent's unseen count to zero, and the badge is then
        // removed.
        idleUntil("seen") { firebaseMap("chats/5/3_5")["unseen_count"] == 0L }
        assertNull(tabs.getTabAt(MainActivity.CHAT_POSITION)!!.badge)

        // The reply shows on both open screens and gives the teacher's inbox one unseen message.
        parentChat.send("Thank you")
        idleUntil("reply shown") { parentChat.messages().adapter!!.itemCount == 2 }
        idleUntil("teacher's count") { teacherChat.messages().adapter!!.itemCount == 2 }
        assertEquals(1L, firebaseMap("chats/3/3_5")["unseen_count"])
        assertEquals("Thank you", firebaseMap("chats/3/3_5")["lastmessage"])
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        Backend.login("teacher", "teacher123")
        val chat = teacherOpensChatWithParentOf("Kabir Rahman")
        // Nothing is added to the list, the room or the parent's inbox.
        chat.send("")
        assertEquals(0, chat.messages().adapter!!.itemCount)
        assertTrue(firebaseMap("chatroom/3_6").isEmpty())
        assertTrue(firebaseMap("chats/6").isEmpty())
    }

    @Test
    fun teacherDeletesOwnMessageForAll() {
        Backend.login("teacher", "teacher123")
        val chat = teacherOpensChatWithParentOf("Aarav Kumar")
        chat.send("Wrong message")
        chat.send("Right message")
        idleUntil("messages") { chat.messages().adapter!!.itemCount == 2 }
        // A long click starts the action mode, and its delete action asks for confirmation.
        chat.messages().row("Wrong message").performLongClick()
        idle()
        chat.mActionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Only the remaining message is shown, and the room no longer holds the deleted one.
        assertEquals(listOf("Right message"), chat.messages().rows().map { it.texts()[0] })
        assertEquals(listOf("Right message"), firebaseMap("chatroom/3_5").values.map { (it as Map<*, *>)["message"] })
    }

    @Test
    fun aTeacherCannotDeleteTheParentsMessage() {
        // The parent starts this chat from the teachers list, so the message belongs to the
        // parent.
        Backend.login("parent", "parent123")
        val picker = Robolectric.buildActivity(TeachersListParentChatActivity::class.java).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("teachers") { list.adapter!!.itemCount > 0 }
        list.clickRow("Rahul Menon")
        Robolectric.buildActivity(ChatsActivty::class.java, nextStarted(picker, ChatsActivty::class.java)).setup().get()
            .send("Is there homework today?")

        Backend.login("teacher", "teacher123")
        val chat = teacherOpensChatWithParentOf("Aarav Kumar")
        idleUntil("message") { chat.messages().adapter!!.itemCount == 1 }
        // Long-pressing the parent's message starts no action mode for the teacher, so no delete
        // is offered.
        chat.messages().row("Is there homework today?").performLongClick()
        idle()
        assertNull(chat.mActionMode)
    }
}
