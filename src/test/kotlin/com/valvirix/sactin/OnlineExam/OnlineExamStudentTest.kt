/*
 * Robolectric tests follow a parent through a child's online exam. The exam list, opened for a
 * student id, starts the exam activity, whose question paper page stores answers in the stub
 * backend. setUp resets two static fields of the question page, logs in as a parent, and seeds one
 * published exam with one objective and one written question. openExam goes through the real list:
 * it captures the intent the row click starts and builds the exam activity from it, so the extras
 * are those the list supplies. The tests check validation toasts, stored answers, answered counts,
 * the return from the written-answer page, an exam with no questions, and a student of another
 * class.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Quiz.click
import com.valvirix.sactin.Quiz.obj
import com.valvirix.sactin.Quiz.row
import com.valvirix.sactin.Quiz.toast
import com.valvirix.sactin.Quiz.v
import com.valvirix.sactin.Quiz.waitFor
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend
import stubs.backend.int
import stubs.backend.str

@RunWith(RobolectricTestRunner::class)
class OnlineExamStudentTest {

    /**
     * Replaced by setUp before each test. examId holds the seeded exam's id so the question rows
     * can refer to it.
     */
    private lateinit var backend: SchoolBackend
    private var examId = 0

    @Before
    fun setUp() {
        // the question page's hand-over from the answer page is static: start as a fresh app process
        QuestionPaperViewStudentFragment.answeredQuestion = null
        QuestionPaperViewStudentFragment.shouldReload = false
        // Login comes after the static reset and before seeding, so the seeded rows go into this
        // test's backend.
        backend = Backend.login("parent", "parent123")
        // a published exam for Class 5 A (Aarav, student 1): one objective, one written question
        examId = backend.insert("online_exams", obj("user_id" to 3, "class_id" to 2, "division_id" to 3, "subject_id" to 2,
            "batch_id" to 1, "title" to "Maths online", "total_marks" to "6", "date" to "2026-12-11 10:00:00",
            "submit_date" to "2026-12-11 11:00:00", "publish_status" to 1, "exam_status" to 0, "created_at" to "2026-12-10 09:00:00")).int("id")
        // Question 1 has answer_type 1 and a JSON array of two options and is answered by picking
        // an option. Question 2 has answer_type 2 and no options and is answered on its own page.
        backend.insert("online_questions", obj("exam_id" to examId, "number" to 1, "question" to "7 + 5 = ?",
            "answer_type" to 1, "options" to "[\"11\",\"12\"]", "mark" to 1.0, "created_at" to "2026-12-10 09:00:00"))
        backend.insert("online_questions", obj("exam_id" to examId, "number" to 2, "question" to "Explain carrying over",
            "answer_type" to 2, "options" to "", "mark" to 5.0, "created_at" to "2026-12-10 09:00:00"))
    }

    // the child's exam list, then the exam opened as the list opens it
    private fun openExam(): OnlineExamStudentActivity {
        // Robolectric records activities started from the list on the application's shadow, which
        // is where nextStartedActivity is read.
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(OnlineExamListStudentActivity::class.java,
            Intent(app, OnlineExamListStudentActivity::class.java).putExtra("student_id", 1)).setup().get()
        val exams = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly one exam is listed for student 1.
        idleUntil("exams") { exams.adapter?.itemCount == 1 }
        assertEquals("Maths online", exams.row(0).findViewById<TextView>(R.id.textViewTitle).text.toString())
        exams.row(0).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OnlineExamStudentActivity::class.java.name, next.component!!.className)
        // Building from the captured intent passes on whatever extras the list put in it.
        return Robolectric.buildActivity(OnlineExamStudentActivity::class.java, next).setup().get()
    }

    @Test
    fun childSitsAnOnlineExamAndTheAnswersAreStored() {
        val activity = openExam()
        val paper = activity.waitFor<QuestionPaperViewStudentFragment>()
        // A non-null mAdapter marks the questions as loaded.
        idleUntil("questions") { paper.mAdapter != null }
        assertEquals("Maths online", (paper.v(R.id.textViewTitle) as TextView).text.toString())

        // the objective question: no choice yet, then the second option
        paper.click(R.id.textViewSubmitButton)
        assertEquals("Please Choose An Answer !", toast())
        val card = (paper.v(R.id.recyclerView) as RecyclerView).row(0)
        val options = card.findViewById<RecyclerView>(R.id.recyclerViewOptions)
        // Position 1 is the second option. The stored answer is the option text "12", not its
        // index.
        options.row(1).findViewById<RadioButton>(R.id.radioButtonOption).performClick()
        paper.click(R.id.textViewSubmitButton)
        idleUntil("first answer") { backend.table("online_answers").size == 1 }
        assertEquals("12", backend.table("online_answers")[0].str("answer"))
        // After the save, the answered count shows 1 and the submitted label becomes visible.
        idleUntil("counted") { (paper.v(R.id.textViewAnsweredNumber) as TextView).text.toString() == "1" }
        assertEquals(View.VISIBLE, paper.v(R.id.textViewSubmitted).visibility)

        // the written question, answered on its own page
        paper.click(R.id.textViewNext)
        // The written question shows a type-answer button in place of options.
        assertEquals(View.VISIBLE, paper.v(R.id.textViewTypeAnswer).visibility)
        paper.click(R.id.textViewTypeAnswer)
        val answer = activity.waitFor<AnswerQuestionFragment>()
        assertEquals("Question No. 2", (answer.v(R.id.textViewQuestionNumber) as TextView).text.toString())
        // An empty answer is refused with a toast before anything is stored.
        answer.click(R.id.buttonSubmit)
        assertEquals("Please Give An Answer !", toast())
        (answer.v(R.id.editTextAnswer) as EditText).setText("Ten ones make one ten")
        answer.click(R.id.buttonSubmit)
        idleUntil("second answer") { backend.table("online_answers").size == 2 }
        // After the written answer is saved, the question paper is shown again and counts two
        // answers. The stored row carries student id 1, the id given to the list.
        val back = activity.waitFor<QuestionPaperViewStudentFragment>()
        idleUntil("counted twice") { (back.v(R.id.textViewAnsweredNumber) as TextView).text.toString() == "2" }
        assertEquals(1, backend.table("online_answers")[1].int("student_id"))
        assertEquals("Ten ones make one ten", backend.table("online_answers")[1].str("answer"))
    }

    @Test
    fun anExamWithoutQuestionsOpensEmptyAndAnotherClassesExamIsNotListed() {
        // With the questions cleared before opening, the paper loads zero items and hides its
        // bottom bar.
        backend.table("online_questions").clear()
        val paper = openExam().waitFor<QuestionPaperViewStudentFragment>()
        idleUntil("loaded") { paper.v(R.id.progressBar).visibility == View.GONE && paper.mAdapter != null }
        assertEquals(0, paper.mAdapter!!.itemCount)
        assertEquals(View.GONE, paper.v(R.id.bottomLayout).visibility)

        // Diya (student 2) is in Class 3: the exam is not hers
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(OnlineExamListStudentActivity::class.java,
            Intent(app, OnlineExamListStudentActivity::class.java).putExtra("student_id", 2)).setup().get()
        // The check is that the no-data text becomes visible, not only that the recycler is empty.
        idleUntil("no exams") { list.findViewById<TextView>(R.id.textViewNoData).visibility == View.VISIBLE }
    }
}
