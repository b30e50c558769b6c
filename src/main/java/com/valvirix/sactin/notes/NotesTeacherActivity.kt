/*
 * Teacher-side counterpart that inflates its own layout and creates an activity-scoped
 * NotesViewModel. It reads no Intent extras, so selected_student stays null.
 */
package com.valvirix.sactin.notes

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController

import com.valvirix.sactin.R

class NotesTeacherActivity : AppCompatActivity() {
    lateinit var navController:NavController
    lateinit var viewModel: NotesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_notes)
        viewModel=ViewModelProvider(this).get(NotesViewModel::class.java)

    }
}
