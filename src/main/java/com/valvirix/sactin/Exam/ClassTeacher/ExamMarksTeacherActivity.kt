/*
 * Sets up a toolbar with its built-in title hidden and routes the up arrow through the navigation
 * host fragment, so up walks back through the fragments first.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

// Hosts the teacher's mark lists: choose a subject, then its mark lists
class ExamMarksTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_marks_teacher)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onSupportNavigateUp(): Boolean {
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // navigateUp is false at the graph's start destination; only then does the default up
        // handling run.
        return host.navController.navigateUp() || super.onSupportNavigateUp()
    }
}
