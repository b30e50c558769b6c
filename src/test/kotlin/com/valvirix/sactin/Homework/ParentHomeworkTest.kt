/*
 * Robolectric tests follow homework from the parent's side, with some teacher steps in between,
 * against the SchoolBackend stub. setUp signs in as a parent before each test. Screens are chained
 * the way Android would chain them: the intent an activity starts for a result is read from its
 * shadow and used to build the next activity, and results are fed back through receiveResult. The
 * assertions check the homework_views and homework_answers tables and the stored file contents, as
 * well as what the details and answer screens show.
 */
package com.valvirix.sactin.Homework

import com.valvirix.sactin.switchUser
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Homework.Student.HomeWorkDetailsStudentActivity
import com.valvirix.sactin.Homework.Student.HomeWorkViewAnswerActivity
import com.valvirix.sactin.Homework.Student.StudentHomeworksActivity
import com.valvirix.sactin.Homework.Student.SubmitHomeworkActivity
import com.valvirix.sactin.Homework.Teacher.HomeWorkTeacherReplyActivity
import com.valvirix.sactin.Homework.Teacher.HomeworksAnswersActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.type

import androidx.appcompat.widget.Toolbar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend
import stubs.backend.int
import stubs.backend.str

import java.io.File

@RunWith(RobolectricTestRunner::class)
class ParentHomeworkTest {

    /**
     * Assigned in setUp, which runs before every test, so each test starts with a freshly
     * signed-in stub.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("parent", "parent123")
        deviceReady()
    }

    /** The teacher, from the answers to homework [id], opens the reply screen of the first one. */
    private fun teacherOpensTheFirstAnswer(id: Int): HomeWorkTeacherReplyActivity {
        // Moves the session to the teacher. The homework and answers seeded earlier stay in the
        // stub.
        switchUser("teacher", "teacher123")
        val answers = Robolectric.buildActivity(HomeworksAnswersActivity::class.java,
            android.content.Intent().putExtra("homework_id", id)).setup().get()
        answers.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        // The reply screen is built from the intent the answers screen started for a result, so it
        // receives that answer's extras.
        return Robolectric.buildActivity(HomeWorkTeacherReplyActivity::class.java, shadowOf(answers).nextStartedActivityForResult.intent).setup().get()
    }

    /** The parent's homework list (from a notification: no extras, the first child) -> the homework's details. */
    private fun openHomework(): HomeWorkDetailsStudentActivity {
        val list = Robolectric.buildActivity(StudentHomeworksActivity::class.java).setup().get()
        // the list's fragment comes once the children arrive
        idleUntil("the homework list") { list.findViewById<RecyclerView>(R.id.recyclerView) != null }
        // Row 0 is the only seeded homework.
        list.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        return started(list, HomeWorkDetailsStudentActivity::class.java)
    }

    @Test
    fun parentReadsHomeworkWhichMarksItViewedAndDownloadsItsAttachment() {
        val link = backend.addStoredFile("school/homework/questions/HW_3_1.txt", "read chapter 2")
        val id = backend.addHomework("Read chapter 2", link)
        val details = openHomework()
        assertEquals("Mathematics", details.findViewById<TextView>(R.id.textViewSubject).text.toString())
        // Opening the details records a view for student 1, which is the first child chosen when
        // no extras are given.
        idleUntil("viewed") { backend.table("homework_views").isNotEmpty() }
        val view = backend.table("homework_views").single()
        assertEquals(id, view.int("homework_id"))
        assertEquals(1, view.int("student_id"))

        // Tapping R.id.imageViewClose on the details screen starts the attachment download, as the
        // wait below shows.
        details.click(R.id.imageViewClose)
        // The file is saved under the app's name and a Homeworks folder in external storage,
        // keeping the stored file's name.
        val saved = File(Environment.getExternalStorageDirectory(), details.getString(R.string.app_name) + "/Homeworks/HW_3_1.txt")
        // Waiting for both conditions avoids reading the file while the progress bar still shows a
        // download in progress.
        idleUntil("download") { details.findViewById<View>(R.id.progressbardownloading).visibility == View.GONE && saved.exists() }
        assertEquals("read chapter 2", saved.readText())
    }

    @Test
    fun parentSubmitsAnAnswerWithAFileAndSeesIt() {
        backend.addHomework("Solve the sums")
        val details = openHomework()
        // The submit button becomes visible only after the details have loaded.
        idleUntil("submit shown") { details.findViewById<View>(R.id.buttonSubmit).visibility == View.VISIBLE }
        details.click(R.id.buttonSubmit)
        // The request is kept so the submit screen's result can be returned to this same intent.
        val request = shadowOf(details).nextStartedActivityForResult
        val submit = Robolectric.buildActivity(SubmitHomeworkActivity::class.java, request.intent).setup().get()
        submit.type(R.id.editTextAnswer, "All ten solved")
        submit.click(R.id.layout_add_attachment)
        submit.pickDocument(tempFile("answers.txt", "1=1, 2=4"))
        submit.click(R.id.buttonSubmit)
        idleUntil("submitted") { submit.isFinishing }

        val answer = backend.table("homework_answers").single()
        assertEquals("All ten solved", answer.str("answer"))
        // The answer file is uploaded under the homework answers path.
        assertTrue(answer.str("bucket_link")!!.contains("school/homework/answers/HW_5_"))
        assertEquals("1=1, 2=4", backend.storedText(answer.str("bucket_link")!!))

        // Returns the submit screen's result code and data to the details screen, as finishing it
        // would on a device.
        shadowOf(details).receiveResult(request.intent, shadowOf(submit).resultCode, shadowOf(submit).resultIntent)
        idleUntil("submitted shown") { details.findViewById<View>(R.id.layoutSubmitted).visibility == View.VISIBLE }
        details.click(R.id.buttonView)
        val seen = started(details, HomeWorkViewAnswerActivity::class.java)
        assertEquals("All ten solved", seen.findViewById<TextView>(R.id.textViewAnswer).text.toString())
        // Until the teacher replies, the reply text is hidden.
        assertEquals(View.GONE, seen.findViewById<View>(R.id.textViewReply).visibility)
    }

    @Test
    fun aFileChangedAfterAFailedSubmitIsUploadedAndSentInstead() {
        val id = backend.addHomework("Solve the sums")
        val details = openHomework()
        details.click(R.id.buttonSubmit)
        val submit = Robolectric.buildActivity(SubmitHomeworkActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent).setup().get()
        submit.click(R.id.layout_add_attachment)
        submit.pickDocument(tempFile("draft.txt", "draft"))
        val homework = backend.row("homeworks", id)!!
        backend.table("homeworks").remove(homework)     // withdrawn meanwhile: the file uploads, the submit fails
        submit.click(R.id.buttonSubmit)
        // The upload succeeds, but the submit is refused with this toast because the homework row
        // is missing.
        idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "No such homework" }
        // The same row object goes back in, so the homework keeps its id.
        backend.table("homeworks").add(homework)
        submit.click(R.id.layout_add_attachment)
        submit.pickDocument(tempFile("final.txt", "final"))
        submit.click(R.id.buttonSubmit)
        idleUntil("submitted") { submit.isFinishing }
        // The stored answer holds the second file, not the draft uploaded before the failed
        // submit.
        assertEquals("final", backend.storedText(backend.table("homework_answers").single().str("bucket_link")!!))
    }

    @Test
    fun anotherParentsChildShowsNoHomework() {
        backend.addHomework("Solve the sums")
        // Builds a child with id 3 from JSON. This child is not one of the signed-in parent's
        // children.
        val other = com.google.gson.Gson().fromJson("{\"id\":3,\"vchr_student_name\":\"Kabir Rahman\"}", com.valvirix.sactin.Student.StudentModel::class.java)
        val list = Robolectric.buildActivity(StudentHomeworksActivity::class.java, android.content.Intent()
            .putExtra("childrenList", arrayListOf(other)).putExtra("student_id", 3)).setup().get()
        idleUntil("no data") { list.findViewById<View>(R.id.textViewNoData)?.visibility == View.VISIBLE }
        // Showing no data for that child also records no view.
        assertTrue(backend.table("homework_views").isEmpty())
    }

    @Test
    fun anAnswerNeedsTextOrAFile() {
        backend.addHomework("Solve the sums")
        val details = openHomework()
        details.click(R.id.buttonSubmit)
        val submit = Robolectric.buildActivity(SubmitHomeworkActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent).setup().get()
        submit.click(R.id.buttonSubmit)
        // With neither text nor a file, the submit is refused with a toast, the screen stays open
        // and nothing is stored.
        assertEquals("Please Give Some Answer", ShadowToast.getTextOfLatestToast())
        assertFalse(submit.isFinishing)
        assertTrue(backend.table("homework_answers").isEmpty())
    }

    @Test
    fun teacherRepliesToAnAnswerWithTextAndAFileAndTheParentSeesTheReply() {
        val id = backend.addHomework("Solve the sums")
        backend.insert("homework_answers", com.google.gson.JsonObject().apply {
            addProperty("homework_id", id); addProperty("student_id", 1); addProperty("answer", "All ten solved")
            // The seeded answer has no file and no reply yet.
            addProperty("bucket_link", ""); addProperty("status", 0); addProperty("evaluation_status", 0)
            addProperty("created_at", "2026-01-05 11:00:00")
        })
        val reply = teacherOpensTheFirstAnswer(id)
        assertEquals("All ten solved", reply.findViewById<TextView>(R.id.textViewAnswer).text.toString())
        reply.type(R.id.editTextReply, "Well done")
        reply.click(R.id.buttonAttachment)
        reply.pickDocument(tempFile("marked.pdf", "10/10"))
        // Send is a toolbar menu action, triggered through the toolbar's menu.
        reply.findViewById<Toolbar>(R.id.toolbarLayout).menu.performIdentifierAction(R.id.action_send, 0)
        idleUntil("reply sent") { reply.isFinishing }
        val answer = backend.table("homework_answers").single()
        assertEquals("Well done", answer.str("reply"))
        // The reply file is stored and its link is saved on the answer row.
        assertEquals("10/10", backend.storedText(answer.str("reply_bucket_link")!!))

        switchUser("parent", "parent123")
        val details = openHomework()
        idleUntil("submitted shown") { details.findViewById<View>(R.id.layoutSubmitted).visibility == View.VISIBLE }
        details.click(R.id.buttonView)
        val seen = started(details, HomeWorkViewAnswerActivity::class.java)
        assertEquals("Well done", seen.findViewById<TextView>(R.id.textViewReply).text.toString())
        assertEquals(View.VISIBLE, seen.findViewById<View>(R.id.layout_reply_attachment).visibility)
        // The reply attachment's type label comes from the picked file's pdf extension.
        assertEquals("PDF", seen.findViewById<TextView>(R.id.textViewReplyType).text.toString())
    }

    @Test
    fun teacherRepliesAgainWithANewFile() {
        val id = backend.addHomework("Solve the sums")
        backend.insert("homework_answers", com.google.gson.JsonObject().apply {
            addProperty("homework_id", id); addProperty("student_id", 1); addProperty("answer", "All ten solved")
            addProperty("bucket_link", ""); addProperty("status", 1); addProperty("evaluation_status", 1)
            // The answer already has a reply with its own stored file, which the new reply must
            // replace.
            addProperty("reply", "Check sum 4"); addProperty("reply_bucket_link", backend.addStoredFile("school/homework/answer_replies/HW_3_1.txt", "9/10"))
            addProperty("created_at", "2026-01-05 11:00:00")
        })
        val reply = teacherOpensTheFirstAnswer(id)
        // not yet granted: each tap asks for the next permission, which Android grants only if the app declares it
        val app = RuntimeEnvironment.getApplication()
        // Both permissions start denied, so the attachment button has to ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permissions declared in the manifest, read back through the package manager.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.toList()
        // Two taps, one per permission. Each granted request lets the next tap move on.
        repeat(2) {
            reply.click(R.id.buttonAttachment)
            val asked = shadowOf(reply).lastRequestedPermission.requestedPermissions.toList()
            // Fails if the screen asks for a permission the manifest does not declare, since
            // Android would then refuse it.
            assertTrue("$asked not declared", declared.containsAll(asked))
            shadowOf(app).grantPermissions(*asked.toTypedArray())
        }
        // With both permissions granted, this tap opens the document picker.
        reply.click(R.id.buttonAttachment)
        reply.pickDocument(tempFile("remarked.txt", "10/10"))
        reply.findViewById<Toolbar>(R.id.toolbarLayout).menu.performIdentifierAction(R.id.action_send, 0)
        idleUntil("reply sent") { reply.isFinishing }
        // The stored reply file now holds the new contents, replacing the earlier file's.
        assertEquals("10/10", backend.storedText(backend.table("homework_answers").single().str("reply_bucket_link")!!))
    }
}
