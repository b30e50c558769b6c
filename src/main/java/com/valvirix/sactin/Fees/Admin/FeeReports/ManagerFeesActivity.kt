/*
 * Sets the activity_manager_fees layout as its content when created and does nothing else.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

class ManagerFeesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_fees)
    }
}
