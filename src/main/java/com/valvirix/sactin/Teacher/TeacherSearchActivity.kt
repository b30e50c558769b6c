/*
 * Lists every teacher for the principal, one server page at a time, filtered by a name query.
 * current_page, isLoading and isLastPage drive PaginationScrollListener, which asks for the next
 * page near the end of the list; loaddata restarts from page 1 for a refresh or a new search.
 * mRequestId stamps each request so that only the newest reply is applied, which stops an old page
 * from landing in a fresh list. Each request also sends today's date.
 */
package com.valvirix.sactin.Teacher

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The principal's list of all teachers (getCompleteTeachers), paged, searched by name; a teacher can be called
class TeacherSearchActivity : AppCompatActivity() {
    /**
     * The adapter holds this same list instance, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    var mValues: ArrayList<TeacherModel> = arrayListOf()
    lateinit var mAdapter: TeachersAdapter
    /**
     * Set only by the search button, so pull-to-refresh and later pages reuse the last query.
     */
    var mSearchQuery = ""
    /**
     * 1-based page number of the most recent request.
     */
    var current_page = 1
    var isLoading = false
    var isLastPage = false
    /**
     * Counter of requests sent; a reply whose stamp differs from it is ignored.
     */
    private var mRequestId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_search)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }

        mAdapter = TeachersAdapter(mValues, object : TeacherListActivity.OnListClickListener {
            override fun onListClick(item: TeacherModel, position: Int) {}

            override fun onCallClicked(item: TeacherModel) {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.mobile)))
            }
        })
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        // loadMoreItems advances the page before fetching; isLoading stays true until a reply
        // arrives, which keeps the listener from asking for the same page twice.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@TeacherSearchActivity.isLastPage
            override fun isLoading(): Boolean = this@TeacherSearchActivity.isLoading
            override fun loadMoreItems() {
                current_page += 1
                getTeachers()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { loaddata() }
        findViewById<Button>(R.id.buttonSearch).setOnClickListener {
            mSearchQuery = findViewById<EditText>(R.id.editTextSearch).text.toString().trim()
            loaddata()
        }
        getTeachers()
    }

    /**
     * Clears the rows at once so old results never mix with new ones.
     */
    fun loaddata() {
        mValues.clear()
        mAdapter.notifyDataSetChanged()
        current_page = 1
        isLastPage = false
        getTeachers()
    }

    private fun getTeachers() {
        // Stamping the request here makes any reply still in flight stale: if page 3 was sent as
        // request 3 and a search sends request 4, the page-3 reply finds 3 != 4 and is dropped.
        val requestId = ++mRequestId
        isLoading = true
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        // Locale.ENGLISH keeps ASCII digits in the date, e.g. 2-digit month and day in yyyy-MM-dd,
        // whatever the device locale.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getCompleteTeachers(date, current_page, mSearchQuery)
            .enqueue(object : Callback<APIInterface.Model.GetCompleteTeachers> {
                override fun onResponse(call: Call<APIInterface.Model.GetCompleteTeachers>, response: Response<APIInterface.Model.GetCompleteTeachers>) {
                    // Stale replies leave the spinner and isLoading to the newer request.
                    if (requestId != mRequestId) return
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    if (response.isSuccessful) {
                        val page = response.body()!!.data
                        // For page 3 of 3, current_page >= last_page is true, so scrolling no
                        // longer fetches.
                        isLastPage = page.current_page >= page.last_page
                        mValues.addAll(page.data)
                        mAdapter.notifyDataSetChanged()
                    }
                    // Shown only when nothing has loaded at all; getTeachers hides it again at the
                    // next request.
                    if (mValues.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<APIInterface.Model.GetCompleteTeachers>, t: Throwable) {
                    // A stale failure is dropped without a toast, so the user only sees errors
                    // from the newest request.
                    if (requestId != mRequestId) return
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    call.cancel()
                    Toasty.error(this@TeacherSearchActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
