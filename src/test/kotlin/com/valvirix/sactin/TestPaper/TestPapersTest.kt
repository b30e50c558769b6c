/*
 * Walks the test-paper screens through their navigation graph: a teacher adds, edits and deletes
 * papers, a parent reads a child's papers in tabs, and an unusable token turns the children call
 * into an error screen. shown() tracks the fragment the nav host shows, and each wait checks both
 * that fragment and the list's rows, since answers reach the views only while idleUntil runs the
 * main looper. Results are checked in the backend's testpapers table, and rows are seeded with
 * add() before a screen opens so its first load sees them.
 */
package com.valvirix.sactin.TestPaper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TestPapersTest {

    /**
     * shouldReload is read through the class, so a value an earlier test leaves would carry over;
     * clearing it before each test keeps a stale reload out of the first load
     */
    @org.junit.Before
    fun noReloadPending() {
        TestPaperListFragment.shouldReload = false
    }

    private fun teacherScreen() = Robolectric.buildActivity(TestPapersTeacherActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TestPapersTeacherActivity::class.java).putExtra("title", "Leaves")).setup().get()

    /**
     * looks the list up by id through the activity, so it finds the list of whichever fragment is
     * shown
     */
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun teacherPostsATestPaper() {
        val backend = Backend.login("teacher", "teacher123")
        val activity = teacherScreen()
        // the teacher starts with no papers, so the no-data layout showing is the sign the first
        // load finished
        idleUntil("list loaded") { activity.findViewById<View>(R.id.layoutNoData).visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.fabAdd).performClick()
        // the null list counts as 0 rows while the subject fragment's view is still coming up
        idleUntil("subjects") { activity.shown() is ChooseSubjectFragment && (activity.list()?.rows() ?: 0) > 0 }
        // the teacher's subjects in each division of their classes, then (as class teacher of Class 5 A) the class's other subject
        assertEquals(7, (activity.shown() as ChooseSubjectFragment).subjectList.size)
        // the row's tag carries its SubjectModel; it is read before the click so the saved paper
        // can be checked against the same teacher_subject_id
        val subject = activity.list().findViewHolderForAdapterPosition(1)!!.itemView.tag as com.valvirix.sactin.Homework.SubjectModel
        activity.list().clickRow(1)
        idleUntil("add screen") { activity.shown() is AddTestPaperFragment }
        assertEquals(subject.subject_name, activity.findViewById<TextView>(R.id.textViewSubject).text.toString())

        activity.findViewById<EditText>(R.id.editTextDescription).setText("Chapter 3 test on fractions")
        activity.findViewById<View>(R.id.fabDone).performClick()
        // saving returns to the subject list; back is then pressed once more to reach the paper
        // list, which must reload to show the new row
        idleUntil("saved, back on the subjects") { activity.shown() is ChooseSubjectFragment }
        // single() also fails if the save wrote no row or more than one
        val paper = backend.table("testpapers").single()
        activity.onBackPressed()
        idleUntil("the list reloaded") { activity.shown() is TestPaperListFragment && activity.list().rows() == 1 }
        assertEquals(subject.teacher_subject_id, paper.get("teacher_subject_id").asInt)
        assertEquals(java.time.LocalDate.now().toString(), paper.get("date").asString)
        // lays the list out again so position 0 has a holder to read
        activity.list().rows()
        assertEquals("Chapter 3 test on fractions",
            activity.list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewDescription).text.toString())
    }

    @Test
    fun anEmptyDescriptionIsRefused() {
        val backend = Backend.login("teacher", "teacher123")
        val activity = teacherScreen()
        activity.findViewById<View>(R.id.fabAdd).performClick()
        // as? with == true keeps waiting while another fragment is shown, rather than failing on a
        // cast
        idleUntil("subjects") { (activity.shown() as? ChooseSubjectFragment)?.let { activity.list().rows() > 0 } == true }
        activity.list().clickRow(1)
        idleUntil("add screen") { activity.shown() is AddTestPaperFragment }
        // Done with an empty description must set an error on the field and leave the button
        // enabled; the 200 ms sleep and idle give any late request time to land before the table
        // is checked empty
        activity.findViewById<View>(R.id.fabDone).performClick()
        idle()
        assertEquals("Please Enter TestPaper Description", activity.findViewById<EditText>(R.id.editTextDescription).error.toString())
        assertTrue(activity.findViewById<View>(R.id.fabDone).isEnabled)
        Thread.sleep(200); idle()
        assertTrue(backend.table("testpapers").isEmpty())
    }

    @Test
    fun teacherEditsThenDeletesATestPaper() {
        val backend = Backend.login("teacher", "teacher123")
        // seeded before the screen opens so the first load lists it; the test reads this returned
        // object again after the edit and expects it to show the new text
        val paper = backend.add("testpapers", "teacher_subject_id" to 203, "date" to "2026-01-10", "description" to "Old text")
        val activity = teacherScreen()
        idleUntil("list") { activity.list().rows() == 1 }
        activity.list().clickRow(0)
        idleUntil("details") { activity.shown() is TestPaperDetailsFragment }
        assertEquals("Old text", activity.findViewById<TextView>(R.id.textViewDescription).text.toString())
        assertEquals("Mathematics", activity.findViewById<TextView>(R.id.textViewSubject).text.toString())

        activity.findViewById<View>(R.id.fabEdit).performClick()
        idleUntil("edit") { activity.shown() is AddTestPaperFragment }
        assertEquals("Old text", activity.findViewById<EditText>(R.id.editTextDescription).text.toString())
        activity.findViewById<EditText>(R.id.editTextDescription).setText("New text")
        activity.findViewById<View>(R.id.fabDone).performClick()
        // the edit must change the description but keep the original date
        idleUntil("updated, back on the list") { activity.shown() is TestPaperListFragment && paper.get("description").asString == "New text" }
        assertEquals("2026-01-10", paper.get("date").asString)

        idleUntil("list") { activity.list().rows() == 1 }
        activity.list().clickRow(0)
        idleUntil("details") { activity.shown() is TestPaperDetailsFragment }
        // the delete item is sent straight to the details fragment as a RoboMenuItem; it asks in a
        // platform AlertDialog, whose positive button confirms
        activity.shown()!!.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("deleted, back on the list") { activity.shown() is TestPaperListFragment && backend.table("testpapers").isEmpty() }
        idleUntil("empty list") { activity.findViewById<View>(R.id.layoutNoData).visibility == View.VISIBLE }
    }

    @Test
    fun parentSeesAChildsTestPapers() {
        val backend = Backend.login("parent", "parent123")
        // two papers for different teacher subjects; only one belongs to student 2's class, so
        // that child's tab lists a single paper
        backend.add("testpapers", "teacher_subject_id" to 103, "date" to "2026-02-01", "description" to "English grammar (5 A)")
        backend.add("testpapers", "teacher_subject_id" to 402, "date" to "2026-02-02", "description" to "English reading (3 B)")
        val intent = Intent(RuntimeEnvironment.getApplication(), TestPaperStudentActivity::class.java).putExtra("student_id", 2)
        val activity = Robolectric.buildActivity(TestPaperStudentActivity::class.java, intent).setup().get()
        // one tab per child
        idleUntil("tabs") { activity.findViewById<TabLayout>(R.id.tablayout)?.tabCount == 2 }
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // student_id 2 opens on the second tab
        assertEquals(1, pager.currentItem) // Diya, student 2
        // the page fragment comes from the pager's adapter and its own view is searched, since the
        // activity's findViewById could find another tab's list
        val page = (pager.adapter as com.valvirix.sactin.Common.CustomViewPagerAdapter).getItem(1) as TestPaperListStudentFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("papers") { list.rows() == 1 }
        list.clickRow(0)
        idleUntil("details") { activity.shown() is TestPaperDetailsFragment }
        assertEquals("English reading (3 B)", activity.findViewById<TextView>(R.id.textViewDescription).text.toString())
        // a parent only reads papers, so the edit button is gone
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabEdit).visibility)
    }

    @Test
    fun aFailedChildrenCallShowsTheErrorInsteadOfTabs() {
        Backend.login("parent", "parent123")
        // an unusable token is saved and APIClient cleaned, as switchUser does before logging in,
        // so the screen's children call carries that token and fails
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveToken("expired")
        com.valvirix.sactin.Api.APIClient.clean()
        val intent = Intent(RuntimeEnvironment.getApplication(), TestPaperStudentActivity::class.java).putExtra("student_id", 1)
        val activity = Robolectric.buildActivity(TestPaperStudentActivity::class.java, intent).setup().get()
        // the failure shows the no-network layout with the generic error title and creates no tabs
        idleUntil("error") { activity.findViewById<View>(R.id.layout_no_network).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.something_went_wrong_title),
            activity.findViewById<TextView>(R.id.textViewErrorTitle).text.toString())
        assertEquals(0, activity.findViewById<TabLayout>(R.id.tablayout).tabCount)
    }
}
