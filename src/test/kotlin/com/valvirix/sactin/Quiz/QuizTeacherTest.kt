/*
 * Covers the teacher side of quizzes through QuizTeacherActivity and checks the backend tables
 * after each step. createQuiz goes from the list's add button through the create form to the new
 * quiz's question page. writeQuestion fills the add-question page, adding each option through its
 * dialog and tapping the correct one. The tests cover creating, publishing, sharing and deleting a
 * question; refusing incomplete questions and quizzes; and viewing, exporting and deleting
 * per-student results.
 */
package com.valvirix.sactin.Quiz

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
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
import org.robolectric.fakes.RoboMenuItem

import stubs.backend.SchoolBackend
import stubs.backend.int
import stubs.backend.str

@RunWith(RobolectricTestRunner::class)
class QuizTeacherTest {

    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        // The teacher login is the user with id 3, which the created quiz's user_id is checked
        // against.
        backend = Backend.login("teacher", "teacher123")
    }

    // from the quiz list: a new quiz for the first subject, up to its question page
    private fun createQuiz(title: String): Pair<QuizTeacherActivity, QuizQuestionViewFragment> {
        // Position 0 of the subject spinner is the "Select ..." entry, so choose(1) picks the
        // first real subject.
        val activity = Robolectric.buildActivity(QuizTeacherActivity::class.java).setup().get()
        val list = activity.waitFor<QuizListTeacherFragment>()
        list.click(R.id.fabAdd)
        val create = activity.waitFor<CreateQuizFragment>()
        (create.v(R.id.appCompatSpinnerSubject) as Spinner).choose(1)
        (create.v(R.id.editTextTitle) as EditText).setText(title)
        create.click(R.id.buttonCreateQuiz)
        // The second waitFor takes its type from the return type and waits for the
        // QuizQuestionViewFragment.
        return activity to activity.waitFor()
    }

    // on the add-question page: the question, its options, then the correct one tapped (if any)
    private fun writeQuestion(page: AddQuizQuestionFragment, question: String, options: List<String>, correct: Int?) {
        (page.v(R.id.editTextQuestion) as EditText).setText(question)
        // Each option opens a fresh dialog from the add button. latestDialog takes that newest
        // dialog, and its Add button puts the option in the list.
        for (option in options) {
            page.click(R.id.fabAddQuestion)
            val dialog = latestDialog()
            dialog.findViewById<EditText>(R.id.editTextOption).setText(option)
            dialog.findViewById<Button>(R.id.buttonAdd).performClick()
            idle()
        }
        // Tapping an option row marks it as the correct one; a null index leaves no option chosen.
        correct?.let { (page.v(R.id.recyclerViewOptions) as RecyclerView).row(it).performClick() }
    }

    @Test
    fun teacherCreatesPublishesAndSharesAQuizThenDeletesAQuestion() {
        val (activity, questions) = createQuiz("Fractions")
        // single fails unless exactly one quiz was created.
        val quiz = backend.table("quizzes").single()
        assertEquals("Fractions", quiz.str("title"))
        assertEquals(3, quiz.int("user_id"))

        questions.click(R.id.fabAddQuestion)
        val add = activity.waitFor<AddQuizQuestionFragment>()
        // The first question of a quiz is numbered 1 in advance.
        assertEquals("1", (add.v(R.id.editTextQuestionNumber) as EditText).text.toString())
        writeQuestion(add, "1/2 + 1/4 = ?", listOf("3/4", "2/6"), correct = 0)
        // Tapping option row 0 copies its text into the correct-option field.
        assertEquals("3/4", (add.v(R.id.editTextQuCorrectOption) as EditText).text.toString())
        add.click(R.id.buttonSubmit)
        val back = activity.waitFor<QuizQuestionViewFragment>()
        val stored = backend.table("quiz_questions").single()
        assertEquals("3/4", stored.str("correct"))
        // The options are stored as a JSON array string in the order they were added.
        assertEquals(listOf("3/4", "2/6"), com.google.gson.JsonParser.parseString(stored.str("options")).asJsonArray.map { it.asString })
        idleUntil("question listed") { (back.v(R.id.recyclerView) as RecyclerView).adapter?.itemCount == 1 }

        (back.v(R.id.switchPublish) as SwitchCompat).isChecked = true
        idleUntil("published") { quiz.int("publish_status") == 1 }

        // The menu handler is called directly with a fake item, so no menu has to be inflated.
        back.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        val share = latestDialog()
        // choose(2) picks the second real entry after the "Select ..." one, which is stored as
        // class_id 2.
        share.findViewById<Spinner>(R.id.appCompatSpinnerSubject).choose(2)
        share.findViewById<Button>(R.id.buttonDone).performClick()
        // Waits both for the share row and for the dialog to close.
        idleUntil("shared") { backend.table("quiz_shares").isNotEmpty() && !share.isShowing }
        assertEquals(2, backend.table("quiz_shares").single().int("class_id"))

        (back.v(R.id.recyclerView) as RecyclerView).row(0).findViewById<android.view.View>(R.id.imageViewDelete).performClick()
        // The delete icon of the only question must remove it from the table and from the list.
        idleUntil("question deleted") { backend.table("quiz_questions").isEmpty() && (back.v(R.id.recyclerView) as RecyclerView).adapter!!.itemCount == 0 }
    }

    @Test
    fun aQuestionWithoutACorrectOptionOrOptionsIsRefused() {
        val (activity, questions) = createQuiz("Verbs")
        questions.click(R.id.fabAddQuestion)
        val add = activity.waitFor<AddQuizQuestionFragment>()

        // With no options the first refusal is about options; the second call adds two options but
        // marks none correct, giving the other message.
        writeQuestion(add, "Past of go?", emptyList(), correct = null)
        add.click(R.id.buttonSubmit)
        assertEquals("Please Add Options For Objective Question !", toast())

        writeQuestion(add, "Past of go?", listOf("went", "goed"), correct = null)
        add.click(R.id.buttonSubmit)
        assertEquals("Select Correct Option !", toast())
        // Neither refusal stores a question or leaves the add page.
        assertTrue(backend.table("quiz_questions").isEmpty())
        assertTrue(activity.shown() is AddQuizQuestionFragment)
    }

    @Test
    fun aQuizNeedsASubjectAndATitle() {
        val activity = Robolectric.buildActivity(QuizTeacherActivity::class.java).setup().get()
        activity.waitFor<QuizListTeacherFragment>().click(R.id.fabAdd)
        val create = activity.waitFor<CreateQuizFragment>()
        // With no subject chosen the refusal is a toast, while the missing title is shown as an
        // error on the title field.
        create.click(R.id.buttonCreateQuiz)
        assertEquals("Please Choose a Subject !", toast())
        (create.v(R.id.appCompatSpinnerSubject) as Spinner).choose(1)
        create.click(R.id.buttonCreateQuiz)
        assertEquals("Please Enter A Exam Title", (create.v(R.id.editTextTitle) as EditText).error.toString())
        assertTrue(backend.table("quizzes").isEmpty())
    }

    @Test
    fun teacherSeesTheResultsPerStudentDeletesOneAndExportsThem() {
        val (activity, questions) = createQuiz("Shapes")
        val quizId = backend.table("quizzes").single().int("id")
        // two children took it
        backend.insert("quiz_results", obj("quiz_id" to quizId, "student_id" to 1, "total_mark" to 5, "scored_mark" to 4))
        // Two results are inserted straight into the table, for students 1 and 3, with marks 4 and
        // 2 of 5.
        backend.insert("quiz_results", obj("quiz_id" to quizId, "student_id" to 3, "total_mark" to 5, "scored_mark" to 2))

        questions.onOptionsItemSelected(RoboMenuItem(R.id.action_result))
        val results = activity.waitFor<QuizResultTeacherFragment>()
        val list = results.v(R.id.recyclerView) as RecyclerView
        idleUntil("results") { list.adapter?.itemCount == 2 }
        // Row 0 is student 1, showing the mark and the class and division joined as "Class 5 A".
        val first = list.row(0)
        assertEquals("Aarav Kumar", first.findViewById<TextView>(R.id.textViewStudentName).text.toString())
        assertEquals("4", first.findViewById<TextView>(R.id.textViewMark).text.toString())
        assertEquals("Class 5 A", first.findViewById<TextView>(R.id.textViewClassName).text.toString())

        results.onOptionsItemSelected(RoboMenuItem(R.id.action_export_excel))
        // The export writes under Sactin/Reports in external storage. The wait ends once a file
        // holds the second student's name, and the check that follows wants exactly one file. In
        // that file's row for student 1, class and division are separate columns and the mark is
        // written as 4.0.
        val csv = java.io.File(android.os.Environment.getExternalStorageDirectory(), "Sactin/Reports")
        idleUntil("csv written") { csv.listFiles()?.any { it.readText().contains("Kabir Rahman") } == true }
        assertTrue(csv.listFiles()!!.single().readText().contains("1,Aarav Kumar,Class 5,A,4.0"))

        // A long press asks for confirmation, and its positive button deletes that result from the
        // table and from the list.
        list.row(1).performLongClick()
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("result deleted") { backend.table("quiz_results").size == 1 && list.adapter!!.itemCount == 1 }
    }
}
