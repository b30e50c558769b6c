/*
 * Hosts the student online-class-links screen and keeps the "student" intent extra in a companion
 * field, which OnlineClassLinksStudentsFragment reads when its activity is created.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class StudentOnlineClassLinksActivity : AppCompatActivity() {
    companion object {
        var student :StudentModel? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_class_links_student)
        if(intent.hasExtra("student")){
            student = intent.getSerializableExtra("student") as StudentModel
        }
    }
}
