/*
 * Drives the visitor log in Robolectric against the stub backend, logged in as the principal: the
 * log fragment's fab opens the create form, the form is filled and submitted, and the test checks
 * the stored row in the "visitors" table and the detail screen that row opens. current() reads
 * whichever fragment the navigation host shows, so each step casts it to the screen it expects,
 * after idling so navigation has settled.
 */
package com.valvirix.sactin.VisitorRecord

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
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

import java.io.File

@RunWith(RobolectricTestRunner::class)
class VisitorTest {

    /**
     * The !! fails the test outright when the navigation host has no primary fragment yet.
     */
    private fun VisitorActivity.current() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_visitor) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * Each call writes a new three-byte temporary file and returns its file Uri, which is handed
     * to the form as a picked image.
     */
    private fun photo(): Uri = Uri.fromFile(File.createTempFile("visitor", ".png").apply { writeBytes(byteArrayOf(9, 8, 7)) })

    @Test
    fun managerRecordsAVisitorWithPhotosAndSeesTheLogAndDetails() {
        val backend = Backend.login("principal", "principal123")
        val activity = Robolectric.buildActivity(VisitorActivity::class.java, Intent().putExtra("title", "E-Diary")).setup().get()
        idle()
        val log = activity.current() as VisitorFragment
        // Waits for the log's first load to end, so the list is known empty before the form is
        // opened.
        idleUntil("empty log") { !log.swipeRefreshLayout.isRefreshing }
        log.fab.performClick()
        idle()
        val form = activity.current() as CreateVisitorFragment
        form.etName.setText("Joseph Mathew")
        form.etNumber.setText("9847011111")
        form.etPurpose.setText("Admission enquiry")
        form.etSource.setText("Aluva")
        form.etNumberOfPeople.setText("2")
        // Month 0 is January in date-picker numbering; the stored "15:1:2026" below shows the form
        // writes day:month:year with the month counted from 1.
        form.onDateSet(null, 2026, 0, 15)
        form.etIntime.setText("10:30")
        form.etOuttime.setText("11:00")
        // The two request codes feed the form's two image pickers; the assertions below only
        // require that both images end up as "/uploads/" paths.
        form.onActivityResult(100, Activity.RESULT_OK, Intent().setData(photo()))
        form.onActivityResult(200, Activity.RESULT_OK, Intent().setData(photo()))
        form.btCreateVisitorrecord.performClick()
        // Saving runs in the background, so the test waits until navigation returns to the log.
        idleUntil("back to the log") { activity.current() is VisitorFragment }

        // single() also fails on two rows, so exactly one record must be created.
        val stored = backend.table("visitors").single()
        assertEquals("15:1:2026", stored.get("date_entry_date").asString)
        assertTrue(stored.get("id_proof").asString.startsWith("/uploads/"))
        assertTrue(stored.get("visitor_photo").asString.startsWith("/uploads/"))

        val list = (activity.current() as VisitorFragment).recyclerView
        idleUntil("log") { list.rowCount() == 1 }
        list.clickRow(0)
        val detail = activity.current() as DetailFragment
        assertEquals("Joseph Mathew", detail.tvName.text.toString())
        assertEquals("Admission enquiry", detail.tvPurpose.text.toString())
        assertEquals("10:30", detail.tvIntime.text.toString())
    }

    @Test
    fun aVisitorWithoutANameIsRefused() {
        val backend = Backend.login("principal", "principal123")
        val activity = Robolectric.buildActivity(VisitorActivity::class.java).setup().get()
        idle()
        (activity.current() as VisitorFragment).fab.performClick()
        idle()
        val form = activity.current() as CreateVisitorFragment
        form.etNumber.setText("9847011111")
        form.etPurpose.setText("Delivery")
        form.btCreateVisitorrecord.performClick()
        idle()
        assertNotNull(form.etName.error)
        // The progress bar stays hidden, so no save was started.
        assertEquals(View.GONE, form.progressBar.visibility)
        // The sleep and idle give any background save time to finish before the table is checked
        // for emptiness.
        Thread.sleep(200)
        idle()
        assertTrue(backend.table("visitors").isEmpty())
        assertTrue(activity.current() is CreateVisitorFragment)
    }
}
