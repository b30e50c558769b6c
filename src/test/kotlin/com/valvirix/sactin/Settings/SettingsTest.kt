/*
 * Covers the settings tab of MainActivity for a logged-in parent: changing the password and
 * clearing cached files. settingsTab starts MainActivity and returns its single SettingsFragment.
 * The password tests drive ChangePasswordActivity and read the parent's stored password from the
 * users table to see whether a change reached the backend. The storage test writes a file into the
 * cache directory, runs the clear-storage sheet with the cache box ticked, and checks that the
 * file is gone and the sheet dismissed.
 */
package com.valvirix.sactin.Settings

import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.AppCompatCheckBox

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.latestToast
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.type

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("parent", "parent123")
    }

    private fun settingsTab(): SettingsFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // single fails unless exactly one SettingsFragment is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
    }

    /**
     * first throws if the users table has no "parent" row.
     */
    private fun password() = backend.table("users").first { it.get("username").asString == "parent" }.get("password").asString

    @Test
    fun changePasswordFromTheSettingsTab() {
        val settings = settingsTab()
        // The preference is found by its key and its click is passed straight to
        // onPreferenceTreeClick.
        settings.onPreferenceTreeClick(settings.findPreference("changepassword")!!)
        val intent = shadowOf(settings.requireActivity()).nextStartedActivity
        assertEquals(ChangePasswordActivity::class.java.name, intent.component!!.className)

        // The activity is built from the Intent the tab started, so it gets the same extras.
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        activity.type(R.id.editTextCurrentPassword, "parent123")
        activity.type(R.id.editTextNewPassword, "newsecret1")
        activity.type(R.id.editTextConfirmPassword, "newsecret1")
        activity.click(R.id.buttonChange)
        // The activity finishing is the sign that the change went through.
        idleUntil("password changed") { activity.isFinishing }
        assertEquals("newsecret1", password())
    }

    @Test
    fun aWrongCurrentPasswordIsRefusedByTheBackend() {
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        activity.type(R.id.editTextCurrentPassword, "wrong")
        activity.type(R.id.editTextNewPassword, "newsecret1")
        activity.type(R.id.editTextConfirmPassword, "newsecret1")
        activity.click(R.id.buttonChange)
        // The refusal comes from the backend as a toast; the activity stays open and the stored
        // password is unchanged.
        idleUntil("refusal") { latestToast() == "The current password is incorrect" }
        assertFalse(activity.isFinishing)
        assertEquals("parent123", password())
    }

    @Test
    fun emptyOrUnconfirmedPasswordsAreNotSent() {
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // An empty form puts an error on the current-password field.
        activity.click(R.id.buttonChange)
        assertNotNull(activity.findViewById<EditText>(R.id.editTextCurrentPassword).error)

        activity.type(R.id.editTextCurrentPassword, "parent123")
        activity.type(R.id.editTextNewPassword, "newsecret1")
        activity.type(R.id.editTextConfirmPassword, "other")
        activity.click(R.id.buttonChange)
        assertNotNull(activity.findViewById<EditText>(R.id.editTextConfirmPassword).error)
        // The sleep and idle give any request that was sent time to finish, so a change sent in
        // error would show up in the stored password.
        Thread.sleep(200)
        idle()
        assertEquals("parent123", password())
    }

    @Test
    fun clearStorageDeletesTheCachedFiles() {
        val settings = settingsTab()
        // Writes a 4096-byte file into the cache directory for the clear to remove.
        val cached = File(settings.requireContext().cacheDir, "photo.jpg").apply { writeBytes(ByteArray(4096)) }
        settings.onPreferenceTreeClick(settings.findPreference("clearstorage")!!)
        idle()
        // The sheet is looked up in the fragment's child manager under the tag "dialog".
        val sheet = settings.childFragmentManager.findFragmentByTag("dialog") as DataClearBottomSheet
        val view = sheet.requireView()
        view.findViewById<AppCompatCheckBox>(R.id.checkBoxCache).isChecked = true
        view.findViewById<Button>(R.id.buttonClear).performClick()
        idle()
        assertFalse(cached.exists())
        // Either state means the sheet was dismissed after clearing.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
    }
}
