/*
 * Robolectric tests run the E-Diary screens against the SchoolBackend stub that Backend.login
 * returns. Each test signs in as one role and seeds rows into the stub's tables. It then builds an
 * activity and waits with idleUntil for the asynchronous loads before it clicks anything. The
 * checks look at both the views and the stub's tables, so each flow is verified on screen and in
 * the stored data. Teacher and principal use E_DiaryTeacherActivity, and a parent uses
 * E_DiaryStudentActivity with a student_id extra.
 */
package com.valvirix.sactin.E_Diary

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.TestPaper.add
import com.valvirix.sactin.TestPaper.clickRow
import com.valvirix.sactin.TestPaper.rows
import com.valvirix.sactin.TestPaper.shown
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class EDiaryTest {

    /**
     * A getter rather than a stored value, so every access reads the application of the test that
     * is running at that moment.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume, so its first list load has
     * already begun when the activity is returned.
     */
    private fun teacherScreen() = Robolectric.buildActivity(E_DiaryTeacherActivity::class.java,
        Intent(context, E_DiaryTeacherActivity::class.java).putExtra("title", "E-Diary")).setup().get()

    /**
     * Seeds an ediaries row with fixed class, division and subject ids. Only the creation time
     * varies, so two seeded entries sort by time; the entry at 10:00:00 lists above one at
     * 09:30:00. The result of add is returned, which lets a caller read the new row's id.
     */
    private fun SchoolBackend.entry(userId: Int, text: String, time: String = "09:30:00") = add("ediaries", "user_id" to userId, "class_id" to 2, "division_id" to 3,
        "subject_id" to 1, "date" to "2026-03-02", "description" to text, "attachment" to null, "created_at" to "2026-03-02 $time")

    /**
     * The diary list uses R.id.recycler_view, while the subject chooser uses the different id
     * R.id.recyclerView, which callers pass in explicitly.
     */
    private fun Activity.list(id: Int = R.id.recycler_view) = findViewById<RecyclerView>(id)

    @Test
    fun teacherWritesAnEntryWithAFile() {
        val backend = Backend.login("teacher", "teacher123")
        val activity = teacherScreen()
        // Waits for the first list load to stop refreshing before the add button is tapped.
        idleUntil("list") { !activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        activity.findViewById<View>(R.id.fabIcon).performClick()
        // The fragment swap alone is not enough to continue; its subject rows must also have
        // arrived before a row can be clicked.
        idleUntil("subjects") { activity.shown() is ChooseSubjectFragment && activity.list(R.id.recyclerView).rows() > 0 }
        activity.list(R.id.recyclerView).clickRow(1) // row 0 is the class header
        idleUntil("create screen") { activity.shown() is TeacherQuestionCreateFragment }
        val create = activity.shown() as TeacherQuestionCreateFragment
        assertEquals("English", activity.findViewById<TextView>(R.id.textViewSubject).text.toString())

        activity.findViewById<EditText>(R.id.EditTextViewDescription).setText("Bring the poem notebook tomorrow")
        val file = File(context.cacheDir, "poem.pdf").apply { writeBytes("%PDF-1.4 poem".toByteArray()) }
        // Robolectric's MimeTypeMap has no mappings until one is added, so this registers the pdf
        // extension, letting the picked file resolve to application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // Delivers the picker result straight to the fragment with its own request code, as a real
        // file chooser would on success.
        create.onActivityResult(create.FILE_CHOOSE_REQ_CODE, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_attachment).visibility)
        create.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        // A successful save returns to the subject chooser, so the wait ends only once the request
        // has completed.
        idleUntil("saved") { activity.shown() is ChooseSubjectFragment }

        val entry = backend.table("ediaries").single()
        assertEquals("Bring the poem notebook tomorrow", entry.get("description").asString)
        // The stored date is the device's current date, not a date taken from the screen.
        assertEquals(java.time.LocalDate.now().toString(), entry.get("date").asString)
        val subject = backend.row("subjects", entry.get("subject_id").asInt)!!
        assertEquals("English", subject.get("name").asString)
        // The attachment column holds a path relative to the stub's baseUrl. Downloading it proves
        // the uploaded bytes match the picked file exactly.
        val upload = URL(backend.baseUrl + entry.get("attachment").asString).openConnection() as HttpURLConnection
        assertArrayEquals(file.readBytes(), upload.inputStream.readBytes())

        activity.onBackPressed()
        // Two rows means one date header plus the new entry.
        idleUntil("the list shows it") { activity.shown() is EDiaryListViewTeacherFragment && activity.list().rows() == 2 }
    }

    @Test
    fun anEmptyEntryIsRefused() {
        val backend = Backend.login("teacher", "teacher123")
        val activity = teacherScreen()
        activity.findViewById<View>(R.id.fabIcon).performClick()
        idleUntil("subjects") { activity.shown() is ChooseSubjectFragment && activity.list(R.id.recyclerView).rows() > 0 }
        activity.list(R.id.recyclerView).clickRow(1)
        idleUntil("create screen") { activity.shown() is TeacherQuestionCreateFragment }
        // Done is pressed with the description still empty.
        activity.shown()!!.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        idle()
        // The expected error text starts with a space, so it is compared exactly as the screen
        // sets it.
        assertEquals(" Description Required!", activity.findViewById<EditText>(R.id.EditTextViewDescription).error.toString())
        // The pause and second idle give any background request time to reach the stub, so the
        // empty table is not just a request still in flight.
        Thread.sleep(200); idle()
        assertTrue(backend.table("ediaries").isEmpty())
    }

    @Test
    fun teacherDeletesAnEntryByLongPress() {
        val backend = Backend.login("teacher", "teacher123")
        backend.entry(3, "Keep")
        // The later creation time makes this entry the newest, which places it at position 1, just
        // under the date header.
        backend.entry(3, "Remove", "10:00:00")
        val activity = teacherScreen()
        idleUntil("list") { activity.list().rows() == 3 } // a date header and the two entries
        val row = activity.list().findViewHolderForAdapterPosition(1)!!.itemView // newest first
        assertEquals("Remove", row.findViewById<TextView>(R.id.textViewDetails).text.toString())
        // A long press alone deletes the entry; no confirmation step is driven here.
        row.performLongClick()
        idleUntil("deleted") { backend.table("ediaries").size == 1 && activity.list().rows() == 2 }
        assertEquals("Keep", backend.table("ediaries").single().get("description").asString)
        // pulled to refresh, the reloaded entry keeps its date header
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil("reloaded") { !refresh.isRefreshing }
        // Two rows means the reloaded entry still comes with its header.
        assertEquals(2, activity.list().rows())
    }

    @Test
    fun principalReviewsEveryTeachersEntries() {
        val backend = Backend.login("principal", "principal123")
        // The entry belongs to user 3, not the signed-in principal, so it appears only if the
        // principal's list covers other teachers' entries.
        backend.entry(3, "From the English teacher")
        val activity = teacherScreen()
        idleUntil("list") { activity.list().rows() == 2 }
        val row = activity.list().findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("From the English teacher", row.findViewById<TextView>(R.id.textViewDetails).text.toString())
        // The class label is built from the seeded class and division ids rather than shown as the
        // raw ids.
        assertEquals("Class 5 A", row.findViewById<TextView>(R.id.textViewClass).text.toString())
    }

    @Test
    fun parentReadsAChildsEDiaryAndReplies() {
        val backend = Backend.login("parent", "parent123")
        // Kept so its id can later be matched against the reply's ediary_id.
        val entry = backend.entry(3, "Sports uniform on Friday")
        // An entry for a different class and division must be left out of this child's list, so
        // two rows means one header plus the matching entry.
        backend.add("ediaries", "user_id" to 3, "class_id" to 1, "division_id" to 2, "subject_id" to 4, "date" to "2026-03-02",
            "description" to "For class 3 B only", "created_at" to "2026-03-02 10:00:00")
        val intent = Intent(context, E_DiaryStudentActivity::class.java).putExtra("title", "E-Diary").putExtra("student_id", 1)
        val activity = Robolectric.buildActivity(E_DiaryStudentActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("entries") { list.rows() == 2 }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Sports uniform on Friday", row.findViewById<TextView>(R.id.textViewDetails).text.toString())
        assertEquals("Rahul Menon", row.findViewById<TextView>(R.id.textViewName).text.toString())

        row.performClick()
        idleUntil("reply dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Pressing send with an empty reply sets an error on the field and keeps the dialog open,
        // so the same dialog is used again below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Reply Required!", dialog.findViewById<EditText>(R.id.editTextReply)!!.error.toString())
        dialog.findViewById<EditText>(R.id.editTextReply)!!.setText("Noted, thank you")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("reply sent") { !dialog.isShowing }
        val reply = backend.table("ediary_replies").single()
        assertEquals(entry.get("id").asInt, reply.get("ediary_id").asInt)
        assertEquals(1, reply.get("student_id").asInt)

        row.performClick()
        // The second tap opens a new dialog. The identity check tells it apart from the closed
        // reply dialog, which may still be the latest one.
        idleUntil("replies shown") { (ShadowDialog.getLatestDialog() as AlertDialog).let { it !== dialog && it.isShowing } }
        // Replies are shown as the student's name, a colon, then the text.
        assertEquals("Aarav Kumar: Noted, thank you",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewReplies).text.toString())
    }
}
