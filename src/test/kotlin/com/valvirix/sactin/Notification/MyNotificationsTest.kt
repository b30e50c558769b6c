/*
 * Tests ActivityNotification's list against the stub school backend, logged in as the parent
 * before each test. open() builds the activity and waits for rows, and sortSheet() drives the
 * toolbar's sort action to reach the SortFragment. The sort sheet's radio buttons and checkbox are
 * then clicked directly. Row clicks are checked through Robolectric's queue of started activities,
 * which nextStartedActivity pops one intent at a time. Paging is checked by row counts: a first
 * page of 10 plus a loading row, then every notification once the loading row is bound.
 */
package com.valvirix.sactin.Notification

import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Notification.Notifications.ActivityNotification
import com.valvirix.sactin.Notification.Notifications.BirthdayNotificationWishActivity
import com.valvirix.sactin.Notification.Notifications.MyNotificationsFragment
import com.valvirix.sactin.Notification.Notifications.SortFragment
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend

// the user's notifications (ActivityNotification): list, filter and sort, a tap opens the item's screen
@RunWith(RobolectricTestRunner::class)
class MyNotificationsTest {

    /**
     * Kept so the tests can insert rows into the same stub backend that the screen reads from.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        // The parent login runs before every test, so each test starts signed in and with its own
        // backend handle.
        backend = Backend.login("parent", "parent123")
    }

    /**
     * Set only by open(), so sortSheet() and the row-click checks must come after open().
     */
    private lateinit var activity: ActivityNotification

    /**
     * setup() creates, starts and resumes the activity; the wait then covers both the adapter
     * being attached (count() is -1 before that) and the first load returning rows.
     */
    private fun open(): RecyclerView {
        activity = Robolectric.buildActivity(ActivityNotification::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(com.valvirix.sactin.depaulnh.R.id.recyclerview)
        idleUntil("the notifications") { list.count() > 0 }
        return list
    }

    /**
     * Each position goes through rowAt, which measures and lays out the list again, so the titles
     * come from bound view holders.
     */
    private fun RecyclerView.titles() = (0 until count()).map { rowAt(it).findViewById<TextView>(R.id.textViewNotificationTitle).text.toString() }

    /** School notices for the parent, "Notice 1" to "Notice 12": more than a page. */
    private fun addTwelveNotices() = (1..12).forEach { n -> backend.insert("notifications", JsonObject().apply {
        addProperty("type", 1); addProperty("priority", 3); addProperty("user_id", 5); addProperty("title", "Notice $n")
        addProperty("data", 1); addProperty("created_at", "2026-02-01 09:00:00")
    }) }

    /**
     * The sort item is fired through the toolbar menu as a tap would be. The sheet is looked up
     * under the "dialog" tag in the child fragment manager of the only MyNotificationsFragment;
     * single() throws if there is none or more than one.
     */
    private fun sortSheet(): SortFragment {
        activity.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolBarLayout).menu.performIdentifierAction(R.id.action_sort, 0)
        idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MyNotificationsFragment>().single()
        return fragment.childFragmentManager.findFragmentByTag("dialog") as SortFragment
    }

    @Test
    fun aParentBrowsesTheirNotificationsNewestFirstPageByPage() {
        // With the seed's three notifications, 15 rows exist, so the first page cannot hold them
        // all.
        addTwelveNotices()
        val list = open()
        assertEquals(11, list.count())    // a page of 10 and the loading row
        // Scrolling and then laying out row 10 binds the loading row, which is the step after
        // which the test expects the second page.
        list.scrollToPosition(10)
        list.rowAt(10)
        // 15 = the 12 added notices + the 3 seeded ones.
        idleUntil("the second page") { list.count() == 15 }    // and no loading row
        // All twelve added notices share one created_at value, yet the expected order puts Notice
        // 12 first, ahead of the seeded rows.
        assertEquals((12 downTo 1).map { "Notice $it" } + listOf("Happy Birthday", "Fees due", "Parent-teacher meeting"), list.titles())
    }

    @Test
    fun theSortSheetFiltersByTypeAndSortsByDate() {
        val list = open()
        val sheet = sortSheet()
        sheet.requireView().findViewById<RadioButton>(R.id.radioButtonFees).performClick()
        // The Fees radio button narrows the three seeded notifications to the single fee row.
        idleUntil("the fee notifications") { list.count() == 1 }
        assertEquals(listOf("Fees due"), list.titles())
        sheet.requireView().findViewById<RadioButton>(R.id.radioButtonAll).performClick()
        // Going back to All restores the three seeded rows.
        idleUntil("every notification") { list.count() == 3 }
        sheet.requireView().findViewById<android.widget.CheckBox>(R.id.checkBoxOldest).isChecked = true
        // The wait is on the first title rather than the count, because re-sorting leaves the
        // count at 3.
        idleUntil("the oldest first") { list.titles().firstOrNull() == "Parent-teacher meeting" }
        assertEquals(listOf("Parent-teacher meeting", "Fees due", "Happy Birthday"), list.titles())
    }

    @Test
    fun backToAllAfterASinglePageFilterPagesOnAgain() {
        addTwelveNotices()
        val list = open()
        val sheet = sortSheet()
        // The sheet's parent fragment is the list fragment, whose isLoading flag the later wait
        // reads.
        val notifications = sheet.parentFragment as MyNotificationsFragment
        sheet.requireView().findViewById<RadioButton>(R.id.radioButtonFees).performClick()
        // Waiting for isLoading to clear as well ensures the All click lands after the fee load
        // has finished, not during it.
        idleUntil("the fee notifications") { !notifications.isLoading && list.count() == 1 }
        sheet.requireView().findViewById<RadioButton>(R.id.radioButtonAll).performClick()
        // 11 again, a page of 10 plus the loading row, shows that paging restarts after the
        // one-page fee result.
        idleUntil("the first page of all") { list.count() == 11 }
        list.scrollToPosition(10)
        list.rowAt(10)
        idleUntil("the second page") { list.count() == 15 }
    }

    @Test
    fun aBirthdayWishOpensTheWishScreen() {
        val list = open()
        // Row 0 in the seed's default order is "Happy Birthday".
        list.rowAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BirthdayNotificationWishActivity::class.java.name, started.component!!.className)
        // The captured intent is replayed into the wish screen, so its text comes from the extras
        // the row put there.
        val wish = Robolectric.buildActivity(BirthdayNotificationWishActivity::class.java, started).setup().get()
        assertEquals("Happy birthday, Aarav! Best wishes from everyone at school.",
            wish.findViewById<TextView>(R.id.textViewBirthdayDescription).text.toString())
    }

    @Test
    fun aNoticeOrFeeNotificationOpensItsScreen() {
        val list = open()
        // Row 2 is "Parent-teacher meeting"; its intent carries notification_id 1.
        list.rowAt(2).performClick()
        val notice = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationDetailsActivity::class.java.name, notice.component!!.className)
        // The default of 0 makes a missing extra fail the check instead of passing.
        assertEquals(1, notice.getIntExtra("notification_id", 0))
        list.rowAt(1).performClick()
        // Row 1, "Fees due", opens the fee screen, checked by class name; nextStartedActivity here
        // reads the intent after the one already taken.
        assertEquals("com.valvirix.sactin.Fees.FeesActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
