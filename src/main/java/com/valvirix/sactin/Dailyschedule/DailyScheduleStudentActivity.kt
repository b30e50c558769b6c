/*
 * Hosts the student daily schedule screen. It creates the activity-scoped view model, stores the
 * student passed in the launching Intent, and then gets the controller of the layout's navigation
 * host.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class DailyScheduleStudentActivity : AppCompatActivity() {

    lateinit var viewModel: DailyScheduleStudentViewModel
    lateinit var navController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_student)

        viewModel  = ViewModelProvider(this).get(DailyScheduleStudentViewModel::class.java)
        // The view model outlives a rotation, so when the extra is missing, selected_student keeps
        // the value it already had.
        if (intent.hasExtra("student")){
            viewModel.selected_student  = intent.getSerializableExtra("student") as StudentModel
        }
        navController = findNavController(R.id.nav_host_fragment)
    }
}
