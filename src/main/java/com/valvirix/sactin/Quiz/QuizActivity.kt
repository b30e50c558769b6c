/*
 * Hosts the quiz navigation graph and passes the chosen student to the quiz screens through an
 * activity-scoped QuizViewModel. The id is read from the "student_id" extra and is -1 when that
 * extra is absent. Back presses on quizFragment2 open a confirmation dialog instead of leaving.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.valvirix.sactin.R

class QuizActivity : AppCompatActivity() {

    lateinit var navController: NavController
    lateinit var viewModel: QuizViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        // Scoping the view model to this activity lets fragments that share it read
        // selected_student_id.
        viewModel= ViewModelProvider(this).get(QuizViewModel::class.java)
        viewModel!!.selected_student_id = intent.getIntExtra("student_id",-1)
        // This call needs the layout set first, because the nav host view lives in activity_quiz.
        navController = findNavController(R.id.nav_host_fragment)
    }

    override fun onBackPressed() {

        val currentDes = navController.currentDestination

        // Only quizFragment2 asks for confirmation; every other destination gets the default back
        // behaviour.
        if(currentDes != null && currentDes.id==R.id.quizFragment2){
            showExitConfirmation()
        }else{
            super.onBackPressed()
        }
    }

    fun showExitConfirmation(){

        // Ok pops one destination, not the whole activity. There is no cancel button, so closing
        // the dialog any other way keeps the quiz open.
        val builder = AlertDialog.Builder(this@QuizActivity)
        // Set the alert dialog title
        builder.setTitle("Confirmation")
        // Display a message on alert dialog
        builder.setMessage("Are you sure to Exit ?")
        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("Ok") { dialog, which ->
            navController.popBackStack()
        }

        builder.show()
    }

}
