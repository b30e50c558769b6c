package com.valvirix.sactin.Library

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.valvirix.sactin.Library.Librarian.IssueHistoryAdapter
import com.valvirix.sactin.Library.Librarian.MemberIssueHistoryAdapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The issue histories tell the RecyclerView of a further page as rows inserted after the
// rows it holds, so that they show and the list stays consistent.
@RunWith(RobolectricTestRunner::class)
class IssueHistoryPagesTest {

    private inline fun <reified T> any(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun assertPagesInserted(adapter: RecyclerView.Adapter<*>) {
        val addData = adapter.javaClass.methods.first { it.name == "addData" }
        val itemType = (addData.genericParameterTypes[0] as ParameterizedType).actualTypeArguments[0] as Class<*>
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events += "inserted $positionStart+$itemCount" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { events += "changed $positionStart+$itemCount" }
        })
        repeat(2) {
            val before = adapter.itemCount
            events.clear()
            addData.invoke(adapter, arrayListOf(Gson().fromJson("{}", itemType), Gson().fromJson("{}", itemType)))
            assertEquals(adapter.javaClass.simpleName, listOf("inserted $before+${adapter.itemCount - before}"), events)
        }
    }

    @Test
    fun aFurtherPageIsToldAsInsertedRows() {
        assertPagesInserted(IssueHistoryAdapter(any()))
        assertPagesInserted(MemberIssueHistoryAdapter(any()))
    }
}
