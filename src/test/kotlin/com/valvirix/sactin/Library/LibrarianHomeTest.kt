/*
 * Opens MainActivity signed in as the librarian and checks the LibrarianHomeFragment it hosts: the
 * header fields, the banner slider and the screen each home tile starts.
 */
package com.valvirix.sactin.Library

import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.smarteist.autoimageslider.SliderView
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Library.Librarian.LibrarianBookActivity
import com.valvirix.sactin.Library.Librarian.LibrarianHomeFragment
import com.valvirix.sactin.Library.Librarian.LibrarianIssueActivity
import com.valvirix.sactin.Library.Librarian.LibrarianMemberActivity
import com.valvirix.sactin.Library.Librarian.ManageLibrarianActivity
import com.valvirix.sactin.Library.Librarian.Staff.StaffProfileActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentSearchActivity
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class LibrarianHomeTest {

    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        backend = Backend.login("librarian", "librarian123")
    }

    /**
     * setup() takes the activity through create, start and resume, so the home fragment is in
     * place when home() looks for it.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * single() fails if the main screen hosts no librarian home or more than one.
     */
    private fun MainActivity.home(): View = supportFragmentManager.fragments.filterIsInstance<LibrarianHomeFragment>().single().requireView()

    @Test
    fun showsTheLibrarianAndTheBanners() {
        val home = launch().home()
        assertEquals("Anita Joseph", home.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertEquals("Librarian", home.findViewById<TextView>(R.id.textViewDesignation).text.toString())
        // The teacher-class line is hidden for the librarian.
        assertEquals(View.GONE, home.findViewById<TextView>(R.id.textViewTeacherClass).visibility)
        // The slider's first child is taken as its ViewPager, and the test waits until that
        // pager's adapter holds two banners.
        val banners = home.findViewById<SliderView>(R.id.imageSlider).getChildAt(0) as ViewPager
        idleUntil("banners") { banners.adapter?.count == 2 }
    }

    @Test
    fun everyTileOpensItsScreen() {
        val activity = launch()
        val home = activity.home()
        // none of these screens reads an extra (the staff profile loads the signed-in staff member itself)
        mapOf(
            R.id.layout_book to LibrarianBookActivity::class.java,
            R.id.layout_issue to LibrarianIssueActivity::class.java,
            R.id.layout_gallery to GalleryActivity::class.java,
            R.id.layout_students to StudentSearchActivity::class.java,
            R.id.layout_manage_library to ManageLibrarianActivity::class.java,
            R.id.layout_myprofile to StaffProfileActivity::class.java,
            R.id.layout_members to LibrarianMemberActivity::class.java
        ).forEach { (id, screen) ->
            home.findViewById<View>(id).performClick()
            // Lets the click's work finish before the started intent is read.
            idle()
            // nextStartedActivity takes started intents off the queue one at a time, so each tile
            // must start exactly one activity of the mapped class.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // Null here shows that no tile started an extra activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
