package com.valvirix.sactin.Notice

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.Notification.QuillEditorActivty
import com.valvirix.sactin.R

// The principal's notices (nav_notice): the list, then a new notice's title and video, its text in
// the editor (QuillEditorActivty) and its audience; the notices of the user.
class ActivityNotice : AppCompatActivity() {
    /**
     * Request code for the description editor. Its text is read from
     * CreateNoticeActivity.notice_description in onResume, not from a result.
     */
    private val DESCRIPTION_REQUEST = 41
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        val toolbar = findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        toolbar.title = intent.getStringExtra("title") ?: "Notice"
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController
        // invalidateOptionsMenu makes onPrepareOptionsMenu recheck the description item for each
        // destination.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            invalidateOptionsMenu()
            // each new notice starts empty: at the list, the last one was sent or left
            if (destination.id == R.id.noticeListFragment) {
                CreateNoticeActivity.notice_description = CreateNoticeActivity.EMPTY_NOTICE
                CreateNoticeTitleFragment.description = CreateNoticeActivity.EMPTY_NOTICE
                CreateNoticeTitleFragment.title = ""
                CreateNoticeTitleFragment.uploaded_url = ""
            }
        }
        // from the notice editor (CreateNoticeActivity): its text goes on to a new notice's title page
        if (savedInstanceState == null && intent.hasExtra("description")) {
            CreateNoticeActivity.notice_description = intent.getStringExtra("description")!!
            navController.navigate(R.id.action_noticeListFragment_to_createNoticeTitleFragment)
        }
    }

    // the editors write the text into CreateNoticeActivity.notice_description; the notice sends CreateNoticeTitleFragment.description
    override fun onResume() {
        super.onResume()
        // Runs again on return from the editor, so the title page always sends the latest text.
        CreateNoticeTitleFragment.description = CreateNoticeActivity.notice_description
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.action_description, Menu.NONE, R.string.notice_description)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Editing the description is offered only on the title page.
        menu.findItem(R.id.action_description)?.isVisible =
            navController.currentDestination?.id == R.id.createNoticeTitleFragment
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_description) {
            startActivityForResult(Intent(this, QuillEditorActivty::class.java), DESCRIPTION_REQUEST)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
