/*
 * Shows the homework of the class division it was started with, and reloads it by swipe or by the
 * retry button. Each load hides the no-data text and the no-network layout, starts the refresh
 * spinner and resets mValues. It then hands the result of getClassHomeworks to
 * CompleteHomeWorkListActivityGetHomeworksClosure, which is built with this activity.
 */
package com.valvirix.sactin.Homework.Admin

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

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R

// The homework of one class division, by date (principal). Extra "class_division" (ClassDivisionModel).
class CompleteHomeWorkListActivity : AppCompatActivity() {

    var mValues = ArrayList<HomeWorkModel>()
    var listener: OnListClickListener? = null
    lateinit var mAdapter: CompleteHomeWorkListAdapter
    lateinit var classDivision: ClassDivisionModel

    /**
     * Row click callback taken by CompleteHomeWorkListAdapter;
     * CompleteHomeWorkListActivityGetHomeworksOnResponseClosure1x1 implements it to open the
     * details screen.
     */
    interface OnListClickListener {
        fun onListClick(item: HomeWorkModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_homework_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        // The cast throws if the extra is missing or of another type, so this screen must be
        // started with a ClassDivisionModel under "class_division", as
        // HomeworksViewPrincipalActivity does.
        classDivision = intent.getSerializableExtra("class_division") as ClassDivisionModel
        toolbar.title = classDivision.class_name + " " + classDivision.division_name
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getHomeworks() }
        findViewById<Button>(R.id.buttonRetry).setOnClickListener { getHomeworks() }
        getHomeworks()
    }

    private fun getHomeworks() {
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<View>(R.id.layout_no_network).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // mValues is replaced with a new empty list at the start of every load, including swipe
        // refresh and retry.
        mValues = ArrayList()
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getClassHomeworks(classDivision.id).enqueue(CompleteHomeWorkListActivityGetHomeworksClosure(this))
    }

    /**
     * Every menu item is reported as handled; only the home (up) button does anything, and it goes
     * back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
