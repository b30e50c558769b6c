/*
 * Exercises the bus tracking screen under Robolectric, with FakeMap in place of a real map. A
 * parent sees only the children's bus, watches a polled position change and starts a phone call. A
 * principal sees every bus, picks one from the list and opens the students on its route. Each test
 * installs FakeMap before opening the activity, and checks markers by their titles.
 */
package com.valvirix.sactin.BusTrack

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper


@RunWith(RobolectricTestRunner::class)
class BusTrackTest {

    /**
     * The activity is started with a title extra.
     */
    private fun open(): BusTrackActivity = Robolectric.buildActivity(BusTrackActivity::class.java, Intent().putExtra("title", "Track")).setup().get()

    private fun BusTrackActivity.page() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    private fun BusTrackActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun parentFollowsTheChildsBusAndCallsTheDriver() {
        val backend = Backend.login("parent", "parent123")
        val map = FakeMap().also { it.install() }
        val activity = open()
        // The wait requires both that navigation has made the map fragment primary and that at
        // least one marker has been added.
        idleUntil("the bus on the map") { activity.page() is TrackBusMapFragment && map.markers.isNotEmpty() }
        // A single key shows that only the bus carrying the parent's children was drawn.
        assertEquals(setOf("358740051234561"), map.markers.keys)    // only the children's bus
        assertEquals("Bus No. 1", activity.text(R.id.textViewBusName))
        assertEquals("Kakkanad Junction", activity.text(R.id.textViewPlace))
        assertEquals("Aarav Kumar, Diya Kumar", activity.text(R.id.textViewChildren))

        // the bus moves on the tracking host; the next poll shows it
        backend.table("vehicles")[0].apply { addProperty("latitude", 10.0200); addProperty("location", "Infopark Gate") }
        idleUntil("the new position") {
            // Each check advances the main looper by two seconds so the polling timer can fire
            // before the place text is read.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); activity.text(R.id.textViewPlace) == "Infopark Gate"
        }

        // Permission is granted first so that clicking the call button starts the call intent
        // directly.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        activity.findViewById<View>(R.id.buttonCall).performClick()
        // nextStartedActivity is null if nothing was started, and the following line then throws.
        val call = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:9847000101", call.data.toString())
        // Finishing and idling tear the activity down before the next test.
        activity.finish(); idle()
    }

    @Test
    fun principalSeesEveryBusAndTheStudentsOnARoute() {
        Backend.login("principal", "principal123")
        val map = FakeMap().also { it.install() }
        val activity = open()
        idleUntil("both buses on the map") { activity.page() is TrackBusMapFragment && map.markers.size == 2 }
        val buses = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, buses.adapter!!.itemCount)
        // Measuring with zero specs leaves the size unspecified, and the layout then creates the
        // row holders. Clicking row 1 selects the second bus.
        buses.measure(0, 0); buses.layout(0, 0, 1000, 200)
        buses.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Edappally Toll", activity.text(R.id.textViewPlace))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonViewStudents).visibility)

        activity.findViewById<View>(R.id.buttonViewStudents).performClick()
        // The wait requires both that the route's students page is primary and that its list has
        // an adapter set.
        idleUntil("the route's students") { activity.page() is StudentsListRouteFragment &&
            activity.page()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter != null }
        val students = activity.page()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        students.measure(0, 0); students.layout(0, 0, 1000, 1000)
        assertEquals(1, students.adapter!!.itemCount)
        assertEquals("Kabir Rahman", students.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewName).text)
        activity.finish(); idle()
    }
}
