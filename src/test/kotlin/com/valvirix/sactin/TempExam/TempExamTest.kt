/*
 * Covers the temporary exam papers of a student's class and the screen that turns gallery photos
 * into a PDF. TempExamTest opens ExamActivity for a student built from JSON, then follows the
 * list, the description dialog and the chooser that views the paper's file. CreatePDFActivityTest
 * runs CreatePDFActivity under the PDF shadows its Config names, answers gallery picks with
 * generated JPEGs, and reads the written PDF back with ReadPdf to count its pages. Every test logs
 * in first, because Backend.login resets the tables and the session the screens use.
 */
package com.valvirix.sactin.TempExam

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.pdfeditor.ReadPdf
import com.valvirix.sactin.pdfeditor.ShadowPdfDocument
import com.valvirix.sactin.pdfeditor.ShadowPdfRenderer
import com.valvirix.sactin.pdfeditor.ShadowPdfRendererPage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.io.FileOutputStream

// a student as ParentHomeFragment hands it on (the keys of Student.StudentModel)
fun studentModel(id: Int, classId: Int, divisionId: Int, name: String): StudentModel = Gson().fromJson(
    """{"id":$id,"vchr_student_name":"$name","int_class_id":$classId,"int_division_id":$divisionId,"vchr_roll_number":"1"}""",
    StudentModel::class.java
)

@RunWith(RobolectricTestRunner::class)
class TempExamTest {

    // the property is set before setup() runs the activity's lifecycle, and the student is handed
    // over as the selected_student extra
    private fun examActivity(student: StudentModel): ExamActivity {
        // the placeholder sample PDF ExamActivity fetches: a file this machine does not have
        System.setProperty("sactin.sample_pdf_url", APIClient.BASE_URL + "/storage/sactin-files/none.pdf")
        val intent = Intent(RuntimeEnvironment.getApplication(), ExamActivity::class.java).putExtra("selected_student", student)
        return Robolectric.buildActivity(ExamActivity::class.java, intent).setup().get()
    }

    @Test
    fun studentSeesTheClassExamPapersAndOpensOne() {
        Backend.login("parent", "parent123")
        // student 1 is in class 2, division 3, whose class has one exam paper
        val activity = examActivity(studentModel(1, 2, 3, "Aarav Kumar"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // the adapter count is polled rather than laid-out rows, since the adapter can be filled
        // before any layout pass
        idleUntil("exam list") { list.adapter?.itemCount == 1 }
        // an exact 480 x 800 measure and layout create the row views, so position 0 has a holder
        // to read and click
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Mathematics", row.findViewById<TextView>(R.id.textViewSubjectName).text.toString())

        // a row click opens an AlertDialog with the paper's description; idle() lets it show
        // before ShadowDialog reads it
        row.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Unit test 2: fractions and decimals", dialog.findViewById<TextView>(R.id.textViewDescription)!!.text.toString())
        // the view button goes through a chooser, so the ACTION_VIEW intent is unwrapped from
        // EXTRA_INTENT and must point at the paper's file under the backend's storage path
        dialog.findViewById<View>(R.id.buttonView)!!.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(APIClient.BASE_URL + "/storage/sactin-files/greenvalley/temp_exams/maths-unit-test-2.pdf", view.data.toString())
    }

    @Test
    fun aClassWithoutExamsShowsNoData() {
        Backend.login("parent", "parent123")
        // student 2 is in class 1, division 2, which has no papers
        val activity = examActivity(studentModel(2, 1, 2, "Diya Kumar"))
        // a set adapter marks the answer as handled even with no rows, and the no-data text must
        // then be visible
        idleUntil("empty list") { activity.findViewById<RecyclerView>(R.id.recyclerView).adapter != null }
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.textViewNoData).visibility)
    }
}

/**
 * the Config swaps the platform's PDF renderer, renderer page and document for the shadows, so a
 * PDF can be written and read back here
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class, ShadowPdfDocument::class])
class CreatePDFActivityTest {

    /**
     * writes a 300 x 400 JPEG filled with one colour into the cache dir and returns its file uri,
     * the shape a gallery result takes
     */
    private fun photo(name: String, color: Int): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    // the photos come from the gallery as Android hands them back; "Done" makes the PDF (PdfDocument through the
    // PDFBox shadows) and hands its uri back to the calling screen
    @Test
    fun photosBecomeAPdfWithOnePagePerPhoto() {
        Backend.login("teacher", "teacher123")
        val app = RuntimeEnvironment.getApplication()
        // both permissions are granted up front so the screen's permission check passes before any
        // picking
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // not made visible: Robolectric cannot decode the thumbnails' content uris (ImageDecoder), so no layout pass
        val activity = Robolectric.buildActivity(CreatePDFActivity::class.java).create().start().resume().get()

        // one photo per pass: each gallery click must start an ACTION_PICK for a result, which is
        // answered with a new JPEG of its own colour, and idle() lets the screen add it before the
        // next pick
        for ((i, color) in listOf(0xFFFF0000.toInt(), 0xFF0000FF.toInt()).withIndex()) {
            activity.click(R.id.fabGallery)
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo("page$i.jpg", color)))
            idle()
        }
        // two picks must give two thumbnails in the adapter
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerViewImages).adapter!!.itemCount)

        activity.click(R.id.layoutDone)
        // the PDF step is polled until the activity is finishing; only then are its result code
        // and pdf_uri extra set to be read
        idleUntil("the PDF") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // pdf_uri comes back as a string, so it is parsed to a uri and its path read as a plain
        // file
        val pdfUri = Uri.parse(shadowOf(activity).resultIntent.getStringExtra("pdf_uri"))
        // one page per photo (Robolectric's BitmapFactory cannot read the photos back through the FileProvider's
        // stream, so it hands 100 x 100 blanks: the pages' size and content are not checked here)
        assertEquals(2, ReadPdf(File(pdfUri.path!!).readBytes()).sizes.size)
    }

    @Test
    fun doneWithoutPhotosReturnsNothing() {
        Backend.login("teacher", "teacher123")
        // with no photos, Done must finish with RESULT_CANCELED; click already idles the looper
        // once, so the checks follow at once
        val activity = Robolectric.buildActivity(CreatePDFActivity::class.java).setup().get()
        activity.click(R.id.layoutDone)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun withoutCameraAndStoragePermissionNothingIsPicked() {
        Backend.login("teacher", "teacher123")
        val activity = Robolectric.buildActivity(CreatePDFActivity::class.java).setup().get()
        // no permissions are granted here, so the camera button must only show the toast
        activity.click(R.id.fabCamera)
        assertEquals("Camera and Storage Permission Required", ShadowToast.getTextOfLatestToast())
        // generateSequence drains every queued start-for-result until it returns null, so the
        // check covers all of them and not only the latest
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE in started)
    }
}
