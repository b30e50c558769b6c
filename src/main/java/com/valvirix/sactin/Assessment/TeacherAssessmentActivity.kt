/*
 * Only sets its layout. The screens come from that layout, and the activity keeps no state of its
 * own.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

// Host of the teacher's assessment screens (nav_teacher_assessment)
class TeacherAssessmentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_assessment)
    }
}
