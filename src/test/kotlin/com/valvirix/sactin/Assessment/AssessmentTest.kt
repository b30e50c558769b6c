/*
 * Robolectric tests of the assessment screens for three roles against the stubbed school backend.
 * The principal filters and deletes; the teacher creates, publishes, edits, restricts, shares and
 * marks; the parent answers for a child and reads the result. The top-level helpers drive dialogs
 * and the file picker: pickFromList taps a list dialog item, answerPicker feeds a test PDF to the
 * pending ACTION_GET_CONTENT request, and awaitQuestionFile waits for a page's download. Each test
 * seeds rows through the backend, drives the UI and waits with idleUntil. It then checks the
 * backend rows and stored objects that the screens wrote.
 */
package com.valvirix.sactin.Assessment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupMenu

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.TempExam.studentModel
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.type

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend
import stubs.backend.str
import stubs.backend.storedObject

/**
 * A getter, so each use fetches the application of the test now running rather than one kept from
 * an earlier test.
 */
private val app get() = RuntimeEnvironment.getApplication()

/**
 * Casts the most recent dialog; a dialog that is not an AppCompat AlertDialog fails with
 * ClassCastException.
 */
private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

private fun pickFromList(dialog: AlertDialog, position: Int) {
    val list: ListView = dialog.listView
    // Builds the row view from the dialog's adapter and performs an item click with it, which
    // calls the dialog's item listener as a tap would.
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    idle()
}

// the file picker (ACTION_GET_CONTENT) answers with a PDF of the test's own
private fun Activity.answerPicker(pdf: java.io.File) {
    // Takes started-for-result requests in order until the picker's, dropping any before it.
    // generateSequence stops at null, so first throws if no picker was started.
    val picked = generateSequence { shadowOf(this).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
    shadowOf(this).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
    idle()
}

// waits until an assessment page has loaded its question file (it starts the download each time its view is made)
private fun awaitQuestionFile(page: Fragment) =
    idleUntil("the question file") { page.requireView().findViewById<View>(R.id.progressBarLoading).visibility == View.GONE }

/**
 * Returns the first stored object whose key starts with prefix, or null; a row without a key fails
 * the !!.
 */
private fun SchoolBackend.stored(prefix: String) = table("stored_objects").firstOrNull { it.str("key")!!.startsWith(prefix) }

@RunWith(RobolectricTestRunner::class)
class AdminAssessmentTest {

    @Test
    fun principalReviewsAssessmentsByClassAndDeletesOne() {
        val backend = Backend.login("principal", "principal123")
        // The first assessment keeps addAssessment's defaults; the second belongs to teacher 2 in
        // class 1, division 1, subject 5.
        backend.addAssessment("Fractions")
        backend.addAssessment("Plants", teacherId = 2, classId = 1, divisionId = 1, subjectId = 5)
        val activity = Robolectric.buildActivity(AdminAssessmentActivity::class.java).setup().get()
        val fragment = activity.shown() as AdminAssessmentFragment
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewAdmin)
        // The list and the class-division choices both load asynchronously, so the filter is
        // opened only after both are in.
        idleUntil("all assessments and the classes") { list.adapter?.itemCount == 2 && fragment.classDivisionList.size == 5 }

        activity.findViewById<View>(R.id.layoutFilter).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)   // All, Class 3 A, Class 3 B, Class 5 A ...
        idleUntil("Class 5 A") { list.adapter?.itemCount == 1 }
        // Only Fractions is left under Class 5 A, so the first assessment is expected in that
        // class.
        assertEquals("Fractions", list.row(0).text(R.id.textViewTitle))

        list.row(0).performLongClick()
        idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A long press and then the confirmation deletes the filtered row; the remaining title
        // below shows that the other assessment survived.
        idleUntil("deleted") { backend.table("assessments").size == 1 }
        assertEquals("Plants", backend.table("assessments")[0].str("title"))

        activity.findViewById<View>(R.id.layoutFilter).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)   // All
        idleUntil("all assessments") { list.adapter?.itemCount == 1 }
        // Tapping an assessment in the admin list opens the same description page the teacher
        // sees.
        list.row(0).performClick()    // opens it
        idle()
        assertTrue(activity.shown() is TeacherAssessmentDescriptionFragment)
    }
}

@RunWith(RobolectricTestRunner::class)
class TeacherAssessmentTest {

    private fun launch() = Robolectric.buildActivity(TeacherAssessmentActivity::class.java).setup().get()

    /**
     * Waits for the teacher's single assessment, opens it and returns the description page once
     * its question file has loaded, so later clicks act on a settled page.
     */
    private fun TeacherAssessmentActivity.openFirst(): TeacherAssessmentDescriptionFragment {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("own assessments") { list.adapter?.itemCount == 1 }
        list.row(0).performClick()
        idle()
        return (shown() as TeacherAssessmentDescriptionFragment).also { awaitQuestionFile(it) }
    }

    /**
     * item is a menu item id passed to findItem; the popup's listener is called directly with that
     * item rather than through a tap on the menu.
     */
    private fun TeacherAssessmentActivity.more(item: Int) {
        click(R.id.imageViewMore)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }

    @Test
    fun teacherCreatesAnAssessmentWithAQuestionPdfAndDates() {
        val backend = Backend.login("teacher", "teacher123")
        val activity = launch()
        activity.click(R.id.fab)
        val create = activity.shown() as CreateTeacherAssessmentFragment
        val spinner = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        idleUntil("subjects") { spinner.adapter?.count == 7 }
        spinner.setSelection(3)   // Select, English 5 A, English 5 B, Mathematics 5 A ...
        activity.type(R.id.editTextTitle, "Fractions")
        activity.type(R.id.editTextDescription, "Chapter 4")
        activity.type(R.id.editTextMark, "20")
        activity.type(R.id.editTextDate, "10 Dec, 2026")
        activity.type(R.id.editTextStartTime, "10:00")
        activity.type(R.id.editTextEndTime, "11:30")

        activity.click(R.id.layout_upload_button)
        // The upload button opens a list dialog; item 0 starts the file picker, which is answered
        // on the next lines.
        pickFromList(latestDialog(), 0)   // Select PDF
        val pdf = samplePdf(app.cacheDir, "question.pdf")
        activity.answerPicker(pdf)
        idleUntil("question uploaded") { activity.text(R.id.textViewUploadStatus) == "COMPLETED" }
        // The form is still shown after the picker result, so the fields typed above are still in
        // place.
        assertTrue(create.isAdded)

        activity.click(R.id.buttonCreateClass)
        idleUntil("created") { backend.table("assessments").size == 1 }
        val a = backend.table("assessments")[0]
        assertEquals("Fractions", a.str("title"))
        // The typed day, month abbreviation and year come back in year-month-day order, joined to
        // the start or end time with seconds added.
        assertEquals("2026-12-10 10:00:00", a.str("start_date"))
        assertEquals("2026-12-10 11:30:00", a.str("end_date"))
        val key = backend.stored("sactin-files/school/assessment/questions/")!!.str("key")!!
        // attachment is FILE_UPLOAD_BUCKET plus the key without its sactin-files/ head: the key
        // sactin-files/school/assessment/questions/X.pdf gives bucket +
        // school/assessment/questions/X.pdf.
        assertEquals(APIClient.FILE_UPLOAD_BUCKET + key.removePrefix("sactin-files/"), a.str("attachment"))
        // The stored object must hold the exact bytes of the picked PDF.
        assertTrue(pdf.readBytes().contentEquals(backend.storedObject(key)!!))
    }

    @Test
    fun anAssessmentNeedsATitleAndAQuestionFile() {
        val backend = Backend.login("teacher", "teacher123")
        val activity = launch()
        activity.click(R.id.fab)
        val spinner = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        idleUntil("subjects") { spinner.adapter?.count == 7 }
        spinner.setSelection(1)
        activity.click(R.id.buttonCreateClass)
        assertEquals("Please Enter A Topic", activity.findViewById<EditText>(R.id.editTextTitle).error.toString())

        activity.type(R.id.editTextTitle, "Fractions")
        activity.type(R.id.editTextMark, "20")
        activity.type(R.id.editTextDate, "10 Dec, 2026")
        activity.type(R.id.editTextStartTime, "10:00")
        activity.type(R.id.editTextEndTime, "11:00")
        // Every required field except the attachment is filled, so the attachment check is what
        // refuses this attempt.
        activity.click(R.id.buttonCreateClass)
        assertEquals("Please use attachment !", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.table("assessments").isEmpty())
    }

    @Test
    fun teacherPublishesEditsAndDeletesAnAssessmentFromItsPage() {
        val backend = Backend.login("teacher", "teacher123")
        val a = backend.addAssessment("Fractions", published = 0, paper = samplePdf(app.cacheDir))
        val activity = launch()
        activity.openFirst()
        // The page shows the exam's length, taken from the stored start and end times.
        assertEquals("1 hr 30 min", activity.text(R.id.textViewExamTime))

        // Setting isChecked fires the switch's change listener just as a tap would, which sets off
        // publishing.
        activity.findViewById<SwitchCompat>(R.id.switchPublish).isChecked = true
        // The test keeps reading the returned row a, so it expects the backend to update that
        // object in place.
        idleUntil("published") { a.get("publish_status").asInt == 1 }

        activity.more(1)   // Edit
        val edit = activity.shown() as TeacherAssessmentEditFragment
        activity.type(R.id.editTextTitle, "Fractions and decimals")
        activity.type(R.id.editTextMark, "25")
        activity.click(R.id.buttonSave)
        idleUntil("edited") { activity.shown() !== edit }    // the screen goes back once the answer arrives
        awaitQuestionFile(activity.shown()!!)    // back on the page, it loads the file again before the test leaves it
        assertEquals("Fractions and decimals", a.str("title"))
        assertEquals(25, a.get("total_mark").asInt)

        // The test goes back to the list and opens the page afresh before deleting.
        activity.onBackPressed()
        idle()
        activity.openFirst()
        activity.more(5)   // Delete
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("deleted") { backend.table("assessments").isEmpty() && activity.shown() !is TeacherAssessmentDescriptionFragment }    // the page goes back once the answer arrives
    }

    @Test
    fun teacherRestrictsStudentsAndSharesWithAnotherDivision() {
        val backend = Backend.login("teacher", "teacher123")
        val a = backend.addAssessment("Fractions", paper = samplePdf(app.cacheDir))
        val activity = launch()
        activity.openFirst()

        activity.more(2)   // Restrict Students
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The restriction list shows the two students of the assessment's division.
        idleUntil("students of 5 A") { list.adapter?.itemCount == 2 }
        list.row(1).performClick()   // Kabir Rahman
        activity.click(R.id.fabSave)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Waits for both the restriction row and the end of the refresh, so the screen has settled
        // before going back.
        idleUntil("restricted") { backend.table("assessment_restrictions").size == 1 && !refresh.isRefreshing }
        // Row 1 of the list is student id 3, so that is the id stored.
        assertEquals(3, backend.table("assessment_restrictions")[0].get("student_id").asInt)

        activity.onBackPressed()
        idle()
        activity.more(3)   // Share
        val dialog = latestDialog()
        val spinner = dialog.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)!!
        idleUntil("subjects") { spinner.adapter?.count == 7 }
        spinner.setSelection(4)   // Mathematics 5 B
        dialog.findViewById<View>(R.id.buttonDone)!!.performClick()
        // Sharing inserts a second assessment row rather than changing the first.
        idleUntil("shared") { backend.table("assessments").size == 2 }
        val copy = backend.table("assessments")[1]
        // The copy goes to division 4 and keeps the same attachment URL, so it points at the same
        // question file.
        assertEquals(4, copy.get("division_id").asInt)
        assertEquals(a.str("attachment"), copy.str("attachment"))
    }

    @Test
    fun teacherMarksAnAnswerFromTheAnswersList() {
        val backend = Backend.login("teacher", "teacher123")
        val a = backend.addAssessment("Fractions", paper = samplePdf(app.cacheDir))
        // Only student 1's answer file is stored; student 3's answer points at a key with no
        // stored object.
        backend.putObject("sactin-files/school/assessment/answers/ANS_5_1.pdf", samplePdf(app.cacheDir, "a.pdf").readBytes())
        val answer = backend.addAnswer(a.get("id").asInt, 1, APIClient.FILE_UPLOAD_BUCKET + "school/assessment/answers/ANS_5_1.pdf")
        backend.addAnswer(a.get("id").asInt, 3, APIClient.FILE_UPLOAD_BUCKET + "school/assessment/answers/ANS_6_1.pdf")
        val activity = launch()
        activity.openFirst()
        activity.click(R.id.layoutAnswers)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("answers") { list.adapter?.itemCount == 2 }
        assertEquals("Aarav Kumar", list.row(0).text(R.id.textViewTitle))
        list.row(0).performClick()
        idle()
        assertEquals("Aarav Kumar", activity.text(R.id.textViewTitles))
        // The answer page shows "not added" while the answer row has no mark.
        assertEquals("not added", activity.text(R.id.textViewMark))

        activity.click(R.id.textViewAddMark)
        var dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.editTextMarks)!!.setText("25")
        dialog.findViewById<View>(R.id.buttonSave)!!.performClick()
        // 25 is refused with this toast, and the answer row still has no mark property.
        idleUntil("refused") { ShadowToast.getTextOfLatestToast() == "Submitted Already" }
        assertNull(answer.get("mark"))

        activity.click(R.id.textViewAddMark)
        dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.editTextMarks)!!.setText("17")
        dialog.findViewById<EditText>(R.id.editTextRemark)!!.setText("Well done")
        dialog.findViewById<View>(R.id.buttonSave)!!.performClick()
        idleUntil("marked") { answer.get("mark") != null }
        // Mark 17 is saved as a number, with the remark text alongside it.
        assertEquals(17f, answer.get("mark").asFloat)
        assertEquals("Well done", answer.str("remark"))
    }
}

@RunWith(RobolectricTestRunner::class)
class StudentAssessmentTest {

    private fun launch(): StudentAssessmentActivity {
        // The child is passed in the student extra; the parent role comes from the login in each
        // test.
        val intent = Intent(app, StudentAssessmentActivity::class.java).putExtra("student", studentModel(1, 2, 3, "Aarav Kumar"))
        return Robolectric.buildActivity(StudentAssessmentActivity::class.java, intent).setup().get()
    }

    private fun StudentAssessmentActivity.open(title: String) {
        val list = findViewById<RecyclerView>(R.id.recyclerAssessmentList)
        // Exactly one open assessment is expected, so a test that also adds an unpublished one
        // checks that it is left out.
        idleUntil("open assessments") { list.adapter?.itemCount == 1 }
        assertEquals(title, list.row(0).text(R.id.textViewTitle))
        list.row(0).performClick()
        idle()
        latestDialog().findViewById<View>(R.id.textViewContinue)!!.performClick()
    }

    @Test
    fun parentAnswersAnAssessmentForAChildWithAFile() {
        val backend = Backend.login("parent", "parent123")
        val a = backend.addAssessment("Fractions", paper = samplePdf(app.cacheDir))
        // Unpublished, so the child's list should still show only Fractions.
        backend.addAssessment("Not yet published", published = 0)
        val activity = launch()
        activity.open("Fractions")
        idleUntil("assessment page") { activity.shown() is StudentAssessmentDescriptionFragment }
        val page = activity.shown() as StudentAssessmentDescriptionFragment
        awaitQuestionFile(page)

        // textViewHead opens the answer upload choices; item 0 then starts the file picker.
        activity.click(R.id.textViewHead)
        pickFromList(latestDialog(), 0)   // Select PDF
        val pdf = samplePdf(app.cacheDir, "answer-sheet.pdf")
        activity.answerPicker(pdf)
        idleUntil("answer uploaded") { ShadowToast.getTextOfLatestToast() == "Uploaded Successfully" }
        // The page is still attached after the upload, so the submit below acts on it.
        assertTrue(page.isAdded)

        activity.click(R.id.textViewSubmit)
        idleUntil("submitted") { activity.shown() is SuccessAssessmentFragment }
        // single() also checks that exactly one answer row was written.
        val answer = backend.table("assessment_answers").single()
        assertEquals(a.get("id").asInt, answer.get("assessment_id").asInt)
        assertEquals(1, answer.get("student_id").asInt)
        val key = backend.stored("sactin-files/school/assessment/answers/")!!.str("key")!!
        // The answer URL follows the same bucket-plus-key rule as the question attachment.
        assertEquals(APIClient.FILE_UPLOAD_BUCKET + key.removePrefix("sactin-files/"), answer.str("answer"))
    }

    @Test
    fun aRestrictedChildCannotOpenTheAssessment() {
        val backend = Backend.login("parent", "parent123")
        val a = backend.addAssessment("Fractions")
        backend.insert("assessment_restrictions", JsonObject().apply {
            // This is a restriction for student 1 on this assessment; its status is stored as a
            // string here.
            addProperty("assessment_id", a.get("id").asInt); addProperty("student_id", 1); addProperty("status", "1")
        })
        val activity = launch()
        activity.open("Fractions")
        idleUntil("refused") { ShadowToast.getTextOfLatestToast() == "you cannot attend this exam !" }
        // The refusal leaves the list page in place.
        assertTrue(activity.shown() is StudentAssessmentListFragment)
    }

    @Test
    fun parentSeesTheMarkedAnswerAndItsResult() {
        val backend = Backend.login("parent", "parent123")
        // Unpublished, yet its marked answer is still expected in the results list, which is a
        // separate list from the open assessments.
        val a = backend.addAssessment("Fractions", published = 0)
        backend.putObject("sactin-files/school/assessment/answers/ANS_5_1.pdf", samplePdf(app.cacheDir, "a.pdf").readBytes())
        backend.addAnswer(a.get("id").asInt, 1, APIClient.FILE_UPLOAD_BUCKET + "school/assessment/answers/ANS_5_1.pdf", mark = 15f)
        val activity = launch()
        val results = activity.findViewById<RecyclerView>(R.id.recyclerviewAssessmentList)
        idleUntil("results") { results.adapter?.itemCount == 1 }
        // A Float mark of 15 is shown as 15.0.
        assertEquals("15.0", results.row(0).text(R.id.textViewMarks))
        results.row(0).performClick()
        idleUntil("answer page") { activity.shown() is StudentAssessmentAnswerFragment }
        // The answer page repeats the mark and shows the remark the backend holds for the answer.
        assertEquals("15.0", activity.text(R.id.textViewMark))
        assertEquals("Good work", activity.text(R.id.textViewRemarks))
    }
}
