/*
 * Hosts the student-side notes screen. It inflates the layout, gets an activity-scoped
 * NotesViewModel, copies the "student" extra into it, and then finds the navigation controller.
 */
package com.valvirix.sactin.notes

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class NotesStudentActivity : AppCompatActivity() {
    lateinit var navController:NavController
    lateinit var viewModel: NotesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_notes)
        // Scoped to this activity, so anything that requests NotesViewModel with this activity as
        // owner gets this same instance and its selected_student.
        viewModel=ViewModelProvider(this).get(NotesViewModel::class.java)
        if(intent.hasExtra("student")){
            // Without the extra, selected_student stays null. A value of another type throws
            // ClassCastException here.
            viewModel.selected_student=intent.getSerializableExtra("student") as StudentModel
        }
        // This only works after setContentView, because nav_host_fragment must already exist.
        navController = findNavController(R.id.nav_host_fragment)
    }
}
