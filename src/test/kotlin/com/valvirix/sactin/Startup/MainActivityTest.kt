/*
 * Tests MainActivity for a parent who is logged in through Backend.login before each test: logout,
 * the daily newsletter dialog, the tab count badges and Firebase presence. launch builds the
 * activity without an intent, so it relies on the session that setUp saved, and the logout test
 * reads its token from SharedPrefManager. The newsletter dialog is found through its fragment tag,
 * which gives null until the dialog has been added. The presence check reads one value under the
 * sender's user id once with the connection up and once after goOffline.
 */
package com.valvirix.sactin.Startup

import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment

import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.newsletter.NewsLetterDialogFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

import stubs.backend.SchoolBackend

import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Assigned by setUp and used by the newsletter test to add rows and read back the table the
     * app reads.
     */
    private lateinit var backend: SchoolBackend
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The logout test needs the token this login leaves saved to be non-null.
        backend = Backend.login("parent", "parent123")
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Gives null while no fragment with that tag is attached, and the waits below poll on that.
     */
    private fun MainActivity.newsletter() = supportFragmentManager.findFragmentByTag(NewsLetterDialogFragment.TAG) as DialogFragment?

    @Test
    fun logoutReturnsToLoginAndClearsTheSavedUser() {
        val activity = launch()
        val token = SharedPrefManager.getInstance(activity).getToken()!!
        // A RoboMenuItem with the logout id runs the same handler that tapping the menu entry
        // runs.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_logout))
        var next: android.content.Intent? = null
        // Started intents are read from the application's shadow here, and the result is kept
        // through the assignment in the condition.
        idleUntil("LoginActivity") { next = shadowOf(activity.application).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        val prefs = SharedPrefManager.getInstance(activity)
        assertFalse(prefs.isLoggedIn)
        assertNull(prefs.getToken())
        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        // Using the pre-logout token after logout must get a 401 from the user details call, so
        // logging out has to end the session on the backend too, not just clear the local
        // preferences.
        assertEquals(401, api.user_details("Bearer $token").execute().code())
    }

    @Test
    fun todaysNewsletterShowsUntilHiddenAndOnlyTheChildrensClasses() {
        // today's newsletters for Class 5 B (none of this parent's children) and Class 5 A (Aarav's)
        val today = LocalDate.now().toString()
        // Both rows are for class 2 and are valid and published only today. Division 4 is the
        // Class 5 B one that none of the children is in, and 3 is Aarav's Class 5 A.
        for ((division, text) in listOf(4 to "Class 5 B trip", 3 to "Class 5 A trip")) backend.insert("newsletters", JsonObject().apply {
            addProperty("type", 1); addProperty("class_id", 2); addProperty("division_id", division); addProperty("content", text)
            addProperty("start_date", today); addProperty("end_date", today); addProperty("publish_status", 1)
        })
        val first = launch()
        idleUntil("newsletter") { first.newsletter() != null }
        val dialog = first.newsletter()!!.dialog!!
        // The first dialog must show the first newsletter row in the table.
        val content = backend.table("newsletters")[0].get("content").asString
        assertEquals(content, dialog.findViewById<TextView>(R.id.textViewContent).text.toString())
        // Ticking never-show before closing is what makes the second launch pass over the first
        // newsletter and show the Class 5 A one, not the Class 5 B one.
        dialog.findViewById<AppCompatCheckBox>(R.id.appCompatCheckBoxNeverShow).isChecked = true
        dialog.findViewById<TextView>(R.id.textViewClose).performClick()
        idle()

        val second = launch()
        idleUntil("the next newsletter") { second.newsletter() != null }
        assertEquals("Class 5 A trip", second.newsletter()!!.dialog!!.findViewById<TextView>(R.id.textViewContent).text.toString())
    }

    @Test
    fun countBadgesMarkTheNotificationAndChatTabs() {
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayoutMain)
        // Six tabs are expected, which the notification and chat positions index into.
        assertEquals(6, tabs.tabCount)
        activity.showCountBadge(3, MainActivity.NOTIFICATION_POSITION)
        activity.showCountBadge(2, MainActivity.CHAT_POSITION)
        // Showing a notification badge also updates the shared notification_count, which is read
        // here as 3.
        assertEquals(3, MainActivity.notification_count.value)
        assertEquals(3, tabs.getTabAt(MainActivity.NOTIFICATION_POSITION)!!.badge!!.number)
        assertEquals(2, tabs.getTabAt(MainActivity.CHAT_POSITION)!!.badge!!.number)
        // A count of zero removes the chat badge entirely (null), while the notification badge
        // stays.
        activity.showCountBadge(0, MainActivity.CHAT_POSITION)
        assertNull(tabs.getTabAt(MainActivity.CHAT_POSITION)!!.badge)
        assertNotNull(tabs.getTabAt(MainActivity.NOTIFICATION_POSITION)!!.badge)
    }

    @Test
    fun theUserIsOnlineWhileConnected() {
        val activity = launch()
        // The path is built from the logged-in sender's user_id and ends at its _online flag.
        val presence = FirebaseDatabase.getInstance().getReference("depaulnhdsges45ds2/users/${activity.mSender.user_id}/_online")
        fun online(): Any? {
            var value: Any? = null
            // A single-value read: idle() lets the callback run, and value stays null if the read
            // is cancelled or never answered.
            presence.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
                override fun onCancelled(error: DatabaseError) {}
            })
            idle()
            return value
        }
        assertEquals(true, online())
        FirebaseDatabase.getInstance().goOffline()
        // After goOffline, this client must see the flag as false.
        assertEquals(false, online())
    }
}
