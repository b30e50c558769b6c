/*
 * Shows the admin assessment screen by inflating its layout when the activity is created, holding
 * no state of its own.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

class AdminAssessmentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_assessment)
    }
}
