/*
 * Robolectric tests for the teacher's notes screen. setUp logs in as the teacher, calls
 * deviceReady and starts NotesTeacherActivity, and shown() returns the fragment the navigation
 * host shows. The tests create, rename and delete a note folder, check the folder form's
 * validation, and add a link and an uploaded file to a folder before deleting the file.
 * chooseInDialog and confirm act on the latest dialog, and each step waits with idle or idleUntil
 * before the e_notes and e_note_contents tables are checked.
 */
package com.valvirix.sactin.notes

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Homework.deviceReady
import com.valvirix.sactin.Homework.row
import com.valvirix.sactin.Homework.rows
import com.valvirix.sactin.Homework.storedText
import com.valvirix.sactin.Homework.tempFile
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend
import stubs.backend.int
import stubs.backend.str

@RunWith(RobolectricTestRunner::class)
class NotesTeacherTest {

    /**
     * The logged-in backend whose e_notes and e_note_contents tables the tests read.
     */
    private lateinit var backend: SchoolBackend
    /**
     * Started in setUp after deviceReady.
     */
    private lateinit var activity: NotesTeacherActivity

    @Before
    fun setUp() {
        backend = Backend.login("teacher", "teacher123")
        deviceReady()
        activity = Robolectric.buildActivity(NotesTeacherActivity::class.java).setup().get()
    }

    /**
     * Runs pending work, then returns the navigation host's current fragment; the `!!` requires
     * one to be shown.
     */
    private fun shown(): Fragment {
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** Picks [index] in the list dialog the screen shows last (Edit/Delete, Link/File...). */
    private fun chooseInDialog(index: Int) {
        // Clicks the list entry with the same value for position and id, then idles so the entry's
        // action runs.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, index, index.toLong())
        idle()
    }

    /**
     * Presses the positive button of the latest dialog and lets its request go out.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * The spinner is filled from the subject list, so the fab is pressed only once that list has
     * loaded.
     */
    private fun createFolder(fragment: NotesTeacherFragment, name: String) {
        idleUntil("subjects") { fragment.viewModel.subjectList.isNotEmpty() }
        fragment.fab_add_folder.performClick()
        // "Select Subject", then English 5 A, English 5 B, Mathematics 5 A, ...
        fragment.appCompatSpinnerSubject!!.setSelection(3)
        fragment.editTextFolder!!.setText(name)
        fragment.buttonCreate!!.performClick()
        // Waits for a row with this topic, then idles once more so the list can refresh.
        idleUntil("folder created") { backend.table("e_notes").any { it.str("topic") == name } }
        idle()
    }

    @Test
    fun teacherCreatesRenamesAndDeletesANoteFolder() {
        val fragment = shown() as NotesTeacherFragment
        createFolder(fragment, "Fractions")
        val note = backend.table("e_notes").single()
        // Mathematics 5 A, spinner entry 3, gives subject 2 and division 3; the row is owned by
        // user 3.
        assertEquals(2, note.int("subject_id"))
        assertEquals(3, note.int("division_id"))
        assertEquals(3, note.int("user_id"))

        // A long press opens the Edit/Delete list.
        fragment.recyclerViewNotes.row(0).performLongClick()
        chooseInDialog(0)      // Edit
        fragment.editTextFolder!!.setText("Fractions and decimals")
        fragment.buttonUpdate!!.performClick()
        // The wait reads the topic again from the row object taken before the update.
        idleUntil("renamed") { note.str("topic") == "Fractions and decimals" }
        // the list again: its date, then the folder
        idleUntil("the new name listed") { fragment.recyclerViewNotes.row(1).findViewById<TextView>(R.id.textViewTopic).text.toString() == "Fractions and decimals" }
        // A successful update closes the edit dialog.
        assertFalse(fragment.dialogupdate!!.isShowing)
        // Opening the renamed folder shows the new name as the files page title; back returns to
        // the list.
        fragment.recyclerViewNotes.row(1).performClick()
        assertEquals("Fractions and decimals", (shown() as NotesFilesFragment).toolbarLayout.title.toString())
        activity.onBackPressed()

        // The list fragment is looked up again after navigating back before it is used.
        val list = shown() as NotesTeacherFragment
        list.recyclerViewNotes.row(1).performLongClick()
        chooseInDialog(1)      // Delete
        confirm()
        idleUntil("deleted") { backend.table("e_notes").isEmpty() }
        // The row leaves the table first and the adapter afterwards, so there are two waits.
        idleUntil("gone from the list") { list.mAdapter!!.getCount() == 0 }
    }

    @Test
    fun aFolderNeedsASubjectAndAName() {
        val fragment = shown() as NotesTeacherFragment
        idleUntil("subjects") { fragment.viewModel.subjectList.isNotEmpty() }
        fragment.fab_add_folder.performClick()
        fragment.editTextFolder!!.setText("Fractions")
        // With no subject chosen, Create is refused with a toast.
        fragment.buttonCreate!!.performClick()
        assertEquals("Please Select a Subject", ShadowToast.getTextOfLatestToast())
        fragment.appCompatSpinnerSubject!!.setSelection(1)
        // A name of one space is refused with an error on the field, so a blank name is rejected
        // as well as an empty one.
        fragment.editTextFolder!!.setText(" ")
        fragment.buttonCreate!!.performClick()
        assertEquals("Please Enter Name", fragment.editTextFolder!!.error.toString())
        // Idles so that any request would have reached the table before the check that it is
        // empty.
        idle()
        assertTrue(backend.table("e_notes").isEmpty())
    }

    @Test
    fun teacherAddsALinkAndAFileToAFolderAndRemovesOne() {
        createFolder(shown() as NotesTeacherFragment, "Fractions")
        (shown() as NotesTeacherFragment).recyclerViewNotes.row(0).performClick()
        val files = shown() as NotesFilesFragment
        assertEquals("Fractions", files.toolbarLayout.title.toString())

        files.fab_add_folder.performClick()
        chooseInDialog(0)      // Link
        files.editTextFile!!.setText("Fractions video")
        files.editTextFileLink!!.setText("https://video.example/fractions")
        files.buttonCreate!!.performClick()
        // dialogcreate must exist and be hidden; `== false` fails while it is still null.
        idleUntil("link saved") { backend.table("e_note_contents").size == 1 && files.dialogcreate?.isShowing == false }

        files.fab_add_folder.performClick()
        chooseInDialog(1)      // File
        idle()
        // The File choice shows a sheet tagged "dialog" in the files page's child fragment
        // manager; its document entry starts a picker for a result.
        files.childFragmentManager.findFragmentByTag("dialog")!!.requireView().findViewById<LinearLayout>(R.id.layout_document).performClick()
        idle()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // Returns the picked file with RESULT_OK to the intent the activity started.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(tempFile("worksheet.pdf", "1/2 + 1/4")))
        // The create dialog reappears after the upload with the file name filled in without its
        // extension.
        idleUntil("uploaded") { files.dialogcreate?.isShowing == true }
        assertEquals("worksheet", files.editTextFile!!.text.toString())
        files.buttonCreate!!.performClick()
        idleUntil("file saved") { backend.table("e_note_contents").size == 2 }
        val file = backend.table("e_note_contents").last()
        val noteId = backend.table("e_notes").single().int("id")
        // The stored content is an address under the bucket, in the folder's id directory, with a
        // name starting E_NOTE_3_2.
        assertTrue(file.str("content")!!.startsWith(APIClient.FILE_UPLOAD_BUCKET + "school/e_note/$noteId/E_NOTE_3_2"))
        // The stored object holds exactly the text of the picked file.
        assertEquals("1/2 + 1/4", backend.storedText(file.str("content")!!))
        idleUntil("two rows") { rows(files.recyclerViewNotes) == 2 }

        files.recyclerViewNotes.row(0).performLongClick()    // the newest: the file
        chooseInDialog(1)      // Delete
        confirm()
        idleUntil("removed") { backend.table("e_note_contents").size == 1 }
        // Only the link row remains.
        assertEquals("https://video.example/fractions", backend.table("e_note_contents").single().str("content"))
    }
}
