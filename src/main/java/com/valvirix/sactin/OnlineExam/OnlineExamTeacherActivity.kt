package com.valvirix.sactin.OnlineExam

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.R

// Host of the teacher's online-exam screens (nav_online_exam_teacher): exam list, create/edit,
// question paper, add question, answers to evaluate, results
class OnlineExamTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_exam_teacher)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        // Set after setSupportActionBar; a title set before it would be replaced by the action
        // bar. Falls back when no "title" extra is given.
        toolbar.title = intent.getStringExtra("title") ?: "Online Exams"
    }
}
