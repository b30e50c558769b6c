package com.valvirix.sactin.Common

import android.app.Activity

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.valvirix.sactin.E_Diary.EDiaryAdapter
import com.valvirix.sactin.E_Diary.EDiaryTeacherAdapter
import com.valvirix.sactin.Exam.ClassTeacher.CreatedMarkListsAdapter
import com.valvirix.sactin.Feeds.FeedsAdapter
import com.valvirix.sactin.Library.Librarian.IssueHistoryAdapter
import com.valvirix.sactin.Library.Librarian.IssuedBookAdapter
import com.valvirix.sactin.Library.Librarian.LibrarianBookListAdapter
import com.valvirix.sactin.Library.Librarian.LibrarianBookListManageAdapter
import com.valvirix.sactin.Library.Librarian.ManageLibrarianNotReturnBookListAdapter
import com.valvirix.sactin.Library.Librarian.MemberIssueHistoryAdapter
import com.valvirix.sactin.Library.Librarian.MemberSearchAdapter
import com.valvirix.sactin.Library.NotReturnBookListAdapter
import com.valvirix.sactin.Library.ReturnBookListAdapter
import com.valvirix.sactin.OnlineAdmission.OnlineAdmissionAdapter
import com.valvirix.sactin.OnlineChat.GroupMessagesAdapter
import com.valvirix.sactin.OnlineClassLinks.StudentOnlineClassLinksAdapter
import com.valvirix.sactin.OnlineClassLinks.TeacherOnlineClassLinksAdapter
import com.valvirix.sactin.Quiz.QuizListTeacherAdapter
import com.valvirix.sactin.TestPaper.TestPapersAdapter
import com.valvirix.sactin.eLearn.student.OnlineMessagesAdapter
import com.valvirix.sactin.newsletter.NewsLetterAdapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Each paged list's addData tells the RecyclerView of a further page as rows inserted after the
// rows it holds, so that they show and the list stays consistent.
@RunWith(RobolectricTestRunner::class)
class PagedAdaptersTest {

    private inline fun <reified T> any(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun assertPagesInserted(adapter: RecyclerView.Adapter<*>, json: String = "{}") {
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
            addData.invoke(adapter, arrayListOf(Gson().fromJson(json, itemType), Gson().fromJson(json, itemType)))
            assertEquals(adapter.javaClass.simpleName, listOf("inserted $before+${adapter.itemCount - before}"), events)
        }
    }

    @Test
    fun aFurtherPageIsToldAsInsertedRows() {
        val diary = """{"date_e_diary_date":"2026-12-01","created_at":"2026-12-01","classes":{},"division":{},"user":{}}"""
        assertPagesInserted(EDiaryAdapter(null), diary)
        assertPagesInserted(EDiaryTeacherAdapter(null), diary)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        listOf(
            CreatedMarkListsAdapter(null), FeedsAdapter(ArrayList(), null, false, false),
            IssueHistoryAdapter(any()), IssuedBookAdapter(any()), LibrarianBookListAdapter(any()),
            LibrarianBookListManageAdapter(any()), ManageLibrarianNotReturnBookListAdapter(any()),
            MemberIssueHistoryAdapter(any()), MemberSearchAdapter(ArrayList(), any()), NotReturnBookListAdapter(),
            ReturnBookListAdapter(), OnlineAdmissionAdapter(any()), GroupMessagesAdapter(null, activity, 0, 0),
            StudentOnlineClassLinksAdapter(null), TeacherOnlineClassLinksAdapter(null), QuizListTeacherAdapter(any()),
            TestPapersAdapter(null), OnlineMessagesAdapter(null, activity, 0, 0), NewsLetterAdapter(any(), any())
        ).forEach { assertPagesInserted(it) }
    }
}
