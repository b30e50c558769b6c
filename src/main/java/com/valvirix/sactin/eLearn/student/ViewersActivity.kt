/*
 * Keeps a live list of an online class's viewers by listening on the class's viewers node in
 * Firebase Realtime Database and rebuilding viewersList on every change. The listener is added in
 * onCreate only when the code extra is present. onDestroy removes it from the same path, so both
 * places must build the reference identically. Taps on a viewer go to ViewersListClickListener.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.R

// Everyone who has watched an online class (extra "code"): the viewers kept under the class in Firebase.
class ViewersActivity : AppCompatActivity() {
    /**
     * Shared with the adapter; it is cleared and refilled in place, so the adapter keeps the same
     * list object.
     */
    val viewersList = ArrayList<OnlineViewersModel>()
    /**
     * Kept so onDestroy can detach it; it stays null when no code was given.
     */
    private var listener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewers)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val adapter = ViewersAdapter(viewersList, ViewersListClickListener(), false)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ViewersActivity)
            this.adapter = adapter
        }
        // Without a code the screen shows an empty list and no listener is attached.
        val code = intent.getStringExtra("code") ?: return
        val ref = FirebaseDatabase.getInstance().getReference("depaulnhdsges45ds2").child("onlineclass").child(code).child("viewers")
        // addValueEventListener fires once with the current data and again on each change under
        // viewers.
        listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Each snapshot holds the whole viewers node, so the list is rebuilt rather than
                // patched.
                viewersList.clear()
                // Children that don't map to OnlineViewersModel come back null and are skipped.
                for (c in snapshot.children) c.getValue(OnlineViewersModel::class.java)?.let { viewersList.add(it) }
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.textViewNoData).visibility = if (viewersList.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    override fun onDestroy() {
        // Removal happens only if a listener was added, which also means the code extra existed.
        listener?.let {
            val code = intent.getStringExtra("code") ?: ""
            // The path is rebuilt from the intent exactly as in onCreate, so removeEventListener
            // targets the same reference.
            FirebaseDatabase.getInstance().getReference("depaulnhdsges45ds2").child("onlineclass").child(code).child("viewers").removeEventListener(it)
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
