/*
 * Tests a parent's side of e-learning against the stub backend. Each test seeds "online_classes"
 * rows through ELearn.addClass, which by default dates them today, marks them published for
 * teacher 3, and sets video_type 1 only when a link is given. The tests then open the student
 * screens for student 1 and check list counts, started intents, downloads, Firebase comments and
 * viewer registration. Robolectric does not launch started activities, so each test takes the
 * Intent from nextStarted() and builds the next activity from it by hand.
 */
package com.valvirix.sactin.eLearn

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.FirebaseDatabase
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.ClassSubjectsAdapter
import com.valvirix.sactin.eLearn.student.DocumentsAdapter
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.valvirix.sactin.eLearn.student.ELearnStudentActivity
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity
import com.valvirix.sactin.eLearn.student.OnlineClassWebrtcPlayerActivity
import com.valvirix.sactin.eLearn.student.StudentOnlineClassesOldActivity
import com.valvirix.sactin.eLearn.student.SubjectHomeActivity
import com.valvirix.sactin.eLearn.student.TodaysClassesAdapter
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import com.google.gson.JsonObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend

import java.time.LocalDate

// A parent's side of e-learning: browsing a child's classes, watching one, joining a live one.
@RunWith(RobolectricTestRunner::class)
class ELearnStudentTest {
    /**
     * Set anew before every test with the parent's login.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("parent", "parent123")
    }

    @Test
    fun parentBrowsesTodaysClassesSubjectsASubjectsClassesAndPreviousClasses() {
        // child 1 is in class 5 A (division 3); Mathematics there is teacher subject 203, English 103
        ELearn.addClass(backend, "Fractions", 203, 3)
        // Dated three days back, so this row is absent from today's classes but present in the
        // English list and among previous classes.
        ELearn.addClass(backend, "Poems", 103, 3, link = "poems.mp4", day = LocalDate.now().minusDays(3))
        // Division 4 is not the child's division, so this row is excluded from every count below:
        // today's list holds only the first row, and previous classes hold the two division-3
        // rows.
        ELearn.addClass(backend, "Other division", 104, 4)

        val home = Robolectric.buildActivity(ELearnStudentActivity::class.java, Intent().putExtra("student_id", 1)).setup().get()
        // Waits on the adapter types rather than counts, because each adapter is set only once its
        // data arrive.
        idleUntil("today's classes and subjects") {
            home.findViewById<RecyclerView>(R.id.recyclerViewClasses)?.adapter is TodaysClassesAdapter &&
                home.findViewById<RecyclerView>(R.id.recyclerViewSubjects)?.adapter is ClassSubjectsAdapter
        }
        val classes = home.findViewById<RecyclerView>(R.id.recyclerViewClasses)
        val subjects = home.findViewById<RecyclerView>(R.id.recyclerViewSubjects)
        assertEquals(1, classes.adapter!!.itemCount)
        // The three subjects come from the division's stub data, not from the seeded classes.
        assertEquals(3, subjects.adapter!!.itemCount)

        // Position 0 is English, as the SubjectModel extra checked below shows.
        subjects.clickItem(0)
        // nextStarted() removes the intent from the shadow application's queue, so the later call
        // returns the intent of the previous-classes button.
        val subjectIntent = home.nextStarted()!!
        assertEquals(SubjectHomeActivity::class.java.name, subjectIntent.component!!.className)
        assertEquals("English", (subjectIntent.getSerializableExtra("selected_subject") as SubjectModel).subject_name)
        val subject = Robolectric.buildActivity(SubjectHomeActivity::class.java, subjectIntent).setup().get()
        val list = subject.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the subject's classes") { (list.adapter?.itemCount ?: 0) > 0 }
        // English is teacher subject 103, so its list holds only the three-day-old class.
        assertEquals(1, list.adapter!!.itemCount)

        home.findViewById<Button>(R.id.buttonPreviousClasses).performClick()
        val oldIntent = home.nextStarted()!!
        assertEquals(StudentOnlineClassesOldActivity::class.java.name, oldIntent.component!!.className)
        val old = Robolectric.buildActivity(StudentOnlineClassesOldActivity::class.java, oldIntent).setup().get()
        val oldList = old.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("previous classes") { oldList.adapter != null }
        assertEquals(2, oldList.adapter!!.itemCount)
    }

    @Test
    fun aTodaysClassOpensTheRecordingPlayerOrTheLivePlayer() {
        // With a link the row is a recorded video, and tapping it in today's list opens
        // OnlineClassPlayerNewActivity.
        ELearn.addClass(backend, "Recorded", 203, 3, link = "rec.mp4")
        val home = Robolectric.buildActivity(ELearnStudentActivity::class.java, Intent().putExtra("student_id", 1)).setup().get()
        idleUntil("today's classes") { home.findViewById<RecyclerView>(R.id.recyclerViewClasses)?.adapter is TodaysClassesAdapter }
        home.findViewById<RecyclerView>(R.id.recyclerViewClasses).clickItem(0)
        assertEquals(OnlineClassPlayerNewActivity::class.java.name, home.nextStarted()!!.component!!.className)
    }

    @Test
    fun parentWatchesARecordedClassDownloadsItsDocumentAndComments() {
        // The inserted row carries its generated id, which the material row and the API lookups
        // below use.
        val row = ELearn.addClass(backend, "Recorded", 203, 3, link = "rec.mp4")
        // The material path is relative; the player prefixes it with APIClient.BASE_URL, as the
        // url extra checked below shows.
        backend.insert("online_class_materials", JsonObject().apply {
            addProperty("online_class_id", row.get("id").asInt); addProperty("material", "/uploads/notes.pdf")
        })
        // The child and the class are read back through the app's own API, so the extras have the
        // same types and values the app itself passes.
        val student = ELearn.child()
        val mClass = ELearn.onlineClass(row.get("id").asInt, student.id)
        val player = Robolectric.buildActivity(OnlineClassPlayerNewActivity::class.java,
            Intent().putExtra("class", mClass).putExtra("student", student)).setup().get()

        val docs = player.findViewById<RecyclerView>(R.id.recyclerViewDocuments)
        idleUntil("the class's documents") { docs.adapter is DocumentsAdapter && docs.adapter!!.itemCount == 1 }
        docs.clickItem(0)
        // Tapping a document starts a chooser, and the download activity is the first of its
        // initial intents.
        val chooser = player.nextStarted()!!
        @Suppress("DEPRECATION")
        val download = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(DownloadActivity::class.java.name, download.component!!.className)
        assertEquals(APIClient.BASE_URL + "/uploads/notes.pdf", download.getStringExtra("url"))
        val downloader = Robolectric.buildActivity(DownloadActivity::class.java, download).setup().get()
        val manager = downloader.getSystemService(android.app.DownloadManager::class.java)
        // Building DownloadActivity enqueues exactly one request with the DownloadManager.
        assertEquals(1, shadowOf(manager).requestCount)

        player.findViewById<EditText>(R.id.messageArea).setText("When is the test?")
        player.findViewById<FloatingActionButton>(R.id.fabSend).performClick()
        // The comment is written under the class's Firebase node; ELearn.firebase reads it back
        // with a one-time listener followed by idle().
        idle()
        @Suppress("UNCHECKED_CAST")
        val messages = ELearn.firebase(ELearn.classNode(mClass.online_class_code) + "/messages") as Map<String, Map<String, Any?>>
        // Exactly one message exists, and it holds the typed text.
        assertEquals(listOf("When is the test?"), messages.values.map { it["message"] })

        // the teacher turns comments off: the parent is told so in place of the comment box
        val notice = player.findViewById<TextView>(R.id.textViewCommentsDisabled)
        assertEquals(View.GONE, notice.visibility)
        // Writes the flag directly, as the teacher's side would; the player's listener then swaps
        // the comment box for the notice.
        FirebaseDatabase.getInstance().getReference(ELearn.classNode(mClass.online_class_code) + "/isCommentsEnabled").setValue(false)
        idle()
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals("Comments are turned off for this class", notice.text.toString())
    }

    @Test
    fun parentJoinsALiveClassAndIsCountedAmongItsViewers() {
        // Status 1 seeds the class as a live one, which OnlineClassWebrtcPlayerActivity joins.
        val row = ELearn.addClass(backend, "Live now", 203, 3, status = 1)
        val student = ELearn.child()
        val mClass = ELearn.onlineClass(row.get("id").asInt, student.id)
        Robolectric.buildActivity(OnlineClassWebrtcPlayerActivity::class.java,
            Intent().putExtra("class", mClass).putExtra("student", student)).setup().get()

        // Opening the player records a view in the backend in the background and registers the
        // student under the class's "viewers" node keyed by student id.
        idleUntil("the seen status") { backend.table("online_class_views").isNotEmpty() }
        assertEquals(1, backend.table("online_class_views").single().get("student_id").asInt)
        @Suppress("UNCHECKED_CAST")
        val me = ELearn.firebase(ELearn.classNode(mClass.online_class_code) + "/viewers/1") as Map<String, Any?>
        assertNotNull(me)
        // Firebase holds the viewer's online flag and the child's name as the app read it.
        assertEquals(true, me["_online"])
        assertEquals(student.student_name, me["student_name"])
    }
}
