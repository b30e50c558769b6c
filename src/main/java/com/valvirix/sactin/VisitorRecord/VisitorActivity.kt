/*
 * Sets up the toolbar: it becomes the action bar and its navigation icon acts as the back button.
 */
package com.valvirix.sactin.VisitorRecord

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.R

// Hosts the visitor log: VisitorFragment (list) -> CreateVisitorFragment (new record), DetailFragment (one visitor)
class VisitorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visitor)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
