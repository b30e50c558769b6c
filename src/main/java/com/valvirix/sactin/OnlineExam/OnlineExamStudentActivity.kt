package com.valvirix.sactin.OnlineExam

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

// Host of a student's sitting of one online exam (nav_online_exam_student): the question paper,
// then a written answer. Extras: "online_exam" (OnlineExamModel), "student_id".
class OnlineExamStudentActivity : AppCompatActivity() {

    // the student sitting the exam; QuestionPaperViewStudentFragment reads its id
    class Student(val id: Int)

    /**
     * Static, so the hosted fragments can read them. They are overwritten by the most recently
     * created screen.
     */
    companion object {
        lateinit var online_exam: OnlineExamModel
        lateinit var student: Student
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, because restored fragments may read them during it.
        online_exam = intent.getSerializableExtra("online_exam") as OnlineExamModel
        // -1 when no student_id extra is given.
        student = Student(intent.getIntExtra("student_id", -1))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_exam_student)
    }
}
