/*
 * Logs each role in through the real LoginActivity, starts MainActivity with the intent the login
 * produced, and then clicks every visible clickable view on the home fragment, building each
 * screen that a click starts. Each test checks that the expected screens are among those opened
 * and that one of them loads its data. openEveryTile keys screens by simple class name, so if two
 * tiles start the same class only the later screen is kept, and the librarian's count of 7 counts
 * distinct classes. The home fragment is taken to be the first fragment in MainActivity's fragment
 * manager.
 */
package com.valvirix.sactin.Startup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.BusTrack.BusTrackActivity
import com.valvirix.sactin.Library.Librarian.LibrarianBookListFragment
import com.valvirix.sactin.Library.shownFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.type

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// As the start command does: the app from its launcher Activity, a login through the login screen,
// then from the role's home every tile's screen started, and one job done there
@RunWith(RobolectricTestRunner::class)
class WalkthroughTest {

    /**
     * The backend is replaced before each login, so every role starts from the same data.
     */
    private fun logIn(username: String, password: String): MainActivity {
        Backend.fresh()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        // As on a first start, onboarding is skipped with Start when it is shown.
        if (login.findNavController(R.id.nav_host_fragment).currentDestination!!.id == R.id.onBoardFragment) login.click(R.id.textViewStart)
        login.type(R.id.editTextUsername, username)
        login.type(R.id.editTextPassword, password)
        login.click(R.id.button_login)
        var main: Intent? = null
        // The login's started intent is captured inside the wait, since it can be read only once.
        idleUntil("the main screen") { main = shadowOf(login).nextStartedActivity; main != null }
        // MainActivity is built from the login's own intent, so it gets whatever extras the login
        // put on it.
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().get().also { idle() }
    }

    /**
     * Assumes the home fragment comes first in the fragment manager's list.
     */
    private fun MainActivity.home(): Fragment = supportFragmentManager.fragments.first()

    // every visible tile of the home that starts a screen: the screens, started from the tiles' intents
    private fun MainActivity.openEveryTile(): Map<String, Activity> {
        val tiles = ArrayList<View>()
        fun collect(view: View) {
            // Hidden views are skipped together with their children, and RecyclerViews are not
            // entered, so list rows are never clicked as tiles.
            if (view.visibility != View.VISIBLE || view is RecyclerView) return
            // A clickable container is still walked into, so clickable children inside it are
            // collected as well.
            if (view.hasOnClickListeners()) tiles += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(home().requireView())
        val screens = LinkedHashMap<String, Activity>()
        for (tile in tiles) {
            tile.performClick()
            idle()
            // Clicks that start nothing, or an intent with no component, add no screen.
            val intent = shadowOf(this).nextStartedActivity ?: continue
            val className = intent.component?.className ?: continue
            // Google Play services draws no map under Robolectric (BusTrackTest hands the map screen a fake map)
            if (className == BusTrackActivity::class.java.name) continue
            // Each screen is built with the tile's own intent, so it reads the extras the home
            // set.
            val screen = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity::class.java), intent).setup().get()
            idle()
            screens[className.substringAfterLast('.')] = screen
        }
        return screens
    }

    @Test
    fun aParentReachesEveryAreaOfTheHomeAndSeesAChildsFeeDues() {
        val main = logIn("parent", "parent123")
        idleUntil("the children") { main.home().requireView().findViewById<View>(R.id.layout_home).visibility == View.VISIBLE }    // the tiles show with them
        val screens = main.openEveryTile()
        assertTrue(screens.keys.toString(), screens.keys.containsAll(listOf("StudentHomeworksActivity", "AttendanceViewActivity", "FeesActivity", "NotesStudentActivity", "ELearnStudentActivity")))
        val fees = screens.getValue("FeesActivity")
        // A missing list or adapter counts as zero rows, so the wait ends only once at least one
        // due is shown.
        idleUntil("the dues") { fees.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0 > 0 }
    }

    @Test
    fun aTeacherReachesEveryAreaOfTheHomeAndSeesTheGallery() {
        val main = logIn("teacher", "teacher123")
        val screens = main.openEveryTile()
        assertTrue(screens.keys.toString(), screens.keys.containsAll(listOf("HomeWorkListActivity", "AddAttendanceActivity", "TeacherAssessmentActivity", "NotesTeacherActivity", "GalleryActivity")))
        val gallery = screens.getValue("GalleryActivity")
        // The teacher's gallery must show exactly two items.
        idleUntil("the gallery") { gallery.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 2 }
    }

    @Test
    fun aPrincipalReachesEveryAreaOfTheHomeAndFindsAStudent() {
        val main = logIn("principal", "principal123")
        val screens = main.openEveryTile()
        assertTrue(screens.keys.toString(), screens.keys.containsAll(listOf("ManagerFeesActivity", "AdminAssessmentActivity", "OnlineAdmissionActivity", "HomeworksViewPrincipalActivity", "StudentSearchActivity")))
        val search = screens.getValue("StudentSearchActivity")
        val students = search.findViewById<RecyclerView>(R.id.recyclerView)
        // Three students are listed unfiltered, and the query "kabir" must narrow the list to one.
        idleUntil("all students") { students.rowCount() == 3 }
        (search.findViewById<Toolbar>(R.id.toolbarLayout).menu.findItem(R.id.action_search).actionView as SearchView).setQuery("kabir", false)
        idleUntil("Kabir") { students.rowCount() == 1 }
    }

    @Test
    fun aLibrarianReachesEveryAreaOfTheHomeAndBrowsesTheCatalogue() {
        val main = logIn("librarian", "librarian123")
        val screens = main.openEveryTile()
        // The librarian's home must open exactly seven different screen classes; the key list is
        // the failure message.
        assertEquals(screens.keys.toString(), 7, screens.size)
        val books = (screens.getValue("LibrarianBookActivity") as AppCompatActivity).shownFragment() as LibrarianBookListFragment
        idleUntil("the catalogue") { books.bookListAdapter?.itemCount == 3 }
    }
}
