/*
 * Tests the student and parent side of exam marks. Mark lists and marks are seeded in the stub
 * backend, then ExamMarksActivity is opened. An exam type is followed to MarkDetailsActivity, and
 * from there the report download is followed to DownloadActivity. The DownloadManager request that
 * DownloadActivity records is checked for its URL and bearer token, and the report is then fetched
 * directly. A second test checks that a mark list whose publish_status is not 1 leaves the exam
 * list empty.
 */
package com.valvirix.sactin.Exam

import android.app.DownloadManager
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Exam.Student.ExamMarksActivity
import com.valvirix.sactin.Exam.Student.ExamTypesFragment
import com.valvirix.sactin.Exam.Student.MarkDetailsActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.TestPaper.add
import com.valvirix.sactin.TestPaper.clickRow
import com.valvirix.sactin.TestPaper.rows
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.valvirix.sactin.idleUntil

import java.net.HttpURLConnection
import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class StudentMarksTest {

    /** A mark list of teacher subject [ts] for exam type 1, out of 50, with [marks] by student id. */
    private fun SchoolBackend.markList(ts: Int, publish: Int, vararg marks: Pair<Int, String>) {
        // Every list is for exam type 1 with a total of "50"; publish_status is passed through as
        // given, and 1 is the value the published case uses.
        val list = add("marklists", "teacher_subject_id" to ts, "exam_type_id" to 1, "total" to "50", "publish_status" to publish,
            "created_at" to "2026-03-01 10:00:00")
        // Adds one marks row for each student/mark pair, linked to the id the backend generated
        // for the new list; marks are stored as strings, so "-1" is allowed.
        for ((student, mark) in marks) add("marks", "marklist_id" to list.get("id").asInt, "student_id" to student, "mark" to mark,
            "remarks" to "Good")
    }

    private fun ExamMarksActivity.page(i: Int): ExamTypesFragment {
        // Waits for two tabs before reading the adapter; getItem(i) then returns the fragment
        // shown in tab i.
        idleUntil("tabs") { findViewById<TabLayout>(R.id.tablayout).tabCount == 2 }
        return (findViewById<ViewPager>(R.id.viewPager).adapter as CustomViewPagerAdapter).getItem(i) as ExamTypesFragment
    }

    @Test
    fun parentSeesAnExamsMarksAndDownloadsTheReport() {
        val backend = Backend.login("parent", "parent123")
        // Both lists use exam type 1 but different teacher subjects, so they appear as one exam
        // type that has two subject marks.
        backend.markList(103, 1, 1 to "42", 3 to "30")
        // A mark of "-1" is shown as "Absent" in the details and in the report.
        backend.markList(203, 1, 1 to "-1")
        val activity = Robolectric.buildActivity(ExamMarksActivity::class.java).setup().get()
        val list = activity.page(0).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("exam types") { list.rows() == 1 }
        list.clickRow(0)
        // Robolectric records started activities without launching them, so the test builds
        // MarkDetailsActivity itself from the recorded intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MarkDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("student_id", 0))

        val details = Robolectric.buildActivity(MarkDetailsActivity::class.java, intent).setup().get()
        val marks = details.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("marks") { marks.rows() == 2 }
        // Joins each row's subject text and mark text; the mark text already includes " / 50".
        val texts = (0..1).map { i -> marks.findViewHolderForAdapterPosition(i)!!.itemView.let {
            it.findViewById<TextView>(R.id.textViewSubject).text.toString() + " " + it.findViewById<TextView>(R.id.textViewMark).text } }
        assertEquals(listOf("English 42 / 50", "Mathematics Absent"), texts)

        details.onOptionsItemSelected(RoboMenuItem(R.id.action_download))
        val download = shadowOf(details).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, download.component!!.className)
        // Building DownloadActivity with the recorded intent is what enqueues the download request
        // checked below.
        Robolectric.buildActivity(DownloadActivity::class.java, download).setup()
        val manager = details.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Tries download ids 0 to 2 and takes the first one that has a recorded request;
        // firstNotNullOf throws if none of them has one.
        val request = shadowOf((0L..2L).firstNotNullOf { shadowOf(manager).getRequest(it) })
        val url = request.uri.toString()
        assertEquals(backend.baseUrl + "/api/auth/get-progress-report/1/1", url)
        val token = SharedPrefManager.getInstance(details).getToken()
        // The request must carry the stored token as a bearer Authorization header.
        assertTrue(request.requestHeaders.any { it.first == "Authorization" && it.second == "Bearer $token" })
        val report = (URL(url).openConnection() as HttpURLConnection).apply { setRequestProperty("Authorization", "Bearer $token") }
        // ISO-8859-1 maps each byte to one character, so the PDF bytes can be searched as text
        // without any decoding failure.
        val text = String(report.inputStream.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF") && text.contains("English: 42 / 50") && text.contains("Mathematics: Absent"))
    }

    @Test
    fun unpublishedMarksAreNotShown() {
        val backend = Backend.login("parent", "parent123")
        // publish_status 2 instead of 1; with only this list, the exam page shows its no-data
        // view.
        backend.markList(103, 2, 1 to "42")
        val activity = Robolectric.buildActivity(ExamMarksActivity::class.java).setup().get()
        val page = activity.page(0)
        idleUntil("no exams") { page.requireView().findViewById<View>(R.id.textViewNoData).visibility == View.VISIBLE }
    }
}
