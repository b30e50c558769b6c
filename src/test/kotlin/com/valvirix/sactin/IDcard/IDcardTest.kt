/*
 * Checks two ID card screens against the stub backend's seeded people. One is the parent's view of
 * a child's card, which renders in a fragment inside the container. The other is the teacher's own
 * card, read from the activity's own views.
 */
package com.valvirix.sactin.IDcard

import android.content.Intent
import android.widget.TextView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IDcardTest {

    @Test
    fun parentSeesTheChildsIdCard() {
        Backend.login("parent", "parent123")
        val activity = Robolectric.buildActivity(StudentIDActivity::class.java, Intent().putExtra("student_id", 1)).setup().get()
        // The fragment and its view arrive later, so both are awaited; the nullable cast keeps the
        // check from failing while the container is empty.
        idleUntil("card") { (activity.supportFragmentManager.findFragmentById(R.id.container) as MyIDFragment?)?.view != null }
        val card = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        // Reads one text field from the card view.
        fun text(id: Int) = card.findViewById<TextView>(id).text.toString()
        assertEquals("Aarav Kumar", text(R.id.textViewStudentName))
        assertEquals("S/o Suresh Kumar", text(R.id.textViewParentName))
        assertEquals("AD No. GV2019-014", text(R.id.textViewAdmissionNumber))
        assertEquals("Class 5 A", text(R.id.textViewClassName))
        assertEquals("PH: 9847000005", text(R.id.textViewMobileNumber))
    }

    @Test
    fun teacherSeesTheirOwnIdCard() {
        Backend.login("teacher", "teacher123")
        val activity = Robolectric.buildActivity(TeacherIDActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.textViewName)
        // The teacher's fields are filled in after loading, so an empty name means not loaded yet.
        idleUntil("card") { name.text.isNotEmpty() }
        assertEquals("Rahul Menon", name.text.toString())
        assertEquals("Emp No. T003", activity.findViewById<TextView>(R.id.textViewEmployeeCode).text.toString())
    }
}
