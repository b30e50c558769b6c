/*
 * Robolectric tests that drive the teacher's homework screens and then check what reached the
 * backend's tables. Each test moves from the subject list to the add screen by clicking a row.
 * From there it submits or refuses a homework, or recreates the screen. setUp logs in as the
 * teacher and then resets AddHomeworkActivity.homework_description. That field is assigned through
 * the class, so it outlives any one activity. describe goes through the editor activity the same
 * way a tap does, so the add screen gets its text by the activity-result path rather than by
 * setting a field. Checks read the "homeworks" and "stored_objects" rows, result codes, toasts and
 * fragment tags.
 */
package com.valvirix.sactin.Homework

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Homework.Teacher.AddHomeworkActivity
import com.valvirix.sactin.Homework.Teacher.ChooseAttachmentTypeBottomSheet
import com.valvirix.sactin.Homework.Teacher.ChooseSubjectsActivity
import com.valvirix.sactin.Homework.Teacher.HomeWorkListActivity
import com.valvirix.sactin.Homework.Teacher.QuillEditorActivty
import com.valvirix.sactin.R
import com.valvirix.sactin.click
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
import org.robolectric.shadows.ShadowDatePickerDialog
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend
import stubs.backend.str

import java.time.LocalDate
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class TeacherHomeworkTest {

    /**
     * Set in setUp before any activity is built. The tests read its tables only after the screens
     * have acted.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("teacher", "teacher123")
        deviceReady()
        // as in a new app process: the description the editor shares starts empty
        AddHomeworkActivity.homework_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
    }

    /** Taps the description preview, writes [text] in the editor page (what its getData() hands back) and returns. */
    private fun AddHomeworkActivity.describe(text: String) {
        // The tap is sent as raw touch events rather than performClick, so it reaches the preview
        // through its touch handling. Down at t and up at t + 20 at the same point (5, 5) make one
        // short press.
        val preview = findViewById<View>(R.id.webViewHomework)
        val t = SystemClock.uptimeMillis()
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // This is the request the tap started. Its intent both builds the editor and is matched
        // again in receiveResult, so the same object has to serve both.
        val request = shadowOf(this).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(QuillEditorActivty::class.java, request.intent).setup().get()
        // Called as the page would call it, with the same ops/insert shape as the reset value in
        // setUp. For example, "abc" becomes {"ops":[{"insert":"abc\n"}]}.
        QuillEditorActivty.EditorAppInterface(editor).datais("{\"ops\":[{\"insert\":\"$text\\n\"}]}")
        // The empty Intent carries no description. Only the editor's result code and the
        // description it shares reach the add screen.
        shadowOf(this).receiveResult(request.intent, shadowOf(editor).resultCode, Intent())
    }

    @Test
    fun teacherCreatesHomeworkWithDescriptionDatesAndAttachment() {
        val list = Robolectric.buildActivity(HomeWorkListActivity::class.java).setup().get()
        list.click(R.id.fabAdd)
        val choose = started(list, ChooseSubjectsActivity::class.java)
        // headers per class division: [Class 3 A] English [Class 3 B] English [Class 5 A] English Mathematics ...
        choose.findViewById<RecyclerView>(R.id.recyclerView).row(6).performClick()
        val add = started(choose, AddHomeworkActivity::class.java)
        add.describe("Exercise 4, sums 1 to 10")
        add.click(R.id.editTextSubmissionDate)
        // The due date is taken from LocalDate.now(), like the homework_date check below, so the
        // test does not depend on the calendar day.
        val due = LocalDate.now().plusDays(3)
        (ShadowDatePickerDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months are zero-based, hence monthValue - 1. For example, a due date in
            // March is passed as 2.
            updateDate(due.year, due.monthValue - 1, due.dayOfMonth)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(add).clickMenuItem(R.id.action_attachment)
        add.pickDocument(tempFile("worksheet.pdf", "sums 1 to 10"))
        shadowOf(add).clickMenuItem(R.id.action_done)
        // Saving finishes asynchronously, so the test idles until the add screen finishes itself
        // before reading any result.
        idleUntil("homework saved") { add.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // single() fails on zero or several rows, so the save must write exactly one homework.
        val hw = backend.table("homeworks").single()
        // These ids follow from picking row 6 of the subject list. Another row gives other subject
        // and division ids.
        assertEquals("2", hw.str("subject_id"))
        assertEquals("3", hw.str("division_id"))
        assertEquals(LocalDate.now().toString(), hw.str("homework_date"))
        assertEquals(due.toString(), hw.str("submit_date"))
        // Checked with contains because the stored description is the editor's JSON around the
        // typed text, not the bare text.
        assertTrue(hw.str("description")!!.contains("Exercise 4, sums 1 to 10"))
        val link = hw.str("bucket_link")!!
        // The 3 in "HW_3_" equals the division_id asserted above. The link itself is the failure
        // message, so a wrong link shows in full.
        assertTrue(link, link.startsWith(APIClient.FILE_UPLOAD_BUCKET + "school/homework/questions/HW_3_") && link.endsWith(".pdf"))
        // Stored keys carry a "sactin-files/" prefix. Removing it and prepending the bucket must
        // give the homework's link, which ties the uploaded object to the row.
        val stored = backend.table("stored_objects").single { APIClient.FILE_UPLOAD_BUCKET + it.str("key")!!.removePrefix("sactin-files/") == link }
        // The data column holds the uploaded bytes in Base64. Decoding them must give back the
        // temp file's text.
        assertEquals("sums 1 to 10", String(Base64.getDecoder().decode(stored.str("data"))))
    }

    @Test
    fun homeworkWithoutDescriptionIsRefused() {
        val choose = Robolectric.buildActivity(ChooseSubjectsActivity::class.java).setup().get()
        choose.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        val add = started(choose, AddHomeworkActivity::class.java)
        shadowOf(add).clickMenuItem(R.id.action_done)
        // The safe call covers the moment before any toast exists. The wait ends only on a toast
        // starting with the refusal text.
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("Failed to Create Homework") == true }
        // A refused save leaves the add screen open and writes no row.
        assertFalse(add.isFinishing)
        assertTrue(backend.table("homeworks").isEmpty())
    }

    @Test
    fun theAttachmentSheetSurvivesARotation() {
        val choose = Robolectric.buildActivity(ChooseSubjectsActivity::class.java).setup().get()
        choose.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        // Built from the controller rather than taken as a started activity, because recreate() is
        // called on that controller.
        val add = Robolectric.buildActivity(AddHomeworkActivity::class.java, shadowOf(choose).nextStartedActivity).setup()
        shadowOf(add.get()).clickMenuItem(R.id.action_attachment)
        // Idling lets the sheet's fragment transaction commit before the recreation. Otherwise
        // there would be no shown sheet to restore.
        idle()
        add.recreate()     // as after a rotation: the framework makes the shown sheet again
        idle()
        // After recreation the sheet must be found again under the tag "dialog" and have the same
        // type.
        assertTrue(add.get().supportFragmentManager.findFragmentByTag("dialog") is ChooseAttachmentTypeBottomSheet)
    }
}
