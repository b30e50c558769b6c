/*
 * Checks that sharing an applicant's details produces a one-page PDF whose page matches the
 * on-screen details view. The test inserts one admission as the principal and walks
 * OnlineAdmissionActivity's navigation graph: listings, then the religion list, then the
 * applicant's detail. It then lays out the window by hand so the details view has a real size.
 * Sharing yields a chooser wrapping an ACTION_SEND intent. The PDF bytes are read back through the
 * content resolver, and their page sizes are parsed by ReadPdf.
 */
package com.valvirix.sactin.OnlineAdmission

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.google.gson.JsonObject
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.pdfeditor.ReadPdf
import com.valvirix.sactin.pdfeditor.ShadowPdfDocument
import com.valvirix.sactin.pdfeditor.ShadowPdfRenderer
import com.valvirix.sactin.pdfeditor.ShadowPdfRendererPage

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.time.LocalDate

// the applicant's details page shared as a PDF (PdfDocument through the PDFBox shadows of pdfeditor/PdfShadows.kt)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class, ShadowPdfDocument::class])
class AdmissionPdfTest {

    /**
     * The screen shown now is the nav host's primary navigation fragment; !! fails the test if
     * none is set.
     */
    private fun OnlineAdmissionActivity.current(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_admission) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    @Test
    fun aPrincipalSharesAnApplicantsDetailsAsAPdf() {
        val backend = Backend.login("principal", "principal123")
        // The fields are stored as strings, as the form would send them.
        backend.insert("admissions", JsonObject().apply {
            addProperty("vchr_student_name", "Rehan Ali"); addProperty("vchr_dob", "2019-01-01"); addProperty("vchr_religion", "1")
            addProperty("int_class_id", "2"); addProperty("int_is_recommended", "1")
            addProperty("vchr_guardian_name", "Guardian of Rehan Ali"); addProperty("vchr_student_mobile", "9847044444")
            addProperty("vchr_photo", "/uploads/none.png"); addProperty("created_at", LocalDate.now().toString() + " 09:00:00")
        })
        val activity = Robolectric.buildActivity(OnlineAdmissionActivity::class.java).setup().get()
        // Idling lets the start destination attach before current() is cast to the listings
        // fragment.
        idle()
        (activity.current() as StudentListingsFragment).ll_religion.performClick()
        idle()
        val byReligion = activity.current() as StudentListFragment
        // The wait is on recyclerView, while the religion chips are reached through the separate
        // recyclerview property on the next line.
        idleUntil("religion list") { byReligion.recyclerView.rowCount() > 0 }
        byReligion.recyclerview.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_religion).performClick() // Muslim
        idleUntil("muslim applicants") { byReligion.recyclerView.rowCount() == 1 }
        byReligion.recyclerView.clickRow(0)
        val detail = activity.current() as StudentDetailFragment
        // Nothing lays views out under Robolectric; without this, llScroll would be 0 by 0, and
        // the size check would not test the page size at all.
        activity.window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }

        detail.layoutShare.performClick()
        // The share starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The PDF is read through the content resolver, the same way a receiving app would open
        // the shared Uri.
        val bytes = RuntimeEnvironment.getApplication().contentResolver.openInputStream(stream)!!.use { it.readBytes() }
        // one page the size of the details shown
        assertEquals(listOf(detail.llScroll.width to detail.llScroll.height), ReadPdf(bytes).sizes)
    }
}
