/*
 * Exercises the daily schedule under Robolectric against the backend that Backend.login returns.
 * Teachers create, filter, edit, move, delete and start slots and mark hour attendance. A parent
 * switches children and joins a slot, and a principal runs, exports and checks the hour attendance
 * report. The helpers seed hour_timetable rows, open the teacher's day and its create form through
 * navigation, and pick subjects in the searchable multi-select dialog. Assertions read the
 * backend's tables and the laid-out RecyclerView rows, and each step waits through idle or
 * idleUntil so queued work and replies finish first.
 */
package com.valvirix.sactin.Dailyschedule

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.devstune.searchablemultiselectspinner.SearchableMultiSelectSpinner
import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportActivity
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.School.shown
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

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
import org.robolectric.shadows.ShadowPausedAsyncTask

import java.io.File
import java.time.LocalDate

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class DailyScheduleTest {

    /**
     * The shown screen is the primary navigation fragment of the NavHostFragment's child manager.
     * The !! fails the test when navigation has not settled yet.
     */
    private fun DailyScheduleTeacherActivity.current(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    // a slot of today for class 2 A (students 1 and 3), made by user [teacher]
    private fun SchoolBackend.slot(teacher: Int = 3, link: String = "https://meet.example/maths"): JsonObject = insert("hour_timetable", JsonObject().apply {
        // user_id comes from the parameter, so other users' slots can be seeded; subject, class
        // and division are fixed.
        addProperty("user_id", teacher); addProperty("subject_id", 2); addProperty("teacher_subject_id", 203)
        // Dated with today's ISO date, so the slot appears on the day the screens open with.
        addProperty("class_id", 2); addProperty("division_id", 3); addProperty("date", LocalDate.now().toString())
        addProperty("start_time", "09:00:00"); addProperty("end_time", "10:00:00"); addProperty("topic", "Fractions")
        // Both status fields start at 1; the attendance test expects attendance_status to become 2
        // after marking.
        addProperty("external_link", link); addProperty("attendance_status", 1); addProperty("publish_status", 1)
    })

    private fun teacherScreen(): Pair<DailyScheduleTeacherActivity, DailyScheduleTeacherFragment> {
        val activity = Robolectric.buildActivity(DailyScheduleTeacherActivity::class.java).setup().get()
        // Idling lets navigation attach the start fragment before current() reads it.
        idle()
        val list = activity.current() as DailyScheduleTeacherFragment
        // The first load has ended once the spinner has an adapter and the pull-to-refresh has
        // stopped.
        idleUntil("the day's schedule") { list.appCompatSpinner.adapter != null && !list.swipeRefreshLayout.isRefreshing }
        return activity to list
    }

    /** The teacher's form for a new slot, its subjects loaded. */
    private fun newSlotForm(): Pair<DailyScheduleTeacherActivity, CreateScheduleFragment> {
        val (activity, list) = teacherScreen()
        // The add button navigates to the create form.
        list.fabAdd.performClick()
        idle()
        val form = activity.current() as CreateScheduleFragment
        // The hidden progress bar marks the subjects as loaded.
        idleUntil("subjects") { form.progressBar.visibility == View.GONE }
        return activity to form
    }

    private fun openSlotDialog(list: DailyScheduleTeacherFragment, row: Int = 0): ScheduleDetailsDialogFragment {
        // Waits until the wanted row exists before clicking it.
        idleUntil("the slot") { list.recyclerViewSchedule.rowCount() > row }
        list.recyclerViewSchedule.clickRow(row)
        // The details dialog is found by its "ScheduleDialog" tag in the list fragment's child
        // manager.
        return list.childFragmentManager.findFragmentByTag("ScheduleDialog") as ScheduleDetailsDialogFragment
    }

    private fun ViewGroup.firstListView(): ListView? {
        // Depth-first search: the first ListView met in child order is returned, searching into
        // each nested group before moving on.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ListView) return child
            if (child is ViewGroup) child.firstListView()?.let { return it }
        }
        return null
    }

    /**
     * The given rows are positions in the dialog's list, not subject ids; the positive button
     * confirms the choice.
     */
    private fun chooseSubjects(form: CreateScheduleFragment, vararg rows: Int) {
        form.editTextSubject.performClick()
        // The dialog the field's click just opened; !! fails the test if none opened.
        val dialog = SearchableMultiSelectSpinner.lastDialog!!
        val listView = (dialog.window!!.decorView as ViewGroup).firstListView()!!
        // Each click goes through the list's item-click handling by position alone, with a null
        // view.
        for (row in rows) listView.performItemClick(null, row, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun teacherSchedulesAClassWithALinkAndSeesItOnThatDay() {
        val backend = Backend.login("teacher", "teacher123")
        val (activity, form) = newSlotForm()
        chooseSubjects(form, 0)      // sorted by class and division names: Class 3 A - English first
        assertEquals("Class 3 A - English", form.editTextSubject.text.toString())
        form.editTextStartTime.setText("10:00 AM")
        form.editTextEndTime.setText("11:00 AM")
        form.editTextTopic.setText("Poems")
        form.checkBoxExternalLink.isChecked = true
        form.editTextExternalLink.setText("meet.example/poems")
        form.buttonCreate.performClick()
        // Saving navigates back, so the wait ends when the list fragment is current again.
        idleUntil("back to the day") { activity.current() is DailyScheduleTeacherFragment }

        // single() also checks that exactly one slot was stored.
        val stored = backend.table("hour_timetable").single()
        assertEquals(401, stored.get("teacher_subject_id").asInt)
        assertEquals(LocalDate.now().toString(), stored.get("date").asString)
        // The form's 10:00 AM is stored in 24-hour form as 10:00:00.
        assertEquals("10:00:00", stored.get("start_time").asString)
        assertEquals("https://meet.example/poems", stored.get("external_link").asString)
        val day = activity.current() as DailyScheduleTeacherFragment
        idleUntil("the new slot") { day.recyclerViewSchedule.rowCount() == 1 }
        val row = day.recyclerViewSchedule.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("English", row.findViewById<android.widget.TextView>(R.id.textViewSubject).text.toString())
    }

    @Test
    fun aLinkTypedThenUntickedIsNotSaved() {
        val backend = Backend.login("teacher", "teacher123")
        val (activity, form) = newSlotForm()
        chooseSubjects(form, 0)
        form.editTextStartTime.setText("10:00 AM")
        form.editTextEndTime.setText("11:00 AM")
        form.checkBoxExternalLink.isChecked = true
        form.editTextExternalLink.setText("meet.example/poems")
        // The box is cleared after the link is typed, and the stored link must then be empty.
        form.checkBoxExternalLink.isChecked = false
        form.buttonCreate.performClick()
        idleUntil("back to the day") { activity.current() is DailyScheduleTeacherFragment }
        assertEquals("", backend.table("hour_timetable").single().get("external_link").asString)
    }

    @Test
    fun aTickedLinkBoxWithoutALinkOrNoSubjectIsRefused() {
        val backend = Backend.login("teacher", "teacher123")
        val (_, form) = newSlotForm()
        // Only an end time is set and no subject, so the first click must be refused with a toast.
        form.editTextEndTime.setText("11:00 AM")
        form.buttonCreate.performClick()
        idle()
        assertEquals("Please Choose a Subject !", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        chooseSubjects(form, 0)
        form.editTextStartTime.setText("10:00 AM")
        // Subject and times are now set, but the box is ticked with no link, so the refusal moves
        // to the link field's error.
        form.checkBoxExternalLink.isChecked = true
        form.buttonCreate.performClick()
        idle()
        assertEquals("Please Enter A Link", form.editTextExternalLink.error.toString())
        // Neither attempt may store a slot.
        assertTrue(backend.table("hour_timetable").isEmpty())
    }

    @Test
    fun teacherFiltersByClassEditsAndDeletesASlot() {
        val backend = Backend.login("teacher", "teacher123")
        // mine is the row object insert returns. The later checks read it directly, so they rely
        // on the backend updating that same object.
        val mine = backend.slot()
        backend.slot(teacher = 2)                       // the principal's slot in the same class
        val (activity, list) = teacherScreen()
        // The default view lists only the teacher's own slots.
        idleUntil("my slot only") { list.recyclerViewSchedule.rowCount() == 1 }
        // class 2 A is the third class division of the teacher's subjects (after "My Schedule", 3 A, 3 B)
        list.appCompatSpinner.setSelection(3)
        idle()
        // Filtering by class lists every slot of that class, whoever made it.
        idleUntil("both slots of 2 A") { list.recyclerViewSchedule.rowCount() == 2 }

        // Position 0 returns to the teacher's own slots.
        list.appCompatSpinner.setSelection(0)
        idle()
        idleUntil("my slot") { list.recyclerViewSchedule.rowCount() == 1 }
        // Edit opens the form filled from the slot, link included.
        openSlotDialog(list).layout_edit.performClick()
        idle()
        val form = activity.current() as CreateScheduleFragment
        assertEquals("https://meet.example/maths", form.editTextExternalLink.text.toString())
        form.editTextTopic.setText("Decimals")
        form.editTextEndTime.setText("10:30 AM")
        form.buttonCreate.performClick()
        idleUntil("back to the day") { activity.current() is DailyScheduleTeacherFragment }
        assertEquals("Decimals", mine.get("topic").asString)
        // The edited end time 10:30 AM is stored as 10:30:00.
        assertEquals("10:30:00", mine.get("end_time").asString)

        val day = activity.current() as DailyScheduleTeacherFragment
        // The day is reloaded explicitly so the dialog opens on the current row.
        day.getDailySchedule()
        openSlotDialog(day).layout_delete.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends when that id is gone from the table.
        idleUntil("slot deleted") { backend.table("hour_timetable").none { it.get("id").asInt == mine.get("id").asInt } }
        // Only the other user's slot remains.
        assertEquals(1, backend.table("hour_timetable").size)
    }

    @Test
    fun teacherMovesASlotToAnotherDay() {
        val backend = Backend.login("teacher", "teacher123")
        val mine = backend.slot()
        val (activity, list) = teacherScreen()
        openSlotDialog(list).layout_edit.performClick()
        idle()
        val form = activity.current() as CreateScheduleFragment
        form.editTextDate.performClick()
        val tomorrow = LocalDate.now().plusDays(1)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, hence monthValue - 1.
        picker.updateDate(tomorrow.year, tomorrow.monthValue - 1, tomorrow.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        form.buttonCreate.performClick()
        idleUntil("back to the day") { activity.current() is DailyScheduleTeacherFragment }
        // Only the date was changed, and the slot must now carry tomorrow's ISO date.
        assertEquals(tomorrow.toString(), mine.get("date").asString)
    }

    @Test
    fun teacherStartsASlotsMeetingTheTokenIsAskedAndTheLinkOpened() {
        val backend = Backend.login("teacher", "teacher123")
        backend.slot()
        val (activity, list) = teacherScreen()
        val dialog = openSlotDialog(list)
        // On a teacher's own slot the button reads Start Meeting.
        assertEquals("Start Meeting", dialog.buttonStart.text.toString())
        dialog.buttonStart.performClick()
        // peek leaves the intent in place, so the read below still finds it.
        idleUntil("the meeting opened") { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://meet.example/maths", opened.dataString)
        // Starting the meeting also stores one class token.
        assertEquals(1, backend.table("class_tokens").size)
    }

    @Test
    fun teacherMarksHourAttendanceSavedAndShownTicked() {
        val backend = Backend.login("teacher", "teacher123")
        val slot = backend.slot()
        val (activity, list) = teacherScreen()
        openSlotDialog(list).layout_attendance.performClick()
        idle()
        val mark = activity.current() as DailyAttendanceMarkFragment
        idleUntil("the class's students") { mark.recyclerViewStudents.rowCount() == 2 }
        // no record yet: everyone starts Absent
        assertTrue(mark.studentList!!.all { it.daily_attendance_type == 2 })
        // Ticking all-present marks every student present, saved as type 1.
        mark.checkBoxAllPresent.isChecked = true
        idle()
        val rows = mark.recyclerViewStudents.laidOut()
        // Both ids are read by list position before any row changes.
        val late = mark.studentList!![1].id
        val onTime = mark.studentList!![0].id
        // The second row's type spinner goes to position 2, which the save must store as type 3.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<Spinner>(R.id.appCompatSpinnerType).setSelection(2)
        rows.laidOut()
        idle()
        mark.buttonSave.performClick()
        idleUntil("back to the day") { activity.current() is DailyScheduleTeacherFragment }

        // Maps each student id to its stored type, which expects one record per student.
        val marks = backend.table("hour_attendance").associate { it.get("student_id").asInt to it.get("type").asInt }
        assertEquals(mapOf(onTime to 1, late to 3), marks)
        // Saving attendance moves the slot's attendance_status from 1 to 2.
        assertEquals(2, slot.get("attendance_status").asInt)
        val day = activity.current() as DailyScheduleTeacherFragment
        day.getDailySchedule()
        idleUntil("the slot again") { day.recyclerViewSchedule.rowCount() == 1 && !day.swipeRefreshLayout.isRefreshing }
        val row = day.recyclerViewSchedule.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        // After marking, the slot's row shows its subject image.
        assertTrue(row.findViewById<View>(R.id.imageViewSubject).shown())
    }

    @Test
    fun parentViewsAChildsDaySwitchesChildAndJoinsASlot() {
        val backend = Backend.login("parent", "parent123")
        backend.slot()
        // The parent's children are fetched synchronously through the API client with execute.
        val children = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)
            .getChildren().execute().body()!!.data
        val diya = children.first { it.id == 2 }       // class 1 B: nothing today
        // The screen opens on the child passed in the intent.
        val activity = Robolectric.buildActivity(DailyScheduleStudentActivity::class.java, Intent().putExtra("student", diya)).setup().get()
        idle()
        val day = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as DailyScheduleStudentFragment
        // The wait needs both children loaded and the refresh finished; the opening child has no
        // slot today.
        idleUntil("children") { day.viewModel.childrenList.size == 2 && !day.swipeRefreshLayout.isRefreshing }
        assertEquals(0, day.recyclerViewSchedule.rowCount())

        // Tapping the child's image opens a popup list of children.
        day.imageViewStudent.performClick()
        idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        val children2 = popup.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        // Clicks the row of the child with id 1, whose class has today's slot.
        children2.clickRow(day.viewModel.childrenList.indexOfFirst { it.id == 1 })
        idleUntil("Aarav's day") { day.recyclerViewSchedule.rowCount() == 1 }
        day.recyclerViewSchedule.clickRow(0)
        val dialog = day.childFragmentManager.findFragmentByTag("ScheduleDialog") as ScheduleDetailsDialogFragment
        assertEquals("Join", dialog.buttonStart.text.toString())
        // A parent sees Join and no edit, attendance or delete options.
        assertTrue(!dialog.layout_options.shown())
        dialog.buttonStart.performClick()
        idleUntil("the meeting opened") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://meet.example/maths", shadowOf(activity).nextStartedActivity.dataString)
        // Joining also stores a class token.
        assertEquals(1, backend.table("class_tokens").size)
    }

    // the principal's report of today for class 2 A, where Aarav (roll 1) was present and Kabir (roll 7) late
    private fun principalsReport(): Pair<DailyScheduleReportActivity, DailyScheduleReportFragment> {
        val backend = Backend.login("principal", "principal123")
        val slot = backend.slot()
        // Student 1 gets type 1 and student 3 type 3 on the seeded slot.
        for ((student, type) in listOf(1 to 1, 3 to 3)) backend.insert("hour_attendance", JsonObject().apply {
            addProperty("hour_timetable_id", slot.get("id").asInt); addProperty("student_id", student); addProperty("type", type)
        })
        val activity = Robolectric.buildActivity(DailyScheduleReportActivity::class.java).setup().get()
        idle()
        val report = activity.supportFragmentManager.findFragmentById(R.id.fragmentReport) as DailyScheduleReportFragment
        // More than one entry means the classes have loaded beyond the spinner's first entry.
        idleUntil("classes") { (report.spinnerClass!!.adapter?.count ?: 0) > 1 }
        val today = LocalDate.now()
        // Both dates are typed as day-month-year without zero padding, matching the report's date
        // fields.
        report.editTextFromDate.setText("${today.dayOfMonth}-${today.monthValue}-${today.year}")
        report.editTextToDate.setText("${today.dayOfMonth}-${today.monthValue}-${today.year}")
        report.spinnerClass!!.setSelection(3)          // Class 2 A (division 3)
        report.buttonSearch.performClick()
        // One row per student with a record.
        idleUntil("the report") { report.recyclerView.rowCount() == 2 }
        return activity to report
    }

    @Test
    fun principalRunsTheHourAttendanceReportForDatesAndAClass() {
        val (_, report) = principalsReport()
        val rows = report.recyclerView.laidOut()
        // Row 1 is student 3, marked late.
        val kabir = rows.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Kabir Rahman", kabir.findViewById<android.widget.TextView>(R.id.textViewName).text.toString())
        assertEquals("1", kabir.findViewById<android.widget.TextView>(R.id.textViewLate).text.toString())
        // One late hour makes a total of one.
        assertEquals("1", kabir.findViewById<android.widget.TextView>(R.id.textViewTotal).text.toString())
    }

    @Test
    fun principalExportsTheReportAsCsvAndOpensIt() {
        val (activity, report) = principalsReport()
        // Android creates the manifest's FileProvider (grantUriPermissions="true") at start; Robolectric does not
        val provider = activity.packageManager.resolveContentProvider(AUTHORITY, android.content.pm.PackageManager.GET_META_DATA)!!
        // Created with grantUriPermissions set, as the manifest declares.
        Robolectric.buildContentProvider(FileProvider::class.java).create(provider.apply { grantUriPermissions = true })
        report.imageViewExcel.performClick()
        // The export ends by showing a dialog.
        idleUntil("the export") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val csv = File(Environment.getExternalStorageDirectory(), "Sactin/Reports/Dailyschedule_report.csv")
        // The header lines are unquoted; each data row quotes every field and ends with an empty
        // quoted field.
        val expected = "Attendance Report\n" +
            "Roll No., Student Name, Present, Absent, Late, Total \n" +
            "\"1\",\"Aarav Kumar\",\"1\",\"0\",\"0\",\"1\",\"\"\n" +
            "\"7\",\"Kabir Rahman\",\"0\",\"0\",\"1\",\"1\",\"\"\n"
        assertEquals(expected, csv.readText())

        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The viewer intent must carry the read grant.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // the shared content URI names the exported file, and a viewer reads it through the provider
        assertEquals(FileProvider.getUriForFile(activity, AUTHORITY, csv), view.data)
        // Reading through the content resolver shows the URI leads back to the exported file.
        assertEquals(expected, activity.contentResolver.openInputStream(view.data!!)!!.bufferedReader().use { it.readText() })
    }

    @Test
    fun theReportAsksForDates() {
        Backend.login("principal", "principal123")
        val activity = Robolectric.buildActivity(DailyScheduleReportActivity::class.java).setup().get()
        idle()
        val report = activity.supportFragmentManager.findFragmentById(R.id.fragmentReport) as DailyScheduleReportFragment
        // With the from-date cleared, search must refuse with an error on that field.
        report.editTextFromDate.setText("")
        report.buttonSearch.performClick()
        idle()
        assertEquals("enter date", report.editTextFromDate.error.toString())
        // No adapter was set, so no search ran.
        assertNull(report.recyclerView.adapter)
    }

    companion object {
        /**
         * Must equal the FileProvider authority the export uses, since getUriForFile is compared
         * with the viewer intent's data.
         */
        const val AUTHORITY = "com.valvirix.sactin.depaulnh.provider"
    }
}
