/*
 * Checks the broadcast screen against the Firebase tree. Each test clears the chat nodes and logs
 * in as a teacher, launch waits for the three-student list, and pickAndWrite picks students by row
 * text, moves on, types, sends and confirms the dialog. The assertions read each parent's inbox
 * entry under chats and the messages under chatroom. The placeholders in the text are filled in
 * separately for each student.
 */
package com.valvirix.sactin.Chat

import android.content.DialogInterface
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// a teacher broadcasts one text to the parents of chosen students
@RunWith(RobolectricTestRunner::class)
class BroadcastTest {

    /**
     * Chats are cleared before logging in, so no inbox entry from an earlier test is read.
     */
    @Before
    fun setUp() {
        clearChats()
        Backend.login("teacher", "teacher123")
    }

    private fun BroadcastMessageActivity.students() = findViewById<RecyclerView>(R.id.recyclerViewStudents)

    private fun launch(): BroadcastMessageActivity {
        val activity = Robolectric.buildActivity(BroadcastMessageActivity::class.java).setup().get()
        // The wait requires the full list of three students.
        idleUntil("students") { activity.students().adapter!!.itemCount == 3 }
        return activity
    }

    private fun BroadcastMessageActivity.pickAndWrite(names: List<String>, text: String) {
        // clickRow throws an AssertionError naming the visible rows when no row shows the name.
        for (name in names) students().clickRow(name)
        // Every pick must appear once in the selected list.
        assertEquals(names.size, findViewById<RecyclerView>(R.id.recyclerViewSelectedStudents).adapter!!.itemCount)
        findViewById<View>(R.id.fabDone).performClick()
        idle()
        findViewById<EditText>(R.id.editTextMessage).setText(text)
        findViewById<View>(R.id.fabSend).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun teacherBroadcastsToTheParentsOfChosenStudents() {
        val activity = launch()
        // [student_name] and [class] are replaced per recipient, so each parent gets a
        // personalised text.
        activity.pickAndWrite(listOf("Aarav Kumar", "Kabir Rahman"), "Dear parent, [student_name] of [class] has a test on Monday.")
        idleUntil("inboxes") { firebaseMap("chats/6/3_6").isNotEmpty() }
        assertEquals("Dear parent, Aarav Kumar of Class 5 has a test on Monday.", firebaseMap("chats/5/3_5")["lastmessage"])
        assertEquals("Dear parent, Kabir Rahman of Class 5 has a test on Monday.", firebaseMap("chats/6/3_6")["lastmessage"])
        // A first broadcast leaves each parent with one unseen message.
        assertEquals(1L, firebaseMap("chats/5/3_5")["unseen_count"])
        assertEquals(1L, firebaseMap("chats/6/3_6")["unseen_count"])
        assertEquals("Rahul Menon", firebaseMap("chats/6/3_6")["username"])
        // The chatroom with the second parent holds only that parent's own text, not the first
        // student's.
        assertEquals(listOf("Dear parent, Kabir Rahman of Class 5 has a test on Monday."),
            firebaseMap("chatroom/3_6").values.map { (it as Map<*, *>)["message"] })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSecondBroadcastBumpsTheUnseenCount() {
        // Each launch is a fresh activity. The second send raises the unseen count to 2 and adds a
        // second chatroom message.
        launch().pickAndWrite(listOf("Aarav Kumar"), "First")
        launch().pickAndWrite(listOf("Aarav Kumar"), "Second")
        idleUntil("second") { firebaseMap("chats/5/3_5")["lastmessage"] == "Second" }
        assertEquals(2L, firebaseMap("chats/5/3_5")["unseen_count"])
        assertEquals(2, firebaseMap("chatroom/3_5").size)
    }

    @Test
    fun anEmptyBroadcastIsNotSent() {
        val activity = launch()
        // An empty text shows a toast, keeps the screen open and writes no inbox entry.
        activity.pickAndWrite(listOf("Aarav Kumar"), "")
        assertEquals("Cannot be empty", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(firebaseMap("chats/5").isEmpty())
    }

    @Test
    fun classAndDivisionFilterTheStudents() {
        val activity = launch()
        val classes = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
        idleUntil("classes") { classes.adapter != null }
        classes.setSelection(1) // Class 3
        // it[0] is the first text in each row, compared against the expected name.
        idleUntil("class 3") { activity.students().rowTexts().map { it[0] } == listOf("Diya Kumar") }
        val divisions = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
        // The division list holds three entries once the class is chosen. Choosing index 1 leaves
        // no students.
        idleUntil("divisions") { divisions.adapter.count == 3 }
        divisions.setSelection(1) // A
        idleUntil("class 3 A") { activity.students().adapter!!.itemCount == 0 }
    }
}
