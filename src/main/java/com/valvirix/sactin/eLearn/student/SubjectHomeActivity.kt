/*
 * Hosts the online class list of one subject for one student. It reads both from the intent,
 * titles the toolbar with the subject name, and puts an OnlineClassesStudentFragment carrying the
 * same two objects into fragment_container.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// A subject of a child's class: its online classes (OnlineClassesStudentFragment).
class SubjectHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Both casts fail if their extra is missing.
        val student = intent.getSerializableExtra("selected_student") as StudentModel
        val subject = intent.getSerializableExtra("selected_subject") as SubjectModel
        supportActionBar?.title = subject.subject_name
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = OnlineClassesStudentFragment()
            // The student and subject are passed on under the same keys they arrived with.
            fragment.arguments = Bundle().apply {
                putSerializable("selected_student", student)
                putSerializable("selected_subject", subject)
            }
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like Back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
