/*
 * Covers teacher screens for several roles against the backend: a parent's list of a child's
 * teachers with calling and child switching, photo changes by a teacher and by a parent, a
 * librarian's staff profile, and the principal's teacher search. Each test logs in first, builds
 * the activity with the extras it reads, then waits on the list or on the backend rows the screen
 * updates. api builds a client through the app's own APIClient, and photoFile supplies a small
 * temp file to answer the photo picker.
 */
package com.valvirix.sactin.Teacher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Library.Librarian.Staff.StaffModel
import com.valvirix.sactin.Library.Librarian.Staff.StaffProfileActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.Student.StudentProfileActivity
import com.valvirix.sactin.click
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.shapeColour
import com.valvirix.sactin.type

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class TeacherTest {

    /**
     * Built anew on each call, so it is always made after the test's login.
     */
    private fun api() = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)

    /**
     * Four arbitrary bytes in a temp file with a PNG suffix; only the bytes are uploaded, and they
     * are not a real image.
     */
    private fun photoFile(): Uri = Uri.fromFile(File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) })

    @Test
    fun parentSeesTheChildsTeachersCallsOneAndSwitchesChild() {
        Backend.login("parent", "parent123")
        val children = api().getChildren().execute().body()!!.data
        // Starts on student id 1 and passes the whole children list, which the child switcher's
        // popup later shows.
        val intent = Intent().putExtra("student_id", 1).putExtra("childrenList", children)
        val activity = Robolectric.buildActivity(TeacherListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The first child has three teachers.
        idleUntil("teachers") { list.rowCount() == 3 }
        assertEquals(setOf("English", "Mathematics", "Science"), activity.mValues.map { it.subject_name }.toSet())
        // the same list through the API's other wrapper
        assertEquals(activity.mValues.map { it.subject_name }, api().getTeacherListApi(1).execute().body()!!.data.map { it.subject_name })

        // laidOut makes the list create its view holders so that position 0 can be found.
        val call = list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imageViewCall)
        val back = activity.findViewById<ImageView>(R.id.imageViewBack)
        // The call icon is drawn in a different shape colour from the back icon, and each carries
        // a content description.
        assertNotEquals(back.shapeColour(), call.shapeColour())
        assertEquals(listOf("Back", "Call"), listOf(back.contentDescription, call.contentDescription))
        // Clicking call only opens the dialer: the started intent is ACTION_DIAL with a tel Uri
        // built from the first teacher's mobile.
        call.performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + activity.mValues[0].mobile, dial.data.toString())

        activity.click(R.id.imageViewStudent)
        // The student icon opens a popup window; clicking its second row selects the other child.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView).clickRow(1)
        // Waits on both the selected id and the reloaded list, because the list is refetched after
        // the id changes.
        idleUntil("second child's teachers") { activity.selected_student_id == 2 && list.rowCount() == 2 }
        assertEquals(setOf("English", "Environmental Studies"), activity.mValues.map { it.subject_name }.toSet())
    }

    @Test
    fun teacherChangesTheirPhotoAndTheHomeIsToldToReload() {
        val backend = Backend.login("teacher", "teacher123")
        val user = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).user
        // The model carries only the stored user's name, designation, number and email, with empty
        // strings and zeros elsewhere; the screen then loads the full details, which the employee
        // code check waits for.
        val intent = Intent().putExtra("teacher", TeacherModel("", user.name, user.designation, "", "", "", "", user.number, "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", user.email, 0, 0))
        val activity = Robolectric.buildActivity(TeacherProfileActivity::class.java, intent).setup().get()
        // The screen's teacher is replaced once the details arrive, so the wait reads it through a
        // nullable property.
        idleUntil("details") { activity.teacher?.employee_code == "T003" }
        assertEquals("Rahul Menon", activity.findViewById<TextView>(R.id.textViewName).text.toString())

        // Change photo starts a picker, and answering it with photoFile's Uri starts the upload.
        activity.click(R.id.buttonChangePhoto)
        val pick = shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photoFile()))
        // The backend's live record for the logged-in teacher, so the wait below sees the photo as
        // soon as it is written.
        val teacher = backend.row("users", 3)!!
        // Waits for both a non-null photo in the backend record and a photo on the activity's own
        // model.
        idleUntil("photo stored") { teacher.get("photo")?.takeUnless { it.isJsonNull } != null && activity.teacher?.photo != null }
        // RESULT_OK is what tells the calling home screen to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The user kept in SharedPrefManager gets the same photo path as the backend, so other
        // screens show it without fetching it again.
        assertEquals(teacher.get("photo").asString, SharedPrefManager.getInstance(activity).user.photo)
    }

    @Test
    fun parentChangesAChildsPhoto() {
        val backend = Backend.login("parent", "parent123")
        // data[1] is the second child; its profile screen is opened with that model.
        val child = api().getChildren().execute().body()!!.data[1]
        val activity = Robolectric.buildActivity(StudentProfileActivity::class.java, Intent().putExtra("student", child)).setup().get()
        assertEquals("Diya Kumar", activity.findViewById<TextView>(R.id.textViewStudentName).text.toString())
        activity.click(R.id.buttonChangePhoto)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(photoFile()))
        // The photo field appears on that student's row once the upload is stored.
        idleUntil("photo stored") { backend.row("students", 2)!!.has("photo") }
        val stored = backend.row("students", 2)!!.get("photo").asString
        // A fresh children fetch returns the stored photo, so the API reads back what the upload
        // wrote.
        assertEquals(stored, api().getChildren().execute().body()!!.data[1].photo)
    }

    @Test
    fun librarianOpensTheirStaffProfile() {
        Backend.login("librarian", "librarian123")
        // Only a few fields are filled; the screen fetches the rest, and the wait below checks
        // that the name gets set.
        val staff = StaffModel(1, "", "", 10, 8, "", "", 2, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 1)
        val activity = Robolectric.buildActivity(StaffProfileActivity::class.java, Intent().putExtra("staff", staff)).setup().get()
        val name = activity.findViewById<TextView>(R.id.textViewName)
        idleUntil("profile") { name.text.isNotEmpty() }
        assertEquals("Anita Joseph", name.text.toString())
        assertEquals("Librarian", activity.findViewById<TextView>(R.id.textViewDesignation).text.toString())
    }

    @Test
    fun principalSearchesAllTeachers() {
        Backend.login("principal", "principal123")
        val activity = Robolectric.buildActivity(TeacherSearchActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Before any query, the principal sees both teachers.
        idleUntil("all teachers") { list.rowCount() == 2 }
        // The lower-case query still matches one teacher, so the search ignores case.
        activity.type(R.id.editTextSearch, "rahul")
        activity.click(R.id.buttonSearch)
        idleUntil("found") { list.rowCount() == 1 && activity.mValues[0].name == "Rahul Menon" }
        // With a result shown, the no-data text is not visible.
        assertTrue(activity.findViewById<TextView>(R.id.textViewNoData).visibility != android.view.View.VISIBLE)
    }
}
