/*
 * Fetches the homework of one online class and shows it through CompleteHomeWorkListAdapter,
 * reusing the general homework-list layout with its add button hidden. getHomeworks runs once in
 * onCreate and again on each swipe-to-refresh. It hides the empty label, shows the spinner and
 * enqueues the request; the callback then stops the spinner and installs a new adapter. A tapped
 * homework opens the student-facing details screen for a parent, handing the item over through a
 * static field. For any other role it opens the regular details screen, with the item as an extra.
 */
package com.valvirix.sactin.Homework

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.Admin.CompleteHomeWorkListActivity
import com.valvirix.sactin.Homework.Admin.CompleteHomeWorkListAdapter
import com.valvirix.sactin.Homework.Student.HomeWorkDetailsStudentActivity
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The homework given in an online class (extra "online_class_id"); a homework opens its details
// (a parent's view for a parent, with extra "student_id" when the caller gives one)
class OnlineClassHomeworksActivity : AppCompatActivity() {

    /**
     * Read once from the intent. It is 0 when the extra is missing, and the request is still sent
     * with that 0.
     */
    var online_class_id = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        online_class_id = intent.getIntExtra("online_class_id", 0)
        // The shared layout carries an add button that this read-only list does not offer.
        findViewById<View>(R.id.fabAdd).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getHomeworks() }
        getHomeworks()
    }

    private fun getHomeworks() {
        // The empty label is hidden before each load, so a label left visible by an earlier empty
        // result does not linger during a refresh.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getOnlineClassHomeworks(online_class_id).enqueue(object : Callback<APIInterface.Model.HomeWorkResult> {
            override fun onResponse(call: Call<APIInterface.Model.HomeWorkResult>, response: Response<APIInterface.Model.HomeWorkResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // An unsuccessful response is shown the same way as an empty list, with the empty
                // label and no error message.
                val values = if (response.isSuccessful) response.body()!!.data else ArrayList()
                if (values.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                // A new adapter replaces the old one on every response, so a refresh rebuilds the
                // whole list.
                findViewById<RecyclerView>(R.id.recyclerView).adapter = CompleteHomeWorkListAdapter(values,
                    object : CompleteHomeWorkListActivity.OnListClickListener {
                        override fun onListClick(item: HomeWorkModel) {
                            val intent: Intent
                            // The role comes from the stored user. Only PARENT_CODE takes the
                            // student details path; every other role gets HomeWorkDetailsActivity.
                            if (SharedPrefManager.getInstance(this@OnlineClassHomeworksActivity).user.role == SMSUtils.PARENT_CODE) {
                                // HomeWorkDetailsStudentActivity receives the homework through
                                // this static field rather than the intent, so the field is set
                                // before the activity starts.
                                HomeWorkDetailsStudentActivity.mDetails = item
                                intent = Intent(this@OnlineClassHomeworksActivity, HomeWorkDetailsStudentActivity::class.java)
                                // Forwards this activity's own student_id extra, which becomes 0
                                // when the caller never supplied one.
                                intent.putExtra("student_id", this@OnlineClassHomeworksActivity.intent.getIntExtra("student_id", 0))
                            } else {
                                intent = Intent(this@OnlineClassHomeworksActivity, HomeWorkDetailsActivity::class.java)
                                intent.putExtra("homework", item)
                            }
                            startActivity(intent)
                        }
                    })
            }

            // Network-level failures end here. The list and the empty label keep whatever state
            // they had, and only a toast is shown.
            override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                Toasty.error(this@OnlineClassHomeworksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the back button. Returning true reports every menu
        // item as handled.
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
