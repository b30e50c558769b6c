/*
 * Tests feedback between parents and teachers. A parent picks one of the child's teachers, sends a
 * text, and sees it in a sent list. After switchUser, the teacher's screen lists only feedback
 * addressed to that teacher, and opening an item sets its read flag and status. An empty text is
 * refused before anything is sent.
 */
package com.valvirix.sactin.Feedback

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.switchUser
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.type

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Test
    fun parentSendsFeedbackAndTheTeacherReadsIt() {
        val backend = Backend.login("parent", "parent123")
        val parentScreen = Robolectric.buildActivity(FeedbacksActivity::class.java).setup().get()
        val teachers = parentScreen.findViewById<Spinner>(R.id.spinnerTeacher)
        // The teacher spinner fills after a background load, so it is empty until then.
        idleUntil("teachers of the child") { (teachers.adapter?.count ?: 0) > 0 }
        // The position in the activity's teachers list is used as the spinner position, so the two
        // are taken to share one order.
        val rahul = parentScreen.teachers.indexOfFirst { it.teacher_name == "Rahul Menon" }
        teachers.setSelection(rahul)
        parentScreen.type(R.id.editTextFeedback, "Aarav needs more reading practice")
        parentScreen.click(R.id.buttonSend)
        val sent = parentScreen.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("sent feedback listed") { sent.rowCount() == 1 }
        val row = backend.table("feedbacks").single()
        // The chosen teacher's id is stored along with an unread flag of 0.
        assertEquals(3, row.get("teacher_id").asInt)
        assertEquals(0, row.get("read").asInt)

        // Logs in as the teacher; the backend table still holds the parent's row.
        switchUser("teacher", "teacher123")
        val teacherScreen = Robolectric.buildActivity(FeedbacksTeacherActivity::class.java).setup().get()
        val list = teacherScreen.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("feedback for the teacher") { list.rowCount() == 1 }
        list.clickRow(0)
        // Polls the row object fetched earlier until its read flag becomes 1.
        idleUntil("marked read") { row.get("read").asInt == 1 }
        // The list row must also show the status text "Read".
        idleUntil("shown read") { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.textViewStatus)?.text.toString() == "Read" }
    }

    @Test
    fun emptyFeedbackIsNotSent() {
        val backend = Backend.login("parent", "parent123")
        val activity = Robolectric.buildActivity(FeedbacksActivity::class.java).setup().get()
        idleUntil("teachers of the child") { (activity.findViewById<Spinner>(R.id.spinnerTeacher).adapter?.count ?: 0) > 0 }
        activity.click(R.id.buttonSend)
        // The error on the text field is set before any request is made.
        assertNotNull(activity.findViewById<EditText>(R.id.editTextFeedback).error)
        // Sleeping and then idling gives a stray send time to reach the backend, so an empty table
        // shows nothing was sent.
        Thread.sleep(200)
        idle()
        assertTrue(backend.table("feedbacks").isEmpty())
    }

    @Test
    fun aTeacherSeesOnlyFeedbackAddressedToThem() {
        val backend = Backend.login("parent", "parent123")
        // The seeded feedback is addressed to teacher id 2, not to teacher 3, the id the first
        // test's feedback goes to.
        backend.insert("feedbacks", com.google.gson.JsonParser.parseString(
            """{"parent_id":5,"student_id":1,"teacher_id":2,"feedback":"For the principal","date":"2026-01-05","read":0}""").asJsonObject)
        switchUser("teacher", "teacher123")
        val activity = Robolectric.buildActivity(FeedbacksTeacherActivity::class.java).setup().get()
        // The teacher's screen must show its no-data view and no rows.
        idleUntil("empty list") { activity.findViewById<TextView>(R.id.textViewNoData).visibility == android.view.View.VISIBLE }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).rowCount())
    }
}
