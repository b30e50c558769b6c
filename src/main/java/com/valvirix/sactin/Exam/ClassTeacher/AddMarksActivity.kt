package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

// Hosts new marks for a subject (extra subject): choose the exam type, then enter the marks; RESULT_OK once saved
class AddMarksActivity : AppCompatActivity() {

    /**
     * Hosts the navigation graph; toolbar text is set by the fragments, not the activity title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_marks)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Only on first creation. After recreation the nav controller restores its own back stack,
        // which setting the graph again would reset.
        if (savedInstanceState == null) {
            // The intent extras become the start destination's arguments.
            host.navController.setGraph(R.navigation.add_marks_graph, intent.extras)
        }
    }
}
