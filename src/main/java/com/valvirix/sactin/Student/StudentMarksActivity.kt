/*
 * Takes a StudentModel under "student" and hosts ExamTypesFragment in R.id.container, passing the
 * student on under the "selected_student" argument key. The back image only finishes the activity.
 */
package com.valvirix.sactin.Student

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Exam.Student.ExamTypesFragment
import com.valvirix.sactin.R

class StudentMarksActivity : AppCompatActivity() {

    lateinit var student: StudentModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_marks)

        student = intent.getSerializableExtra("student") as StudentModel

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        val fragment = ExamTypesFragment()
        val args = Bundle()
        args.putSerializable("selected_student", student)
        fragment.arguments = args

        // Using replace means each onCreate, including one after the activity is recreated, puts a
        // new fragment into the container.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()

    }
}
