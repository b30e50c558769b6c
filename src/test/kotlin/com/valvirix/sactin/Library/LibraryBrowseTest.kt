/*
 * Robolectric tests of the librarian's two browse screens. The book activity lists the catalogue,
 * and a clicked book opens ManageLibrarianBookDetailActivity with a BookDetailFragment and an
 * IssueHistoryFragment. The member activity lists members, and a clicked member swaps in
 * MemberIssueHistoryFragment. Each test seeds its own issues after logging in, then checks counts,
 * labels and the order of history rows.
 */
package com.valvirix.sactin.Library



import com.valvirix.sactin.Backend
import com.valvirix.sactin.Library.Librarian.BookDetailFragment
import com.valvirix.sactin.Library.Librarian.IssueHistoryFragment
import com.valvirix.sactin.Library.Librarian.LibrarianBookActivity
import com.valvirix.sactin.Library.Librarian.LibrarianBookListFragment
import com.valvirix.sactin.Library.Librarian.LibrarianMemberActivity
import com.valvirix.sactin.Library.Librarian.LibrarianMemberListFragment
import com.valvirix.sactin.Library.Librarian.LibraryBookModel
import com.valvirix.sactin.Library.Librarian.ManageLibrarianBookDetailActivity
import com.valvirix.sactin.Library.Librarian.MemberIssueHistoryFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The librarian browses the catalogue with each book's issue history, and the members with theirs
@RunWith(RobolectricTestRunner::class)
class LibraryBrowseTest {

    @Test
    fun browsesTheCatalogueAndABooksIssueHistory() {
        val backend = Backend.login("librarian", "librarian123")
        // Seeds one returned and one open issue of book 1, so its history has two rows of
        // different kinds.
        backend.issue(1, 1, returnedDate = "10-12-2026")
        backend.issue(1, 3)
        val activity = Robolectric.buildActivity(LibrarianBookActivity::class.java).setup().get()
        val list = activity.shownFragment() as LibrarianBookListFragment
        // Waiting for refreshing to stop as well makes sure the three books are the loaded list,
        // not a partial one.
        idleUntil("books") { list.bookListAdapter!!.itemCount == 3 && !list.swipeRefreshLayout.isRefreshing }
        // The accession label carries a "No: " prefix that the detail fragment's label below does
        // not have.
        assertEquals("No: ACC-0001", list.recyclerView.row(0).text(R.id.tv_acc_number))
        list.recyclerView.row(0).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ManageLibrarianBookDetailActivity::class.java.name, intent.component!!.className)
        // The clicked book travels as a Serializable "book" extra.
        assertEquals("Wings of Fire", (intent.getSerializableExtra("book") as LibraryBookModel).vchr_book_title)
        // The detail activity is built from the captured intent, so it sees the same extra.
        val book = Robolectric.buildActivity(ManageLibrarianBookDetailActivity::class.java, intent).setup().get()
        idle()
        assertEquals("Available", book.textViewAvailable.text.toString())     // one of its two copies is out
        val details = book.supportFragmentManager.fragments.filterIsInstance<BookDetailFragment>().single()
        assertEquals("ACC-0001", details.tvAccNumber.text.toString())
        // Total and available are checked together: two copies, one available.
        assertEquals(listOf("2", "1"), listOf(details.tvTotal.text.toString(), details.tvAvailable.text.toString()))

        val history = book.supportFragmentManager.fragments.filterIsInstance<IssueHistoryFragment>().single()
        // The history fills in asynchronously, so the test waits for both issues.
        idleUntil("issue history") { history.recyclerView.adapter?.itemCount == 2 }
        assertEquals("Kabir Rahman", history.recyclerView.row(0).text(R.id.textViewStudentName))
        // The open issue comes first and shows "Return on" with its due date. The returned one
        // below shows just "Returned".
        assertEquals("Return on 20-12-2026", history.recyclerView.row(0).text(R.id.textViewReturned))
        assertEquals("Returned", history.recyclerView.row(1).text(R.id.textViewReturned))
    }

    @Test
    fun browsesMembersAndAMembersIssueHistory() {
        val backend = Backend.login("librarian", "librarian123")
        backend.issue(3, 3)
        // Member 3 gets one open and one returned issue. Member 1's issue must not show in member
        // 3's history.
        backend.issue(2, 3, returnedDate = "09-12-2026")
        backend.issue(1, 1)
        val activity = Robolectric.buildActivity(LibrarianMemberActivity::class.java).setup().get()
        val list = activity.shownFragment() as LibrarianMemberListFragment
        idleUntil("members") { list.membersSearchAdapter!!.itemCount == 3 && !list.swipeRefreshLayout.isRefreshing }
        // The member at row 2 is the one holding the two seeded issues.
        assertEquals("Kabir Rahman", list.recyclerView.row(2).text(R.id.textViewStudentName))
        list.recyclerView.row(2).performClick()

        val history = activity.shownFragment() as MemberIssueHistoryFragment
        idleUntil("member history") { history.recyclerView.adapter?.itemCount == 2 }
        val rows = (0..1).map { history.recyclerView.row(it) }
        // In the member history, textViewStudentName holds book titles, not names.
        assertEquals(listOf("Malgudi Days", "The Jungle Book"), rows.map { it.text(R.id.textViewStudentName) })
        // A returned issue reads "Returned on" its return date, while an open one reads "Return
        // on" its due date.
        assertEquals(listOf("Returned on 09-12-2026", "Return on 20-12-2026"), rows.map { it.text(R.id.textViewReturned) })
    }
}
