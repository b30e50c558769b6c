/*
 * Tests a teacher's side of e-learning against the stub backend, logged in as the teacher. The
 * tests cover creating division-wise and class-wise classes in AddOnlineClassActivity, listing
 * them per teacher and per subject, and going live and ending it on the WebRTC publish screen. A
 * parent's viewer follows that live state through the class's Firebase "liveStatus" node. The
 * tests also end a stale live class, share and delete classes, and switch to the basic live mode.
 * addClassScreen() and chooseInMoreMenu() cover the setup steps several tests share, and
 * switchUser lets one test act as the parent and then the teacher again.
 */
package com.valvirix.sactin.eLearn

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity
import com.valvirix.sactin.eLearn.teacher.AddOnlineClassActivity
import com.valvirix.sactin.eLearn.teacher.ELearnTeacherActivity
import com.valvirix.sactin.eLearn.teacher.LiveOnlineClassBroadcasterActivity
import com.valvirix.sactin.eLearn.teacher.OnlineClassListTeacherActivity
import com.valvirix.sactin.eLearn.teacher.OnlineClassesTeacherAdapter
import com.valvirix.sactin.eLearn.teacher.TeacherSubjectOnlineClassesAdapter
import com.valvirix.sactin.eLearn.teacher.WebRTCOnlineClassPublishActivity
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.switchUser

import io.antmedia.android.broadcaster.LiveVideoBroadcaster

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend
import stubs.backend.storedObject
import stubs.backend.str

import java.io.File
import java.io.IOException

// A teacher's side of e-learning: creating classes, going live and ending it, managing the list.
@RunWith(RobolectricTestRunner::class)
class ELearnTeacherTest {
    /**
     * Set anew before every test with the teacher's login.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("teacher", "teacher123")
    }

    /**
     * Opens the create screen, waits for the subject spinner to load more than one entry, and
     * selects position 1, skipping position 0.
     */
    private fun addClassScreen(): AddOnlineClassActivity {
        val add = Robolectric.buildActivity(AddOnlineClassActivity::class.java).setup().get()
        val spinner = add.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        idleUntil("the teacher's subjects") { (spinner.adapter?.count ?: 0) > 1 }
        spinner.setSelection(1)
        return add
    }

    /** Picks [item] (0 Share, 1 Delete) in the "more" menu of the list's row [pos]. */
    private fun RecyclerView.chooseInMoreMenu(pos: Int, item: Int) {
        // Opens the popup for the row through its "more" view, then calls the menu's click
        // listener with the chosen item, the same path a tap on that item takes.
        clickItem(pos, R.id.imageViewMore)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(item))
    }

    @Test
    fun teacherCreatesALiveClassForADivisionAndItShowsInTheLists() {
        val add = addClassScreen()
        add.findViewById<EditText>(R.id.editTextTopic).setText("Decimals")
        add.findViewById<Button>(R.id.buttonCreateClass).performClick()
        idleUntil("the class created") { backend.table("online_classes").isNotEmpty() }
        val row = backend.table("online_classes").single()
        assertEquals("Decimals", row.str("topic"))
        assertEquals(0, row.get("target_type").asInt)
        var live: Intent? = null
        // The polled intent is kept in a variable, because nextStarted() consumes it.
        idleUntil("the live screen") { live = add.nextStarted(); live != null }
        assertEquals(WebRTCOnlineClassPublishActivity::class.java.name, live!!.component!!.className)

        val list = Robolectric.buildActivity(OnlineClassListTeacherActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the teacher's classes") { rows.adapter is OnlineClassesTeacherAdapter }
        assertEquals(1, rows.adapter!!.itemCount)

        val home = Robolectric.buildActivity(ELearnTeacherActivity::class.java).setup().get()
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        idleUntil("a tab per subject") { pager.adapter != null }
        // The pager has one page per teacher subject, compared with the API's own subject list.
        assertEquals(ELearn.api.getTeacherSubjectList().execute().body()!!.data.size, pager.adapter!!.count)
        // the subject's page loads its classes
        val pages = (pager.adapter as CustomViewPagerAdapter).fragments
        // Moves to the page whose subject argument matches the teacher subject the class was
        // stored under.
        pager.currentItem = pages.indexOfFirst {
            (it.requireArguments().getSerializable("selected_subject") as SubjectModel).teacher_subject_id == row.get("teacher_subject_id").asInt
        }
        // Measuring and laying out the pager lets its current page create its view, which then
        // loads that subject's classes.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        idle()
        val page = pages[pager.currentItem].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the subject's classes") { page.adapter?.itemCount == 1 }
        // The page's list is laid out so the row at position 0 has a bound view holder.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 1080, 4000)
        assertEquals("Decimals", page.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewTopic).text.toString())
    }

    @Test
    fun teacherUploadsAVideoClassForAWholeClassAndItShowsInTheLists() {
        val add = addClassScreen()
        val spinner = add.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        val divisionwise = spinner.adapter
        // Tab 1 replaces the spinner's adapter with class-wise subjects; the wait requires a new
        // adapter object with more than one entry.
        add.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idleUntil("the class-wise subjects") { spinner.adapter !== divisionwise && spinner.adapter.count > 1 }
        spinner.setSelection(1) // English (Class 3)
        // 4096 bytes cycling through the byte values give content that can be compared byte for
        // byte with the stored upload.
        val video = File(add.cacheDir, "fractions.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        add.findViewById<View>(R.id.layout_upload_button).performClick()
        // Answers the picker the upload button started with the video's file Uri, as a successful
        // pick.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        val status = add.findViewById<TextView>(R.id.textViewUploadStatus)
        // The status label reads "COMPLETED" once the upload has finished.
        idleUntil("the upload") { status.text.toString() == "COMPLETED" }
        add.findViewById<EditText>(R.id.editTextTopic).setText("Reading aloud")
        add.findViewById<Button>(R.id.buttonCreateClass).performClick()
        idleUntil("the class created") { backend.table("online_classes").isNotEmpty() }
        val row = backend.table("online_classes").single()
        // target_type 1, target_id 1 and video_type 1: a class-wise target, class 1, and an
        // uploaded video.
        assertEquals(listOf(1, 1, 1), listOf(row.get("target_type").asInt, row.get("target_id").asInt, row.get("video_type").asInt))
        // The link is the class code plus ".mp4", and the uploaded bytes are stored under the
        // bucket's "streams" folder with that name.
        assertEquals(row.str("code") + ".mp4", row.str("link"))
        assertArrayEquals(video.readBytes(), backend.storedObject("${APIClient.UPLOAD_BUCKET_NAME}/streams/${row.str("link")}"))
        // After creating an uploaded class the app opens the recorded-class player.
        idleUntil("the player") { add.nextStarted()?.component?.className == OnlineClassPlayerNewActivity::class.java.name }

        val list = Robolectric.buildActivity(OnlineClassListTeacherActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the teacher's classes") { rows.adapter is OnlineClassesTeacherAdapter }
        assertEquals(1, rows.adapter!!.itemCount)
        // Switches to the parent so the class is read through the student API, showing it reached
        // a child of that class.
        switchUser("parent", "parent123")
        assertEquals("Reading aloud", ELearn.onlineClass(row.get("id").asInt, student = 2).online_class_topic) // Diya, Class 3
    }

    @Test
    fun aClassWithNoTopicIsRefused() {
        val add = addClassScreen()
        add.findViewById<EditText>(R.id.editTextTopic).setText("   ")
        add.findViewById<Button>(R.id.buttonCreateClass).performClick()
        idle()
        assertNotNull(add.findViewById<EditText>(R.id.editTextTopic).error)
        assertTrue(backend.table("online_classes").isEmpty())
    }

    @Test
    fun teacherGoesLiveAndEndsIt() {
        // Camera and audio permissions are granted before any publish screen is built.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val row = ELearn.addClass(backend, "Live algebra", 203, 3, status = 1)
        // Without a student the lookup reads the logged-in teacher's class list.
        val mClass = ELearn.onlineClass(row.get("id").asInt)
        val status = ELearn.classNode(mClass.online_class_code) + "/liveStatus"
        // a parent's child waits on the class's screen
        switchUser("parent", "parent123")
        val child = ELearn.child()
        val viewer = Robolectric.buildActivity(OnlineClassPlayerNewActivity::class.java,
            Intent().putExtra("class", ELearn.onlineClass(row.get("id").asInt, child.id)).putExtra("student", child)).setup().get()
        idle()
        val liveStatus = viewer.findViewById<TextView>(R.id.textViewLiveStatus)
        // Before any broadcast the viewer shows the not-started notice.
        assertEquals("LIVE\n NOT STARTED", liveStatus.text.toString())
        switchUser("teacher", "teacher123")
        val live = Robolectric.buildActivity(WebRTCOnlineClassPublishActivity::class.java, Intent().putExtra("class", mClass)).setup().get()

        live.findViewById<Button>(R.id.toggle_broadcasting).performClick()
        // Firebase returns integers as Long, so the status is compared with 1L.
        idleUntil("the class live") { ELearn.firebase(status) == 1L }
        // The stored row reads status 0 once the class is live, though it was seeded with 1.
        assertEquals(0, backend.row("online_classes", row.get("id").asInt)!!.get("status").asInt)
        // The viewer hides its notice once the Firebase status turns live.
        idleUntil("the viewer sees it live") { liveStatus.visibility == View.GONE }

        // The second toggle asks for confirmation, and its positive button ends the class.
        live.findViewById<Button>(R.id.toggle_broadcasting).performClick()
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Ending stores the recording's link in the background, named after the class code.
        idleUntil("the recording stored") { backend.row("online_classes", row.get("id").asInt)!!.str("link") != null }
        assertEquals(mClass.online_class_code + ".mp4", backend.row("online_classes", row.get("id").asInt)!!.str("link"))
        // Firebase status 2 marks the class as ended, and the publisher then opens the
        // recorded-class player.
        idleUntil("the class ended") { ELearn.firebase(status) == 2L }
        assertEquals(OnlineClassPlayerNewActivity::class.java.name, live.nextStarted()!!.component!!.className)
        // the stream stops (no media server here: the error its end gives the viewer's player)
        viewer.onPlayerError(ExoPlaybackException.createForSource(IOException("stream gone")))
        assertEquals(View.VISIBLE, liveStatus.visibility)
        assertEquals("LIVE\n HAS ENDED", liveStatus.text.toString())
    }

    @Test
    fun teacherEndsAStaleLiveSharesAndDeletesClasses() {
        val stale = ELearn.addClass(backend, "Stale live", 203, 3, status = 1)
        val done = ELearn.addClass(backend, "Recorded", 103, 3, link = "rec.mp4")
        val list = Robolectric.buildActivity(OnlineClassListTeacherActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the teacher's classes") { rows.adapter is OnlineClassesTeacherAdapter }
        assertEquals(2, rows.adapter!!.itemCount)

        // newest first: the recorded class, then the stale live one
        rows.clickItem(1)
        val endDialog = ShadowAlertDialog.getLatestDialog()
        // Tapping the stale live row offers a dialog whose end button closes the class, which
        // stores a link for it.
        endDialog.findViewById<Button>(R.id.buttonEndLive).performClick()
        idleUntil("the stale live ended") { backend.row("online_classes", stale.get("id").asInt)!!.str("link") != null }

        // The list reloads after each change, so the test waits for the expected count before
        // using rows again.
        idleUntil("the list again") { rows.adapter?.itemCount == 2 }
        // Shares the recorded row: the share dialog's spinner needs more than two entries before
        // position 2 is picked.
        rows.chooseInMoreMenu(0, 0)
        idle()
        val share = ShadowAlertDialog.getLatestDialog()
        val spinner = share.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        idleUntil("the subjects to share to") { (spinner.adapter?.count ?: 0) > 2 }
        spinner.setSelection(2)
        share.findViewById<Button>(R.id.buttonDone).performClick()
        idleUntil("the class shared") { backend.table("online_classes").size == 3 }
        // Sharing adds a third row that reuses the recorded class's link.
        assertEquals("rec.mp4", backend.table("online_classes").last().str("link"))

        idleUntil("the list again") { rows.adapter?.itemCount == 3 }
        val last = rows.adapter!!.itemCount - 1
        // The last row is the stale class, as the check below shows; its delete asks for
        // confirmation first.
        rows.chooseInMoreMenu(last, 1)
        idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the class deleted") { backend.row("online_classes", stale.get("id").asInt) == null && rows.adapter!!.itemCount == 2 }    // the row goes once the answer arrives
        // Deleting one class leaves the recorded one in place.
        assertNotNull(backend.row("online_classes", done.get("id").asInt))
    }

    @Test
    fun teacherLeavesALiveClassByBackAndItsScreenCloses() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val row = ELearn.addClass(backend, "Live algebra", 203, 3, status = 1)
        val live = Robolectric.buildActivity(WebRTCOnlineClassPublishActivity::class.java, Intent().putExtra("class", ELearn.onlineClass(row.get("id").asInt))).setup().get()
        live.findViewById<Button>(R.id.toggle_broadcasting).performClick()
        // Waits until the screen itself reports that it is live before pressing back.
        idleUntil("the class live") { live.islivestarted }
        live.onBackPressed()
        // Back asks for confirmation; its positive button closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(live.isFinishing)
    }

    @Test
    fun theBasicLiveModeWarnsOfItsNetworkNeedAndOffersTheAdvancedMode() {
        val row = ELearn.addClass(backend, "Live algebra", 203, 3, status = 1)
        val advanced = Robolectric.buildActivity(WebRTCOnlineClassPublishActivity::class.java, Intent().putExtra("class", ELearn.onlineClass(row.get("id").asInt))).setup().get()
        // Switching mode starts LiveOnlineClassBroadcasterActivity, whose intent is built below.
        advanced.findViewById<TextView>(R.id.textSwitchMode).performClick()
        // Registers the broadcaster service's binder before the basic screen is built, so the
        // screen's bindService connects during setup.
        shadowOf(advanced.application).setComponentNameAndServiceForBindService(ComponentName(advanced, LiveVideoBroadcaster::class.java),
            Robolectric.setupService(LiveVideoBroadcaster::class.java).onBind(null))
        val basic = Robolectric.buildActivity(LiveOnlineClassBroadcasterActivity::class.java, advanced.nextStarted()).setup().get()
        val warning = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(warning.isShowing)
        // The warning's neutral button closes the basic screen and reopens the WebRTC publish
        // screen.
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(basic.isFinishing)
        assertEquals(WebRTCOnlineClassPublishActivity::class.java.name, basic.nextStarted()!!.component!!.className)
    }

    @Test
    fun doneInTheShareDialogBeforeItsSubjectsLoadAsksForASubject() {
        ELearn.addClass(backend, "Recorded", 103, 3, link = "rec.mp4")
        val list = Robolectric.buildActivity(OnlineClassListTeacherActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the teacher's classes") { rows.adapter?.itemCount == 1 }
        rows.chooseInMoreMenu(0, 0)
        val share = ShadowAlertDialog.getLatestDialog()
        // Done is pressed before the share dialog's subjects have loaded, which only shows a toast
        // asking for a subject.
        share.findViewById<Button>(R.id.buttonDone).performClick()
        assertEquals("Please Choose a Subject !", ShadowToast.getTextOfLatestToast())
        // The subjects still arrive afterwards, and the table keeps only the original row.
        idleUntil("the subjects after all") { (share.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).adapter?.count ?: 0) > 2 }
        assertEquals(1, backend.table("online_classes").size)
    }
}
