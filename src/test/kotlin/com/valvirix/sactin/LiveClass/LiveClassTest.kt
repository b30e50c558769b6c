/*
 * Exercises the older live-class screens under Robolectric, with ELearn helpers seeding an online
 * class and reading its realtime node. The broadcaster test binds the broadcaster service by hand
 * and switches users so a parent's child has the player open before the teacher goes live. It then
 * follows the class's liveStatus from 1 when live, to 0 when stopped, to 2 when the class ends.
 * The player's stream errors are what make it show that status, so the test raises them through
 * onPlayerError. The player test checks the tab pager and that opening the class marks the child
 * online among its viewers.
 */
package com.valvirix.sactin.LiveClass

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.android.exoplayer2.ExoPlaybackException
import com.valvirix.sactin.Backend
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.LiveVideoBroadcasterActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.ELearn
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.switchUser

import io.antmedia.android.broadcaster.LiveVideoBroadcaster

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.backend.int
import stubs.backend.str

import java.io.IOException

// The older live screens: the RTMP broadcaster and the HLS/MP4 player with their tabs.
@RunWith(RobolectricTestRunner::class)
class LiveClassTest {

    @Test
    fun theOlderBroadcasterGoesLiveStopsAndEndsTheClass() {
        val backend = Backend.login("teacher", "teacher123")
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(LiveVideoBroadcaster::class.java).create().get()
        // Robolectric binds no services itself; registering this service's binder lets the
        // screen's bindService reach this instance, which the waits below poll with isConnected.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LiveVideoBroadcaster::class.java), service.onBind(null))
        val row = ELearn.addClass(backend, "Old live", 203, 3, status = 0)
        val mClass = ELearn.onlineClass(row.int("id"))
        // The liveStatus path under the class's realtime node, read with ELearn.firebase.
        val status = ELearn.classNode(mClass.online_class_code) + "/liveStatus"
        // a parent's child has the class's player open; the stream's errors (no media server here) read the live status
        switchUser("parent", "parent123")
        val child = ELearn.child()
        // The player is opened as the parent's child, with the class looked up for that child.
        val viewer = Robolectric.buildActivity(MediaPlayerActivity1::class.java,
            Intent().putExtra("class", ELearn.onlineClass(row.int("id"), child.id)).putExtra("student", child)).setup().get()
        idle()
        val liveStatus = viewer.findViewById<TextView>(R.id.textViewLiveStatus)
        assertEquals(View.VISIBLE, liveStatus.visibility)
        // Wraps an IOException as a source error; each call makes the player re-read the live
        // status and set its text.
        fun streamFails() = viewer.onPlayerError(ExoPlaybackException.createForSource(IOException("no stream")))
        // Back to the teacher before the broadcaster screen is built, so it runs as the teacher.
        switchUser("teacher", "teacher123")
        val screen = Robolectric.buildActivity(LiveVideoBroadcasterActivity::class.java, Intent().putExtra("class", mClass)).setup().get()

        val toggle = screen.findViewById<Button>(R.id.toggle_broadcasting)
        toggle.performClick()
        // connected in the background; the screen knows once the button offers to stop
        idleUntil("the broadcast") { service.isConnected() && toggle.text == screen.getString(R.string.stop_broadcasting) }
        // Going live writes 1 to liveStatus, and the open player then hides its status text.
        assertEquals(1L, ELearn.firebase(status))
        idleUntil("the viewer sees it live") { liveStatus.visibility == View.GONE }

        toggle.performClick()
        idleUntil("the broadcast stopped") { !service.isConnected() }
        // Stopping writes 0; the next stream error shows the waiting text.
        assertEquals(0L, ELearn.firebase(status))
        streamFails()
        assertEquals("WAITING\n TO COME ONLINE", liveStatus.text.toString())

        // Stop class stores the recording link on the class row and then writes 2; a stream error
        // after that shows the ended text.
        screen.findViewById<Button>(R.id.button_stopclass).performClick()
        idleUntil("the recording stored") { backend.row("online_classes", row.int("id"))!!.str("link") != null }
        idleUntil("the class ended") { ELearn.firebase(status) == 2L }
        streamFails()
        assertEquals("LIVE\n HAS ENDED", liveStatus.text.toString())
    }

    @Test
    fun theOlderPlayerOpensWithItsTabsAndCountsTheChildAsAViewer() {
        val backend = Backend.login("parent", "parent123")
        // A class seeded with a recording link, so the player has a file to open.
        val row = ELearn.addClass(backend, "Old recording", 203, 3, link = "old.mp4")
        val student = ELearn.child()
        val mClass = ELearn.onlineClass(row.int("id"), student.id)
        val screen = Robolectric.buildActivity(MediaPlayerActivity1::class.java,
            Intent().putExtra("class", mClass).putExtra("student", student)).setup().get()
        // The player exists right after setup.
        assertNotNull(screen.player)
        val pager = screen.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        // Three tabs in the player's pager.
        assertEquals(3, pager.adapter!!.count)
        // Opening the class writes the viewer entry at viewers/1 with _online set to true.
        @Suppress("UNCHECKED_CAST")
        val me = ELearn.firebase(ELearn.classNode(mClass.online_class_code) + "/viewers/1") as Map<String, Any?>?
        assertTrue(me != null && me["_online"] == true)
    }
}
