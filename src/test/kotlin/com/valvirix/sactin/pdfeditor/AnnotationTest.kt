package com.valvirix.sactin.pdfeditor

import android.content.Intent
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Assessment.AnswerDescriptionFragment
import com.valvirix.sactin.Assessment.addAnswer
import com.valvirix.sactin.Assessment.addAssessment
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.click
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.pdfeditor.activity.AnnotationActivity
import com.valvirix.sactin.pdfeditor.activity.AssessmentAnnotationActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Page rendering (PdfRenderer) and writing (PdfDocument) are native code Robolectric does not run on this JDK
// (ParcelFileDescriptor.open fails): these tests stop short of rendered pages.
private val app get() = RuntimeEnvironment.getApplication()

@RunWith(RobolectricTestRunner::class)
class AnnotationActivityTest {

    private fun launch(url: String): AnnotationActivity {
        val intent = Intent(app, AnnotationActivity::class.java).putExtra("pdf_url", url)
        return Robolectric.buildActivity(AnnotationActivity::class.java, intent).setup().get()
    }

    @Test
    fun aPdfThatCannotBeFetchedLeavesNothingToSend() {
        Backend.login("teacher", "teacher123")
        val activity = launch(APIClient.FILE_UPLOAD_BUCKET + "school/homework/missing.pdf")
        idleUntil("load failed") { activity.findViewById<View>(R.id.progressBarLoading).visibility == View.GONE }
        activity.click(R.id.fab_send_drawing)
        idleUntil("nothing sent") { ShadowToast.getTextOfLatestToast() == "something went wrong" }
        assertTrue(!activity.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
class AssessmentAnnotationActivityTest {

    @Test
    fun aMarkIsNeededBeforeSaving() {
        val backend = Backend.login("teacher", "teacher123")
        val a = backend.addAssessment("Fractions")
        val row = backend.addAnswer(a.get("id").asInt, 1, APIClient.FILE_UPLOAD_BUCKET + "school/assessment/answers/none.pdf")
        val api = APIClient.getInstance()!!.getClient(app)!!.create(com.valvirix.sactin.Api.APIInterface::class.java)
        val answer = api.getAssessmentAnswers(a.get("id").asInt).execute().body()!!.data.single()
        AnswerDescriptionFragment.mAnswer = answer
        val intent = Intent(app, AssessmentAnnotationActivity::class.java)
            .putExtra("assessment_answer", answer).putExtra("is_original", true).putExtra("assessment", answer.assessment!!)
        val activity = Robolectric.buildActivity(AssessmentAnnotationActivity::class.java, intent).setup().get()
        activity.click(R.id.fab_send_drawing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.buttonSave)!!.performClick()
        assertEquals("Please Enter Mark", dialog.findViewById<EditText>(R.id.editTextMarks)!!.error.toString())
        assertTrue(!row.has("mark"))
    }
}

