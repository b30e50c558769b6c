package com.valvirix.sactin.Library

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.valvirix.sactin.Library.Librarian.IssueHistoryAdapter
import com.valvirix.sactin.Library.Librarian.MemberIssueHistoryAdapter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The issue histories tell the RecyclerView of a further page as rows inserted after the
// rows it holds, so that they show and the list stays consistent.
@RunWith(RobolectricTestRunner::class)
class IssueHistoryPagesTest {

    private fun page() = arrayListOf(Gson().fromJson("{}", BookIssueModel::class.java), Gson().fromJson("{}", BookIssueModel::class.java))

    // adds two pages of two issues, each told as "inserted start+2"
    private fun assertPagesInserted(adapter: RecyclerView.Adapter<*>, addData: (ArrayList<BookIssueModel>) -> Unit) {
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events += "inserted $positionStart+$itemCount" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { events += "changed $positionStart+$itemCount" }
        })
        addData(page())
        addData(page())
        assertEquals(adapter.javaClass.simpleName, listOf("inserted 0+2", "inserted 2+2"), events)
    }

    @Test
    fun aFurtherPageIsToldAsInsertedRows() {
        val history = IssueHistoryAdapter(object : IssueHistoryAdapter.OnListClickListener {
            override fun onlistclicked(item: BookIssueModel) {}
        })
        assertPagesInserted(history, history::addData)
        val memberHistory = MemberIssueHistoryAdapter(object : MemberIssueHistoryAdapter.OnListClickListener {})
        assertPagesInserted(memberHistory, memberHistory::addData)
    }
}
