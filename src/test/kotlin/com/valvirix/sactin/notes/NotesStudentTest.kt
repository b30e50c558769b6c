/*
 * Robolectric tests for the parent's notes screen. Note folders are inserted straight into the
 * e_notes table, and NotesStudentActivity is opened for the child with id 1, which is fetched
 * through the children API. shown() follows the navigation host's current fragment from the notes
 * list to a folder's files and back. The tests check filtering by child and by subject, opening a
 * file through a chooser, that the list starts again at its first page after returning, and that
 * leaving a files page before its answer arrives leaves the list usable.
 */
package com.valvirix.sactin.notes

import android.content.Intent
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Homework.addStoredFile
import com.valvirix.sactin.Homework.deviceReady
import com.valvirix.sactin.Homework.row
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.noRequestRunning

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf


import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class NotesStudentTest {

    /** A folder as the teacher's NotesTeacherFragment stores it. */
    private fun SchoolBackend.folder(topic: String, subject: Int, cls: Int, division: Int): Int =
        insert("e_notes", JsonObject().apply {
            // The row is published (publish_status 1) and owned by user 3; the helper returns the
            // id the insert assigns, which stored file paths and contents refer to.
            addProperty("user_id", 3); addProperty("subject_id", subject); addProperty("class_id", cls)
            addProperty("division_id", division); addProperty("topic", topic); addProperty("publish_status", 1)
            addProperty("date", "2026-01-05"); addProperty("created_at", "2026-01-05 10:00:00"); addProperty("updated_at", "2026-01-05 10:00:00")
        }).get("id").asInt

    /**
     * Runs pending work, then returns the fragment the navigation host shows; the `!!` requires a
     * destination to be shown.
     */
    private fun shown(activity: NotesStudentActivity): Fragment {
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** The notes screen for Aarav, the child the parent's home hands on. */
    private fun openForAarav(): NotesStudentActivity {
        // Fetches the parent's children through the API client, picks the one with id 1 and hands
        // that model to the activity as its "student" extra.
        val api = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)
        val aarav = api.getChildren().execute().body()!!.data.first { it.id == 1 }
        return Robolectric.buildActivity(NotesStudentActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NotesStudentActivity::class.java).putExtra("student", aarav)).setup().get()
    }

    /**
     * Rows of viewType 0 are folders; other rows, such as date rows, are left out, so topics() is
     * the list of folder names in order.
     */
    private fun NotesStudentFragment.topics() = mAdapter!!.mValues.filter { it.viewType == 0 }.map { it.vchr_e_note_topic }

    @Test
    fun parentPicksAChildSeesTheNotesBySubjectAndOpensAFile() {
        val backend = Backend.login("parent", "parent123")
        deviceReady()
        backend.folder("Fractions", 2, 2, 3)             // Aarav's class 5 A, Mathematics
        val plants = backend.folder("Plants", 5, 1, 2)    // Diya's class, Environmental Studies
        backend.folder("Alphabet", 4, 1, 2)               // Diya's class, English
        // The file is stored under the Plants folder's id, and the returned link is what the view
        // intent must carry at the end.
        val link = backend.addStoredFile("school/e_note/$plants/E_NOTE_3_5.txt", "Leaves make food")
        backend.insert("e_note_contents", JsonObject().apply {
            addProperty("e_note_id", plants); addProperty("content", link); addProperty("title", "Leaves")
        })
        val activity = openForAarav()

        val notes = shown(activity) as NotesStudentFragment
        // Only the folder in the first child's class may show, and both children must have loaded
        // for the picker.
        idleUntil("Aarav's notes") { notes.topics() == listOf("Fractions") && notes.viewModel.childrenList.size == 2 }

        // The student image opens a popup listing the children; its row 1 is the child whose id is
        // 2.
        notes.imageViewStudent.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        idleUntil("Diya's notes") { notes.topics().toSet() == setOf("Plants", "Alphabet") }
        assertEquals(2, notes.viewModel.selected_student!!.id)
        idleUntil("Diya's subjects") { notes.subjectAdapter?.itemCount == 3 }    // All, English, Environmental Studies

        // With the subjects in the order All, English, Environmental Studies, row 2 is
        // Environmental Studies.
        notes.recyclerViewSubjects.row(2).findViewById<android.view.View>(R.id.ll_subject).performClick()
        idleUntil("Environmental Studies only") { notes.topics() == listOf("Plants") }

        notes.recyclerViewNotes.row(1).performClick()   // row 0 is the date
        val files = shown(activity) as NotesFilesFragment
        // The files page takes the folder's topic as its title.
        assertEquals("Plants", files.toolbarLayout.title.toString())
        files.recyclerViewNotes.row(0).let {
            assertEquals("Leaves", it.findViewById<TextView>(R.id.textViewTitle).text.toString())
            it.performClick()
        }
        // Clicking a file starts a chooser that wraps an ACTION_VIEW intent whose data is the
        // stored link.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(link, view.data.toString())
    }

    @Test
    fun backFromANotesFilesTheListStartsAgainAtItsFirstPage() {
        val backend = Backend.login("parent", "parent123")
        deviceReady()
        (1..12).forEach { backend.folder("Topic $it", 2, 2, 3) }   // Aarav's class 5 A, Mathematics
        val activity = openForAarav()
        val notes = shown(activity) as NotesStudentFragment
        idleUntil("the first page, the children and the subjects") {
            notes.topics().size == 10 && notes.viewModel.childrenList.size == 2 && notes.viewModel.subjectList.isNotEmpty()
        }
        // Scrolling to position 10 and binding that row loads the second page, bringing the topics
        // to 12.
        notes.recyclerViewNotes.scrollToPosition(10)
        notes.recyclerViewNotes.row(10)
        idleUntil("the second page") { notes.topics().size == 12 }

        notes.recyclerViewNotes.row(1).performClick()
        val files = shown(activity) as NotesFilesFragment
        idleUntil("the note's files") { !files.swipeRefreshLayout.isRefreshing }
        // Back from the files page rebuilds the list fragment.
        activity.onBackPressed()
        val back = shown(activity) as NotesStudentFragment
        idleUntil("the list again") { back.topics().isNotEmpty() && !back.viewModel.isLoading }
        // Topic 12 down to Topic 3 is the newest-first first page of ten, not the twelve loaded
        // before leaving, so the list reloads from its first page.
        assertEquals((12 downTo 3).map { "Topic $it" }, back.topics())
    }

    @Test
    fun backFromANotesFilesBeforeItsFilesArriveLeavesTheListStanding() {
        val backend = Backend.login("parent", "parent123")
        backend.folder("Fractions", 2, 2, 3)
        val activity = openForAarav()
        val notes = shown(activity) as NotesStudentFragment
        idleUntil("the note") { notes.topics() == listOf("Fractions") }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // opened and left with no turn of the main loop between: the files' answer comes after
        notes.recyclerViewNotes.row(1).performClick()
        // Runs the navigation at once without idling the main loop, so the files request is still
        // pending when back is pressed.
        host.childFragmentManager.executePendingTransactions()
        assertTrue(host.childFragmentManager.primaryNavigationFragment is NotesFilesFragment)
        activity.onBackPressed()
        host.childFragmentManager.executePendingTransactions()
        // Waits for that late answer to arrive after the files page is gone, then checks that the
        // list shows its folder and is not loading.
        idleUntil("the files' answer") { activity.noRequestRunning() }
        val back = shown(activity) as NotesStudentFragment
        idleUntil("the list again") { back.topics() == listOf("Fractions") && !back.viewModel.isLoading }
    }
}
