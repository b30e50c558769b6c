/*
 * Hosts the teacher daily schedule screen: it inflates the layout, gets the shared teacher
 * ViewModel and looks up the navigation controller of the layout's nav host.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.valvirix.sactin.R

class DailyScheduleTeacherActivity : AppCompatActivity() {
    lateinit var navController:NavController
    lateinit var viewModel: DailyScheduleTeacherViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_teacher)
        // Scoped to this activity, so anything requesting the ViewModel with this activity as
        // owner gets the same instance and its filter state.
        viewModel=ViewModelProvider(this).get(DailyScheduleTeacherViewModel::class.java)
        // Must follow setContentView, because the nav host view has to exist before its controller
        // can be found.
        navController=findNavController(R.id.nav_host_fragment)
    }
}
