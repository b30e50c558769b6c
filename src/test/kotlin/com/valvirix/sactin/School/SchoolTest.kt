/*
 * Checks two school screens. The contact tab of MainActivity, seen as a teacher, must show the
 * school's phone and principal, and its phone and website must start dial and view Intents.
 * GalleryActivity, seen as a parent, must show one row per gallery table row and open a full-size
 * popup that closes from its button.
 */
package com.valvirix.sactin.School

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SchoolTest {

    @Test
    fun contactTabShowsTheSchoolAndDials() {
        Backend.login("teacher", "teacher123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // single fails unless exactly one ContactFragment is attached after setup.
        val contact = main.supportFragmentManager.fragments.filterIsInstance<ContactFragment>().single()
        val phone = contact.requireView().findViewById<TextView>(R.id.textViewPhoneNumber)
        // The phone text stays empty until the school info is loaded, so the wait polls for it.
        idleUntil("school info") { phone.text.isNotEmpty() }
        assertEquals("0484 2345678", phone.text.toString())
        assertEquals("Dr. Meera Nair", contact.requireView().findViewById<TextView>(R.id.textViewPrincipalName).text.toString())

        phone.performClick()
        // The tap starts ACTION_DIAL with a tel: URI of the shown number, which opens the dialer
        // and places no call.
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0484 2345678", dial.data.toString())
        contact.requireView().findViewById<TextView>(R.id.textViewWebsite).performClick()
        // The website tap starts an Intent whose data is the school's address as stored.
        assertEquals("http://greenvalley.example", shadowOf(main).nextStartedActivity.data.toString())
    }

    @Test
    fun galleryShowsThePhotosAndOneFullSize() {
        val backend = Backend.login("parent", "parent123")
        val intent = Intent().putExtra("title", "Gallery")
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Compares with the gallery table's size, so the check holds whatever the table contains.
        idleUntil("gallery") { list.rowCount() == backend.table("gallery").size }

        list.clickRow(1)
        // The !! fails the test when tapping a row created no popup.
        val popup = activity.photoPopup!!
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<android.view.View>(R.id.ib_close).performClick()
        assertTrue(!popup.isShowing)
        // The title is read from the view holder at position 1, the row that was tapped.
        assertEquals("Science Fair", (list.findViewHolderForAdapterPosition(1) as GalleryAdapter.ViewHolder).textViewTitle.text.toString())
    }
}
