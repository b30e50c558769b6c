/*
 * Exercises the principal's newsletter screen against the backend: listing with paging, creating
 * image and video newsletters, input checks, publishing by switch and deleting by long press.
 * setUp logs in and builds the activity before every test, so each test starts on the list; page()
 * gives the fragment shown now, which changes from the list to the create form and back. list
 * waits until the list holds an exact row count before returning it, and openCreate waits for the
 * single seeded newsletter to show before tapping add.
 */
package com.valvirix.sactin.newsletter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Notification.count
import com.valvirix.sactin.Notification.page
import com.valvirix.sactin.Notification.rowAt
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.net.URL

import stubs.backend.SchoolBackend
import stubs.backend.str

// a principal manages newsletters (NewsLetterActivity): list, create, publish/unpublish, delete
@RunWith(RobolectricTestRunner::class)
class NewsLetterTest {
    /**
     * The session from login, used to seed and read tables directly.
     */
    private lateinit var backend: SchoolBackend
    private lateinit var activity: NewsLetterActivity

    @Before
    fun setUp() {
        backend = Backend.login("principal", "principal123")
        activity = Robolectric.buildActivity(NewsLetterActivity::class.java).setup().get()
    }

    private fun list(size: Int): RecyclerView {
        // The wait needs the exact count, so a list that overshoots it times out instead of
        // passing.
        val list = activity.page().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("$size newsletter(s)") { list.count() == size }
        return list
    }

    private fun openCreate(): CreateNewsLetterFragment {
        // The backend starts with one newsletter, and add is tapped only once that row is shown.
        list(1)
        activity.page().requireView().findViewById<View>(R.id.fab).performClick()
        // The fab swaps the current page for the create form.
        return activity.page() as CreateNewsLetterFragment
    }

    @Test
    fun aPrincipalCreatesAVideoNewsletterForAClass() {
        val create = openCreate()
        val view = create.requireView()
        // The class spinner holds one entry per division plus one more; selection 1 maps to the
        // first division, as the class and division ids checked below show.
        idleUntil("the classes") { create.spinnerClass!!.adapter?.count == backend.table("divisions").size + 1 }
        create.spinnerClass!!.setSelection(1)
        view.findViewById<RadioButton>(R.id.radioButtonVideo).performClick()
        view.findViewById<EditText>(R.id.editTextLink).setText("https://www.youtube.com/watch?v=abcdefghijk")
        view.findViewById<EditText>(R.id.editTextContent).setText("Science fair highlights")
        view.findViewById<View>(R.id.buttonCreate).performClick()
        // Creating returns to the list page, which is the sign that the save finished.
        idleUntil("the list again") { activity.page() is NewsLetterFragment }
        // last is the newly created row.
        val news = backend.table("newsletters").last()
        assertEquals("Science fair highlights", news.get("content").asString)
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", news.get("video_url").asString)
        val division = backend.table("divisions")[0]
        assertEquals(division.get("class_id").asInt, news.get("class_id").asInt)
        assertEquals(division.get("id").asInt, news.get("division_id").asInt)
        // The list now holds the seeded and the new newsletter, with the new one at row 0.
        val list = list(2)
        assertEquals("Science fair highlights", list.rowAt(0).findViewById<TextView>(R.id.textViewContent).text.toString())
    }

    @Test
    fun anImageNewsletterUploadsThePickedImage() {
        val view = openCreate().requireView()
        val photo = File.createTempFile("newsletter", ".png").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        view.findViewById<View>(R.id.frameLayout_newsletter).performClick()
        // Clicking the image frame starts a picker for a result, answered here with the temp file.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        view.findViewById<EditText>(R.id.editTextContent).setText("Annual day photos")
        view.findViewById<View>(R.id.buttonCreate).performClick()
        idleUntil("the list again") { activity.page() is NewsLetterFragment }
        // The stored image path, joined to the backend's base URL, serves the same bytes that were
        // picked.
        val image = backend.table("newsletters").last().str("image")
        assertNotNull("the newsletter's image", image)
        assertArrayEquals(photo.readBytes(), URL(backend.baseUrl + image).readBytes())
    }

    @Test
    fun theListShowsEveryNewsletterOnce() {
        (2..14).forEach { n -> backend.insert("newsletters", JsonObject().apply {
            addProperty("type", 1); addProperty("content", "Newsletter $n"); addProperty("publish_status", 1)
            addProperty("start_date", "2026-01-01"); addProperty("end_date", "2026-01-02")
        }) }
        // Built again so that its first load sees the inserted rows.
        activity = Robolectric.buildActivity(NewsLetterActivity::class.java).setup().get()
        // Ten rows per page plus a loading row gives 11.
        val list = list(11)    // a page of 10 and the loading row
        // Scrolling to the loading row and binding it asks for the next page; the wait ends as
        // soon as the count changes.
        list.scrollToPosition(10)
        list.rowAt(10)
        idleUntil("the second page") { list.count() != 11 }
        // Ten plus four gives 14 rows with the loading row gone, and 14 distinct contents show
        // that no page was loaded twice.
        assertEquals(14, list.count())
        assertEquals(14, (0 until 14).map { list.rowAt(it).findViewById<TextView>(R.id.textViewContent).text.toString() }.distinct().size)
    }

    @Test
    fun anImageNewsletterNeedsAnImageAndContentIsRequired() {
        val create = openCreate()
        val view = create.requireView()
        view.findViewById<EditText>(R.id.editTextContent).setText("Holiday notice")
        // Image is the default type, and without a picked image the create is refused with a
        // toast.
        view.findViewById<View>(R.id.buttonCreate).performClick()
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast())
        view.findViewById<RadioButton>(R.id.radioButtonVideo).performClick()
        view.findViewById<EditText>(R.id.editTextLink).setText("https://youtu.be/abcdefghijk")
        view.findViewById<EditText>(R.id.editTextContent).setText("")
        // With video and a link set but empty content, the content field shows an error instead.
        view.findViewById<View>(R.id.buttonCreate).performClick()
        assertEquals("Please Enter Content", view.findViewById<EditText>(R.id.editTextContent).error)
        // Neither attempt stored a newsletter; only the seeded one remains.
        assertEquals(1, backend.table("newsletters").size)
    }

    @Test
    fun theSwitchUnpublishesAndPublishes() {
        val switch = list(1).rowAt(0).findViewById<SwitchCompat>(R.id.switchPublish)
        // Setting isChecked fires the switch's listener as a user toggle would.
        switch.isChecked = false
        idleUntil("unpublished") { ShadowToast.getTextOfLatestToast() == "UnPublished" }
        assertEquals(0, backend.table("newsletters")[0].get("publish_status").asInt)
        switch.isChecked = true
        idleUntil("published") { ShadowToast.getTextOfLatestToast() == "Published" }
        assertEquals(1, backend.table("newsletters")[0].get("publish_status").asInt)
    }

    @Test
    fun aLongPressDeletesAfterConfirming() {
        // A long press shows an AlertDialog; its positive button confirms the delete.
        list(1).rowAt(0).performLongClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The row is gone from the backend before the success toast is checked.
        idleUntil("deleted") { backend.table("newsletters").isEmpty() }
        idleUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Deleted Successfully" }
    }
}
