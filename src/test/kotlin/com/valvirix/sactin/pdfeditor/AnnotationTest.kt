/*
 * Tests the PDF screens, the general annotator, the assessment answer annotator and the read-only
 * viewer, against a two-page sheet stored in the backend and rendered through shadow PDF classes.
 * started holds the PDF download until the pager has been measured, awaitPages polls until every
 * page has a bitmap, stroke draws on the selected page, and assertPages reads a saved PDF back to
 * check page sizes and that the sheet's contents were kept. All three test classes declare the
 * same three shadows, which any test that renders or writes a PDF needs.
 */
package com.valvirix.sactin.pdfeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Assessment.AnswerDescriptionFragment
import com.valvirix.sactin.Assessment.AssessmentAnswerModel
import com.valvirix.sactin.Assessment.Editor.DoodleCanvas
import com.valvirix.sactin.Assessment.Editor.PdfViewerActivity
import com.valvirix.sactin.Assessment.addAnswer
import com.valvirix.sactin.Assessment.addAssessment
import com.valvirix.sactin.Assessment.putObject
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.click
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.shapeColour
import com.valvirix.sactin.pdfeditor.activity.AnnotationActivity
import com.valvirix.sactin.pdfeditor.activity.AssessmentAnnotationActivity
import com.valvirix.sactin.pdfeditor.widget.DrawView
import com.valvirix.sactin.pdfeditor.widget.PDFViewPagerAdapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

import stubs.backend.SchoolBackend
import stubs.backend.storedObject
import stubs.backend.str

import java.io.File

// PdfRenderer and PdfDocument run through the PDFBox shadows of PdfShadows.kt
private val app get() = RuntimeEnvironment.getApplication()

/**
 * The sheet's object key, used both to store it and to build its download URL under
 * FILE_UPLOAD_BUCKET.
 */
private const val SHEET = "school/assessment/answers/ANS_5_1.pdf"

// a two-page answer sheet (200 x 300 points, black on the left half) in the storage stand-in
private fun SchoolBackend.putSheet() = putObject("sactin-files/$SHEET", halfBlackPdf(File(app.cacheDir, "sheet-in.pdf"), 2).readBytes())

/**
 * Reads the assessment's answers through the app's API client; single throws unless there is
 * exactly one.
 */
private fun SchoolBackend.answerOf(assessmentId: Int): AssessmentAnswerModel =
    APIClient.getInstance()!!.getClient(app)!!.create(APIInterface::class.java).getAssessmentAnswers(assessmentId).execute().body()!!.data.single()

// lays the view out as a screen would (a ViewPager makes its pages when measured)
private fun View.laidOut() {
    // Exact 480 by 800 specs so that pages are measured the same way on every run.
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 800)
}

// started as Android starts it; the PDF's download is held until the pager has been laid out as on a screen
// (Robolectric runs no layout pass of its own; on a device the pager is laid out by the time the download ends)
private fun <T : Activity> started(controller: ActivityController<T>): T {
    // Instead of running them, the override collects every runnable AsyncTask hands to its
    // executor while the activity starts.
    val held = ArrayList<Runnable>()
    ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
    val activity = controller.setup().get()
    activity.findViewById<View>(R.id.pdf_view_pager).laidOut()
    // The override is cleared before the held tasks are sent to the real pool, so later tasks run
    // normally and the download starts only after layout.
    ShadowPausedAsyncTask.overrideExecutor(null)
    held.forEach { AsyncTask.THREAD_POOL_EXECUTOR.execute(it) }
    return activity
}

// waits until every page of the PDF shows its rendered bitmap
private fun awaitPages(adapter: () -> PDFViewPagerAdapter?, count: Int) = idleUntil("$count rendered pages") {
    // The adapter is read through the lambda on each poll because it is made only after loading,
    // and a recreated activity has its own.
    val a = adapter()
    a != null && a.count == count && (0 until count).all { a.getDrawView(it)?.drawable != null }
}

// a pen stroke across the page
private fun DrawView.stroke() {
    // All three events share one down time; each point uses x for both coordinates, so the pen
    // moves from 20 to 100 on both axes and the stroke has length.
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 100f).forEach { (action, x) ->
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
    }
}

// the saved PDF: the pages read back, each black on its left half as the sheet was
private fun assertPages(bytes: ByteArray, size: Pair<Int, Int>, count: Int = 2) {
    val pdf = ReadPdf(bytes)
    // Every page must have the expected size, with count pages in all.
    assertEquals(List(count) { size }, pdf.sizes)
    for (page in 0 until count) {
        // A point a quarter across must be black and one three quarters across white, matching the
        // sheet's half-black pages.
        assertEquals(0x000000, pdf.color(page, 0.25f, 0.5f))
        assertEquals(0xFFFFFF, pdf.color(page, 0.75f, 0.5f))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class, ShadowPdfDocument::class])
class AnnotationActivityTest {

    private fun launch(url: String): AnnotationActivity {
        val intent = Intent(app, AnnotationActivity::class.java).putExtra("pdf_url", url)
        // Goes through started so the pager is laid out before the download runs.
        return started(Robolectric.buildActivity(AnnotationActivity::class.java, intent))
    }

    @Test
    fun aPdfThatCannotBeFetchedLeavesNothingToSend() {
        Backend.login("teacher", "teacher123")
        // A key never stored, so the download fails.
        val activity = launch(APIClient.FILE_UPLOAD_BUCKET + "school/homework/missing.pdf")
        // The progress bar hides on failure as well as on success.
        idleUntil("load failed") { activity.findViewById<View>(R.id.progressBarLoading).visibility == View.GONE }
        activity.click(R.id.fab_send_drawing)
        // Sending with nothing loaded shows a toast, and the screen stays open.
        idleUntil("nothing sent") { ShadowToast.getTextOfLatestToast() == "something went wrong" }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun anyoneAnnotatesAPdfAndSavesIt() {
        Backend.login("teacher", "teacher123").putSheet()
        val activity = launch(APIClient.FILE_UPLOAD_BUCKET + SHEET)
        awaitPages({ activity.mAdapter }, 2)
        // The page indicator starts on the first of two pages.
        assertEquals("1 / 2", activity.findViewById<TextView>(R.id.textViewPage).text.toString())
        val penHand = activity.findViewById<ImageView>(R.id.image_view_pen_hand)
        // Selecting the pen changes the icon's shape colour.
        val hand = penHand.shapeColour()
        activity.click(R.id.image_view_pen_hand)
        assertNotEquals(hand, penHand.shapeColour())
        activity.selected_draw_view!!.stroke()
        // The single stroke is recorded on the page in view.
        assertEquals(1, activity.selected_draw_view!!.strokeCount())

        activity.click(R.id.fab_send_drawing)
        // Saving finishes the activity with RESULT_OK and the edited file's Uri as a string extra;
        // both pages keep the sheet's 200 by 300 size.
        idleUntil("saved") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val edited = Uri.parse(shadowOf(activity).resultIntent.getStringExtra("edited_uri"))
        assertPages(File(edited.path!!).readBytes(), 200 to 300)
    }

    @Test
    fun theScreenSurvivesBeingRecreated() {
        Backend.login("teacher", "teacher123").putSheet()
        val controller = Robolectric.buildActivity(AnnotationActivity::class.java,
            Intent(app, AnnotationActivity::class.java).putExtra("pdf_url", APIClient.FILE_UPLOAD_BUCKET + SHEET))
        val shown = started(controller)
        awaitPages({ shown.mAdapter }, 2)
        // The new activity loads the PDF again, so it is laid out by hand here, as started does,
        // before the pages are awaited.
        controller.recreate()     // as after a rotation: the framework makes the page fragments again
        val activity = controller.get()
        idleUntil("loaded again") { activity.findViewById<View>(R.id.progressBarLoading).visibility == View.GONE }
        activity.findViewById<View>(R.id.pdf_view_pager).laidOut()
        awaitPages({ activity.mAdapter }, 2)
        assertEquals("1 / 2", activity.findViewById<TextView>(R.id.textViewPage).text.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class, ShadowPdfDocument::class])
class AssessmentAnnotationActivityTest {

    private fun open(answer: AssessmentAnswerModel): AssessmentAnnotationActivity {
        // The answer is set on AnswerDescriptionFragment's static field as well as passed in the
        // extras.
        AnswerDescriptionFragment.mAnswer = answer
        val intent = Intent(app, AssessmentAnnotationActivity::class.java)
            .putExtra("assessment_answer", answer).putExtra("is_original", true).putExtra("assessment", answer.assessment!!)
        return started(Robolectric.buildActivity(AssessmentAnnotationActivity::class.java, intent))
    }

    @Test
    fun teacherAnnotatesAnAnswerWhosePagesAreSavedBack() {
        val backend = Backend.login("teacher", "teacher123")
        backend.putSheet()
        val a = backend.addAssessment("Fractions")
        // addAnswer returns the live row, read later for its mark and reply.
        val row = backend.addAnswer(a.get("id").asInt, 1, APIClient.FILE_UPLOAD_BUCKET + SHEET)
        val activity = open(backend.answerOf(a.get("id").asInt))
        awaitPages({ activity.mAdapter }, 2)
        activity.click(R.id.image_view_pen_hand)
        activity.selected_draw_view!!.stroke()

        activity.click(R.id.fab_send_drawing)
        // Send opens a dialog; its upload button starts uploading the annotated pages.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.buttonUpload)!!.performClick()
        val prefix = "sactin-files/school/assessment/answers_reply/"
        idleUntil("annotated pages uploaded") {
            // Waits both for the activity's private isUploading flag to clear and for an object
            // under the reply prefix.
            !ReflectionHelpers.getField<Boolean>(activity, "isUploading") && backend.table("stored_objects").any { it.str("key")!!.startsWith(prefix) }
        }
        dialog.findViewById<EditText>(R.id.editTextMarks)!!.setText("17")
        dialog.findViewById<EditText>(R.id.editTextRemark)!!.setText("See the notes")
        // Saving with a mark and remark writes them to the answer row.
        dialog.findViewById<View>(R.id.buttonSave)!!.performClick()
        idleUntil("marked") { row.has("mark") }
        assertEquals(17f, row.get("mark").asFloat)
        // Exactly one reply object exists, and the row's reply URL is the bucket URL plus its key
        // without the sactin-files prefix.
        val key = backend.table("stored_objects").single { it.str("key")!!.startsWith(prefix) }.str("key")!!
        assertEquals(APIClient.FILE_UPLOAD_BUCKET + key.removePrefix("sactin-files/"), row.str("reply"))
        // each page scaled to 720 high (480 x 720), the marks the teacher drew kept on it
        assertPages(backend.storedObject(key)!!, 480 to 720)
        // The screen closes only after the mark's request answers.
        idleUntil("closed once the mark's answer arrives") { activity.isFinishing }
    }

    @Test
    fun aMarkIsNeededBeforeSaving() {
        val backend = Backend.login("teacher", "teacher123")
        val a = backend.addAssessment("Fractions")
        // The answer points at a PDF that was never stored; this test needs only the dialog.
        val row = backend.addAnswer(a.get("id").asInt, 1, APIClient.FILE_UPLOAD_BUCKET + "school/assessment/answers/none.pdf")
        val api = APIClient.getInstance()!!.getClient(app)!!.create(com.valvirix.sactin.Api.APIInterface::class.java)
        val answer = api.getAssessmentAnswers(a.get("id").asInt).execute().body()!!.data.single()
        AnswerDescriptionFragment.mAnswer = answer
        val intent = Intent(app, AssessmentAnnotationActivity::class.java)
            .putExtra("assessment_answer", answer).putExtra("is_original", true).putExtra("assessment", answer.assessment!!)
        // Plain setup is enough here because no pages are awaited.
        val activity = Robolectric.buildActivity(AssessmentAnnotationActivity::class.java, intent).setup().get()
        activity.click(R.id.fab_send_drawing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.buttonSave)!!.performClick()
        // Saving with no mark sets an error on the marks field, and the row gets no mark.
        assertEquals("Please Enter Mark", dialog.findViewById<EditText>(R.id.editTextMarks)!!.error.toString())
        assertTrue(!row.has("mark"))
    }
}


@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class, ShadowPdfDocument::class])
class PdfViewerActivityTest {

    @Test
    fun anAnswersPdfIsShownPageByPage() {
        val backend = Backend.login("teacher", "teacher123")
        backend.putSheet()
        val a = backend.addAssessment("Fractions")
        backend.addAnswer(a.get("id").asInt, 1, APIClient.FILE_UPLOAD_BUCKET + SHEET)
        val intent = Intent(app, PdfViewerActivity::class.java).putExtra("assessment_answer", backend.answerOf(a.get("id").asInt))
        // The viewer renders without the held-download helper; the wait below covers loading.
        val activity = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPagerPdfViewer)
        idleUntil("pages") { pager.adapter?.count == 2 }
        // The pager makes its page views only when laid out, so child 0 exists after this.
        pager.laidOut()
        val page = pager.getChildAt(0)
        // The viewer numbers pages as 1 OF 2.
        assertEquals("1 OF 2", page.findViewById<TextView>(R.id.textViewPdfViewerPageNumber).text.toString())
        val bitmap = (page.findViewById<DoodleCanvas>(R.id.doodleCanvas).drawable as BitmapDrawable).bitmap
        // The bitmap keeps the sheet's 200 by 300 size; x 50 lies in the black left half and x 150
        // in the white right half.
        assertEquals(200 to 300, bitmap.width to bitmap.height)
        assertEquals(Color.BLACK, bitmap.getPixel(50, 150))
        assertEquals(Color.WHITE, bitmap.getPixel(150, 150))
    }
}
