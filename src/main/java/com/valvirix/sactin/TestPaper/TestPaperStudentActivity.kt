/*
 * Sets the toolbar as the action bar and starts the nav graph, using the launching intent's extras
 * as the start arguments. The toolbar's up action goes through the NavController.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

// Hosts a parent's test papers: one tab per child, then a paper's details; extra student_id picks the tab
class TestPaperStudentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_paper_student)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The graph is set only on first creation. After recreation the NavHostFragment restores
        // its own graph and back stack, and setting the graph again would reset them.
        if (savedInstanceState == null) {
            // Missing extras become an empty Bundle, so the start destination still receives
            // arguments.
            host.navController.setGraph(R.navigation.testpaper_student_graph, intent.extras ?: Bundle())
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.navController.navigateUp() || super.onSupportNavigateUp()
    }
}
