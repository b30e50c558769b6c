/*
 * Robolectric tests of the principal's home screen against the stubbed school backend, signed in
 * as the principal. setUp rewrites student birthdays so that exactly one falls today. Each test
 * then builds MainActivity, finds the PrincipalHomeFragment view and waits on its asynchronous
 * loads with idleUntil before asserting. The tests cover the attendance summary cards, the retry
 * button, the birthday wish dialog with its sent and refused cases, and the screen each home tile
 * starts along with its extras.
 */
package com.valvirix.sactin.Admin

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.gson.JsonObject
import com.smarteist.autoimageslider.SliderView
import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import com.valvirix.sactin.Assessment.AdminAssessmentActivity
import com.valvirix.sactin.Attendance.AddAttendanceActivity
import com.valvirix.sactin.Backend
import com.valvirix.sactin.BusTrack.BusTrackActivity
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Dailyschedule.DailyScheduleTeacherActivity
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportActivity
import com.valvirix.sactin.E_Diary.E_DiaryTeacherActivity
import com.valvirix.sactin.Exam.ClassTeacher.ExamMarksTeacherActivity
import com.valvirix.sactin.Fees.Admin.FeeReports.ManagerFeesActivity
import com.valvirix.sactin.Homework.Admin.HomeworksViewPrincipalActivity
import com.valvirix.sactin.Notice.ActivityNotice
import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.OnlineAdmission.OnlineAdmissionActivity
import com.valvirix.sactin.OnlineChat.OnlineChatActivity
import com.valvirix.sactin.OnlineClassLinks.TeacherOnlineClassLinksActivity
import com.valvirix.sactin.OnlineExam.OnlineExamTeacherActivity
import com.valvirix.sactin.Quiz.QuizTeacherActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentSearchActivity
import com.valvirix.sactin.Teacher.TeacherModel
import com.valvirix.sactin.Teacher.TeacherProfileActivity
import com.valvirix.sactin.Teacher.TeacherSearchActivity
import com.valvirix.sactin.VisitorRecord.VisitorActivity
import com.valvirix.sactin.VoiceMessage.SendVoiceActivity
import com.valvirix.sactin.eLearn.teacher.ELearnTeacherActivity
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.newsletter.NewsLetterActivity
import com.valvirix.sactin.notes.NotesTeacherActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend

import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class PrincipalHomeTest {

    private lateinit var backend: SchoolBackend
    /**
     * This is the ISO year-month-day form from LocalDate.toString; attendance rows carry it so
     * that they count as today's.
     */
    private val today = LocalDate.now().toString()

    @Before
    fun setUp() {
        // The returned backend is kept so that tests can seed rows before launch and read back
        // what the screen wrote.
        backend = Backend.login("principal", "principal123")
        // Aarav (parent 5) turns eight today, the others tomorrow
        val born = LocalDate.now().minusYears(8)
        // Only student id 1 gets today's month and day; the rest get tomorrow's, which is why the
        // birthday waits below expect exactly one row.
        backend.table("students").forEach { it.addProperty("dob", (if (it.get("id").asInt == 1) born else born.plusDays(1)).toString()) }
    }

    private fun launch(): Pair<MainActivity, View> {
        // setup() takes the activity through creation and resume, so the home fragment's view
        // exists here; first fails the test if no PrincipalHomeFragment was added.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.fragments.first { it is PrincipalHomeFragment }.requireView()
        return activity to home
    }

    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView makes view holders only during layout, so it is measured and laid out at
        // a fixed 1080×1920 first. A position with no holder then makes the !! fail.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Counts 0 while no adapter is attached, so waits can poll before loading finishes.
     */
    private fun View.rows(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /**
     * key chooses a student mark (student_id) or a staff mark (user_id); code is the attendance
     * code, A or P in these tests.
     */
    private fun mark(key: String, id: Int, code: String) = backend.insert("attendance", JsonObject().apply {
        addProperty(key, id); addProperty("date", today); addProperty("code", code)
    })

    // opens today's birthday wish dialog from the birthday list
    private fun openWish(home: View): AlertDialog {
        idleUntil("birthdays") { home.rows(R.id.recyclerViewBirthday) == 1 }
        home.findViewById<RecyclerView>(R.id.recyclerViewBirthday).row(0).performClick()
        // Lets the click handler run, so the dialog exists before it is fetched.
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun homeShowsTodaysAbsencesBirthdaysAndBanners() {
        // Student 3 is absent and student 2 present today, while student 1 has no mark for today.
        mark("student_id", 3, "A")
        mark("student_id", 2, "P")
        mark("user_id", 3, "A")                                 // the teacher is away today
        backend.insert("attendance", JsonObject().apply {        // an absence of another day does not count
            addProperty("student_id", 1); addProperty("date", LocalDate.now().minusDays(1).toString()); addProperty("code", "A")
        })
        backend.insert("banners", JsonObject().apply { addProperty("image", "/school-files/annual-day.png") })
        val (_, home) = launch()

        // The two summary cards appear only after loading, so the counts are waited for before any
        // text is read.
        idleUntil("counts") { home.rows(R.id.recyclerView) == 2 }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layout_home).visibility)
        assertEquals("3", home.text(R.id.textViewStudentCount))
        assertEquals("2", home.text(R.id.textViewTeacherCount))
        val cards = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Each card reads as title, total, absent and present, joined by spaces.
        val shown = (0..1).map { i -> cards.row(i).let {
            listOf(R.id.textViewTitle, R.id.textViewTotal, R.id.textViewAbsent, R.id.textViewPresent).joinToString(" ") { id -> it.text(id) } } }
        // Students: 3 total and 1 absent (id 3), so 2 are expected present although only one P
        // mark exists, which makes present the total minus absent. Teachers: 2 total, user 3
        // absent, 1 present.
        assertEquals(listOf("Students 3 1 2", "Teachers 2 1 1"), shown)

        idleUntil("birthdays") { home.rows(R.id.recyclerViewBirthday) == 1 }
        val birthday = home.findViewById<RecyclerView>(R.id.recyclerViewBirthday).row(0)
        assertEquals("Aarav Kumar", birthday.text(R.id.textViewName))
        // The expected class text is division 3's class name and division name, looked up in the
        // backend tables and joined by a space.
        val division = backend.row("divisions", 3)!!
        assertEquals(backend.row("classes", division.get("class_id").asInt)!!.get("name").asString + " " + division.get("name").asString,
            birthday.text(R.id.textViewClass))
        assertEquals(View.GONE, home.findViewById<View>(R.id.textViewNoBirthDay).visibility)

        val pages = home.findViewById<SliderView>(R.id.imageSlider).getChildAt(0) as ViewPager
        // The slider's first child is its ViewPager; the wait for three pages is the only check on
        // the banners.
        idleUntil("banners") { pages.adapter?.count == 3 }
    }

    @Test
    fun retryReloadsTheCardsWithoutDuplicates() {
        val (_, home) = launch()
        idleUntil("counts") { home.rows(R.id.recyclerView) == 2 }
        // Retry comes after the first load; the card count must stay 2, where appending the
        // reloaded cards would give 4.
        home.findViewById<View>(R.id.buttonRetry).performClick()
        idleUntil("reloaded") { home.findViewById<View>(R.id.layout_home).visibility == View.VISIBLE }
        assertEquals(2, home.rows(R.id.recyclerView))
    }

    @Test
    fun aBirthdayWishReachesTheStudentsParent() {
        val (_, home) = launch()
        val dialog = openWish(home)
        assertEquals("Aarav Kumar", dialog.findViewById<TextView>(R.id.textViewStudentName)!!.text.toString())
        dialog.findViewById<EditText>(R.id.editTextWish)!!.setText("Happy birthday, Aarav!")
        dialog.findViewById<View>(R.id.buttonSendWish)!!.performClick()

        // The dialog closing is the sign that the send finished.
        idleUntil("wish sent") { !dialog.isShowing }
        val wish = backend.table("notifications").last()
        // The new notification is the table's last row; its type, user_id, student_id and
        // sender_id are compared in that order.
        assertEquals(listOf(15, 5, 1, 2), listOf("type", "user_id", "student_id", "sender_id").map { wish.get(it).asInt })
        assertEquals("Birthday Wish", wish.get("title").asString)
        assertEquals("Happy birthday, Aarav!", wish.get("content").asString)
        assertEquals("Wish sent to Suresh Kumar", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyWishIsRefusedAndTheDialogStays() {
        val (_, home) = launch()
        val dialog = openWish(home)
        // The row count is taken before the attempt, so the check below shows that nothing was
        // inserted.
        val before = backend.table("notifications").size
        dialog.findViewById<EditText>(R.id.editTextWish)!!.setText("")
        dialog.findViewById<View>(R.id.buttonSendWish)!!.performClick()

        idleUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
        assertTrue(dialog.isShowing)
        assertEquals(before, backend.table("notifications").size)
    }

    @Test
    fun everyTileOpensItsScreen() {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).updatePhoto("/school-files/annual-day.png")
        val (activity, home) = launch()
        // Clicks a view and lets its handler run. It then takes the next started activity intent
        // from Robolectric's queue, which removes it; null means the click started nothing.
        fun open(view: View): android.content.Intent? {
            view.performClick()
            idle()
            return shadowOf(activity).nextStartedActivity
        }
        // Insertion-ordered, so tiles are clicked in the listed order; two tiles lead to
        // StudentSearchActivity and two views to TeacherProfileActivity.
        val tiles = linkedMapOf<Int, Class<out Activity>>(
            R.id.layout_notification to ActivityNotice::class.java, R.id.layout_busses to BusTrackActivity::class.java,
            R.id.layout_homework to HomeworksViewPrincipalActivity::class.java, R.id.layout_gallery to GalleryActivity::class.java,
            R.id.layout_students to StudentSearchActivity::class.java, R.id.layout_voice to SendVoiceActivity::class.java,
            R.id.layout_notice to CreateNoticeActivity::class.java, R.id.layout_all_teachers to TeacherSearchActivity::class.java,
            R.id.layout_all_students to StudentSearchActivity::class.java, R.id.layout_liveclass to ELearnTeacherActivity::class.java,
            R.id.layout_online_exams to OnlineExamTeacherActivity::class.java, R.id.layout_marks to ExamMarksTeacherActivity::class.java,
            R.id.layout_edairy to E_DiaryTeacherActivity::class.java, R.id.layoutVisitors to VisitorActivity::class.java,
            R.id.layout_admission to OnlineAdmissionActivity::class.java, R.id.layout_assessment to AdminAssessmentActivity::class.java,
            R.id.layout_online_links to TeacherOnlineClassLinksActivity::class.java, R.id.layout_online_chat to OnlineChatActivity::class.java,
            R.id.layout_manager_fees to ManagerFeesActivity::class.java, R.id.layout_schedule to DailyScheduleTeacherActivity::class.java,
            R.id.layout_news_letter to NewsLetterActivity::class.java, R.id.layout_academic_calendar to AcademicPdfViewerActivity::class.java,
            R.id.layout_daily_schedule_report to DailyScheduleReportActivity::class.java, R.id.layout_quiz to QuizTeacherActivity::class.java,
            R.id.layout_notes to NotesTeacherActivity::class.java,
            R.id.circleImageViewProfile to TeacherProfileActivity::class.java, R.id.textViewName to TeacherProfileActivity::class.java)
        // started maps each view id to the intent its click started, or to null. layoutVisitors is
        // hidden for this role, but performClick still runs a view's click listener whatever its
        // visibility, so its target is checked too.
        val started = tiles.mapValues { (id, _) -> open(home.findViewById(id)) }
        // The resource entry name labels each failure, and the !! fails if a tile started nothing.
        tiles.forEach { (id, screen) -> assertEquals(home.resources.getResourceEntryName(id), screen.name, started[id]!!.component!!.className) }

        // the extras the screens read
        assertEquals("Notice", started[R.id.layout_notification]!!.getStringExtra("title"))
        assertEquals("E-Diary", started[R.id.layout_edairy]!!.getStringExtra("title"))
        assertNull(started[R.id.layout_online_exams]!!.getStringExtra("title"))      // the screen's own title
        assertFalse(started[R.id.layout_online_chat]!!.hasExtra("student"))          // the principal's own chats
        // The profile intent carries the principal as a serializable TeacherModel, whose name,
        // designation and email are compared.
        val teacher = started[R.id.circleImageViewProfile]!!.getSerializableExtra("teacher") as TeacherModel
        assertEquals(listOf("Dr. Meera Nair", "Principal", "principal@greenvalley.example"), listOf(teacher.name, teacher.designation, teacher.email))
        // the visitor record is a manager's or administrator's tile
        assertEquals(View.GONE, home.findViewById<View>(R.id.layoutVisitors).visibility)

        // messages are not available; the students card opens today's attendance, the teachers card nothing
        assertNull(open(home.findViewById(R.id.layout_message)))
        assertEquals("Currently not available !", ShadowToast.getTextOfLatestToast())
        // This test has not waited for the cards yet, so it does so now before clicking them.
        idleUntil("counts") { home.rows(R.id.recyclerView) == 2 }
        val cards = home.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(AddAttendanceActivity::class.java.name, open(cards.row(0))!!.component!!.className)
        assertNull(open(cards.row(1)))
    }
}
