/*
 * Walks a principal through making notices in ActivityNotice, and, in NoticeEditorTest, through
 * the editor screen that leads there. ActivityNotice shows one page at a time, read with page():
 * the notice list, the title page, then the audience page. write() and toAudience() drive those
 * steps, taking the text from QuillEditorActivty by calling its JavaScript bridge directly. Tests
 * then check the backend's notices and notifications tables and the list's rows. The controller is
 * kept so the activity can be paused and resumed after the editor, as it would be on coming back
 * from that screen.
 */
package com.valvirix.sactin.Notice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.Notification.QuillEditorActivty
import com.valvirix.sactin.Notification.count
import com.valvirix.sactin.Notification.page
import com.valvirix.sactin.Notification.rowAt
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

import java.io.File

import stubs.backend.SchoolBackend
import stubs.backend.storedObject

// a principal creates a notice in ActivityNotice: title, text, audience; it joins the list
@RunWith(RobolectricTestRunner::class)
class CreateNoticeTest {
    private lateinit var backend: SchoolBackend
    private lateinit var controller: ActivityController<ActivityNotice>
    /**
     * Read through the controller on each use instead of being held as a field.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // Every test in this class runs as the principal.
        backend = Backend.login("principal", "principal123")
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityNotice::class.java).putExtra("title", "Notice")
        controller = Robolectric.buildActivity(ActivityNotice::class.java, intent).setup()
    }

    private fun list(): RecyclerView {
        val list = activity.page().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list loads in the background; a first row means the seeded notices arrived, and
        // returning the list lets callers wait for a new count.
        idleUntil("the notices") { list.count() > 0 }
        return list
    }

    // title, then the text written in the notice editor, then the audience page
    private fun toAudience(title: String): SelectUserNoticeFragment {
        // fabNext on the title page leads to the audience page.
        write(title).requireView().findViewById<View>(R.id.fabNext).performClick()
        return activity.page() as SelectUserNoticeFragment
    }

    // a new notice's title and the text written in the notice editor
    private fun write(title: String): CreateNoticeTitleFragment {
        // list() first, so fabAdd is tapped on a loaded list page.
        list()
        activity.page().requireView().findViewById<View>(R.id.fabAdd).performClick()
        val titlePage = activity.page() as CreateNoticeTitleFragment
        titlePage.requireView().findViewById<EditText>(R.id.editTextTitle).setText(title)
        // The description menu item starts the editor for a result; the test builds the editor
        // from that intent.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_description))
        val editorIntent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(QuillEditorActivty::class.java.name, editorIntent.component!!.className)
        val editor = Robolectric.buildActivity(QuillEditorActivty::class.java, editorIntent).setup().get()
        // what the editor page hands the app when Done is tapped
        QuillEditorActivty.EditorAppInterface(editor).datais("{\"ops\":[{\"insert\":\"Bring the signed form.\\n\"}]}")
        // The editor finishes as soon as the data arrives.
        assertTrue(editor.isFinishing)
        // Pausing and resuming replays the return from the editor before the title page is used
        // again.
        controller.pause().resume()
        return titlePage
    }

    @Test
    fun aPrincipalSendsANoticeToParentsAndItJoinsTheList() {
        // Two notices are seeded.
        assertEquals(2, list().count())
        val audience = toAudience("Sports day")
        val send = audience.requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend)
        assertEquals(View.GONE, send.visibility)    // no role chosen yet
        audience.requireView().findViewById<View>(R.id.layout_parents).performClick()
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()
        // Sending returns to the list page.
        idleUntil("the notice list") { activity.page() is NoticeListFragment }
        val notice = backend.table("notices").last()
        assertEquals("Sports day", notice.get("title").asString)
        assertEquals("{\"ops\":[{\"insert\":\"Bring the signed form.\\n\"}]}", notice.get("description").asString)
        // Choosing parents gives target_type "1"; target is an id list ending in a comma.
        assertEquals("1", notice.get("target_type").asString)
        assertEquals("5,", notice.get("target").asString)
        val list = list()
        // Three rows, the 2 seeded plus the new one, which shows first.
        idleUntil("the new notice") { list.count() == 3 }
        assertEquals("Sports day", list.rowAt(0).findViewById<TextView>(R.id.textViewTitle).text.toString())
        // both parents are told
        assertEquals(listOf(5, 6), backend.table("notifications").filter { it.get("data").asInt == notice.get("id").asInt }.map { it.get("user_id").asInt })
    }

    @Test
    fun aNoticeForClassesGoesToTheTickedClasses() {
        val audience = toAudience("Class photo")
        val view = audience.requireView()
        // Tab 1 lists the classes.
        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val classes = view.findViewById<RecyclerView>(R.id.recyclerViewList)
        // Waits until every division has a row.
        idleUntil("the classes") { classes.count() == backend.table("divisions").size }
        val send = view.findViewById<AppCompatButton>(R.id.appCompatButtonSend)
        // Send stays disabled until a class is ticked; ticking row 2 enables it.
        assertFalse(send.isEnabled)
        (classes.rowAt(2) as android.widget.CheckBox).isChecked = true
        assertTrue(send.isEnabled)
        send.performClick()
        idleUntil("the notice list") { activity.page() is NoticeListFragment }
        val notice = backend.table("notices").last()
        assertEquals("2", notice.get("target_type").asString)
        // Classes give target_type "2", and target is the ticked division's id plus a comma: the
        // third division, as row 2 was ticked.
        assertEquals("${backend.table("divisions")[2].get("id").asInt},", notice.get("target").asString)
    }

    @Test
    fun aNoticeWithAVideoKeepsTheUploadedVideosLink() {
        val titlePage = write("Annual day").requireView()
        // The picked video is written into the app's files dir so the upload has real bytes to
        // read.
        val video = File(RuntimeEnvironment.getApplication().filesDir, "annual-day.mp4").apply { writeBytes(VIDEO) }
        titlePage.findViewById<View>(R.id.layout_upload_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Upload opens ACTION_PICK; the file's URI comes back as that pick's result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        val status = titlePage.findViewById<TextView>(R.id.textViewUploadStatus)
        // The status reads COMPLETED once the upload is done; sending earlier could leave the
        // notice without its link.
        idleUntil("the video upload") { status.text.toString() == "COMPLETED" }
        titlePage.findViewById<View>(R.id.fabNext).performClick()
        val audience = activity.page().requireView()
        audience.findViewById<View>(R.id.layout_teachers).performClick()
        audience.findViewById<View>(R.id.appCompatButtonSend).performClick()
        idleUntil("the notice list") { activity.page() is NoticeListFragment }
        // the notice names the stored video by its storage URL
        val link = backend.table("notices").last().get("video_link").asString
        assertTrue(link, link.startsWith(APIClient.spaceregion_endpoint + "/"))
        // video_link is the storage endpoint, a slash and the object key, and the bytes under that
        // key equal VIDEO exactly.
        assertArrayEquals(VIDEO, backend.storedObject(link.removePrefix(APIClient.spaceregion_endpoint + "/")))
        val list = list()
        idleUntil("the new notice") { list.count() == 3 }
        assertEquals("Annual day", list.rowAt(0).findViewById<TextView>(R.id.textViewTitle).text.toString())

        // the next notice of this visit starts empty: no text, no video
        activity.page().requireView().findViewById<View>(R.id.fabAdd).performClick()
        // A second notice in the same visit, with no editor and no video this time.
        activity.page().requireView().findViewById<EditText>(R.id.editTextTitle).setText("Holiday")
        activity.page().requireView().findViewById<View>(R.id.fabNext).performClick()
        activity.page().requireView().findViewById<View>(R.id.layout_teachers).performClick()
        activity.page().requireView().findViewById<View>(R.id.appCompatButtonSend).performClick()
        // 4 notices: 2 seeded plus the 2 sent.
        idleUntil("the second notice") { backend.table("notices").size == 4 }
        val second = backend.table("notices").last()
        // The description falls back to EMPTY_NOTICE and video_link is JSON null: nothing from the
        // first notice carries over.
        assertEquals(CreateNoticeActivity.EMPTY_NOTICE, second.get("description").asString)
        assertTrue(second.get("video_link").isJsonNull)
    }

    @Test
    fun theNoticeListOpensMyNotifications() {
        list()
        // The list page's notifications item swaps in MyNotificationsFragment, compared by simple
        // name.
        activity.page().onOptionsItemSelected(RoboMenuItem(R.id.action_notifification))
        idle()
        assertEquals("MyNotificationsFragment", activity.page().javaClass.simpleName)
    }

    /**
     * Byte i of VIDEO is i mod 251, so values run 0 to 250 and repeat; byte 251 is 0 again.
     */
    companion object {
        // the picked video's bytes (the app only copies and uploads them)
        val VIDEO = ByteArray(3000) { (it % 251).toByte() }
    }
}

// the home's Send Notice: the notice text editor screen (CreateNoticeActivity hosting CreateNoticeFragment),
// then the notice's title, audience and send pages
@RunWith(RobolectricTestRunner::class)
class NoticeEditorTest {

    @Test
    fun theEditorsTextGoesOnToTheNoticeThatIsSent() {
        val backend = Backend.login("principal", "principal123")
        // Opened with no intent, as the home's Send Notice does.
        val activity = Robolectric.buildActivity(CreateNoticeActivity::class.java).setup().get()
        val page = activity.findViewById<android.webkit.WebView>(R.id.webView)
        // The editor page is the bundled quill HTML asset.
        assertEquals("file:///android_asset/quill_editor_wrap_content.html", shadowOf(page).lastLoadedUrl)
        activity.findViewById<View>(R.id.fabDone).performClick()
        // Done asks the page for its content by loading javascript:getData().
        assertEquals("javascript:getData()", shadowOf(page).lastLoadedUrl)
        // the page answers getData() through the bridge CreateNoticeFragment registered
        QuillEditorActivty.EditorAppInterface(activity).datais("{\"ops\":[{\"insert\":\"Exams start on the 5th.\\n\"}]}")
        // The text lands in the class-level notice_description, which carries it on to the notice
        // sent later.
        assertEquals("{\"ops\":[{\"insert\":\"Exams start on the 5th.\\n\"}]}", CreateNoticeActivity.notice_description)
        assertTrue(activity.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)

        // Finishing also starts ActivityNotice, which opens straight on the title page.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityNotice::class.java.name, next.component!!.className)
        val notice = Robolectric.buildActivity(ActivityNotice::class.java, next).setup().get()
        val titlePage = notice.page() as CreateNoticeTitleFragment
        titlePage.requireView().findViewById<EditText>(R.id.editTextTitle).setText("Exams")
        titlePage.requireView().findViewById<View>(R.id.fabNext).performClick()
        val audience = notice.page().requireView()
        audience.findViewById<View>(R.id.layout_teachers).performClick()
        audience.findViewById<View>(R.id.appCompatButtonSend).performClick()
        idleUntil("the notice list") { notice.page() is NoticeListFragment }
        val sent = backend.table("notices").last()
        assertEquals("Exams", sent.get("title").asString)
        // The sent notice carries the editor's text.
        assertEquals("{\"ops\":[{\"insert\":\"Exams start on the 5th.\\n\"}]}", sent.get("description").asString)
    }
}
