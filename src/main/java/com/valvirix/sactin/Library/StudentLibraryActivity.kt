/*
 * Hosts a student's library screen as three swipeable tabs: all books, books not yet returned, and
 * returned books. The student id comes from the launching intent and is passed to each page's
 * newInstance. The pages are added to a pager adapter in tab order, and the tab strip is then
 * linked to the pager. The toolbar's back icon simply triggers back navigation.
 */
package com.valvirix.sactin.Library

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.R
import com.google.android.material.tabs.TabLayout

class StudentLibraryActivity : AppCompatActivity() {

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    var toolBarStudent: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_library)
        tabLayout = findViewById(com.valvirix.sactin.depaulnh.R.id.tabLayout)
        viewPager = findViewById(com.valvirix.sactin.depaulnh.R.id.viewPager)
        toolBarStudent = findViewById(R.id.toolBarStudent)
        setSupportActionBar(toolBarStudent)
        toolBarStudent?.setNavigationIcon(R.drawable.ic_back)
        // The navigation icon acts like the system back button.
        toolBarStudent?.setNavigationOnClickListener { onBackPressed() }
        // A missing student_id extra falls back to 0, and that 0 is passed to every page
        // unchanged.
        var student_id = intent.getIntExtra("student_id", 0);
        // The order of the addFragment calls sets the order of the pages and their tabs.
        var viewPagerAdapter = CustomViewPagerAdapter(supportFragmentManager)
        viewPagerAdapter.addFragment(BookListFragment.newInstance(student_id), "Books")
        viewPagerAdapter.addFragment(
            NotReturnBookListFragment.newInstance(student_id),
            "Not Return Books"
        )
        viewPagerAdapter.addFragment(
            ReturnBookListFragment.newInstance(student_id),
            " Return Books"
        )
        viewPager!!.adapter = viewPagerAdapter
        // Linking builds the tabs from the adapter's page titles and keeps the selected tab and
        // the visible page in step.
        tabLayout!!.setupWithViewPager(viewPager)
    }
}
