/*
 * Builds the signed-in screen as a ViewPager of six tabs, the first being a home fragment chosen
 * from the stored user's role, with a scrolling flash-news banner above them. Tab positions are
 * fixed by the order fragments are added, and the companion constants and showCountBadge depend on
 * that order. The companion LiveData fields live for the whole process, so any class can post to
 * notification_count or flash_news_content without holding this activity. onCreate also starts two
 * network calls: the inherited addUser and the newsletter fetch, which opens a dialog once it
 * answers. Logout clears the local session only after the server answers.
 */
package com.valvirix.sactin.Startup

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Admin.PrincipalHomeFragment
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Chat.ChatsFragment
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Feeds.FeedsFragment
import com.valvirix.sactin.Library.Librarian.LibrarianHomeFragment
import com.valvirix.sactin.Notification.NotificationFragment
import com.valvirix.sactin.Parent.ParentHomeFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.School.ContactFragment
import com.valvirix.sactin.Settings.SettingsFragment
import com.valvirix.sactin.Teacher.TeacherHomeFragment
import com.valvirix.sactin.newsletter.NewsLetterDialogFragment
import com.google.android.material.tabs.TabLayout

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

// The main screen after login: the home of the user's role beside the notifications, chats, feeds,
// contact and settings tabs
class MainActivity : BaseActivity() {

    /**
     * NOTIFICATION_POSITION and CHAT_POSITION must match the addFragment order in onCreate (index
     * 1 notifications, 2 chats); adding or moving a tab without updating them would badge the
     * wrong tab.
     */
    companion object {
        const val NOTIFICATION_POSITION = 1
        const val CHAT_POSITION = 2
        val notification_count = MutableLiveData<Int?>()
        val flash_news_content = MutableLiveData<String>()
        var material_showcase: MaterialShowcaseView? = null
    }

    /**
     * Assigned in onCreate; showCountBadge called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Tab index equals the order of the addFragment calls below, so home is always position 0.
        val adapter = CustomViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(homeOf(SharedPrefManager.getInstance(this).user), getString(R.string.tab_home))
        adapter.addFragment(NotificationFragment(), getString(R.string.tab_notifications))
        adapter.addFragment(ChatsFragment(), getString(R.string.tab_chats))
        adapter.addFragment(FeedsFragment(), getString(R.string.tab_feeds))
        adapter.addFragment(ContactFragment(), getString(R.string.tab_contact))
        adapter.addFragment(SettingsFragment(), getString(R.string.tab_settings))
        val viewPager = findViewById<ViewPager>(R.id.viewPagerMain)
        viewPager.adapter = adapter
        // the notification and chat tabs load at once, to badge their unread counts
        viewPager.offscreenPageLimit = adapter.count
        tabLayout = findViewById(R.id.tabLayoutMain)
        tabLayout.setupWithViewPager(viewPager)

        val textViewFlashNews = findViewById<TextView>(R.id.textViewFlashNews)
        // The observer is tied to this activity's lifecycle; isSelected must be true for a marquee
        // TextView to scroll, and a null or empty value hides the banner.
        flash_news_content.observe(this) { news ->
            textViewFlashNews.text = news
            textViewFlashNews.isSelected = true
            textViewFlashNews.visibility = if (news.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        addUser()
        showTodaysNewsLetter()
    }

    /**
     * Role checks run before the principal flag, so a user whose role equals LIBRARIAN_CODE gets
     * LibrarianHomeFragment even if isUserPrincipal is true; any role that matches neither code
     * and is not a principal falls back to the teacher home.
     */
    private fun homeOf(user: SharedPrefManager.User): Fragment = when {
        user.role == SMSUtils.PARENT_CODE -> ParentHomeFragment()
        user.role == SMSUtils.LIBRARIAN_CODE -> LibrarianHomeFragment()
        user.isUserPrincipal -> PrincipalHomeFragment()
        else -> TeacherHomeFragment()
    }

    /**
     * Example: count 3 at position 1 posts 3 to notification_count and shows badge 3; count 0
     * removes the badge. notification_count is only updated for position 1, and it is updated
     * before the tab lookup, so an out-of-range position still posts it. LiveData.setValue must
     * run on the main thread.
     */
    fun showCountBadge(count: Int, position: Int) {
        if (position == NOTIFICATION_POSITION) notification_count.value = count
        val tab = tabLayout.getTabAt(position) ?: return
        if (count > 0) tab.orCreateBadge.number = count else tab.removeBadge()
    }

    /**
     * Shows the first newsletter not hidden in prefs: for ids [5, 7] with 5 hidden, 7 is shown.
     * Nothing opens on an empty list, a missing body or an error status.
     */
    private fun showTodaysNewsLetter() {
        val api = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        api.getTodaysNewsLetter().enqueue(object : Callback<APIInterface.Model.GetTodaysNewsLetter> {
            override fun onResponse(call: Call<APIInterface.Model.GetTodaysNewsLetter>, response: Response<APIInterface.Model.GetTodaysNewsLetter>) {
                val prefs = SharedPrefManager.getInstance(this@MainActivity)
                val newsletter = response.body()?.data?.firstOrNull { !prefs.checkNewsLetterHidden(it.id) } ?: return
                // Committing a DialogFragment after onSaveInstanceState throws
                // IllegalStateException, so the dialog is skipped when the state is saved or the
                // activity is finishing.
                if (!isFinishing && !supportFragmentManager.isStateSaved) {
                    NewsLetterDialogFragment(newsletter).show(supportFragmentManager, NewsLetterDialogFragment.TAG)
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetTodaysNewsLetter>, t: Throwable) {
                call.cancel()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_logout) {
            logout()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * onResponse also fires for non-2xx statuses, so the local session is cleared whatever status
     * the server returns; only a transport failure keeps the user logged in and shows a toast.
     */
    private fun logout() {
        val api = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        api.logout().enqueue(object : Callback<APIInterface.Model.Result> {
            override fun onResponse(call: Call<APIInterface.Model.Result>, response: Response<APIInterface.Model.Result>) {
                SharedPrefManager.getInstance(this@MainActivity).logout()
            }

            override fun onFailure(call: Call<APIInterface.Model.Result>, t: Throwable) {
                Toasty.error(this@MainActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }
}
