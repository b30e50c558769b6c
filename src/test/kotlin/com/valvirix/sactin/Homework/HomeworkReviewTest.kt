/*
 * Runs the homework screens under Robolectric for a teacher and for the principal. A teacher
 * edits, deletes and replaces the attachment of a homework; both roles see who viewed it; and the
 * principal browses homework by class and by online class. Each test seeds rows through the handle
 * that Backend.login returns. It then moves from screen to screen by building each started
 * activity from its recorded intent with started(), or by feeding a result back with
 * receiveResult. The @Before step resets the editor's shared description and makes the device
 * ready before any screen opens.
 */
package com.valvirix.sactin.Homework

import com.valvirix.sactin.switchUser
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Homework.Admin.CompleteHomeWorkListActivity
import com.valvirix.sactin.Homework.Admin.HomeworksViewPrincipalActivity
import com.valvirix.sactin.Homework.Teacher.AddHomeworkActivity
import com.valvirix.sactin.Homework.Teacher.HomeWorkListActivity
import com.valvirix.sactin.Homework.Teacher.QuillEditorActivty
import com.valvirix.sactin.R
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.backend.str

@RunWith(RobolectricTestRunner::class)
class HomeworkReviewTest {

    /**
     * Runs before every test. homework_description is reached through the class rather than an
     * instance, so one test's edit would otherwise carry over into the next.
     */
    @org.junit.Before
    fun newProcess() {
        // as in a new app process: the description the editor shares starts empty
        AddHomeworkActivity.homework_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
        deviceReady()
    }

    /** The teacher's homework list -> the homework's details (row 0 is its date). */
    private fun openOwnHomework(): HomeWorkDetailsActivity {
        val list = Robolectric.buildActivity(HomeWorkListActivity::class.java).setup().get()
        // row() lays the list out and waits until row 1 exists before the click.
        list.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        return started(list, HomeWorkDetailsActivity::class.java)
    }

    @Test
    fun teacherEditsThenDeletesAHomework() {
        val backend = Backend.login("teacher", "teacher123")
        // addHomework returns the new row's id, which is used to read the stored description back.
        val id = backend.addHomework("Old text")
        val details = openOwnHomework()
        details.click(R.id.buttonEdit)
        val request = shadowOf(details).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(AddHomeworkActivity::class.java, request.intent).setup().get()
        // The tap is a down event and an up event 20 ms apart at the same point, and the edit
        // screen answers it by opening the editor for a result.
        val t = SystemClock.uptimeMillis()
        edit.findViewById<View>(R.id.webViewHomework).apply {
            dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5f, 5f, 0))
        }
        val editorRequest = shadowOf(edit).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(QuillEditorActivty::class.java, editorRequest.intent).setup().get()
        // Calls the editor's script bridge directly with new content in the same ops JSON shape
        // that is stored.
        QuillEditorActivty.EditorAppInterface(editor).datais("{\"ops\":[{\"insert\":\"New text\\n\"}]}")
        // The result intent is empty, so the new text reaches the edit screen through the shared
        // description field, not through the result.
        shadowOf(edit).receiveResult(editorRequest.intent, Activity.RESULT_OK, Intent())
        shadowOf(edit).clickMenuItem(R.id.action_done)
        // Done saves asynchronously, and the edit screen finishing shows that the save is
        // complete.
        idleUntil("updated") { edit.isFinishing }
        assertTrue(backend.row("homeworks", id)!!.str("description")!!.contains("New text"))

        // Passes the edit screen's own result code and intent back to the details screen, which
        // finishes in response.
        shadowOf(details).receiveResult(request.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertTrue(details.isFinishing)
        // The homework is opened again because the first details screen has finished.
        val again = openOwnHomework()
        again.click(R.id.buttonDelete)
        idleUntil("deleted") { again.isFinishing }
        assertTrue(backend.table("homeworks").isEmpty())
    }

    @Test
    fun teacherReplacesTheAttachmentOfAHomework() {
        val backend = Backend.login("teacher", "teacher123")
        // addStoredFile saves the old sheet under its key and returns the public link, which
        // becomes the homework's bucket_link.
        val id = backend.addHomework("Read chapter 2", backend.addStoredFile("school/homework/questions/HW_3_1.txt", "old sheet"))
        val details = openOwnHomework()
        details.click(R.id.buttonEdit)
        val edit = Robolectric.buildActivity(AddHomeworkActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent).setup().get()
        shadowOf(edit).clickMenuItem(R.id.action_attachment)
        // Answers the chooser with a temp file whose text differs from the old sheet's.
        edit.pickDocument(tempFile("new_sheet.txt", "new sheet"))
        shadowOf(edit).clickMenuItem(R.id.action_done)
        idleUntil("updated") { edit.isFinishing }
        // Reading bucket_link back through storedText shows that the link now leads to the new
        // file's content.
        assertEquals("new sheet", backend.storedText(backend.row("homeworks", id)!!.str("bucket_link")!!))
    }

    /**
     * Opens the viewers list and polls until the toolbar title ends with "People Viewed", which is
     * set once the viewers load. It returns the whole title, count included.
     */
    private fun viewedBy(details: HomeWorkDetailsActivity): String {
        details.click(R.id.buttonViews)
        val toolbar = details.findViewById<Toolbar>(R.id.toolbarLayout)
        idleUntil("viewers") { toolbar.title?.endsWith("People Viewed") == true }
        return toolbar.title.toString()
    }

    @Test
    fun teacherAndPrincipalSeeWhoViewedAHomework() {
        val backend = Backend.login("teacher", "teacher123")
        val id = backend.addHomework("Read chapter 2")
        // A single view row, so both roles should see a count of 1.
        backend.insert("homework_views", com.google.gson.JsonObject().apply {
            addProperty("homework_id", id); addProperty("student_id", 1); addProperty("parent_id", 5); addProperty("viewed_at", "2026-01-05 18:30:00")
        })
        val details = openOwnHomework()
        assertEquals("1 People Viewed", viewedBy(details))
        val names = details.findViewById<RecyclerView>(R.id.recyclerView).row(0)
        assertEquals("Aarav Kumar", names.findViewById<TextView>(R.id.textViewStudentName).text.toString())
        assertEquals("Suresh Kumar", names.findViewById<TextView>(R.id.textViewParentName).text.toString())

        // Switches to the principal while keeping the seeded tables, so the same homework and view
        // are still there.
        switchUser("principal", "principal123")
        val classes = Robolectric.buildActivity(HomeworksViewPrincipalActivity::class.java).setup().get()
        classes.findViewById<RecyclerView>(R.id.recyclerView).row(2).performClick()   // Class 5 A
        val classList = started(classes, CompleteHomeWorkListActivity::class.java)
        classList.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        val principalView = started(classList, HomeWorkDetailsActivity::class.java)
        // The principal's details screen hides Edit but still lists the viewers.
        assertEquals(View.GONE, principalView.findViewById<View>(R.id.buttonEdit).visibility)
        assertEquals("1 People Viewed", viewedBy(principalView))
    }

    @Test
    fun principalReviewsAClassHomeworkByDateAndOnlineClassHomeworkListsUnderItsClass() {
        val backend = Backend.login("principal", "principal123")
        backend.addHomework("Read chapter 2")
        // A second Class 5 A homework, this one tied to online class 7.
        backend.addHomework("Draw a map", onlineClass = 7)
        val classes = Robolectric.buildActivity(HomeworksViewPrincipalActivity::class.java).setup().get()
        val rv = classes.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Class 5 A", rv.row(2).findViewById<TextView>(R.id.textViewClass).text.toString())
        rv.row(2).performClick()
        val classList = started(classes, CompleteHomeWorkListActivity::class.java)
        val homework = classList.findViewById<RecyclerView>(R.id.recyclerView)
        // Called only to wait until a third row is laid out, before the count is taken.
        homework.row(2)
        assertEquals(3, rows(homework))     // one date header, two homework
        assertEquals("Mathematics", homework.row(1).findViewById<TextView>(R.id.textViewSubject).text.toString())

        val online = Robolectric.buildActivity(OnlineClassHomeworksActivity::class.java, Intent().putExtra("online_class_id", 7)).setup().get()
        val onlineList = online.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the first row before counting.
        onlineList.row(0)
        // Only the homework with online_class_id 7 is listed under that online class.
        assertEquals(1, rows(onlineList))
        assertTrue(backend.table("homeworks").any { it.str("online_class_id") == "7" })
    }

    @Test
    fun aClassWithoutHomeworkSaysSo() {
        Backend.login("principal", "principal123")
        val classes = Robolectric.buildActivity(HomeworksViewPrincipalActivity::class.java).setup().get()
        // No homework is seeded in this test, so the class at row 0 has none and its list shows
        // the no-data view.
        classes.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        val classList = started(classes, CompleteHomeWorkListActivity::class.java)
        idleUntil("no data") { classList.findViewById<View>(R.id.textViewNoData).visibility == View.VISIBLE }
    }
}
