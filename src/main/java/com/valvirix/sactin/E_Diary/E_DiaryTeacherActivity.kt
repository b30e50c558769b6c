/*
 * Sets the toolbar title from the launching intent's "title" extra and routes the up arrow through
 * the navigation host fragment, so up steps back through the fragments before the activity itself
 * handles it.
 */
package com.valvirix.sactin.E_Diary

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

// Hosts the teacher's and principal's e-diary: list, choose subject, write an entry
class E_DiaryTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ediary_teacher)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.title = intent.getStringExtra("title")
        setSupportActionBar(toolbar)
    }

    override fun onSupportNavigateUp(): Boolean {
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // navigateUp returns false at the graph's start destination, and only then does the
        // default up handling run.
        return host.navController.navigateUp() || super.onSupportNavigateUp()
    }
}
