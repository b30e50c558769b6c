/*
 * Tests the teacher's home inside MainActivity: the name and class header, the banner slider, the
 * new-notices mark driven by MainActivity.notification_count, and the intent that each tile
 * starts. setUp puts a photo on user row 3, switches the session to the teacher, and resets the
 * count, which is a shared value that lasts across tests in the same process. home and noticeTab
 * each look up a single fragment, so they throw if there is none or more than one. The tile test
 * clicks the tiles one at a time and reads each started intent as it goes, so every click must
 * start exactly one activity.
 */
package com.valvirix.sactin.Teacher

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.gson.JsonObject
import com.smarteist.autoimageslider.SliderView
import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import com.valvirix.sactin.Assessment.TeacherAssessmentActivity
import com.valvirix.sactin.Attendance.AddAttendanceActivity
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Dailyschedule.DailyScheduleTeacherActivity
import com.valvirix.sactin.E_Diary.E_DiaryTeacherActivity
import com.valvirix.sactin.Exam.ClassTeacher.ExamMarksTeacherActivity
import com.valvirix.sactin.Feedback.FeedbacksTeacherActivity
import com.valvirix.sactin.Homework.Teacher.HomeWorkListActivity
import com.valvirix.sactin.IDcard.TeacherIDActivity
import com.valvirix.sactin.Notification.NotificationFragment
import com.valvirix.sactin.Notification.Notifications.ActivityNotification
import com.valvirix.sactin.OnlineAdmission.StudentRegistrationActivity
import com.valvirix.sactin.OnlineChat.OnlineChatActivity
import com.valvirix.sactin.OnlineClassLinks.TeacherOnlineClassLinksActivity
import com.valvirix.sactin.OnlineExam.OnlineExamTeacherActivity
import com.valvirix.sactin.Quiz.QuizTeacherActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentSearchActivity
import com.valvirix.sactin.TestPaper.TestPapersTeacherActivity
import com.valvirix.sactin.eLearn.teacher.ELearnTeacherActivity
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.notes.NotesTeacherActivity
import com.valvirix.sactin.switchUser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.LocalDate

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class TeacherHomeTest {

    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        // The backend is replaced before the teacher row is changed and the session is switched to
        // that teacher.
        backend = Backend.fresh()
        // a photo on the teacher's record, so that the home hands the profile screen the teacher it shows first
        backend.row("users", 3)!!.addProperty("photo", "/school-files/annual-day.png")
        switchUser("teacher", "teacher123")
        // no unread notices yet in this app process (the count lives as long as the process)
        MainActivity.notification_count.value = 0
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * single() throws unless exactly one TeacherHomeFragment is attached.
     */
    private fun MainActivity.home(): View = supportFragmentManager.fragments.filterIsInstance<TeacherHomeFragment>().single().requireView()

    private fun MainActivity.noticeTab() = supportFragmentManager.fragments.filterIsInstance<NotificationFragment>().single().requireView()

    @Test
    fun showsTheTeachersClassTheBannersAndTheNewNoticesMarkWhenANoticeArrives() {
        // With no notices at the start, the new-notices mark should stay hidden at first.
        backend.table("notices").clear()
        val activity = launch()
        val home = activity.home()
        assertEquals("Rahul Menon", home.findViewById<TextView>(R.id.textViewTitle).text.toString())
        val teacherClass = home.findViewById<TextView>(R.id.textViewTeacherClass)
        assertEquals(View.VISIBLE, teacherClass.visibility)
        assertEquals("Class 5 A", teacherClass.text.toString())
        val banners = home.findViewById<SliderView>(R.id.imageSlider).getChildAt(0) as ViewPager
        // The slider must show one page for each row in the banners table.
        idleUntil("banners") { banners.adapter?.count == backend.table("banners").size }

        val notices = activity.noticeTab().findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for the adapter makes sure the notice tab has finished its first load before the
        // mark is checked as hidden.
        idleUntil("notice board") { notices.adapter != null }
        assertEquals(View.GONE, home.findViewById<TextView>(R.id.textViewNew).visibility)

        backend.insert("notices", JsonObject().apply {
            addProperty("title", "Staff meeting"); addProperty("description", "At 3 pm")
            addProperty("target_type", "1"); addProperty("target", "3,")
            addProperty("notice_date", LocalDate.now().toString()); addProperty("created_by", 2)
        })
        // Retry reloads the notice tab, which picks up the notice just added and should raise the
        // count to 1 and show the mark.
        activity.noticeTab().findViewById<Button>(R.id.buttonRetry).performClick()
        idleUntil("new-notices mark") { home.findViewById<TextView>(R.id.textViewNew).visibility == View.VISIBLE }
        assertEquals(1, MainActivity.notification_count.value)
    }

    @Test
    fun aClosedHomeNoLongerWatchesTheNoticeCount() {
        // the main screen of an earlier session (logged out, or recreated) is gone; the next one's count arrives
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        val home = launch().home()
        MainActivity.notification_count.value = 2
        assertEquals(View.VISIBLE, home.findViewById<TextView>(R.id.textViewNew).visibility)
    }

    @Test
    fun everyTileOpensItsScreenWithTheExtrasItReads() {
        val activity = launch()
        val home = activity.home()
        // Clicks one tile, lets it run, checks the started class and returns the intent so its
        // extras can be read; one intent is taken from the queue per call.
        fun open(id: Int, screen: Class<*>): android.content.Intent {
            home.findViewById<View>(id).performClick()
            idle()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            return started
        }
        // Both profile tiles must hand TeacherProfileActivity the same teacher, including the
        // photo set in setUp.
        for (id in listOf(R.id.layout_myprofile, R.id.layout_profile)) {
            val teacher = open(id, TeacherProfileActivity::class.java).getSerializableExtra("teacher") as TeacherModel
            assertEquals("Rahul Menon", teacher.name)
            assertEquals("Teacher", teacher.designation)
            assertEquals("9847000003", teacher.mobile)
            assertEquals("rahul.menon@greenvalley.example", teacher.email)
            assertEquals("/school-files/annual-day.png", teacher.photo)
        }
        assertEquals("Online Exam", open(R.id.layout_onlineexam, OnlineExamTeacherActivity::class.java).getStringExtra("title"))
        assertEquals("E-Diary", open(R.id.layout_ediary, E_DiaryTeacherActivity::class.java).getStringExtra("title"))
        // screens that read no extras
        mapOf(
            R.id.layout_attendance to AddAttendanceActivity::class.java,
            R.id.layout_homework to HomeWorkListActivity::class.java,
            R.id.layout_test_papers to TestPapersTeacherActivity::class.java,
            R.id.layout_gallery to GalleryActivity::class.java,
            R.id.layout_myID to TeacherIDActivity::class.java,
            R.id.layout_feedback to FeedbacksTeacherActivity::class.java,
            R.id.layout_marks to ExamMarksTeacherActivity::class.java,
            R.id.layout_onlineclass_new to ELearnTeacherActivity::class.java,
            R.id.layout_quiz to QuizTeacherActivity::class.java,
            R.id.layout_students to StudentSearchActivity::class.java,
            R.id.layout_assessment to TeacherAssessmentActivity::class.java,
            R.id.layout_online_admission to StudentRegistrationActivity::class.java,
            R.id.layout_Chat to OnlineChatActivity::class.java,
            R.id.layout_online_class_links to TeacherOnlineClassLinksActivity::class.java,
            R.id.layout_schedule to DailyScheduleTeacherActivity::class.java,
            R.id.layout_notes to NotesTeacherActivity::class.java,
            R.id.layout_academic_calendar to AcademicPdfViewerActivity::class.java,
            R.id.layout_notice_board to ActivityNotification::class.java
        ).forEach { (id, screen) -> open(id, screen) }
        // Nothing is left in the queue, so no tile started more than the one activity that was
        // checked.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
