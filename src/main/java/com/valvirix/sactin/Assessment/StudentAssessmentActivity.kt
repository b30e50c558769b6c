/*
 * Hosts the student assessment screen and keeps the "student" intent extra in a companion property
 * that other code can read.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class StudentAssessmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_assessment)

        student = intent.getSerializableExtra("student") as StudentModel
    }

    companion object{
        var student:StudentModel? = null
    }


}
