/*
 * Opens a student's timetable as a parent and checks both of its views: the day-by-day list of
 * periods and the whole week as a table. StudentTimeTableActivity holds StudentTimeTableFragment
 * in its container, and that fragment shows its current view as a child fragment tagged TimeTable.
 * The tests wait for that tag to appear, then switch days or views and count rows. Student 1's
 * class has periods and student 2's has none.
 */
package com.valvirix.sactin.Timetable

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class TimetableTest {

    @Test
    fun parentSeesTheTimetableByDayAndAsATable() {
        Backend.login("parent", "parent123")
        val activity = Robolectric.buildActivity(StudentTimeTableActivity::class.java, Intent().putExtra("student_id", 1)).setup().get()
        // the tagged child fragment appears only after the timetable answer is in, so it is what
        // the wait looks for
        idleUntil("timetable") { activity.supportFragmentManager.findFragmentById(R.id.container)?.childFragmentManager?.findFragmentByTag("TimeTable") != null }
        val host = activity.supportFragmentManager.findFragmentById(R.id.container) as StudentTimeTableFragment
        assertEquals(1, host.selected_student.id)
        val byDay = host.childFragmentManager.findFragmentByTag("TimeTable") as ListViewTimeTableFragment
        val days = byDay.requireView()
        // day clicks filter periods already loaded, so rows are counted without idling: Monday and
        // Tuesday have two each, Saturday none
        days.findViewById<TextView>(R.id.textViewMonday).performClick()
        val periods = days.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, periods.rowCount())
        days.findViewById<TextView>(R.id.textViewTuesday).performClick()
        assertEquals(2, days.findViewById<RecyclerView>(R.id.recyclerView).rowCount())
        days.findViewById<TextView>(R.id.textViewSaturday).performClick()
        assertEquals(0, days.findViewById<RecyclerView>(R.id.recyclerView).rowCount())

        // the table menu item swaps the child fragment for the table view; idle() lets that
        // fragment transaction run
        host.onOptionsItemSelected(RoboMenuItem(R.id.action_table))
        idle()
        // the table view takes the same TimeTable tag, so it is found the same way
        val table = host.childFragmentManager.findFragmentByTag("TimeTable") as TableViewTimeTableFragment
        assertEquals(6, table.requireView().findViewById<RecyclerView>(R.id.recyclerViewTimeTable).rowCount())
        assertEquals(2, table.requireView().findViewById<android.widget.LinearLayout>(R.id.layout_subject_header).childCount)
    }

    @Test
    fun aClassWithoutTimetableShowsNoPeriods() {
        Backend.login("parent", "parent123")
        val activity = Robolectric.buildActivity(StudentTimeTableActivity::class.java, Intent().putExtra("student_id", 2)).setup().get()
        idleUntil("timetable") { activity.supportFragmentManager.findFragmentById(R.id.container)?.childFragmentManager?.findFragmentByTag("TimeTable") != null }
        val host = activity.supportFragmentManager.findFragmentById(R.id.container) as StudentTimeTableFragment
        val byDay = host.childFragmentManager.findFragmentByTag("TimeTable") as ListViewTimeTableFragment
        // with no periods, choosing a day shows the no-data text
        byDay.requireView().findViewById<TextView>(R.id.textViewMonday).performClick()
        assertEquals(android.view.View.VISIBLE, byDay.requireView().findViewById<TextView>(R.id.textViewNoData).visibility)
    }
}
