/*
 * Exercises the parent's home screen under Robolectric. setUp logs in as a parent, starts
 * MainActivity, takes its ParentHomeFragment and waits until the children carousel holds two
 * cards. Each tile tap goes through open, which clicks, drains the looper and takes exactly one
 * started Intent from the activity's shadow, so a tap must start one screen and nothing more.
 * Swipes and a slow scroll move the carousel. The checks then confirm that the student id or
 * StudentModel in each Intent belongs to the card the carousel settled on.
 */
package com.valvirix.sactin.Parent

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import com.valvirix.sactin.Assessment.StudentAssessmentActivity
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Backend
import com.valvirix.sactin.BusTrack.BusTrackActivity
import com.valvirix.sactin.Dailyschedule.DailyScheduleStudentActivity
import com.valvirix.sactin.E_Diary.E_DiaryStudentActivity
import com.valvirix.sactin.Exam.Student.ExamMarksActivity
import com.valvirix.sactin.Feedback.FeedbacksActivity
import com.valvirix.sactin.Fees.FeesActivity
import com.valvirix.sactin.Homework.Student.StudentHomeworksActivity
import com.valvirix.sactin.IDcard.StudentIDActivity
import com.valvirix.sactin.Library.StudentLibraryActivity
import com.valvirix.sactin.Notification.Notifications.ActivityNotification
import com.valvirix.sactin.OnlineAdmission.StudentRegistrationActivity
import com.valvirix.sactin.OnlineChat.OnlineChatActivity
import com.valvirix.sactin.OnlineClassLinks.StudentOnlineClassLinksActivity
import com.valvirix.sactin.OnlineExam.OnlineExamListStudentActivity
import com.valvirix.sactin.Quiz.QuizActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Student.StudentProfileActivity
import com.valvirix.sactin.Teacher.TeacherListActivity
import com.valvirix.sactin.TestPaper.TestPaperStudentActivity
import com.valvirix.sactin.Timetable.StudentTimeTableActivity
import com.valvirix.sactin.eLearn.student.ELearnStudentActivity
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.notes.NotesStudentActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper


@RunWith(RobolectricTestRunner::class)
class ParentHomeTest {

    /**
     * Built again before every test in setUp, so no state carries over between tests.
     */
    private lateinit var activity: MainActivity
    private lateinit var home: ParentHomeFragment
    /**
     * A getter, not a stored view, so each use looks the RecyclerView up in the fragment's current
     * view; requireView throws if the fragment has no view yet.
     */
    private val children get() = home.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun setUp() {
        // The login comes before the activity is built, so the home screen it creates starts with
        // this parent's session.
        Backend.login("parent", "parent123")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // first throws when no ParentHomeFragment is attached, which fails setup before any test
        // runs.
        home = activity.supportFragmentManager.fragments.first { it is ParentHomeFragment } as ParentHomeFragment
        // Both checks are needed: an item count of 2 means the children are loaded, and childCount
        // > 0 means at least one card is laid out, so getChildAt and the tiles have a chosen child
        // to act on.
        idleUntil("children") { children.adapter?.itemCount == 2 && children.childCount > 0 }
    }

    /** Taps the tile and returns what it started (nothing else must be started). */
    private fun open(tile: Int): Intent {
        // The idle after the click runs any work the click handler posted, such as starting the
        // next screen.
        home.requireView().findViewById<View>(tile).performClick()
        idle()
        // nextStartedActivity removes the Intent from the shadow's queue, so later open calls see
        // only their own. The !! fails the test when the tap started nothing, and the null check
        // fails it when the tap started a second screen.
        val started = shadowOf(activity).nextStartedActivity!!
        assertNull(shadowOf(activity).nextStartedActivity)
        return started
    }

    /**
     * The cast fails the test when the "student" extra is missing or holds another type.
     */
    private fun Intent.student() = getSerializableExtra("student") as StudentModel

    /**
     * also returns the same Intent, so a caller can chain .student() or extras checks after the
     * screen check; component!! fails for an Intent with no explicit target.
     */
    private fun Intent.opens(screen: Class<out Activity>) = also { assertEquals(screen.name, it.component!!.className) }

    /** Flings the children's cards to the next one, as a swipe does, and lets the snap settle. */
    private fun swipeToNextChild() {
        // 8000 px/s to the left, fast enough to count as a fling. The main looper clock then moves
        // on two seconds so the fling and the snap to a card finish, and idle runs whatever the
        // settled scroll posted.
        children.fling(8000, 0)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        idle()
    }

    @Test
    fun theHomeListsTheChildrenAndTheTilesFollowTheChosenOne() {
        // Reads the name on each laid-out card in layout order; take(2) ignores any further card
        // views.
        val names = (0 until children.childCount).map { children.getChildAt(it).findViewById<TextView>(R.id.textViewName).text.toString() }
        assertEquals(listOf("Aarav Kumar", "Diya Kumar"), names.take(2))
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.layout_home).visibility)
        // Before any swipe the first card is chosen, so its child (id 1) goes with the tile.
        assertEquals(1, open(R.id.layout_e_notes).student().id)

        // After one swipe the second child (id 2) must be chosen, both in the StudentModel extra
        // and in the plain student_id int extra of another tile.
        swipeToNextChild()
        assertEquals(2, open(R.id.layout_e_notes).opens(NotesStudentActivity::class.java).student().id)
        assertEquals(2, open(R.id.layout_homework).getIntExtra("student_id", -1))

        swipeToNextChild()      // past the last child: Diya stays chosen
        assertEquals(2, open(R.id.layout_attendance).getIntExtra("student_id", -1))

        children.getChildAt(0).performClick()   // a child's card opens its profile
        idle()
        // The Intent is read directly, without open, because this tap is not checked for starting
        // only one screen.
        assertEquals(StudentProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSlowScrollToTheSecondChildChoosesIt() {
        // Unlike the fling, a smooth scroll moves over many frames without a strong velocity, so
        // the choice has to come from the settled position.
        children.smoothScrollToPosition(1)
        // Each check moves the main looper clock on 100 ms and then looks at the scroll state,
        // until the carousel reports it is idle.
        idleUntil("settled") { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); children.scrollState == RecyclerView.SCROLL_STATE_IDLE }
        assertEquals(2, open(R.id.layout_homework).getIntExtra("student_id", -1))
    }

    @Test
    fun everyTileOpensItsScreenForTheChosenChild() {
        // getIntExtra falls back to -1 when the extra is missing, so a tile without the extra
        // fails the check for 1.
        fun id(i: Intent) = i.getIntExtra("student_id", -1)
        // Maps the childrenList extra to ids in list order, so [1, 2] also checks that the
        // children keep their order.
        fun list(i: Intent) = (i.getSerializableExtra("childrenList") as ArrayList<*>).map { (it as StudentModel).id }

        // Attendance, homework and the teacher list get the chosen id and the whole list of
        // children.
        open(R.id.layout_attendance).opens(AttendanceViewActivity::class.java).let { assertEquals(1, id(it)); assertEquals(listOf(1, 2), list(it)) }
        open(R.id.layout_homework).opens(StudentHomeworksActivity::class.java).let { assertEquals(1, id(it)); assertEquals(listOf(1, 2), list(it)) }
        open(R.id.layout_teachers).opens(TeacherListActivity::class.java).let { assertEquals(1, id(it)); assertEquals(listOf(1, 2), list(it)) }
        open(R.id.layout_marks).opens(ExamMarksActivity::class.java)             // one tab per child, loaded there
        open(R.id.layout_gallery).opens(GalleryActivity::class.java)
        assertEquals(1, id(open(R.id.layout_myid).opens(StudentIDActivity::class.java)))
        open(R.id.layout_track).opens(BusTrackActivity::class.java)              // the buses of the parent's children, loaded there
        assertEquals(1, id(open(R.id.layout_timetable).opens(StudentTimeTableActivity::class.java)))
        open(R.id.layout_feedback).opens(FeedbacksActivity::class.java)          // picks the child in its own spinner
        assertEquals(1, id(open(R.id.layout_test_papers).opens(TestPaperStudentActivity::class.java)))
        assertEquals(1, id(open(R.id.layout_liveclass).opens(ELearnStudentActivity::class.java)))
        assertEquals(1, id(open(R.id.layout_onlineexam).opens(OnlineExamListStudentActivity::class.java)))
        // The fees tile passes only a screen title, not a child.
        assertEquals("Fees", open(R.id.layout_fees).opens(FeesActivity::class.java).getStringExtra("title"))
        assertEquals(1, id(open(R.id.layout_quiz).opens(QuizActivity::class.java)))
        open(R.id.layout_ediary).opens(E_DiaryStudentActivity::class.java).let { assertEquals(1, id(it)); assertEquals("E-Diary", it.getStringExtra("title")) }
        assertEquals(1, id(open(R.id.layout_library).opens(StudentLibraryActivity::class.java)))
        // These tiles pass the whole StudentModel of the chosen child under "student".
        assertEquals(1, open(R.id.layout_assessment).opens(StudentAssessmentActivity::class.java).student().id)
        assertEquals(1, open(R.id.layout_profile).opens(StudentProfileActivity::class.java).student().id)
        open(R.id.layout_online_admission).opens(StudentRegistrationActivity::class.java)
        assertEquals(1, open(R.id.layout_chat).opens(OnlineChatActivity::class.java).student().id)
        assertEquals(1, open(R.id.layout_online_links).opens(StudentOnlineClassLinksActivity::class.java).student().id)
        open(R.id.layout_notice_board).opens(ActivityNotification::class.java)
        open(R.id.layout_calendar).opens(AcademicPdfViewerActivity::class.java)
        assertEquals(1, open(R.id.layout_schedule).opens(DailyScheduleStudentActivity::class.java).student().id)
        assertEquals(1, open(R.id.layout_e_notes).opens(NotesStudentActivity::class.java).student().id)
    }
}
