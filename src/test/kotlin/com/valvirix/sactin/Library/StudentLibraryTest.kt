/*
 * Robolectric tests of the parent's view of a child's library. StudentLibraryActivity takes the
 * child's id as the "student_id" extra and shows pages for the catalogue, the books not returned
 * and those returned. The tests log in as the parent and seed issues for this child and for
 * another family's child. They then read each page's adapter count and row labels, or open a book
 * from the catalogue. One test sends a search from the keyboard and checks the result list holds
 * each matching book only once.
 */
package com.valvirix.sactin.Library

import android.content.Intent

import androidx.appcompat.widget.SearchView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.noRequestRunning


import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A parent looks at a child's library: the books, those not returned, those returned
@RunWith(RobolectricTestRunner::class)
class StudentLibraryTest {

    /**
     * The child is chosen only by the "student_id" extra.
     */
    private fun launch(studentId: Int) = Robolectric.buildActivity(StudentLibraryActivity::class.java,
        Intent().putExtra("student_id", studentId)).setup().get()

    @Test
    fun parentSeesTheBooksAndWhatTheChildHoldsAndReturned() {
        val backend = Backend.login("parent", "parent123")
        backend.issue(1, 1)
        backend.issue(2, 1, returnedDate = "08-12-2026")
        backend.issue(3, 3)     // another family's child
        val activity = launch(1)
        // The activity is moved to page 2 before the fragments are collected, and only then is the
        // returned-books fragment looked up. The other tests stay on the first page and look only
        // at the first two lists.
        activity.viewPager!!.currentItem = 2
        idle()
        val fragments = activity.supportFragmentManager.fragments
        val books = fragments.filterIsInstance<BookListFragment>().single()
        val held = fragments.filterIsInstance<NotReturnBookListFragment>().single()
        val returned = fragments.filterIsInstance<ReturnBookListFragment>().single()
        // All three lists load on their own, so the test waits for every count at once.
        idleUntil("lists") {
            books.librarianBookListAdapter!!.itemCount == 3 && held.notReturnBookListAdapter!!.itemCount == 1 &&
                returned.returnBookListAdapter!!.itemCount == 1
        }
        assertEquals("Wings of Fire", held.recyclerView.row(0).text(R.id.tv_title))
        assertEquals("Return date : 20-12-2026", held.recyclerView.row(0).text(R.id.tv_return_date))
        assertEquals("Malgudi Days", returned.recyclerView.row(0).text(R.id.tv_title))
        // Availability labels depend on all issues of a book, including the other family's seeded
        // issue.
        assertEquals("Available", books.recyclerView.row(0).text(R.id.tv_available))     // one of its two copies is out
        assertEquals("Not Available", books.recyclerView.row(2).text(R.id.tv_available))   // its only copy is out

        books.recyclerView.row(1).performClick()
        // The clicked catalogue row starts StudentBookActivity. It is built from that started
        // intent.
        val book = Robolectric.buildActivity(StudentBookActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("R. K. Narayan", book.textViewBookAuthor.text.toString())
    }

    @Test
    fun anotherFamilysChildShowsNothing() {
        val backend = Backend.login("parent", "parent123")
        backend.issue(3, 3)
        // Child 3 belongs to another family, so its open issue must not reach this parent.
        val activity = launch(3)
        idle()
        val held = activity.supportFragmentManager.fragments.filterIsInstance<NotReturnBookListFragment>().single()
        // Waiting only for refreshing to stop makes an empty list a finished answer rather than
        // one not yet loaded.
        idleUntil("answer") { !held.swipeRefreshLayout.isRefreshing }
        assertEquals(0, held.notReturnBookListAdapter!!.itemCount)
    }

    @Test
    fun aBookSearchSentFromTheKeyboardListsEachBookOnce() {
        Backend.login("parent", "parent123")
        val activity = launch(1)
        idle()
        val books = activity.supportFragmentManager.fragments.filterIsInstance<BookListFragment>().single()
        idleUntil("books") { books.librarianBookListAdapter!!.itemCount == 3 }
        val search = activity.toolBarStudent!!.menu.findItem(R.id.book_search).actionView as SearchView
        // Submitting with true sends both a text change and a submit, which can start two
        // searches.
        search.setQuery("Wings", true)     // typed, then sent: a change and a submit
        // Both searches must have finished, and a final idle drains their callbacks. Only then can
        // a doubled list show up.
        idleUntil("every answer") { activity.noRequestRunning() && !books.swipeRefreshLayout.isRefreshing }
        idle()
        // One row proves the two answers did not append the same book twice.
        assertEquals(1, books.librarianBookListAdapter!!.itemCount)
        assertEquals("Wings of Fire", books.recyclerView.row(0).text(R.id.tv_title))
    }
}
