/*
 * Screen that only inflates the online admission layout when it is created; it wires no views,
 * listeners or data of its own.
 */
package com.valvirix.sactin.OnlineAdmission

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.R

class OnlineAdmissionActivity : AppCompatActivity() {
    lateinit var toolbarLayout: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_admission)

    }
}
