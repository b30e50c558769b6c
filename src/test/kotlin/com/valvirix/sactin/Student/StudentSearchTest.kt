package com.valvirix.sactin.Student

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Chat.AdvancedFiltersDialogFragment
import com.valvirix.sactin.Exam.Student.ExamTypesFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StudentSearchTest {

    private fun search(): StudentSearchActivity {
        val activity = Robolectric.buildActivity(StudentSearchActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun StudentSearchActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun StudentSearchActivity.names() = (0 until list().rowCount()).mapNotNull {
        (list().laidOut().findViewHolderForAdapterPosition(it) as? StudentSearchAdapter.ViewHolder)?.textViewName?.text?.toString()
    }

    @Test
    fun teacherSearchesByNameOpensAStudentAndTheirAttendance() {
        Backend.login("teacher", "teacher123")
        val activity = search()
        idleUntil("all students") { activity.list().rowCount() == 3 }
        val searchView = activity.findViewById<Toolbar>(R.id.toolbarLayout).menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setQuery("kabir", false)
        idleUntil("found") { activity.list().rowCount() == 1 }
        assertEquals(listOf("Kabir Rahman"), activity.names())

        activity.list().clickRow(0)
        val details = shadowOf(activity).nextStartedActivity
        val student = details.getSerializableExtra("student") as StudentModel
        val detailsActivity = Robolectric.buildActivity(StudentDetailsActivity::class.java, details).setup().get()
        assertEquals(View.GONE, detailsActivity.findViewById<CardView>(R.id.layoutResetPassword).visibility)

        detailsActivity.findViewById<CardView>(R.id.layoutAttendance).performClick()
        val attendance = shadowOf(detailsActivity).nextStartedActivity
        assertEquals(AttendanceViewActivity::class.java.name, attendance.component!!.className)
        assertEquals(3, attendance.getIntExtra("student_id", 0))

        detailsActivity.findViewById<CardView>(R.id.layoutExamMark).performClick()
        val marks = Robolectric.buildActivity(StudentMarksActivity::class.java, shadowOf(detailsActivity).nextStartedActivity).setup().get()
        val examTypes = marks.supportFragmentManager.findFragmentById(R.id.container) as ExamTypesFragment
        assertEquals(student.student_name, examTypes.selected_student.student_name)
    }

    @Test
    fun searchIsPagedAndFilteredByClassAndDivision() {
        val backend = Backend.login("teacher", "teacher123")
        for (i in 1..12) backend.insert("students", JsonObject().apply {
            addProperty("parent_id", 6); addProperty("name", "Student $i"); addProperty("admission_no", "GV2020-1$i")
            addProperty("class_id", 3); addProperty("division_id", 5); addProperty("roll_no", i); addProperty("gender", "Female")
        })
        val activity = search()
        idleUntil("first page") { activity.list().rowCount() >= 10 }
        activity.list().laidOut()
        idleUntil("second page") { activity.current_page == 2 && !activity.isLoading }
        activity.list().laidOut()
        assertEquals(15, activity.list().rowCount())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
        idle()
        val filters = activity.supportFragmentManager.findFragmentByTag("dialog") as AdvancedFiltersDialogFragment
        val classes = filters.requireView().findViewById<Spinner>(R.id.spinnerClass)
        idleUntil("classes") { (classes.adapter?.count ?: 0) == 4 }
        classes.onItemSelectedListener!!.onItemSelected(classes, null, filters.classes.indexOfFirst { it.class_name == "Class 5" } + 1, 0)
        idleUntil("class 5") { activity.mClassId == "2" && activity.list().rowCount() == 2 }
        val divisions = filters.requireView().findViewById<Spinner>(R.id.spinnerDivision)
        idleUntil("divisions") { (divisions.adapter?.count ?: 0) == 3 }
        divisions.onItemSelectedListener!!.onItemSelected(divisions, null, filters.divisions.indexOfFirst { it.division_name == "B" } + 1, 0)
        idleUntil("class 5 B") { activity.mDivisionId == "4" && !activity.isLoading }
        assertEquals(0, activity.list().rowCount())
    }

    @Test
    fun principalResetsTheParentsPassword() {
        val backend = Backend.login("principal", "principal123")
        val activity = search()
        idleUntil("students") { activity.list().rowCount() == 3 }
        activity.list().clickRow(0)
        val details = Robolectric.buildActivity(StudentDetailsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val reset = details.findViewById<CardView>(R.id.layoutResetPassword)
        assertEquals(View.VISIBLE, reset.visibility)
        reset.performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("credentials") { ShadowDialog.getLatestDialog() !== confirm }
        val parent = backend.row("users", 5)!!
        assertEquals("parent", parent.get("password").asString)
        val credentials = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(credentials.findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("Password :parent"))
    }
}
