/*
 * Shows a plain list of student names passed in the launching intent. The toolbar title depends on
 * the is_live flag, and a no-data message appears when the list is empty. The list is read once in
 * onCreate and not refreshed.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.R

// The students online in a live class now (extras "students_online", "is_live").
class LiveViewersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_viewers)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra counts as an empty list, which shows the no-data text.
        val online = intent.getStringArrayListExtra("students_online") ?: ArrayList()
        // is_live defaults to false, which gives the title "Viewers".
        supportActionBar?.title = if (intent.getBooleanExtra("is_live", false)) "Watching live" else "Viewers"
        findViewById<ListView>(R.id.listView).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, online)
        findViewById<TextView>(R.id.textViewNoData).visibility = if (online.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like Back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
