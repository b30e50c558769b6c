/*
 * Robolectric tests that log in as the teacher, open a recorded online class in
 * OnlineClassPlayerNewActivity and drive its details fragment. The three tests cover uploading and
 * then removing a study material, switching comments off from the settings sheet, and deleting one
 * chat message while the others stay. Each test creates its own class through open with its own
 * code, so Firebase nodes and material rows never overlap between tests. After every action the
 * test runs idle or idleUntil, because the fragment's network and database answers arrive on later
 * turns of the main loop.
 */
package com.valvirix.sactin.eLearn

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.ImageView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.FirebaseDatabase
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.DocumentsAdapter
import com.valvirix.sactin.eLearn.student.OnlineClassDetailsFragment
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity
import com.valvirix.sactin.eLearn.student.OnlineClassSettingsBottomSheet
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

import stubs.backend.SchoolBackend
import stubs.backend.int

import java.io.File
import java.net.URL

// The teacher who owns a class moderates it from its details: study material, comments, chat messages.
@RunWith(RobolectricTestRunner::class)
class OnlineClassDetailsTest {
    /**
     * Set again for each test in setUp; used to seed classes and to read the tables after each
     * action.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        // Each test starts logged in as the teacher; the returned SchoolBackend is the one whose
        // tables the assertions read.
        backend = Backend.login("teacher", "teacher123")
    }

    /**
     * Adds a class row with the given code, then builds the player with the class model read back
     * by that row's id as its "class" extra. The `!!` on fragmentDetails requires the activity to
     * have created its details fragment during setup.
     */
    private fun open(code: String): Pair<OnlineClassPlayerNewActivity, OnlineClassDetailsFragment> {
        val row = ELearn.addClass(backend, "Recorded", 203, 3, link = "rec.mp4", code = code)
        val player = Robolectric.buildActivity(OnlineClassPlayerNewActivity::class.java,
            Intent().putExtra("class", ELearn.onlineClass(row.int("id")))).setup().get()
        // Lets the fragment's start-up requests finish before the caller touches it.
        idle()
        return player to player.fragmentDetails!!
    }

    @Test
    fun teacherAddsAndRemovesStudyMaterial() {
        val (player, details) = open("matclass")
        val docs = player.findViewById<RecyclerView>(R.id.recyclerViewDocuments)
        // The adapter is set only after the documents load, so the test waits for a
        // DocumentsAdapter before counting its items.
        idleUntil("the documents list") { docs.adapter is DocumentsAdapter }
        assertEquals(1, docs.adapter!!.itemCount) // only the "add" tile

        // The file is written into the app's cache directory so that Uri.fromFile points at
        // readable content for the upload.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "worksheet.pdf").apply { writeText("%PDF-1.4 worksheet") }
        // Plays the file picker's return by calling onActivityResult directly with the fragment's
        // own request code, RESULT_OK and the file's Uri as data.
        details.onActivityResult(details.FILE_CHOOSE_REQ_CODE, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The row is stored first and the list refreshes afterwards, so there are two waits; a
        // count of 2 is the add tile plus the new material.
        idleUntil("the material stored") { backend.table("online_class_materials").isNotEmpty() }
        idleUntil("the material listed") { docs.adapter!!.itemCount == 2 }
        // served where a parent's download asks for it
        val stored = backend.table("online_class_materials").single().get("material").asString
        // Fetches the stored path under BASE_URL and checks that it serves exactly the bytes that
        // were written.
        assertEquals("%PDF-1.4 worksheet", URL(APIClient.BASE_URL + stored).readText())

        // Presses the remove icon of the row at position 0.
        docs.clickItem(0, R.id.imageViewRemove)
        // Nothing is removed until the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the material removed") { backend.table("online_class_materials").isEmpty() }
    }

    @Test
    fun teacherTurnsCommentsOff() {
        val (player, _) = open("mutedclass")
        player.findViewById<ImageView>(R.id.imageViewClassSettings).performClick()
        idle()
        // The settings sheet is looked up by its "dialog" tag.
        val sheet = player.supportFragmentManager.findFragmentByTag("dialog") as OnlineClassSettingsBottomSheet
        // Setting isChecked calls the switch's change listener as a user toggle would.
        sheet.requireView().findViewById<SwitchCompat>(R.id.switchAllowComments).isChecked = false
        idle()
        // The setting is read from the class's Firebase node, which is keyed by the class code.
        assertEquals(false, ELearn.firebase(ELearn.classNode("mutedclass") + "/isCommentsEnabled"))
    }

    @Test
    fun teacherDeletesAChatMessageForAllAndTheOthersStay() {
        // Both messages are pushed before the class is opened, so the fragment finds them when it
        // starts listening.
        val messages = FirebaseDatabase.getInstance().getReference(ELearn.classNode("chatclass") + "/messages")
        messages.push().setValue(MessageModel("first", 1, 3, 3, "Rahul Menon"))
        messages.push().setValue(MessageModel("second", 1, 3, 3, "Rahul Menon"))
        val (_, details) = open("chatclass")
        // The adapter lists newest first, so "second", pushed last, sits at index 0.
        idleUntil("the messages shown") { details.chatAdapter.count == 2 }
        val newest = details.chatAdapter.messages[0]
        assertEquals("second", newest.message)

        // Calls the fragment's confirmation dialog directly with the message and its position 0.
        details.showDeleteConfirmDialog(newest, 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        @Suppress("UNCHECKED_CAST")
        val left = ELearn.firebase(ELearn.classNode("chatclass") + "/messages") as Map<String, Map<String, Any?>>
        // Only "first" may be left, both in Firebase and in the adapter.
        assertEquals(listOf("first"), left.values.map { it["message"] })
        assertTrue(details.chatAdapter.messages.none { it.message == "second" })
    }
}
