/*
 * Tests the teacher side of exam marks. A mark list is entered through ExamMarksTeacherActivity
 * and AddMarksActivity, and a saved list is corrected, published and exported through
 * MarkListOverViewActivity; a principal opening the same screen gets read-only marks.
 * openMarkEntry walks from the subject list to the student mark fields, and markList seeds an
 * unpublished list with two marks for the edit, export and read-only tests. Refusals are checked
 * by the error or toast text, and then by the backend tables staying unchanged.
 */
package com.valvirix.sactin.Exam

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Exam.ClassTeacher.AddMarkFragment
import com.valvirix.sactin.Exam.ClassTeacher.AddMarksActivity
import com.valvirix.sactin.Exam.ClassTeacher.CreatedMarkListsFragment
import com.valvirix.sactin.Exam.ClassTeacher.EditMarkFragment
import com.valvirix.sactin.Exam.ClassTeacher.ExamMarksTeacherActivity
import com.valvirix.sactin.Exam.ClassTeacher.MarkListOverViewActivity
import com.valvirix.sactin.Exam.Teacher.ViewSubjectMarkFragment
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.TestPaper.add
import com.valvirix.sactin.TestPaper.clickRow
import com.valvirix.sactin.TestPaper.rows
import com.valvirix.sactin.TestPaper.shown
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import es.dmoral.toasty.Toasty

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class TeacherMarksTest {

    /**
     * A getter rather than a stored value, so each access returns the application of the current
     * Robolectric environment.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    /** Row of the subject list showing teacher subject [ts]. */
    private fun RecyclerView.rowOf(ts: Int): Int = (0 until rows()).first { i ->
        (findViewHolderForAdapterPosition(i)!!.itemView.tag as SubjectModel).let { it.teacher_subject_id == ts && it.viewType == 0 }
    }

    /**
     * Seeds one list for teacher subject 103 and exam type 1, out of "50", with publish_status 2.
     * Student 1 gets "40" with a "Good" remark and student 3 gets "35" with an empty remark; the
     * list id is returned.
     */
    private fun SchoolBackend.markList(): Int {
        val list = add("marklists", "teacher_subject_id" to 103, "exam_type_id" to 1, "total" to "50", "publish_status" to 2,
            "created_at" to "2026-03-01 10:00:00")
        add("marks", "marklist_id" to list.get("id").asInt, "student_id" to 1, "mark" to "40", "remarks" to "Good")
        add("marks", "marklist_id" to list.get("id").asInt, "student_id" to 3, "mark" to "35", "remarks" to "")
        return list.get("id").asInt
    }

    /** From the teacher's marks home to the mark entry of English, Class 5 A, first term. */
    private fun openMarkEntry(): Pair<ExamMarksTeacherActivity, AddMarksActivity> {
        val home = Robolectric.buildActivity(ExamMarksTeacherActivity::class.java,
            Intent(context, ExamMarksTeacherActivity::class.java).putExtra("title", "Marks")).setup().get()
        idleUntil("subjects") { home.list().rows() > 0 }
        home.list().clickRow(home.list().rowOf(103))
        // The no-data view confirms the chosen subject has no mark lists yet, so the list that is
        // saved later is the only one.
        idleUntil("mark lists") { home.shown() is CreatedMarkListsFragment && home.findViewById<View>(R.id.textViewNoData).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.fabCreate).performClick()
        // The create button starts AddMarksActivity for a result; the test builds it from the
        // recorded intent.
        val add = shadowOf(home).nextStartedActivityForResult.intent
        val entry = Robolectric.buildActivity(AddMarksActivity::class.java, add).setup().get()
        // Two exam types are expected; the first one is taken.
        idleUntil("exam types") { entry.list().rows() == 2 }
        entry.list().clickRow(0)
        // Both students of the class must be bound before their mark fields are filled.
        idleUntil("students") { entry.shown() is AddMarkFragment && entry.list().rows() == 2 }
        // The home screen is returned as well, so a test can hand it the entry screen's result.
        return home to entry
    }

    /** The first-term mark list [id], opened as the created lists open it. */
    private fun markListScreen(id: Int): MarkListOverViewActivity = Robolectric.buildActivity(MarkListOverViewActivity::class.java,
        Intent(context, MarkListOverViewActivity::class.java).putExtra("marklist_id", id).putExtra("mark_name", "First Term")).setup().get()

    private fun AppCompatActivity.markField(row: Int) =
        list().findViewHolderForAdapterPosition(row)!!.itemView.findViewById<EditText>(R.id.editTextMark)

    @Test
    fun teacherEntersMarksIncludingAnAbsentee() {
        val backend = Backend.login("teacher", "teacher123")
        val (home, entry) = openMarkEntry()
        entry.findViewById<EditText>(R.id.editTextTotal).setText("50")
        entry.markField(0).setText("45")
        // A mark of "-1" is accepted and stored as written.
        entry.markField(1).setText("-1") // absent
        entry.findViewById<View>(R.id.buttonSave).performClick()
        // The screen finishing is taken as the save being done.
        idleUntil("saved") { entry.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(entry).resultCode)

        val list = backend.table("marklists").single()
        assertEquals(103, list.get("teacher_subject_id").asInt)
        assertEquals(1, list.get("exam_type_id").asInt)
        // Maps student id to stored mark text, so the check does not depend on row order.
        val marks = backend.table("marks").associate { it.get("student_id").asInt to it.get("mark").asString }
        assertEquals(mapOf(1 to "45", 3 to "-1"), marks)

        // Hands RESULT_OK back to the home screen as if the entry screen had returned.
        // openMarkEntry already took the recorded start, so the fallback intent is normally the
        // one used.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult?.intent ?: Intent(context, AddMarksActivity::class.java),
            Activity.RESULT_OK, null)
        idleUntil("the new list shown") { home.list().rows() == 1 }
        // The new list row is labelled with its exam type name.
        assertEquals("First Term", home.list().findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.textViewExamType).text.toString())
    }

    @Test
    fun aMarkAboveTheTotalOrNoTotalIsRefused() {
        val backend = Backend.login("teacher", "teacher123")
        val (_, entry) = openMarkEntry()
        entry.markField(0).setText("45")
        entry.markField(1).setText("30")
        entry.findViewById<View>(R.id.buttonSave).performClick()
        // With the total empty, the check stops at the total field before any mark is compared.
        assertEquals("Please enter the total mark", entry.findViewById<EditText>(R.id.editTextTotal).error.toString())

        entry.findViewById<EditText>(R.id.editTextTotal).setText("40")
        entry.findViewById<View>(R.id.buttonSave).performClick()
        // With a total of 40, the mark 45 exceeds it, so the save is refused with a toast.
        assertEquals("Please make sure that all marks are below Total Mark", ShadowToast.getTextOfLatestToast())
        // Sleeping and then idling lets any stray save reach the backend before the tables are
        // checked.
        Thread.sleep(200); idle()
        assertFalse(entry.isFinishing)
        assertTrue(backend.table("marklists").isEmpty())
    }

    @Test
    fun teacherCorrectsPublishesAndExportsAMarkList() {
        val backend = Backend.login("teacher", "teacher123")
        val id = backend.markList()
        val activity = markListScreen(id)
        // For a teacher, the container holds the editable EditMarkFragment.
        idleUntil("marks") { activity.supportFragmentManager.findFragmentById(R.id.container) is EditMarkFragment && activity.list().rows() == 2 }
        assertEquals("50", activity.findViewById<TextView>(R.id.textViewTotalMark).text.toString())
        activity.markField(0).setText("44")
        // Turning on publish makes the update set publish_status to 1, which is what the wait
        // checks.
        activity.findViewById<SwitchCompat>(R.id.switchPublish).isChecked = true
        activity.findViewById<View>(R.id.buttonUpdateMark).performClick()
        idleUntil("updated") { backend.row("marklists", id)!!.get("publish_status").asInt == 1 }
        assertEquals("44", backend.table("marks").first { it.get("student_id").asInt == 1 }.get("mark").asString)

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_export_excel))
        // The dialog that appears after the export menu action is taken as the sign that the file
        // was written.
        idleUntil("exported") { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        // The export goes under external storage, in the app name's Reports folder. The file name
        // starts with the exam name and the class, so the match uses that prefix.
        val csv = File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/Reports")
            .listFiles()!!.single { it.name.startsWith("First_TermClass_5A") }.readText()
        // Each line holds a number, the name, the class, the division and the mark; the first
        // student's line carries the corrected mark.
        assertTrue(csv, csv.contains("1,Aarav Kumar,Class 5,A,44") && csv.contains("7,Kabir Rahman,Class 5,A,35"))
    }

    @Test
    fun aMarkThatIsNotANumberIsRefusedOnEdit() {
        val backend = Backend.login("teacher", "teacher123")
        val id = backend.markList()
        val activity = markListScreen(id)
        idleUntil("marks") { activity.supportFragmentManager.findFragmentById(R.id.container) is EditMarkFragment && activity.list().rows() == 2 }
        activity.markField(0).setText(".")
        activity.findViewById<View>(R.id.buttonUpdateMark).performClick()
        // A mark that cannot be read as a number is refused with the same toast as a mark above
        // the total.
        assertEquals("Please make sure that all marks are below Total Mark", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.buttonUpdateMark).isEnabled)     // nothing sent
        // The stored mark keeps its seeded value.
        assertEquals("40", backend.table("marks").first { it.get("student_id").asInt == 1 }.get("mark").asString)
    }

    @Test
    fun principalReadsAMarkListWithoutEditing() {
        val backend = Backend.login("principal", "principal123")
        val id = backend.markList()
        val activity = markListScreen(id)
        // For a principal, the container holds the read-only ViewSubjectMarkFragment.
        idleUntil("marks") { activity.supportFragmentManager.findFragmentById(R.id.container) is ViewSubjectMarkFragment && activity.list().rows() == 2 }
        val row = activity.list().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Aarav Kumar 40", row.findViewById<TextView>(R.id.textViewStudentName).text.toString() + " " +
            row.findViewById<TextView>(R.id.textViewMark).text)
        // Tapping the remark opens a dialog with the seeded remark text.
        row.findViewById<View>(R.id.textViewRemark).performClick()
        idleUntil("remark") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Good", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewRemark).text.toString())
    }
}
