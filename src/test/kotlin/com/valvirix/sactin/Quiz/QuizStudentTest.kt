/*
 * Takes a quiz as a parent for child 1 through QuizActivity, checking the tables the screens read
 * and write. setUp inserts one published two-question quiz. launch opens QuizActivity for student
 * 1, openQuiz taps the only list row and waits for the quiz home page, and answer taps an option
 * by its text on a question card. The first test goes from start through submit, the stored mark,
 * the marks page and the list's refusal of a second attempt. The second test checks that an
 * unpublished quiz stops at start and leaves no result row.
 */
package com.valvirix.sactin.Quiz

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import stubs.backend.SchoolBackend
import stubs.backend.int

@RunWith(RobolectricTestRunner::class)
class QuizStudentTest {

    private lateinit var backend: SchoolBackend
    /**
     * Id of the inserted quiz, kept so a test can change that quiz's row.
     */
    private var quizId = 0

    @Before
    fun setUp() {
        // login returns the backend, which is kept so tests can insert rows and read results.
        backend = Backend.login("parent", "parent123")
        // a published two-question quiz for Class 5 A (Aarav, student 1)
        quizId = backend.insert("quizzes", obj("user_id" to 3, "class_id" to 2, "division_id" to 3, "subject_id" to 2,
            "batch_id" to 1, "title" to "Tables", "publish_status" to 1, "created_at" to "2026-12-01 09:00:00")).int("id")
        // options holds a JSON array as a string, and correct holds the answer's text, not its
        // index.
        backend.insert("quiz_questions", obj("quiz_id" to quizId, "number" to 1, "question" to "2 x 3 = ?",
            "options" to "[\"5\",\"6\"]", "correct" to "6"))
        backend.insert("quiz_questions", obj("quiz_id" to quizId, "number" to 2, "question" to "4 x 2 = ?",
            "options" to "[\"8\",\"6\"]", "correct" to "8"))
    }

    /**
     * The student_id extra of 1 is the child the quiz's class is set up for.
     */
    private fun launch() = Robolectric.buildActivity(QuizActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), QuizActivity::class.java).putExtra("student_id", 1)).setup().get()

    private fun openQuiz(activity: QuizActivity): QuizHomeFragment {
        val list = activity.waitFor<QuizListStudentFragment>()
        val rows = list.v(R.id.recyclerView) as RecyclerView
        // Waits until the list has loaded exactly the one quiz before tapping it.
        idleUntil("quizzes") { rows.adapter?.itemCount == 1 }
        rows.row(0).performClick()
        idle()
        // The type argument is taken from the return type, so this waits for a QuizHomeFragment.
        return activity.waitFor()
    }

    private fun QuizFragment.answer(position: Int, option: String) {
        // row lays the list out at a fixed size so the card at that position exists; first throws
        // if no option has the given text.
        val card = (v(R.id.rid1) as RecyclerView).row(position)
        val group = card.findViewById<RadioGroup>(R.id.radioGroupOptions)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == option }.performClick()
        idle()
    }

    @Test
    fun childTakesAQuizAndTheMarkIsStoredAndShown() {
        val activity = launch()
        val home = openQuiz(activity)
        // Start is enabled only once the questions are loaded. The total then reads "2 Marks": two
        // questions at one mark each.
        idleUntil("questions") { (home.v(R.id.button_Start) as Button).isEnabled }
        assertEquals("2 Marks", (home.v(R.id.textMark) as TextView).text.toString())
        home.click(R.id.button_Start)

        val quiz = activity.waitFor<QuizFragment>()
        // Submit stays disabled until the questions are answered, and the assert after the answers
        // checks it is enabled.
        assertFalse((quiz.v(R.id.button_submit) as Button).isEnabled)
        quiz.answer(0, "6")
        quiz.click(R.id.button_next)
        // The second question's correct answer is "8", so "6" is wrong and the score is 1 of 2.
        quiz.answer(1, "6")
        assertTrue((quiz.v(R.id.button_submit) as Button).isEnabled)
        quiz.click(R.id.button_submit)

        // Waits for exactly one result row with a non-null scored_mark; singleOrNull gives null
        // for zero rows or several.
        idleUntil("mark stored") { backend.table("quiz_results").singleOrNull()?.get("scored_mark")?.isJsonNull == false }
        assertEquals(1, backend.table("quiz_results").single().int("scored_mark"))
        assertEquals(2, backend.table("quiz_results").single().int("total_mark"))
        // The positive button of the confirmation dialog leads on to the marks page.
        idleUntil("confirmation") { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val marks = activity.waitFor<QuizMarksFragment>()
        assertEquals("Marks Obtained: 1", (marks.v(R.id.textViewMarksObtained) as TextView).text.toString())
        assertEquals("Incorrect Answer: 1", (marks.v(R.id.textViewIncorrectAnswers) as TextView).text.toString())

        // back on the list, the quiz is marked as attempted and cannot be taken again
        marks.click(R.id.buttonresult)
        val list = activity.waitFor<QuizListStudentFragment>()
        val rows = list.v(R.id.recyclerView) as RecyclerView
        // The list must reload with the stored mark, read here as the string "1", before the tap
        // is meaningful.
        idleUntil("quizzes again") { rows.adapter?.itemCount == 1 && list.mValues.single().quiz_scored_mark == "1" }
        rows.row(0).performClick()
        idle()
        // An attempted quiz gives only a toast and the list stays shown.
        assertEquals("Already Attempted !!", toast())
        assertTrue(activity.shown() is QuizListStudentFragment)
    }

    @Test
    fun anUnpublishedQuizCannotBeStarted() {
        // The stored row is changed in place before launch, so the app reads a publish_status of
        // 0.
        backend.row("quizzes", quizId)!!.addProperty("publish_status", 0)
        val home = openQuiz(launch())
        idleUntil("questions") { (home.v(R.id.button_Start) as Button).isEnabled }
        home.click(R.id.button_Start)
        assertEquals("Quiz not Published", toast())
        assertTrue(backend.table("quiz_results").isEmpty())
        // The start is refused on the home page itself: no navigation happens and no result is
        // written.
        assertTrue(home.activity is QuizActivity && (home.activity as QuizActivity).shown() is QuizHomeFragment)
    }
}
