/*
 * Signs in as a principal and then as a parent, presses the chats tab's add button in
 * MainActivity, and follows the started picker into ChatsActivty to send one message. Each screen
 * is built from the intent the previous one started. The test waits with idleUntil before it
 * touches the picker's list or reads the stored inbox entry through firebaseMap.
 */
package com.valvirix.sactin.Chat

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// a principal and a parent start a new chat from their pickers (the teacher's is in ChatsTest)
@RunWith(RobolectricTestRunner::class)
class NewChatPickersTest {

    @Before
    fun setUp() {
        clearChats()
    }

    /**
     * single() throws unless MainActivity holds exactly one ChatsFragment, so a missing or doubled
     * chats tab fails the test here.
     */
    private fun chatsTab(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single().requireView()

    @Test
    fun principalStartsAChatWithATeacher() {
        Backend.login("principal", "principal123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = chatsTab(main)
        tab.findViewById<View>(R.id.fabAddNewChat).performClick()
        // For a principal the add button first reveals the teacher option, and the picker starts
        // only from that second click.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.layout_chat_teacher).visibility)
        tab.findViewById<View>(R.id.fabteacher).performClick()

        val picker = Robolectric.buildActivity(TeachersListAdminChatActivity::class.java,
            nextStarted(main, TeachersListAdminChatActivity::class.java)).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("teachers") { list.adapter!!.itemCount > 0 }
        // The signed-in principal's own name must not be among the teachers offered.
        assertFalse(list.rowTexts().flatten().contains("Dr. Meera Nair"))
        list.clickRow("Rahul Menon")

        val chat = Robolectric.buildActivity(ChatsActivty::class.java, nextStarted(picker, ChatsActivty::class.java)).setup().get()
        assertEquals("Rahul Menon", chat.findViewById<TextView>(R.id.textViewChatTo).text.toString())
        chat.findViewById<TextView>(R.id.messageArea).text = "Staff meeting at 3"
        chat.findViewById<View>(R.id.fabSend).performClick()
        // The entry lands in the receiving teacher's inbox (user 3) under a key made of both user
        // ids, and is polled until its last message matches.
        idleUntil("teacher's inbox") { firebaseMap("chats/3/2_3")["lastmessage"] == "Staff meeting at 3" }
        // username holds the sender's name, so the teacher's entry shows the principal.
        assertEquals("Dr. Meera Nair", firebaseMap("chats/3/2_3")["username"])
    }

    @Test
    fun parentStartsAChatWithAChildsTeacher() {
        Backend.login("parent", "parent123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // For a parent the add button alone starts the teacher picker.
        chatsTab(main).findViewById<View>(R.id.fabAddNewChat).performClick()

        val picker = Robolectric.buildActivity(TeachersListParentChatActivity::class.java,
            nextStarted(main, TeachersListParentChatActivity::class.java)).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("teachers") { list.adapter!!.itemCount > 0 }
        // Aarav (Class 5): English and Mathematics by Rahul Menon, Science by Dr. Meera Nair
        assertEquals(listOf("English", "Mathematics", "Science"), list.rowTexts().map { it[1] }.sorted())
        // Rows are picked by their subject text, and Science belongs to Dr. Meera Nair.
        list.clickRow("Science")

        val chat = Robolectric.buildActivity(ChatsActivty::class.java, nextStarted(picker, ChatsActivty::class.java)).setup().get()
        assertEquals("Dr. Meera Nair", chat.findViewById<TextView>(R.id.textViewChatTo).text.toString())
        assertEquals("Aarav Kumar", chat.findViewById<TextView>(R.id.textViewStudentName).text.toString())
        chat.findViewById<TextView>(R.id.messageArea).text = "May I meet you?"
        chat.findViewById<View>(R.id.fabSend).performClick()
        // Dr. Meera Nair is user 2, so the parent's message is stored in that inbox under key 2_5.
        idleUntil("principal's inbox") { firebaseMap("chats/2/2_5")["lastmessage"] == "May I meet you?" }
        assertEquals("Aarav Kumar", firebaseMap("chats/2/2_5")["studentname"])
        // Firebase hands back whole numbers as Long, so the single unread message is compared as
        // 1L.
        assertEquals(1L, firebaseMap("chats/2/2_5")["unseen_count"])
    }
}
