/*
 * Sets the toolbar as the action bar and leaves navigation to the nav host in
 * activity_test_papers_teacher. No graph is set in code.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

// Hosts the teacher's test-paper screens: list, choose subject, add/edit, details
class TestPapersTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_papers_teacher)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
    }

    /**
     * Up first tries to pop the NavController's back stack. Only when there is nothing to pop does
     * the activity's default up handling run.
     */
    override fun onSupportNavigateUp(): Boolean {
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.navController.navigateUp() || super.onSupportNavigateUp()
    }
}
