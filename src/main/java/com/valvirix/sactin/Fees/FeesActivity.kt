/*
 * Sets the toolbar title from the "title" extra, falling back to "Fees", makes the navigation icon
 * go back, and shows FeesListFragment in fragmentContainer.
 */
package com.valvirix.sactin.Fees

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.R

// Parent's fee screen: hosts FeesListFragment (extras student_id, title from the parent home and notifications)
class FeesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.title = intent.getStringExtra("title") ?: "Fees"
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // This runs only on a fresh start: after recreation the fragment manager restores the
        // existing fragment, and replacing it would throw away its state. commitNow attaches the
        // fragment before onCreate returns.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, FeesListFragment.newInstance())
                .commitNow()
    }
}
