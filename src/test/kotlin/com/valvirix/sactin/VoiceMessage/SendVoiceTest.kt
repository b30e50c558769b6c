/*
 * Tests sending a voice message as the principal against the stub backend. recorded() opens
 * SendVoiceActivity, grants the audio permission, taps the record button twice and then Next,
 * leaving the recipient-selection page on screen. From there each test picks recipients, answers
 * the dialogs that follow and reads what reached the "voice_calls" table. page() reads the
 * navigation host's current fragment, and dialog() takes the latest dialog as an AppCompat
 * AlertDialog.
 */
package com.valvirix.sactin.VoiceMessage

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class SendVoiceTest {
    /**
     * Set anew before every test, so each test reads its own backend tables.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("principal", "principal123")
    }

    // records a message and goes on to SelectUserFragment with it
    private fun recorded(): SendVoiceActivity {
        val activity = Robolectric.buildActivity(SendVoiceActivity::class.java).setup().get()
        // The permission is granted before the record taps, which need it to record.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.click(R.id.buttonRecord)
        activity.click(R.id.buttonRecord)
        activity.click(R.id.buttonNext)
        return activity
    }

    /**
     * Returns the fragment as nullable, so an "is" check fails cleanly where no page is shown.
     */
    private fun SendVoiceActivity.page() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun principalSendsAVoiceCallToParents() {
        val activity = recorded()
        assertTrue(activity.page() is SelectUserFragment)
        // The parents group in the stub data holds two numbers, as both the count label and the
        // stored list below show.
        activity.click(R.id.layout_parents)
        activity.click(R.id.appCompatButtonSend)
        // The numbers load in the background; the confirmation dialog appears only once they have
        // arrived.
        idleUntil("the numbers") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("2 Numbers", confirm.findViewById<android.widget.TextView>(R.id.textViewNumberCount).text)
        confirm.findViewById<View>(R.id.buttonSendCall).performClick()
        idleUntil("the success page") { activity.page() is SuccessMessageFragment }
        val call = backend.table("voice_calls").single()
        // The stored call keeps the numbers in this order and carries the recorded audio.
        assertEquals(listOf("9847000005", "9847000006"), call.getAsJsonArray("numbers").map { it.asString })
        assertNotNull(call.get("audio"))
    }

    @Test
    fun testSendNeedsANumberThenCallsIt() {
        val activity = recorded()
        activity.click(R.id.appCompatButtonTest)
        val test = dialog()
        test.findViewById<View>(R.id.buttonSendSMS)!!.performClick()
        // With an empty number the dialog shows an error on the field and opens nothing further.
        assertEquals("Please Enter Mobile Number", test.findViewById<EditText>(R.id.editTextMobileNumber)!!.error)
        // Identity with the latest dialog shows that no new dialog was opened.
        assertTrue(test === dialog())    // nothing asked, nothing sent

        test.findViewById<EditText>(R.id.editTextMobileNumber)!!.setText("9847000099")
        test.findViewById<View>(R.id.buttonSendSMS)!!.performClick()
        // A filled-in number opens a confirmation whose positive button places the test call.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the test call") { ShadowToast.getTextOfLatestToast() == "Test Message Was Successfully Send" }
        assertEquals(listOf("9847000099"), backend.table("voice_calls").single().getAsJsonArray("numbers").map { it.asString })
    }

    @Test
    fun recipientsByGroupAreTheGroupsMembers() {
        val activity = recorded()
        // The fourth tab lists groups, which load into the shared list in the background.
        activity.findViewById<TabLayout>(R.id.tabLayout).let { it.selectTab(it.getTabAt(3)) }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewList)
        idleUntil("the groups") { (list.adapter?.itemCount ?: 0) > 0 }
        // RecyclerView binds no rows until it has been measured and laid out, so without this no
        // view holder would exist at position 0.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checkBox).performClick()
        activity.click(R.id.appCompatButtonSend)
        idleUntil("the numbers") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Checking the first group gives two numbers, the same count as for parents.
        assertEquals("2 Numbers", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.textViewNumberCount).text)
        idle()
    }
}
