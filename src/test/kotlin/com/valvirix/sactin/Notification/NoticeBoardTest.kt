/*
 * Tests the main screen's notice tab and NotificationDetailsActivity against the stub backend,
 * with one login per test deciding which notices are visible. noticeTab() builds MainActivity and
 * returns its NotificationFragment. Row clicks are checked by the intent they start, and that
 * intent is replayed into a new details activity. Because the details screen fills the lateinit
 * notificationData asynchronously, tests poll it with notificationDataLoaded(). The notification
 * count and flash-news values are read as static MainActivity members, so they outlive an activity
 * and are reset by the test that checks them.
 */
package com.valvirix.sactin.Notification

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// the notice board tab of the main screen, then one notice's details
@RunWith(RobolectricTestRunner::class)
class NoticeBoardTest {

    /**
     * single() throws unless exactly one NotificationFragment is among the activity's top-level
     * fragments.
     */
    private fun noticeTab(): NotificationFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main.supportFragmentManager.fragments.filterIsInstance<NotificationFragment>().single()
    }

    @Test
    fun aParentReadsTheLatestNoticeAddressedToThem() {
        Backend.login("parent", "parent123")
        val tab = noticeTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // count() is -1 until an adapter is attached, so this waits only for the adapter; the
        // exact count is asserted next.
        idleUntil("the notices") { list.count() >= 0 }
        // the seed's notices: one to parents and teachers, one to a class none of this parent's children is in
        assertEquals(1, list.count())
        val row = list.rowAt(0)
        assertEquals("Parent-teacher meeting", row.findViewById<TextView>(R.id.textViewTitle).text.toString())
        row.performClick()
        // The fragment starts the details screen through its host activity, so the intent is read
        // from that activity's queue.
        val started = shadowOf(tab.requireActivity()).nextStartedActivity
        assertEquals(NotificationDetailsActivity::class.java.name, started.component!!.className)

        val details = Robolectric.buildActivity(NotificationDetailsActivity::class.java, started).setup().get()
        // The details load asynchronously, so the test polls until the lateinit property has been
        // assigned.
        idleUntil("the notice's details") { details.notificationDataLoaded() }
        assertEquals("Parent-teacher meeting", details.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // The description is compared as the raw JSON text the backend holds, not as rendered
        // text.
        assertEquals("{\"ops\":[{\"insert\":\"The PTA meeting is on Saturday at 10 am.\\n\"}]}", details.notificationData.description)
    }

    @Test
    fun aNotificationOpensItsNoticeById() {
        Backend.login("teacher", "teacher123")
        // Opening by id alone, without the list, is the path a notification takes.
        val intent = Intent(RuntimeEnvironment.getApplication(), NotificationDetailsActivity::class.java).putExtra("notification_id", 2)
        val details = Robolectric.buildActivity(NotificationDetailsActivity::class.java, intent).setup().get()
        idleUntil("the notice") { details.notificationDataLoaded() }
        assertEquals("Class 5 B field trip", details.findViewById<TextView>(R.id.textViewTitle).text.toString())
    }

    @Test
    fun aNoticeWithAVideoOpensThePlayer() {
        val backend = Backend.login("parent", "parent123")
        // The row object is changed in place in the backend's table, so the next fetch of notice 1
        // includes the video link.
        backend.row("notices", 1)!!.addProperty("video_link", "http://localhost/streams/abc.mp4")
        val intent = Intent(RuntimeEnvironment.getApplication(), NotificationDetailsActivity::class.java).putExtra("notification_id", 1)
        val details = Robolectric.buildActivity(NotificationDetailsActivity::class.java, intent).setup().get()
        // With a video link, the details screen finishes itself and starts the player, so the wait
        // is on isFinishing.
        idleUntil("the player") { details.isFinishing }
        val player = shadowOf(details).nextStartedActivity
        assertEquals(NotificationMediaPlayerActivity::class.java.name, player.component!!.className)
        assertEquals("http://localhost/streams/abc.mp4", player.getStringExtra("video_link"))
        val screen = Robolectric.buildActivity(NotificationMediaPlayerActivity::class.java, player).setup().get()
        // The player screen shows the notice's title as well as playing the link.
        assertEquals("Parent-teacher meeting", screen.findViewById<TextView>(R.id.textViewTitle).text.toString())
    }

    @Test
    fun todaysNoticesBadgeTheTabAndScrollAsFlashNews() {
        Backend.login("teacher", "teacher123")
        // Both values are static, so this test resets them to tell its own results from any left
        // by earlier tests.
        MainActivity.notification_count.value = null
        MainActivity.flash_news_content.value = ""
        val tab = noticeTab()
        idleUntil("the badge") { MainActivity.notification_count.value == 1 }
        val tabs = tab.requireActivity().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayoutMain)
        assertEquals(1, tabs.getTabAt(MainActivity.NOTIFICATION_POSITION)!!.badge!!.number)
        // The flash text is each of today's titles followed by the spacer string; one notice gives
        // exactly one copy.
        assertEquals("Class 5 B field trip   ........   ", MainActivity.flash_news_content.value)
        // a refresh shows today's notices once again, not twice
        MainActivity.flash_news_content.value = ""
        // The retry button reloads the board, which rewrites the flash text that was just cleared.
        tab.requireView().findViewById<View>(R.id.buttonRetry).performClick()
        idleUntil("the refresh") { MainActivity.flash_news_content.value != "" }
        assertEquals("Class 5 B field trip   ........   ", MainActivity.flash_news_content.value)
    }

    @Test
    fun nobodyAddressedSeesNoNotices() {
        Backend.login("librarian", "librarian123")
        val tab = noticeTab()
        val noData = tab.requireView().findViewById<TextView>(R.id.textViewNoData)
        // Waiting on the no-data view, not the count, because a count of 0 cannot be told apart
        // from a load that has not finished.
        idleUntil("the empty board") { noData.visibility == View.VISIBLE }
        assertEquals(0, tab.requireView().findViewById<RecyclerView>(R.id.recyclerView).count())
    }

    /**
     * Reading an unassigned lateinit property throws UninitializedPropertyAccessException, which
     * is turned into false here.
     */
    private fun NotificationDetailsActivity.notificationDataLoaded() =
        try { notificationData; true } catch (e: UninitializedPropertyAccessException) { false }
}
