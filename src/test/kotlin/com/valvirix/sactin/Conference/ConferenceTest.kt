/*
 * Drives the classroom conference flow under Robolectric, logged in as a teacher with camera and
 * microphone granted in setUp. Choosing a class subject must start SactinMeetWebActivity with
 * exactly that class's students. Its grid of players must gain a tile when a parent's screen joins
 * and lose it when that screen is destroyed. With both permissions denied, no conference may start
 * and both must be requested.
 */
package com.valvirix.sactin.Conference

import android.Manifest

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.clickItem
import com.valvirix.sactin.eLearn.nextStarted
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.switchUser
import com.valvirix.sactin.TempExam.studentModel

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend
import stubs.backend.int

// A teacher takes a classroom conference with the class's students.
@RunWith(RobolectricTestRunner::class)
class ConferenceTest {
    /**
     * The backend the teacher logged into; tests read its tables to compute the expected results.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("teacher", "teacher123")
        // Granted for every test; the permission test denies them again first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @Test
    fun teacherTakesAClassroomConferenceWithTheClassStudentsListedAndAParentJoins() {
        val choose = Robolectric.buildActivity(ChooseClassRoomActivity::class.java).setup().get()
        val rooms = choose.findViewById<RecyclerView>(R.id.recyclerView)
        // The wait ends once the list holds a ClassRoomsAdapter, which marks the subjects as
        // loaded.
        idleUntil("the teacher's class subjects") { rooms.adapter is ClassRoomsAdapter }
        // the first subject: English of class 5 in division A (3)
        rooms.clickItem(0, R.id.textViewTakeClass)
        var next: android.content.Intent? = null
        // nextStarted is polled inside the wait, so the intent is captured as soon as the chooser
        // starts it.
        idleUntil("the conference") { next = choose.nextStarted(); next != null }
        assertEquals(SactinMeetWebActivity::class.java.name, next!!.component!!.className)
        val conference = next!!.getSerializableExtra("conference_details") as ConferenceModel
        // Expected members are the students rows with class_id 2 and division_id 3, in table
        // order; the conference must carry exactly these ids in that order.
        val expected = backend.table("students").filter { it.int("class_id") == 2 && it.int("division_id") == 3 }.map { it.int("id") }
        assertEquals(expected, conference.memebers.map { it.id })

        // The meeting screen is built from the very intent the chooser started.
        val meet = Robolectric.buildActivity(SactinMeetWebActivity::class.java, next).setup().get()
        assertEquals(expected.size, meet.findViewById<RecyclerView>(R.id.recyclerViewMembers).adapter!!.itemCount)
        val tiles = meet.findViewById<RecyclerView>(R.id.recyclerViewPlayers).adapter!!
        // Before anyone joins, only the teacher's own tile is shown.
        idleUntil("the teacher's own tile") { tiles.itemCount == 1 }

        // Aarav's parent joins the same class room: each sees the other's video
        switchUser("parent", "parent123")
        // The parent's screen copies the teacher's intent and adds a selected student, so its
        // stream id is the room id, an underscore and that student's id.
        val parent = Robolectric.buildActivity(SactinMeetWebActivity::class.java,
            android.content.Intent(next).putExtra("selected_student", studentModel(1, 2, 3, "Aarav Kumar"))).setup()
        val parentTiles = parent.get().findViewById<RecyclerView>(R.id.recyclerViewPlayers).adapter!!
        // Each screen must end with two tiles: its own and the other's.
        idleUntil("both tiles on both screens") { tiles.itemCount == 2 && parentTiles.itemCount == 2 }
        // Destroying the parent's activity makes it leave the conference, so the teacher's grid
        // must fall back to one tile.
        parent.destroy()
        idleUntil("the parent's tile gone") { tiles.itemCount == 1 }
    }

    @Test
    fun withoutCameraAndMicrophoneTheConferenceAsksForThemAndDoesNotStart() {
        // This undoes the grant made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val choose = Robolectric.buildActivity(ChooseClassRoomActivity::class.java).setup().get()
        val rooms = choose.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the teacher's class subjects") { rooms.adapter is ClassRoomsAdapter }
        rooms.clickItem(0, R.id.textViewTakeClass)
        // The sequence drains started intents until nextStarted returns null, and none of them may
        // be the conference screen.
        assertEquals(null, generateSequence { choose.nextStarted() }.firstOrNull { it.component?.className == SactinMeetWebActivity::class.java.name })
        val asked = shadowOf(choose).lastRequestedPermission
        // Compared as sets, so the order of the request does not matter.
        assertEquals(setOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), asked.requestedPermissions.toSet())
    }
}
