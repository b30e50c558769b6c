/*
 * Shows the quiz teacher layout and installs its toolbar as the action bar, where menu items added
 * by fragments appear.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.R

class QuizTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_teacher)
         val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
    }

}
