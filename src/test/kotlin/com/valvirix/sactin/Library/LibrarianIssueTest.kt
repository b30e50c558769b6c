/*
 * Robolectric tests of the librarian's issue screen. One activity swaps between fragments: the
 * issue list, one issue's detail, a book search, a scanner, a member list and the issue form. Each
 * test logs in as the librarian and seeds issues through the backend where it needs them. It then
 * launches LibrarianIssueActivity and moves on by clicks or menu actions, checking whichever
 * fragment is shown. Results are checked against the "book_issues" rows, which the tests read
 * directly. issuesLoaded is the common first step: it waits for the list to settle before anything
 * is clicked.
 */
package com.valvirix.sactin.Library

import android.os.Environment
import android.view.View

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Library.Librarian.BookIssueFragment
import com.valvirix.sactin.Library.Librarian.BookScannerFragment
import com.valvirix.sactin.Library.Librarian.IssuedBookDetailFragment
import com.valvirix.sactin.Library.Librarian.IssuedBookFragment
import com.valvirix.sactin.Library.Librarian.LibrarianBookSearchFragment
import com.valvirix.sactin.Library.Librarian.LibrarianIssueActivity
import com.valvirix.sactin.Library.Librarian.LibrarianStudentListFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

import stubs.backend.SchoolBackend

// LibrarianIssueActivity: all issues (audit, return, CSV) and the issue of one book by search or scan
@RunWith(RobolectricTestRunner::class)
class LibrarianIssueTest {

    /**
     * Set in setUp, so every test's seeding and checks go through the librarian's session.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("librarian", "librarian123")
    }

    /**
     * setup() runs the activity through create, start and resume, so its first fragment is already
     * showing when it is returned.
     */
    private fun launch() = Robolectric.buildActivity(LibrarianIssueActivity::class.java).setup().get()

    /**
     * The count alone is not enough: a count of 0 would match before loading has even started.
     * Waiting for refreshing to stop as well makes an empty list a real answer.
     */
    private fun LibrarianIssueActivity.issuesLoaded(count: Int): IssuedBookFragment {
        val list = shownFragment() as IssuedBookFragment
        idleUntil("issues") { list.issuedBookAdapter!!.itemCount == count && !list.swipeRefreshLayout.isRefreshing }
        return list
    }

    @Test
    fun auditsIssuesExportsThemAndMarksOneReturned() {
        backend.issue(1, 1)
        // The second issue's row is kept so the test can later check it was left alone.
        val other = backend.issue(3, 3, returnedDate = "05-12-2026")
        val activity = launch()
        val list = activity.issuesLoaded(2)

        // Fires the export item as if tapped in the toolbar menu.
        list.toolBarLayout.menu.performIdentifierAction(R.id.action_excel, 0)
        // A ProgressDialog does not count, so the wait passes only once some other dialog is
        // showing.
        idleUntil("export") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it !is android.app.ProgressDialog } == true }
        // The report is read from external storage, under the app name, then
        // Reports/Library_report.csv.
        val csv = File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/Reports/Library_report.csv").readText()
        // Each field is double-quoted and comma-joined, in the order title, member, class, a date,
        // accession number, a date and status.
        assertTrue(csv, csv.contains("\"Wings of Fire\",\"Aarav Kumar\",\"Class 5\",\"01-12-2026\",\"ACC-0001\",\"20-12-2026\",\"Not Returned\""))
        // The returned issue is checked by its title and member pair and by a "Returned" status
        // somewhere in the file.
        assertTrue(csv, csv.contains("\"The Jungle Book\",\"Kabir Rahman\"") && csv.contains("\"Returned\""))

        // newest first: the Jungle Book issue, already returned; mark it not returned, then Wings of Fire returned
        list.recyclerView.row(1).performClick()
        val detail = activity.shownFragment() as IssuedBookDetailFragment
        // The second row's detail is the accession number and member of the not-returned issue,
        // shown with Not Returned checked.
        assertEquals("ACC-0001", detail.textViewBookAccNo.text.toString())
        assertEquals("Aarav Kumar", detail.textViewStudentName.text.toString())
        assertTrue(detail.rbNotReturned.isChecked)
        detail.rbReturned.performClick()
        val wings = backend.table("book_issues").first { it.get("book_id").asInt == 1 }
        // The wait reads this same row object. It passes only if the backend updates rows in place
        // rather than replacing them.
        idleUntil("returned") { wings.get("returned").asInt == 1 }
        assertTrue(wings.get("returned_date").asString.isNotEmpty())
        // Marking one issue returned must leave the other issue's returned flag as it was.
        assertEquals(1, other.get("returned").asInt)
    }

    @Test
    fun issuesOneBookFoundBySearchToAMember() {
        val activity = launch()
        activity.issuesLoaded(0).fab.performClick()
        val search = activity.shownFragment() as LibrarianBookSearchFragment
        // Waits for all three catalogue books before clicking the first.
        idleUntil("books") { search.bookListAdapter!!.itemCount == 3 }
        search.recyclerView.row(0).performClick()

        val members = activity.shownFragment() as LibrarianStudentListFragment
        assertEquals("Wings of Fire", members.textBookTitle.text.toString())
        // Passing true submits the query as well as setting it, which triggers the member search.
        members.searchView.setQuery("Diya", true)
        idleUntil("members") { members.recyclerView.adapter?.itemCount == 1 }
        members.recyclerView.row(0).performClick()

        val issue = activity.shownFragment() as BookIssueFragment
        assertEquals("Diya Kumar", issue.textViewAuthor.text.toString())
        issue.etReturnDate.setText("26-12-2026")
        issue.btIssue.performClick()
        // A successful issue returns to the issue list on its own.
        idleUntil("back to the issues") { activity.shownFragment() is IssuedBookFragment }
        val row = backend.table("book_issues").single()
        // Book, member and returned flag are compared as one list, so a failure shows all three
        // values together.
        assertEquals(listOf(1, 2, 0), listOf(row.get("book_id").asInt, row.get("member_id").asInt, row.get("returned").asInt))
        assertEquals("26-12-2026", row.get("return_date").asString)

        // one of its two copies is out: the other is still available
        activity.issuesLoaded(1).fab.performClick()
        val again = activity.shownFragment() as LibrarianBookSearchFragment
        idleUntil("books") { again.bookListAdapter!!.itemCount == 3 }
        assertEquals("Available", again.recyclerView.row(0).text(R.id.tv_available))
        again.recyclerView.row(0).performClick()
        val next = activity.shownFragment() as LibrarianStudentListFragment
        assertEquals("Available", next.requireView().text(R.id.textViewAvailableBooks))
        next.searchView.setQuery("Aarav", true)
        idleUntil("members") { next.recyclerView.adapter?.itemCount == 1 }
        next.recyclerView.row(0).performClick()
        // The form's availability text is trimmed before comparing. The other two screens are
        // compared as they are.
        assertEquals("Available", (activity.shownFragment() as BookIssueFragment).requireView().text(R.id.textViewAvailableBooks).trim())
    }

    @Test
    fun aScannedBookGoesOnToTheChoiceOfMember() {
        val activity = launch()
        activity.issuesLoaded(0).toolBarLayout.menu.performIdentifierAction(R.id.action_qrcode, 0)
        val scanner = activity.shownFragment() as BookScannerFragment
        // The detector is read by reflection from the private field barcodeDetector. Renaming that
        // field breaks this test.
        val detector = BookScannerFragment::class.java.getDeclaredField("barcodeDetector").apply { isAccessible = true }
            .get(scanner) as BarcodeDetector
        // The code is scanned through the same detector instance the fragment uses, so the
        // fragment's own handling moves on to the member choice.
        detector.scan("9780143039655")
        idleUntil("member choice") { activity.shownFragment() is LibrarianStudentListFragment }
        val members = activity.shownFragment() as LibrarianStudentListFragment
        assertEquals("Malgudi Days", members.book_details.vchr_book_title)
    }

    @Test
    fun aBookIsNotIssuedWithoutAReturnDate() {
        val activity = launch()
        activity.issuesLoaded(0).fab.performClick()
        val search = activity.shownFragment() as LibrarianBookSearchFragment
        idleUntil("books") { search.bookListAdapter!!.itemCount == 3 }
        search.recyclerView.row(2).performClick()
        val members = activity.shownFragment() as LibrarianStudentListFragment
        members.searchView.setQuery("Kabir", true)
        idleUntil("members") { members.recyclerView.adapter?.itemCount == 1 }
        members.recyclerView.row(0).performClick()
        val issue = activity.shownFragment() as BookIssueFragment
        // The date is cleared explicitly before issuing, whatever the form may have filled in.
        issue.etReturnDate.setText("")
        issue.btIssue.performClick()
        idle()
        // An empty return date puts an error on the field.
        assertEquals("enter date", issue.etReturnDate.error.toString())
        // With the date missing, the progress bar stays gone and no "book_issues" row is written.
        assertEquals(View.GONE, issue.progressBar.visibility)
        assertEquals(0, backend.table("book_issues").size)
    }
}
