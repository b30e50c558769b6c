/*
 * Drives the manager fee reports under Robolectric after signing in as the principal. Each test
 * builds ManagerFeesActivity, reads the screen currently shown by the navigation host, clicks
 * through to a detail or list fragment, and polls for its data before checking rows and totals.
 * current() has to be called again after each navigation, because the primary fragment changes.
 * Each click is followed by idle() or idleUntil(), so queued work and background loads settle
 * before the next cast or read. pick() works on whatever alert dialog was shown last, so it must
 * come straight after the click that opens a picker.
 */
package com.valvirix.sactin.Fees

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeDueDetailFragment
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeDueListFragment
import com.valvirix.sactin.Fees.Admin.FeeReports.FeeReportBottomSheet
import com.valvirix.sactin.Fees.Admin.FeeReports.ManagerFeeDetailFragment
import com.valvirix.sactin.Fees.Admin.FeeReports.ManagerFeeListFragment
import com.valvirix.sactin.Fees.Admin.FeeReports.ManagerFeeReportFragment
import com.valvirix.sactin.Fees.Admin.FeeReports.ManagerFeesActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ManagerFeesTest {

    /**
     * Returns the nav host's primary navigation fragment, which is the screen on show. The
     * non-null assertion throws if there is none yet, so this is called only after setup() and
     * idle().
     */
    private fun ManagerFeesActivity.current(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_fees) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * laidOut() runs first so that view holders exist. This throws if the row at that position is
     * not laid out.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        laidOut().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    // picks the named entries in the multi-select list the picker shows, then Done
    private fun pick(vararg names: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val adapter = dialog.listView.adapter
        // Items are matched by their toString() label exactly, and each match is clicked once. A
        // name that matches nothing is skipped without error.
        for (i in 0 until adapter.count) if (adapter.getItem(i).toString() in names) dialog.listView.performItemClick(null, i, i.toLong())
        // Done is the positive button. The idle() after it lets its listener fill the field before
        // the test reads on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * A Calendar for now, shifted by the given number of days. For example, day(-1) is yesterday
     * at the current time of day and day(0) is now.
     */
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    @Test
    fun aPrincipalSeesTodaysCollection() {
        Backend.login("principal", "principal123")
        val activity = Robolectric.buildActivity(ManagerFeesActivity::class.java).setup().get()
        idle()
        val report = activity.current() as ManagerFeeReportFragment
        // The figure loads asynchronously, so it is polled. The leading space in " ₹6000.0" is
        // part of the text the fragment sets.
        idleUntil("today's total") { report.textViewTodayCollection.text.toString() == " ₹6000.0" }
    }

    @Test
    fun aPrincipalRunsTheCollectionReportByDatesClassInstallmentAndMode() {
        Backend.login("principal", "principal123")
        val activity = Robolectric.buildActivity(ManagerFeesActivity::class.java).setup().get()
        idle()
        (activity.current() as ManagerFeeReportFragment).layoutShortFeeReport.performClick()
        idle()
        val detail = activity.current() as ManagerFeeDetailFragment
        // Both lists load asynchronously. Opening a picker before they fill would show an empty
        // dialog.
        idleUntil("pickers") { detail.classDivisionList.isNotEmpty() && detail.installmentList.isNotEmpty() }
        // Sets the range from yesterday to today through the fragment's callback, without driving
        // the date picker.
        detail.onDataSelected(day(-1), day(0), 0, 0)
        detail.spinnerPayment!!.setSelection(2) // Bank
        detail.editTextClassDivision.performClick()
        pick("Class 5 A")
        detail.editTextInstallments.performClick()
        pick("Term 1")
        detail.layoutSearch.performClick()
        idle()
        val list = activity.current() as ManagerFeeListFragment
        // In the seeded data, exactly one row passes the two-day, Bank, Class 5 A and Term 1
        // filters.
        idleUntil("report") { list.recyclerview.rowCount() == 1 }
        assertEquals("Kabir Rahman", list.recyclerview.text(0, R.id.textViewStudentName))
        assertEquals("Term 1", list.recyclerview.text(0, R.id.textViewInstallment))
        assertEquals(" ₹5000.0", list.textViewTotalFee.text.toString())

        // Cash over the same filter: Aarav's two Term 1 fees paid today
        list.paymentMode = "Cash"
        // Setting paymentMode and calling getFeeReport() runs the query again on the same list
        // fragment, without going back through the detail screen.
        list.getFeeReport()
        idleUntil("cash report") { list.recyclerview.rowCount() == 2 && list.recyclerview.text(0, R.id.textViewStudentName) == "Aarav Kumar" }
        // "All" after a mode drops the mode filter
        list.paymentMode = "All"
        list.getFeeReport()
        // 3 rows matches the one Bank row plus the two Cash rows found above.
        idleUntil("all modes") { list.recyclerview.rowCount() == 3 }
    }

    @Test
    fun searchingAgainFromTheFilterSheetKeepsTheDatesAndClass() {
        // login returns the backend handle, so one extra paid fee can be seeded before the
        // activity loads.
        val backend = Backend.login("principal", "principal123")
        // Diya (Class 3 B) paid today too
        backend.insert("student_fees", com.google.gson.JsonObject().apply {
            addProperty("student_id", 2); addProperty("installment_id", 1); addProperty("category_id", 2); addProperty("category", "Bus Fee")
            addProperty("category_description", "Transport"); addProperty("fare", 1000); addProperty("due_date", "2026-01-05")
            // paid_date is today, so this row falls inside the day(0) to day(0) range used below.
            // The Class 5 A filter is what keeps it out.
            addProperty("paid_status", 1); addProperty("paid_date", java.time.LocalDate.now().toString()); addProperty("payment_mode", 0)
        })
        val activity = Robolectric.buildActivity(ManagerFeesActivity::class.java).setup().get()
        idle()
        (activity.current() as ManagerFeeReportFragment).layoutShortFeeReport.performClick()
        idle()
        val detail = activity.current() as ManagerFeeDetailFragment
        idleUntil("pickers") { detail.classDivisionList.isNotEmpty() }
        detail.onDataSelected(day(0), day(0), 0, 0)
        detail.editTextClassDivision.performClick()
        pick("Class 5 A")
        detail.layoutSearch.performClick()
        idle()
        val list = activity.current() as ManagerFeeListFragment
        // 2 rows means the Class 5 A fees paid today, with Diya's fee excluded.
        idleUntil("report") { list.recyclerview.rowCount() == 2 }

        list.imageViewInfo.performClick()
        idle()
        // The info icon attaches the sheet as the list's only child fragment. single() fails if
        // there is none or more than one.
        val sheet = list.childFragmentManager.fragments.single() as FeeReportBottomSheet
        // Waiting for the class field to fill ensures the sheet has taken over the previous
        // filters before it is submitted.
        idleUntil("the sheet's classes") { sheet.editTextClassDivision.text.isNotEmpty() }
        sheet.layoutSearch.performClick()
        // Polls for any rows rather than exactly 2, so a wrong count fails on the assertion below
        // instead of timing out.
        idleUntil("report again") { list.recyclerview.rowCount() > 0 }
        // The same 2 rows and ₹6000.0 as before show that the dates and class were carried over.
        // If the class had been dropped, Diya's row would appear as well.
        assertEquals(2, list.recyclerview.rowCount())
        assertEquals(" ₹6000.0", list.textViewTotalFee.text.toString())
    }

    @Test
    fun aPrincipalListsTheDefaultersOfAClassAndInstallment() {
        Backend.login("principal", "principal123")
        val activity = Robolectric.buildActivity(ManagerFeesActivity::class.java).setup().get()
        idle()
        (activity.current() as ManagerFeeReportFragment).layoutFeeDueReport.performClick()
        idle()
        val detail = activity.current() as FeeDueDetailFragment
        // The spinners get adapters only after their lists load, so selecting earlier would have
        // nothing to choose from.
        idleUntil("pickers") { detail.spinnerInstallment!!.adapter != null && detail.spinnerClassDivision!!.adapter != null }
        // nothing chosen: no search
        detail.layoutSearch.performClick()
        idle()
        // The fragment class is unchanged, which confirms that no navigation happened.
        assertEquals(FeeDueDetailFragment::class.java, activity.current().javaClass)
        detail.spinnerInstallment!!.setSelection(2) // Term 2
        detail.spinnerClassDivision!!.setSelection(3) // Class 5 A
        detail.layoutSearch.performClick()
        idle()
        val dues = activity.current() as FeeDueListFragment
        // Two Class 5 A students owe Term 2 in the seeded data. Row 0 is Aarav, whose mobile
        // number is checked as well.
        idleUntil("defaulters") { dues.recyclerview.rowCount() == 2 }
        assertEquals("Aarav Kumar", dues.recyclerview.text(0, R.id.textViewStudentName))
        assertEquals("9847000005", dues.recyclerview.text(0, R.id.textViewMobileNumber))
    }
}
