/*
 * Drives the librarian's screens under Robolectric against a backend logged in as the librarian:
 * the member desk (ManageLibrarianActivity), the issue basket, the barcode scanner, the return
 * bottom sheet and the history screen. Each test seeds book_issues through the issue helper and
 * builds each activity itself from the intent the previous one started. Results go back by hand
 * with shadowOf(...).receiveResult, because Robolectric starts no activity and delivers no result
 * on its own. Searches and loads finish on background work, so every check waits with idleUntil on
 * a condition before it reads the views or the backend's tables.
 */
package com.valvirix.sactin.Library

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Library.Librarian.LibraryBookModel
import com.valvirix.sactin.Library.Librarian.LibraryMemberModel
import com.valvirix.sactin.Library.Librarian.ManageLibrarianActivity
import com.valvirix.sactin.Library.Librarian.ManageLibrarianBookScannerActivity
import com.valvirix.sactin.Library.Librarian.ManageLibrarianBottomSheet
import com.valvirix.sactin.Library.Librarian.ManageLibrarianIssueBookActivity
import com.valvirix.sactin.Library.Librarian.ManageLibrarianViewHistoryActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend

// The librarian's desk: find a member, issue books to them, take books back, see their history
@RunWith(RobolectricTestRunner::class)
class ManageLibrarianTest {

    /**
     * Set anew in setUp before every test; tests seed rows through it and read its tables to see
     * what the screens stored.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        // Runs before each test, so seeding with issue() and the screens built afterwards all use
        // the backend this login returns.
        backend = Backend.login("librarian", "librarian123")
    }

    // searches a member and picks them; their books not returned load
    private fun pickMember(name: String): ManageLibrarianActivity {
        val activity = Robolectric.buildActivity(ManageLibrarianActivity::class.java).setup().get()
        // With submit false, SearchView fires only its text-change listener, not a submit.
        activity.searchView.setQuery(name, false)   // typed: one search, none cancelled
        // Waits for exactly one suggestion, so a name matching several members times out here
        // instead of clicking an arbitrary row; the ?. covers the adapter not existing before the
        // first answer.
        idleUntil("members") { activity.studentsSearchAdapter?.itemCount == 1 }
        // row() measures and lays the list out first; without that, Robolectric has no view holder
        // at position 0 to click.
        activity.recyclerViewSuggestions.row(0).performClick()
        // Picking a member starts a load of their books not returned; returning only after the
        // spinner stops lets callers count that list at once.
        idleUntil("held books") { !activity.swipeRefreshLayout.isRefreshing }
        return activity
    }

    /**
     * The member travels in the intent the desk started, so the basket sees what the desk would
     * pass it.
     */
    private fun issueActivity(member: Intent) =
        Robolectric.buildActivity(ManageLibrarianIssueBookActivity::class.java, member).setup().get()

    @Test
    fun issuesSeveralBooksBySearchAndScanAndTheyShowAsHeld() {
        // Nothing is issued yet, so the held list starts at 0; the member_id checks below show the
        // picked member is id 1.
        val desk = pickMember("Aarav")
        assertEquals("Aarav Kumar", desk.textViewStudentName.text.toString())
        assertEquals(View.VISIBLE, desk.layout_student_details.visibility)
        assertEquals(0, desk.manageLibrarianNotReturnBookListAdapter!!.itemCount)

        desk.layoutIssueBook.performClick()
        // The desk opens the basket for a result; the same started.intent is replayed later to
        // hand the basket's result back to the desk.
        val started = shadowOf(desk).nextStartedActivityForResult
        assertEquals(127, started.requestCode)
        val basket = issueActivity(started.intent)
        assertEquals("Aarav Kumar", basket.textViewName.text.toString())

        // one book by search
        basket.searchView.setQuery("Wings", false)
        // A single match makes row 0 the searched book, and ll_add on that row puts it into the
        // basket.
        idleUntil("books found") { basket.bookListManageAdapter!!.itemCount == 1 }
        basket.recyclerViewSuggestionBooks.row(0).findViewById<LinearLayout>(R.id.ll_add).performClick()
        // one by scan
        basket.searchView.setQuery("", false)
        // The scan button starts the scanner for a result; the test builds the scanner from that
        // intent.
        basket.imageViewCodeScanner.performClick()
        val scan = shadowOf(basket).nextStartedActivityForResult
        assertEquals(ManageLibrarianBookScannerActivity::class.java.name, scan.intent.component!!.className)
        val scanner = Robolectric.buildActivity(ManageLibrarianBookScannerActivity::class.java, scan.intent).setup().get()
        // scan() hands the detector's processor one EAN-13 detection, as a camera frame holding
        // this code would.
        scanner.barcodeDetector!!.scan("9780141325293")
        // The scanner finishes only after its lookup succeeds, so isFinishing means the code
        // matched a book.
        idleUntil("scanned book") { scanner.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // The scanner's result intent is replayed into the basket, which adds the scanned book
        // from it.
        shadowOf(basket).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        // Order follows the adding, search first and scan second; the stored issues below keep
        // that order as book ids 1 and 3.
        assertEquals(listOf("Wings of Fire", "The Jungle Book"), basket.addedBooks.map { it.vchr_book_title })
        assertEquals(View.VISIBLE, basket.fabTick.visibility)

        basket.editTextReturnDate.setText("24-12-2026")
        // The tick opens a confirm dialog; tapping ll_yes in it sends the issue request.
        basket.fabTick.performClick()
        basket.mAlertDialog!!.findViewById<LinearLayout>(R.id.ll_yes)!!.performClick()
        // The basket finishes only once the issue succeeds, leaving RESULT_OK for the desk.
        idleUntil("issued") { basket.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(basket).resultCode)
        val issues = backend.table("book_issues")
        // One book_issues row per basket book, each with the picked member and the return date
        // typed above.
        assertEquals(listOf(1, 3), issues.map { it.get("book_id").asInt })
        issues.forEach { assertEquals(1, it.get("member_id").asInt); assertEquals("24-12-2026", it.get("return_date").asString) }

        // Delivering RESULT_OK makes the desk reload the member's held books; an empty Intent is
        // enough as data.
        shadowOf(desk).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        idleUntil("held books reloaded") { desk.manageLibrarianNotReturnBookListAdapter!!.itemCount == 2 }
        // Compared as a set, since the reloaded order is not what this test checks.
        val titles = (0..1).map { desk.recyclerViewIssuedBook.row(it).text(R.id.textViewBookName) }
        assertEquals(setOf("Wings of Fire", "The Jungle Book"), titles.toSet())
    }

    @Test
    fun takesABookBackAndItMovesToTheMembersHistory() {
        // One open issue of book 1 to member 1 is seeded before the desk loads, so it shows as
        // held; the waits below read returned and returned_date from this same object.
        val issue = backend.issue(1, 1)
        val desk = pickMember("Aarav")
        idleUntil("held book") { desk.manageLibrarianNotReturnBookListAdapter!!.itemCount == 1 }

        // ll_return on a held row opens ManageLibrarianBottomSheet; idle() lets that fragment
        // transaction commit before the lookup.
        desk.recyclerViewIssuedBook.row(0).findViewById<LinearLayout>(R.id.ll_return).performClick()
        idle()
        // single() fails the test if no sheet, or more than one, was added.
        val sheet = desk.supportFragmentManager.fragments.filterIsInstance<ManageLibrarianBottomSheet>().single()
        assertEquals("Wings of Fire", sheet.textViewBookTitle.text.toString())
        sheet.editTextReturnDate.setText("15-12-2026")
        sheet.ll_return_book.performClick()
        // Both must hold: the stored issue is flagged returned and the desk's held list has
        // emptied after its reload.
        idleUntil("returned") { issue.get("returned").asInt == 1 && desk.manageLibrarianNotReturnBookListAdapter!!.itemCount == 0 }
        assertEquals("15-12-2026", issue.get("returned_date").asString)

        // View history starts its screen without asking for a result; the test builds it from that
        // started intent.
        desk.textViewViewHistory.performClick()
        val history = Robolectric.buildActivity(ManageLibrarianViewHistoryActivity::class.java,
            shadowOf(desk).nextStartedActivity).setup().get()
        // The one returned issue is the member's whole history.
        idleUntil("history") { history.returnBookListAdapter!!.itemCount == 1 }
        assertEquals("Wings of Fire", history.recyclerView.row(0).text(R.id.tv_title))
    }

    /**
     * Hands the basket a member directly, skipping the desk's search; id 1 is the same member the
     * searches pick.
     */
    private fun aarav() = Intent().putExtra("student",
        LibraryMemberModel(1, "Class 5", "A", "Aarav Kumar", "GV2019-014", "Aarav Kumar", "Student", "", 0, ""))

    @Test
    fun theBasketNeedsAReturnDate() {
        val basket = issueActivity(aarav())
        // The book is put straight into addedBooks, so only the missing date can stop the issue.
        basket.addedBooks.add(LibraryBookModel(2, "Malgudi Days", null, null, null, null, null, null, null, null, null, null, null, 1, 0))
        basket.editTextReturnDate.setText("")
        basket.fabTick.performClick()
        // With no date, the tick shows a toast instead of opening the confirm dialog, and no issue
        // is stored.
        assertEquals("enter date", ShadowToast.getTextOfLatestToast())
        assertNull(basket.mAlertDialog)
        assertEquals(0, backend.table("book_issues").size)
    }

    @Test
    fun aBookWithNoCopyLeftIsNotIssued() {
        // Member 3 holds that copy, so an issue to member 1 has nothing left to lend.
        backend.issue(2, 3)    // the only copy of Malgudi Days is out
        val basket = issueActivity(aarav())
        basket.searchView.setQuery("Malgudi", false)
        idleUntil("books found") { basket.bookListManageAdapter!!.itemCount == 1 }
        basket.recyclerViewSuggestionBooks.row(0).findViewById<LinearLayout>(R.id.ll_add).performClick()
        basket.editTextReturnDate.setText("24-12-2026")
        basket.fabTick.performClick()
        basket.mAlertDialog!!.findViewById<LinearLayout>(R.id.ll_yes)!!.performClick()
        // The progress bar going GONE marks the backend's answer; the basket stays open and
        // book_issues keeps just the seeded row.
        idleUntil("answer") { basket.progressBar.visibility == View.GONE }
        assertFalse(basket.isFinishing)
        assertEquals(1, backend.table("book_issues").size)
    }

    @Test
    fun searchingAnotherBookKeepsTheBasketReadyToIssue() {
        val basket = issueActivity(aarav())
        basket.searchView.setQuery("Wings", false)
        idleUntil("books found") { basket.bookListManageAdapter!!.itemCount == 1 }
        basket.recyclerViewSuggestionBooks.row(0).findViewById<LinearLayout>(R.id.ll_add).performClick()
        // A second search replaces the suggestions while the basket still holds the first book, so
        // the tick must stay visible.
        basket.searchView.setQuery("Malgudi", false)
        idleUntil("other books found") { basket.bookListManageAdapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, basket.fabTick.visibility)
    }

    @Test
    fun aLongHistoryLoadsItsNextPageOnScrolling() {
        (1..12).forEach { backend.issue(1, 1, returnedDate = "10-12-2026") }
        // Twelve returned issues are more than one history page.
        val desk = pickMember("Aarav")
        desk.textViewViewHistory.performClick()
        val history = Robolectric.buildActivity(ManageLibrarianViewHistoryActivity::class.java,
            shadowOf(desk).nextStartedActivity).setup().get()
        idleUntil("the first page") { !history.swipeRefreshLayout.isRefreshing }
        assertEquals(11, history.returnBookListAdapter!!.itemCount)    // a page of 10 and the loading row
        // Scrolling to position 10, the loading row, and laying it out binds it; that bind is what
        // starts the next page's load.
        history.recyclerView.scrollToPosition(10)
        history.recyclerView.row(10)
        // 12 rows means all 12 issues and no loading row: the first 10 plus the last 2 from the
        // second page.
        idleUntil("the second page") { history.returnBookListAdapter!!.itemCount == 12 }
    }

    @Test
    fun aScannedCodeOfNoBookStaysOnTheScanner() {
        // Built with no intent, since only the lookup of the scanned code is checked.
        val scanner = Robolectric.buildActivity(ManageLibrarianBookScannerActivity::class.java).setup().get()
        scanner.barcodeDetector!!.scan("0000000000000")
        idleUntil("lookup") { ShadowToast.getTextOfLatestToast() != null }
        // The lookup's toast is the only answer; the scanner does not finish.
        assertEquals("No book with this code", ShadowToast.getTextOfLatestToast())
        assertFalse(scanner.isFinishing)
        // lock stays false after the failed lookup, so the scanner is not held on that code.
        assertFalse(scanner.lock)
    }
}
