/*
 * Robolectric tests cover the teacher's online exam screens, all fragments of one activity reached
 * with waitFor. They create, edit and share an exam, build its question paper, reject incomplete
 * input, list exams by role, and evaluate written answers into results and a CSV export.
 * forgetReloads clears two static reload flags before each test. Each test then logs in, may seed
 * rows with seedExam or backend.insert, and launches the activity with a "title" extra. createExam
 * and addQuestion fill the forms the way a user would. Assertions read both the visible views and
 * the stored JsonObject rows, which the backend changes in place, so a row taken early shows later
 * updates.
 */
package com.valvirix.sactin.OnlineExam

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Quiz.choose
import com.valvirix.sactin.Quiz.click
import com.valvirix.sactin.Quiz.latestDialog
import com.valvirix.sactin.Quiz.obj
import com.valvirix.sactin.Quiz.row
import com.valvirix.sactin.Quiz.shown
import com.valvirix.sactin.Quiz.toast
import com.valvirix.sactin.Quiz.v
import com.valvirix.sactin.Quiz.waitFor
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

import stubs.backend.SchoolBackend
import stubs.backend.int
import stubs.backend.str

@RunWith(RobolectricTestRunner::class)
class OnlineExamTeacherTest {

    /**
     * Set inside each test because the role differs; one test logs in twice.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun forgetReloads() {
        // the screens' reload flags are static: a test starts as a fresh app process would
        ExamListTeacherFragment.shouldReload = false
        QuestionPaperViewFragment.shouldReload = false
    }

    /**
     * setup() creates, starts and resumes the activity with its "title" extra.
     */
    private fun launch() = Robolectric.buildActivity(OnlineExamTeacherActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OnlineExamTeacherActivity::class.java).putExtra("title", "Online Exam")).setup().get()

    // from the exam list: a new exam for the first subject in the list, up to its question paper
    private fun createExam(activity: OnlineExamTeacherActivity, title: String): QuestionPaperViewFragment {
        // Opens the form from the list's add button, picks spinner position 1, and sets the title
        // and total marks "20" before saving.
        activity.waitFor<ExamListTeacherFragment>().click(R.id.fabAdd)
        val create = activity.waitFor<CreateQuestionPaperFragment>()
        (create.v(R.id.appCompatSpinnerSubject) as Spinner).choose(1)
        (create.v(R.id.editTextTitle) as EditText).setText(title)
        (create.v(R.id.editTextTotalMarks) as EditText).setText("20")
        create.click(R.id.buttonCreateExam)
        // waitFor's type argument is inferred from the return type, so this waits for the question
        // paper shown after a successful save.
        return activity.waitFor()
    }

    /**
     * Every field is fixed except owner, title and publish_status, which defaults to 0. The
     * inserted row is returned so tests can read its id.
     */
    private fun seedExam(userId: Int, title: String, published: Int = 0) = backend.insert("online_exams", obj(
        "user_id" to userId, "class_id" to 2, "division_id" to 3, "subject_id" to 2, "batch_id" to 1, "title" to title,
        "total_marks" to "10", "date" to "2026-12-11 10:00:00", "submit_date" to "2026-12-11 11:00:00",
        "publish_status" to published, "exam_status" to 0, "created_at" to "2026-12-10 09:00:00"))

    @Test
    fun teacherCreatesEditsAndSharesAnOnlineExam() {
        backend = Backend.login("teacher", "teacher123")
        val activity = launch()
        var paper = createExam(activity, "Unit Test 1")
        // single() checks that exactly one exam was stored. Its user_id is 3, the logged-in
        // teacher, and the date has a date-time form with seconds 00.
        val exam = backend.table("online_exams").single()
        assertEquals("Unit Test 1", exam.str("title"))
        assertEquals("20", exam.str("total_marks"))
        assertEquals(3, exam.int("user_id"))
        assertTrue(exam.str("date")!!.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:00")))
        // The action bar takes the exam's title.
        assertEquals("Unit Test 1", activity.supportActionBar!!.title.toString())

        // A RoboMenuItem passed to onOptionsItemSelected runs the menu handler directly, with no
        // inflated menu or tap.
        paper.onOptionsItemSelected(RoboMenuItem(R.id.action_edit))
        val edit = activity.waitFor<CreateQuestionPaperFragment>()
        assertEquals("Unit Test 1", (edit.v(R.id.editTextTitle) as EditText).text.toString())
        (edit.v(R.id.editTextTitle) as EditText).setText("Unit Test 1 (revised)")
        edit.click(R.id.buttonCreateExam)
        paper = activity.waitFor()
        // The row read at creation shows the new title, so the edit updated the same exam instead
        // of adding one.
        idleUntil("updated") { exam.str("title") == "Unit Test 1 (revised)" }

        // Share opens a dialog. Choosing spinner position 2 and pressing done inserts an
        // online_exam_shares row with this exam's id and dismisses the dialog.
        paper.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        val share = latestDialog()
        share.findViewById<Spinner>(R.id.appCompatSpinnerSubject).choose(2)
        share.findViewById<Button>(R.id.buttonDone).performClick()
        idleUntil("shared") { backend.table("online_exam_shares").isNotEmpty() && !share.isShowing }
        assertEquals(exam.int("id"), backend.table("online_exam_shares").single().int("exam_id"))

        // back on the list, the exam is there
        activity.onBackPressed()
        // Going back shows the list, which holds the one exam.
        val list = activity.waitFor<ExamListTeacherFragment>()
        idleUntil("listed") { (list.v(R.id.recyclerView) as RecyclerView).adapter?.itemCount == 1 }
    }

    @Test
    fun aTeacherListsOwnExamsAndThePrincipalEveryonesAndAnExamNeedsATitle() {
        backend = Backend.login("principal", "principal123")
        seedExam(3, "Maths test")
        seedExam(2, "Science test")
        var list = launch().waitFor<ExamListTeacherFragment>()
        // The principal's list holds exams of both user 3 and user 2.
        idleUntil("all exams") { (list.v(R.id.recyclerView) as RecyclerView).adapter?.itemCount == 2 }

        // The second login starts from an empty store: the same two exams are seeded again, and
        // the table later holds just 2.
        backend = Backend.login("teacher", "teacher123")
        seedExam(3, "Maths test")
        seedExam(2, "Science test")
        val activity = launch()
        list = activity.waitFor()
        // The teacher's list holds only user 3's exam.
        idleUntil("own exams") { (list.v(R.id.recyclerView) as RecyclerView).adapter?.itemCount == 1 }
        val row = (list.v(R.id.recyclerView) as RecyclerView).row(0)
        assertEquals("Maths test", row.findViewById<TextView>(R.id.textViewTitle).text.toString())

        list.click(R.id.fabAdd)
        val create = activity.waitFor<CreateQuestionPaperFragment>()
        // Saving with nothing filled gives a toast for the missing subject. With a subject chosen,
        // the title error shows on its field. Both times nothing is stored.
        create.click(R.id.buttonCreateExam)
        assertEquals("Please Choose a Subject !", toast())
        (create.v(R.id.appCompatSpinnerSubject) as Spinner).choose(1)
        create.click(R.id.buttonCreateExam)
        assertEquals("Please Enter A Exam Title", (create.v(R.id.editTextTitle) as EditText).error.toString())
        assertEquals(2, backend.table("online_exams").size)
    }

    /**
     * options null selects the descriptive type; an empty list leaves an objective question with
     * no options. Each option is typed into its own dialog. handwriting saves the write pad and
     * checks that its image appears. The add fragment is returned so callers can check validation
     * left on it.
     */
    private fun addQuestion(activity: OnlineExamTeacherActivity, paper: QuestionPaperViewFragment, mark: String, text: String,
                            options: List<String>?, handwriting: Boolean = false): AddQuestionFragment {
        paper.click(R.id.fabAddQuestion)
        val add = activity.waitFor<AddQuestionFragment>()
        (add.v(R.id.editTextMark) as EditText).setText(mark)
        (add.v(R.id.editTextQuestion) as EditText).setText(text)
        if (options == null) (add.v(R.id.radioDescriptive) as RadioButton).performClick()
        options?.forEach { option ->
            add.click(R.id.buttonAddOption)
            val dialog = latestDialog()
            dialog.findViewById<EditText>(R.id.editTextOption).setText(option)
            dialog.findViewById<Button>(R.id.buttonAdd).performClick()
            idle()
        }
        if (handwriting) {
            add.click(R.id.layoutWriteButton)
            // The write pad sits in the add fragment's parent manager under the tag
            // "dialogwritepad".
            val pad = add.parentFragmentManager.findFragmentByTag("dialogwritepad") as DialogWritePad
            pad.requireView().findViewById<Button>(R.id.buttonSave).performClick()
            idle()
            assertEquals(View.VISIBLE, (add.v(R.id.layoutImage) as FrameLayout).visibility)
        }
        // Saves through the action_save handler, as the form has no save button.
        add.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        idle()
        return add
    }

    @Test
    fun teacherBuildsTheQuestionPaperDeletesAQuestionAndPublishesIt() {
        backend = Backend.login("teacher", "teacher123")
        val activity = launch()
        var paper = createExam(activity, "Geography")

        // Two options make an objective question stored with answer_type 1 and its options as a
        // JSON array.
        addQuestion(activity, paper, "2", "Capital of Kerala?", listOf("Thiruvananthapuram", "Kochi"))
        paper = activity.waitFor()
        idleUntil("the first question listed") { (paper.v(R.id.recyclerViewQuestions) as RecyclerView).adapter?.itemCount == 1 }    // the next one is numbered from the list
        // The descriptive question with a drawing is stored with answer_type 2, number 2, and an
        // attachment path under "/uploads/".
        addQuestion(activity, paper, "5", "Draw the monsoon winds", null, handwriting = true)
        paper = activity.waitFor()

        val stored = backend.table("online_questions")
        assertEquals(2, stored.size)
        assertEquals(1, stored[0].int("answer_type"))
        assertEquals(listOf("Thiruvananthapuram", "Kochi"), com.google.gson.JsonParser.parseString(stored[0].str("options")).asJsonArray.map { it.asString })
        assertEquals(2, stored[1].int("answer_type"))
        assertEquals(2, stored[1].int("number"))
        assertTrue(stored[1].str("attachment")!!.startsWith("/uploads/"))

        val questions = paper.v(R.id.recyclerViewQuestions) as RecyclerView
        idleUntil("questions listed") { questions.adapter?.itemCount == 2 }
        // Deleting asks for confirmation in an AlertDialog. After the positive button only the
        // written question remains.
        questions.row(0).findViewById<View>(R.id.imageViewDelete).performClick()
        idle()
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("question deleted") { backend.table("online_questions").size == 1 }
        assertEquals("Draw the monsoon winds", backend.table("online_questions").single().str("question"))

        (paper.v(R.id.switchPublish) as SwitchCompat).isChecked = true
        idleUntil("published") {
            backend.table("online_exams").single().int("publish_status") == 1 && paper.v(R.id.fabViewResult).visibility == View.VISIBLE
        }
    }

    @Test
    fun anObjectiveQuestionNeedsOptionsAndAQuestionAMark() {
        backend = Backend.login("teacher", "teacher123")
        val activity = launch()
        val paper = createExam(activity, "Civics")
        // An empty option list is refused with a toast. With the mark also cleared, the save shows
        // the mark error on its field. No question is stored, and the add form stays on screen.
        val add = addQuestion(activity, paper, "2", "Who wrote the constitution?", emptyList())
        assertEquals("Please Add Options For Objective Question !", toast())
        (add.v(R.id.editTextMark) as EditText).setText("")
        add.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        assertEquals("Please Enter Mark", (add.v(R.id.editTextMark) as EditText).error.toString())
        assertTrue(backend.table("online_questions").isEmpty())
        assertTrue(activity.shown() is AddQuestionFragment)
    }

    @Test
    fun teacherEvaluatesWrittenAnswersSeesTheMarksAndExportsThem() {
        backend = Backend.login("teacher", "teacher123")
        // A published exam with one written question worth 5, and two unmarked answers from
        // students 1 and 3.
        val exam = seedExam(3, "Essay test", published = 1)
        val question = backend.insert("online_questions", obj("exam_id" to exam.int("id"), "number" to 1,
            "question" to "Write about your school", "answer_type" to 2, "options" to "", "mark" to 5.0))
        val first = backend.insert("online_answers", obj("question_id" to question.int("id"), "student_id" to 1,
            "answer" to "My school is green", "mark" to 0.0, "created_at" to "2026-12-11 10:20:00"))
        val second = backend.insert("online_answers", obj("question_id" to question.int("id"), "student_id" to 3,
            "answer" to "It has a library", "mark" to 0.0, "created_at" to "2026-12-11 10:25:00"))

        val activity = launch()
        val list = activity.waitFor<ExamListTeacherFragment>()
        val exams = list.v(R.id.recyclerView) as RecyclerView
        idleUntil("exams") { exams.adapter?.itemCount == 1 }
        exams.row(0).performClick()
        idle()
        val paper = activity.waitFor<QuestionPaperViewFragment>()
        val questions = paper.v(R.id.recyclerViewQuestions) as RecyclerView
        idleUntil("questions") { questions.adapter?.itemCount == 1 }
        // The question's evaluate area opens the list of answers to it.
        questions.row(0).findViewById<View>(R.id.layoutEvaluate).performClick()
        idle()

        val evaluate = activity.waitFor<EvaluateAnswersFragment>()
        val answers = evaluate.v(R.id.recyclerView) as RecyclerView
        idleUntil("answers") { answers.adapter?.itemCount == 2 }
        assertEquals("My school is green", answers.row(0).findViewById<TextView>(R.id.textViewAnswer).text.toString())
        // The right mark gives the answer the question's full 5.0 and sets a non-null status.
        answers.row(0).findViewById<View>(R.id.imageViewRight).performClick()
        idleUntil("marked right") { first.get("status")?.isJsonNull == false }
        assertEquals(5.0, first.get("mark").asDouble, 0.0)

        // Waits until the list reloads with the new mark, so row 1 is bound to fresh data before
        // it is tapped.
        idleUntil("answers again") { answers.adapter?.itemCount == 2 && evaluate.mAnswers[0].online_exam_mark == 5.0 }
        answers.row(1).findViewById<View>(R.id.textViewMarkObtained).performClick()
        idle()
        val dialog = latestDialog()
        // 9 is above the question's 5 and is refused with a field error. 3 is accepted and saved
        // along with the remark.
        dialog.findViewById<EditText>(R.id.editTextMark).setText("9")
        dialog.findViewById<Button>(R.id.buttonSave).performClick()
        assertNotNull(dialog.findViewById<EditText>(R.id.editTextMark).error)
        dialog.findViewById<EditText>(R.id.editTextMark).setText("3")
        dialog.findViewById<EditText>(R.id.editTextRemark).setText("Write more")
        dialog.findViewById<Button>(R.id.buttonSave).performClick()
        idleUntil("marked 3") { second.get("mark").asDouble == 3.0 && evaluate.mAnswers[1].online_exam_mark == 3.0 }
        assertEquals("Write more", second.str("remark"))

        activity.onBackPressed()
        val paperAgain = activity.waitFor<QuestionPaperViewFragment>()
        // Waits for the paper's refresh to end before opening the results.
        idleUntil("questions again") { !(paperAgain.v(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing }
        paperAgain.click(R.id.fabViewResult)
        val results = activity.waitFor<ExamResultTeacherFragment>()
        val marks = results.v(R.id.recyclerView) as RecyclerView
        idleUntil("marks") { marks.adapter?.itemCount == 2 }
        // The results list shows the mark 5.0 as "5".
        assertEquals("5", marks.row(0).findViewById<TextView>(R.id.textViewMark).text.toString())
        assertEquals("Kabir Rahman", marks.row(1).findViewById<TextView>(R.id.textViewStudentName).text.toString())

        // The export writes CSV files under Sactin/Reports on external storage. The wait looks for
        // one student's name, and the read picks the file that contains the exam title.
        results.onOptionsItemSelected(RoboMenuItem(R.id.action_export_excel))
        val dir = java.io.File(android.os.Environment.getExternalStorageDirectory(), "Sactin/Reports")
        idleUntil("csv") { dir.listFiles()?.any { it.readText().contains("Kabir Rahman") } == true }
        val csv = dir.listFiles()!!.first { it.readText().contains("Essay test") }.readText()
        // Each expected line ends with the class, division and mark, written with one decimal: 5.0
        // from the right mark and 3.0 from the dialog.
        assertTrue(csv.contains("1,Aarav Kumar,Class 5,A,5.0"))
        assertTrue(csv.contains("7,Kabir Rahman,Class 5,A,3.0"))
    }
}
