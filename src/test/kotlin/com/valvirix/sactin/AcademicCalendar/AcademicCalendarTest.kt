/*
 * Checks the academic calendar viewer under Robolectric. Logged in as a parent, the viewer must
 * save the school's PDF into the cache directory unchanged, and a link that is not a URL must end
 * the loading with a "Failed To Load" snackbar.
 */
package com.valvirix.sactin.AcademicCalendar

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import java.io.File

@RunWith(RobolectricTestRunner::class)
class AcademicCalendarTest {

    @Test
    fun downloadsTheSchoolsCalendarPdfAndOpensIt() {
        Backend.login("parent", "parent123")
        val activity = Robolectric.buildActivity(AcademicPdfViewerActivity::class.java).setup().get()
        val loading = activity.findViewById<ProgressBar>(R.id.progressBarLoading)
        // The wait needs both the hidden bar and the cached file, so the comparison below never
        // runs before the file exists.
        idleUntil("download") { loading.visibility == View.GONE && File(activity.cacheDir, "academic-calendar.pdf").exists() }
        val served = javaClass.getResource("/school-files/academic-calendar.pdf")!!.readBytes()
        // Byte-for-byte equality with the test resource shows the file was saved unaltered.
        assertArrayEquals(served, File(activity.cacheDir, "academic-calendar.pdf").readBytes())
    }

    @Test
    fun aCalendarLinkThatIsNotAUrlShowsTheFailure() {
        val backend = Backend.login("parent", "parent123")
        // a path without its leading slash: the link served is no URL
        backend.settings["school"]!!.addProperty("academic_calendar", "school-files/academic-calendar.pdf")
        val activity = Robolectric.buildActivity(AcademicPdfViewerActivity::class.java).setup().get()
        val loading = activity.findViewById<ProgressBar>(R.id.progressBarLoading)
        // Only the bar's end is awaited here, since a failed download leaves no file to wait for.
        idleUntil("the download's end") { loading.visibility == View.GONE }
        // The snackbar's text view is looked up under the window's decor view, where Material
        // places it.
        val message = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Failed To Load", message.text.toString())
    }
}
