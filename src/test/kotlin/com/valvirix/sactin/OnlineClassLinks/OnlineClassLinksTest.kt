/*
 * Robolectric tests drive the online class link screens for a teacher, a principal and a parent
 * against a stub school backend, and check both the stored rows and what the screens show. Each
 * test logs in a role with Backend.login, seeds rows with link(), and launches an activity. It
 * then waits with idle or idleUntil before reading views, because lists and spinners are not
 * filled when setup() returns. The teacher activity hosts a NavHostFragment, so current() reports
 * which destination is on screen, and tests use it to follow moves between the list and the form.
 * row() and menu() reach a list row and fire one of its overflow popup items the way a tap would.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Dailyschedule.MobileAppPromoBottomSheet
import com.valvirix.sactin.Dailyschedule.SactinMeetWebViewActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.rowCount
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class OnlineClassLinksTest {

    /**
     * The nav host's primaryNavigationFragment is the destination now shown. The !! fails the test
     * if none is set, and the cast fails if R.id.fragment is not a NavHostFragment.
     */
    private fun TeacherOnlineClassLinksActivity.current(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    // a class-wise link of class 2 (subject 2, Mathematics) by user [teacher]
    private fun SchoolBackend.link(teacher: Int = 3, title: String = "Revision", status: Int = 1): JsonObject = insert("online_class_links", JsonObject().apply {
        // All fields are fixed except teacher, title and status, so two seeded links differ only
        // in those. Status 1 is the one the parent test finds labelled Active, and 0 is the value
        // the finish step writes.
        addProperty("subject_id", 2); addProperty("target_type", 0); addProperty("class_id", 2)
        addProperty("teacher_id", teacher); addProperty("title", title); addProperty("link", "https://meet.example/revision")
        addProperty("stime", "2026-01-10 10:00:00"); addProperty("duration", 45.0); addProperty("description", "Chapter 3")
        addProperty("status", status)
    })

    /**
     * laidOut() runs before the lookup. findViewHolderForAdapterPosition returns null for a
     * position with no bound view holder, and the !! then fails the test.
     */
    private fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Tapping the row's more icon opens a PopupMenu. Its shadow gives the listener, which is
     * invoked with the item whose id is itemId, and idle() then lets the chosen action run.
     */
    private fun RecyclerView.menu(position: Int, itemId: Int) {
        row(position).findViewById<ImageView>(R.id.imageViewMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // findItem returns null for an id the menu lacks, so a wrong itemId reaches the listener
        // as null.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        idle()
    }

    /**
     * The cast fails if the form is still shown. The wait passes only when the recycler holds
     * exactly rows items, so calling this also asserts the count.
     */
    private fun teacherList(activity: TeacherOnlineClassLinksActivity, rows: Int): RecyclerView {
        val list = activity.current() as OnlineClassLinksTeacherFragment
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // rowCount() is checked repeatedly until it equals rows.
        idleUntil("$rows link(s)") { recycler.rowCount() == rows }
        return recycler
    }

    @Test
    fun teacherAddsEditsFinishesAndDeletesClassLinks() {
        // Rows seeded after login and before launch are already there for the activity's first
        // load.
        val backend = Backend.login("teacher", "teacher123")
        backend.link()
        val activity = Robolectric.buildActivity(TeacherOnlineClassLinksActivity::class.java).setup().get()
        idle()
        teacherList(activity, 1)
        activity.findViewById<View>(R.id.fabAdd).performClick()
        idle()
        val form = activity.current() as AddOnlineClassLinkFragment
        val spinner = form.requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        // Waits for at least two entries, so that position 1, selected next, exists.
        idleUntil("subjects") { (spinner.adapter?.count ?: 0) > 1 }
        spinner.setSelection(1)
        form.requireView().findViewById<EditText>(R.id.editTextTopic).setText("Geometry")
        form.requireView().findViewById<EditText>(R.id.editTextDuration).setText("40")
        form.requireView().findViewById<EditText>(R.id.editTextClassLink).setText("https://meet.example/geometry")
        form.requireView().findViewById<View>(R.id.buttonCreateClass).performClick()
        // After a good save the form pops back to the list. The wait is on the destination, and
        // the stored row is read only after that.
        idleUntil("back to the list") { activity.current() is OnlineClassLinksTeacherFragment }
        // single() throws unless exactly one row has this title, so a duplicate insert fails here.
        val created = backend.table("online_class_links").single { it.get("title").asString == "Geometry" }
        assertEquals(1, created.get("target_type").asInt)
        assertEquals(40.0, created.get("duration").asDouble, 0.0)
        assertEquals("https://meet.example/geometry", created.get("link").asString)

        // The recycler is looked up again from the fragment now shown, rather than reusing the one
        // found before the form opened.
        var list = teacherList(activity, 2)
        // Row order is not assumed: the new link's position is found by its topic text among
        // positions 0 and 1.
        val geometry = (0..1).first { list.row(it).findViewById<android.widget.TextView>(R.id.textViewTopic).text == "Geometry" }
        list.menu(geometry, 1)                                         // Edit
        val edit = activity.current() as AddOnlineClassLinkFragment
        val topic = edit.requireView().findViewById<EditText>(R.id.editTextTopic)
        assertEquals("Geometry", topic.text.toString())
        topic.setText("Geometry II")
        edit.requireView().findViewById<View>(R.id.buttonCreateClass).performClick()
        idleUntil("back to the list") { activity.current() is OnlineClassLinksTeacherFragment }
        // created was read from the table before the edit and now shows the new title. This means
        // the backend updates the stored row object in place, and the edit did not insert a second
        // row.
        assertEquals("Geometry II", created.get("title").asString)

        list = teacherList(activity, 2)
        val row = (0..1).first { list.row(it).findViewById<android.widget.TextView>(R.id.textViewTopic).text == "Geometry II" }
        list.menu(row, 2)                                              // Mark as finished
        val fragment = activity.current() as OnlineClassLinksTeacherFragment
        // The finish action opens a bottom sheet in the list fragment's child manager under the
        // tag "ChangeStatus". idle() lets it build its view before requireView() is called.
        val sheet = fragment.childFragmentManager.findFragmentByTag("ChangeStatus") as ChangeStatusBottomSheet
        idle()
        sheet.requireView().findViewById<EditText>(R.id.editTextRecordedClassLink).setText("https://video.example/geometry")
        sheet.requireView().findViewById<View>(R.id.buttonOver).performClick()
        // Pressing the over button writes status 0 and stores the recording address as video_link
        // on the same row.
        idleUntil("finished") { created.get("status").asInt == 0 }
        assertEquals("https://video.example/geometry", created.get("video_link").asString)

        // The list is not fetched again because finishing stayed on the list fragment. Delete asks
        // for confirmation in an AlertDialog, whose positive button goes ahead.
        list.menu(row, 3)                                              // Delete
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Two waits: the table drops back to the one seeded link, then the recycler shows one row.
        idleUntil("deleted") { backend.table("online_class_links").size == 1 }
        idleUntil("one row left") { list.rowCount() == 1 }
    }

    @Test
    fun aLinkWithoutAUrlIsRefusedAndASharedUrlFillsTheField() {
        val backend = Backend.login("teacher", "teacher123")
        // A plain-text share whose text has words around a URL.
        val shared = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Join here https://meet.example/shared today")
        // Launching with the share intent opens the form directly; the cast on the next line fails
        // if the list is shown instead.
        val activity = Robolectric.buildActivity(TeacherOnlineClassLinksActivity::class.java, shared).setup().get()
        idle()
        val form = activity.current() as AddOnlineClassLinkFragment
        val link = form.requireView().findViewById<EditText>(R.id.editTextClassLink)
        // Only the URL part of the shared text reaches the field; the words before and after it
        // are dropped.
        assertEquals("https://meet.example/shared", link.text.toString())

        val spinner = form.requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        idleUntil("subjects") { (spinner.adapter?.count ?: 0) > 1 }
        spinner.setSelection(1)
        form.requireView().findViewById<EditText>(R.id.editTextTopic).setText("Geometry")
        form.requireView().findViewById<EditText>(R.id.editTextDuration).setText("40")
        // The link is cleared after every other field is filled, so the link check is the only one
        // that can fail. The error shows on the field and no row is inserted.
        link.setText("")
        form.requireView().findViewById<View>(R.id.buttonCreateClass).performClick()
        idle()
        assertEquals("Please Enter A Link", link.error.toString())
        assertTrue(backend.table("online_class_links").isEmpty())
    }

    @Test
    fun principalSeesEveryTeachersLinks() {
        val backend = Backend.login("principal", "principal123")
        // Two links owned by different teacher ids; the principal's list shows both, so
        // teacherList waits for 2.
        backend.link(teacher = 3)
        backend.link(teacher = 2, title = "Science talk")
        val activity = Robolectric.buildActivity(TeacherOnlineClassLinksActivity::class.java).setup().get()
        idle()
        teacherList(activity, 2)
    }

    @Test
    fun parentOpensAChildsLinksAndJoinsAnActiveOne() {
        val backend = Backend.login("parent", "parent123")
        backend.link()
        backend.link(title = "Old class", status = 0).addProperty("video_link", "https://video.example/old")
        // The child comes from the app's own API client. getChildren() is executed synchronously
        // against the stub, the child with id 1 is taken, and it is passed as the "student" extra
        // the activity reads.
        val child = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)
            .getChildren().execute().body()!!.data.first { it.id == 1 }
        val activity = Robolectric.buildActivity(StudentOnlineClassLinksActivity::class.java, Intent().putExtra("student", child)).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Both seeded links belong to class 2, so the child sees the active one and the finished
        // one.
        idleUntil("the child's links") { list.rowCount() == 2 }
        // The active row is found by its status label instead of assuming an order.
        val active = (0..1).first { list.row(it).findViewById<android.widget.TextView>(R.id.textViewSessionStatus).text == "Active" }
        list.row(active).findViewById<View>(R.id.buttonJoin).performClick()
        // Join starts an ACTION_VIEW intent carrying the link. nextStartedActivity consumes the
        // recorded intent, so the later call sees the next one.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://meet.example/revision", opened.dataString)
        // the finished one offers its recording
        list.row(1 - active).findViewById<View>(R.id.buttonView).performClick()
        assertEquals("https://video.example/old", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun sactinMeetOpensItsMeetingPageInItsWebView() {
        Backend.login("teacher", "teacher123")
        // Extras for the meeting page: url, room, token and role.
        val intent = Intent().putExtra("url", "https://meet.example").putExtra("room", "hour-1").putExtra("token", "abc").putExtra("role", 2)
        val activity = Robolectric.buildActivity(SactinMeetWebViewActivity::class.java, intent).setup().get()
        idle()
        val web = activity.findViewById<WebView>(R.id.webView)
        // The page loads url/room?jwt=token followed by a # fragment of config settings. role does
        // not appear in the string.
        assertEquals("https://meet.example/hour-1?jwt=abc#config.disableDeepLinking=true&config.resolution=360", shadowOf(web).lastLoadedUrl)
        // as? gives null when nothing is under the tag "dialog" or it has another type, and
        // assertNotNull catches both cases.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("dialog") as? MobileAppPromoBottomSheet)
    }
}
