/*
 * Lists the teacher's homework with a header row before each run of the same homework_date. The
 * list reloads whenever a screen it started returns RESULT_OK. getHomeworks is the single loader,
 * called from onCreate, swipe-to-refresh, the retry button and onActivityResult. It hides the
 * empty and no-network panels, shows the spinner and enqueues the request. The add button goes
 * through ChooseSubjectsActivity, and a tapped homework opens HomeWorkDetailsActivity.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.Admin.CompleteHomeWorkListActivity
import com.valvirix.sactin.Homework.Admin.CompleteHomeWorkListAdapter
import com.valvirix.sactin.Homework.HomeWorkDetailsActivity
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The teacher's homework by date; the button adds one (ChooseSubjectsActivity), a homework opens its details
class HomeWorkListActivity : AppCompatActivity() {

    /**
     * Two request codes are defined, but onActivityResult does not check which one came back.
     */
    val ADD_REQ_CODE = 1
    val DETAILS_REQ_CODE = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getHomeworks() }
        // Retry and swipe-to-refresh both run the same full reload.
        findViewById<Button>(R.id.buttonRetry).setOnClickListener { getHomeworks() }
        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            startActivityForResult(Intent(this, ChooseSubjectsActivity::class.java), ADD_REQ_CODE)
        }
        getHomeworks()
    }

    private fun getHomeworks() {
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        // Both panels are hidden up front, so whichever one the previous attempt showed disappears
        // while the new request runs.
        findViewById<View>(R.id.layout_no_network).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getHomework().enqueue(object : Callback<APIInterface.Model.HomeWorkResult> {
            override fun onResponse(call: Call<APIInterface.Model.HomeWorkResult>, response: Response<APIInterface.Model.HomeWorkResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // An unsuccessful response becomes an empty list, showing the empty label rather
                // than the no-network panel.
                val values = if (response.isSuccessful) response.body()!!.data else ArrayList()
                if (values.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                // a date header (viewType 1) before each new homework date
                val withDates = ArrayList<HomeWorkModel>()
                var date = ""
                for (item in values) {
                    // Headers only mark a change between neighbouring items, so each date gets
                    // exactly one header only when the list arrives grouped by date. Dates A, A, B
                    // give header A, A, A, header B, B, while A, B, A would give three headers.
                    if (item.homework_date != date) {
                        date = item.homework_date
                        // The header is a copy of the first item of its date with viewType 1, so
                        // it carries that date for the adapter to show. The real item is still
                        // added right after it.
                        withDates.add(item.copy(viewType = 1))
                    }
                    withDates.add(item)
                }
                // The adapter receives the list with headers, so its size is the item count plus
                // one per date change.
                findViewById<RecyclerView>(R.id.recyclerView).adapter = CompleteHomeWorkListAdapter(withDates,
                    object : CompleteHomeWorkListActivity.OnListClickListener {
                        override fun onListClick(item: HomeWorkModel) {
                            val intent = Intent(this@HomeWorkListActivity, HomeWorkDetailsActivity::class.java)
                            intent.putExtra("homework", item)
                            // Started for a result, so a RESULT_OK from the details screen reloads
                            // the list.
                            startActivityForResult(intent, DETAILS_REQ_CODE)
                        }
                    })
            }

            override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads, whether it came from adding or from details; other result codes
        // leave the list untouched.
        if (resultCode == Activity.RESULT_OK) getHomeworks()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
