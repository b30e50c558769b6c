/*
 * Drives the attendance screens under Robolectric against the logged-in backend stub. On the
 * parent side it covers the month calendar with per-type counts, remarks, month navigation and
 * switching child. On the teacher side it covers marking a day, reopening it to update the marks,
 * and marking a holiday. Rows are seeded through the private mark helper, screens are awaited with
 * idleUntil on the activities' public fields, and saved marks are read back from the stub's
 * attendance table.
 */
package com.valvirix.sactin.Attendance

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.switchUser
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import stubs.backend.SchoolBackend

import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {

    /**
     * Inserts one attendance row with an ISO date string. remarks may be null, and the property is
     * then added as null.
     */
    private fun SchoolBackend.mark(studentId: Int, date: LocalDate, code: String, remarks: String? = null) =
        insert("attendance", JsonObject().apply {
            addProperty("student_id", studentId); addProperty("date", date.toString()); addProperty("code", code); addProperty("remarks", remarks)
        })

    // as ParentHomeFragment starts it: the focused child and the parent's children
    private fun openCalendar(studentId: Int): AttendanceViewActivity {
        // The client is built from the application, so it carries whichever login is current. The
        // children are fetched synchronously and passed on as the extra the activity reads.
        val api = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)
        val children = api.getChildren().execute().body()!!.data
        val intent = Intent().putExtra("student_id", studentId).putExtra("childrenList", children)
        return Robolectric.buildActivity(AttendanceViewActivity::class.java, intent).setup().get()
    }

    /**
     * first throws if the activity lists no type with that code, so only listed codes can be
     * counted.
     */
    private fun AttendanceViewActivity.count(code: String) = attendanceTypes.first { it.attendance_type_code == code }.total_count

    /**
     * The test seeds the first of this month as P and the second as A with a remark for student 1,
     * plus an A for student 2. The calendar for student 1 should count one of each and list one
     * remark.
     */
    @Test
    fun parentSeesTheMonthWithTypesAndRemarksMovesMonthsAndSwitchesChild() {
        val backend = Backend.login("parent", "parent123")
        val first = LocalDate.now().withDayOfMonth(1)
        backend.mark(1, first, "P")
        backend.mark(1, first.plusDays(1), "A", "Fever")
        backend.mark(2, first, "A")
        val activity = openCalendar(1)
        // Types and marks load separately, so the test waits for both before reading the counts.
        idleUntil("month loaded") { activity.attendanceTypes.isNotEmpty() && activity.attendanceList.size == 2 }
        assertEquals(1, activity.count("P"))
        assertEquals(1, activity.count("A"))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerViewRemarks).rowCount())
        assertTrue(activity.attendanceTypes.none { it.attendance_type_code == "H" })

        // Clicking the grid cell of the absent day opens an AlertDialog whose message is that
        // day's remark.
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        val cell = activity.cellOf(first.plusDays(1))
        grid.clickRow(cell)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Fever", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The next month has no marks, so the list empties and the A count drops to zero. Going
        // back restores both rows.
        activity.click(R.id.calendar_next_button)
        idleUntil("next month") { activity.attendanceList.isEmpty() && activity.count("A") == 0 }
        activity.click(R.id.calendar_prev_button)
        idleUntil("back") { activity.attendanceList.size == 2 }

        // The student picture opens a popup listing the children; row 1 selects the second child,
        // who has one absent mark.
        activity.click(R.id.imageViewStudent)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<RecyclerView>(R.id.recyclerView).clickRow(1)
        idleUntil("second child") { activity.selected_student_id == 2 && activity.attendanceList.size == 1 }
        assertEquals("Diya Kumar", activity.findViewById<TextView>(R.id.textViewstudentname).text.toString())
        assertEquals(1, activity.count("A"))
        assertEquals(0, activity.count("P"))
    }

    /**
     * Maps a date to its grid cell, assuming the grid shows consecutive days starting from the
     * Sunday on or before the 1st (DAY_OF_WEEK counts Sunday as 1). For example, if the 1st is a
     * Wednesday (value 4), the start goes back three days, so the 2nd is cell 4. It throws if no
     * cell matches.
     */
    private fun AttendanceViewActivity.cellOf(day: LocalDate): Int {
        // Dates are formatted in the calendar's own time zone so they compare with LocalDate's ISO
        // text.
        val format = java.text.SimpleDateFormat("yyyy-MM-dd").apply { timeZone = mCalendar.timeZone }
        val cells = (0 until calendarAdapter.itemCount).map { it }
        val start = mCalendar.clone() as java.util.Calendar
        start.set(java.util.Calendar.DAY_OF_MONTH, 1)
        start.add(java.util.Calendar.DAY_OF_MONTH, -(start.get(java.util.Calendar.DAY_OF_WEEK) - 1))
        return cells.first { i ->
            val c = start.clone() as java.util.Calendar
            c.add(java.util.Calendar.DAY_OF_MONTH, i)
            format.format(c.time) == day.toString()
        }
    }

    /**
     * Only one student's box is clicked, yet that student is saved as A and the other as P. So a
     * student who is left untouched is saved as present.
     */
    @Test
    fun teacherMarksTodayAndTheParentsCalendarShowsIt() {
        val backend = Backend.login("teacher", "teacher123")
        val marking = Robolectric.buildActivity(AddAttendanceActivity::class.java).setup().get()
        val list = marking.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("class list") { list.rowCount() == 2 }
        val kabir = marking.students.indexOfFirst { it.student_name == "Kabir Rahman" }
        val row = list.laidOut().findViewHolderForAdapterPosition(kabir)!!.itemView
        row.findViewById<CheckBox>(R.id.checkBoxPresent).performClick()
        row.findViewById<EditText>(R.id.editTextRemark).setText("Informed by parent")
        marking.click(R.id.buttonSubmit)
        // The activity finishes after saving, so isFinishing marks the end of the submit.
        idleUntil("saved") { marking.isFinishing }
        val today = LocalDate.now().toString()
        // Keyed by student id, so if a student had two rows for today only the later one would
        // survive.
        val marks = backend.table("attendance").filter { it.get("date").asString == today }.associate { it.get("student_id").asInt to it.get("code").asString }
        assertEquals(mapOf(1 to "P", 3 to "A"), marks)

        // switchUser replaces the session, so the calendar below loads as the parent.
        switchUser("parent", "parent123")
        val calendar = openCalendar(1)
        idleUntil("today's mark") { calendar.attendanceTypes.isNotEmpty() && calendar.attendanceList.size == 1 }
        assertEquals(1, calendar.count("P"))
        // events is keyed by the ISO date string, the same form LocalDate.toString gives.
        assertEquals("P", calendar.events[today]!!.attendance_type_code)
    }

    /**
     * Marks already saved for today put the screen into update mode and preload each student's
     * state and remark.
     */
    @Test
    fun reopeningTheDayShowsTheMarksAndUpdatesThem() {
        val backend = Backend.login("teacher", "teacher123")
        backend.mark(1, LocalDate.now(), "P")
        backend.mark(3, LocalDate.now(), "A", "Sick")
        val marking = Robolectric.buildActivity(AddAttendanceActivity::class.java).setup().get()
        idleUntil("marked list") { marking.students.size == 2 }
        assertTrue(marking.update)
        val kabir = marking.students.first { it.student_name == "Kabir Rahman" }
        assertFalse(kabir.isChecked)
        assertEquals("Sick", kabir.remark)
        // The flag is set on the model rather than on the checkbox, and the submit reads it from
        // there.
        kabir.isChecked = true
        marking.click(R.id.buttonSubmit)
        idleUntil("saved") { marking.isFinishing }
        // Still two rows, both P: the update changed the existing rows instead of adding new ones.
        assertEquals(listOf("P", "P"), backend.table("attendance").map { it.get("code").asString })
    }

    @Test
    fun aHolidayIsSavedForTheWholeClassAndNotCounted() {
        val backend = Backend.login("teacher", "teacher123")
        val marking = Robolectric.buildActivity(AddAttendanceActivity::class.java).setup().get()
        idleUntil("class list") { marking.students.size == 2 }
        marking.findViewById<CheckBox>(R.id.checkBoxHoliday).isChecked = true
        marking.click(R.id.buttonSubmit)
        idleUntil("saved") { marking.isFinishing }
        assertEquals(listOf("H", "H"), backend.table("attendance").map { it.get("code").asString })

        switchUser("parent", "parent123")
        val calendar = openCalendar(1)
        idleUntil("holiday loaded") { calendar.attendanceTypes.isNotEmpty() && calendar.attendanceList.size == 1 }
        assertTrue(calendar.attendanceTypes.all { it.total_count == 0 })
        // Drains any work still queued before the test ends.
        idle()
    }
}
