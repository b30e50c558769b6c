/*
 * Lists feedbacks page by page in a teacher-mode FeedbacksAdapter, driven by a scroll listener
 * that raises current_page and by a swipe-to-refresh that clears the list and restarts at page 1.
 * Tapping a row shows its full text in a dialog and, if it is still unread, asks the server to
 * mark it; only a successful reply flips the row to read. current_page, isLoading and isLastPage
 * are shared by the scroll listener, the refresh handler and getFeedbacks.
 */
package com.valvirix.sactin.Feedback

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A teacher reads the parents' feedbacks (getFeedBacks, paged); opening one marks it read (ChangeReadStatusFeedBack)
class FeedbacksTeacherActivity : AppCompatActivity() {
    lateinit var mAdapter: FeedbacksAdapter
    var current_page = 1
    var isLoading = false
    var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedbacks_teacher)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }

        mAdapter = FeedbacksAdapter(arrayListOf(), true, object : FeedbacksAdapter.OnListClickListener {
            override fun onListClick(item: FeedbackModel, position: Int) {
                AlertDialog.Builder(this@FeedbacksTeacherActivity)
                    .setTitle("${item.parent_name} (${item.student_name})")
                    .setMessage(item.feedback)
                    .setPositiveButton("Ok") { _, _ -> }
                    .show()
                // Only status 0 triggers the request, so rows already read, or with any other
                // value, are not sent again.
                if (item.read_status == 0) markRead(item, position)
            }
        })
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@FeedbacksTeacherActivity.isLastPage
            override fun isLoading(): Boolean = this@FeedbacksTeacherActivity.isLoading
            override fun loadMoreItems() {
                current_page += 1
                getFeedbacks()
            }
        })
        // Clearing before the reset and fetch makes page 1 land in an empty list.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            mAdapter.clearData()
            current_page = 1
            isLastPage = false
            getFeedbacks()
        }
        getFeedbacks()
    }

    /**
     * Only the page number is sent; the reply's current_page and last_page decide whether paging
     * continues.
     */
    private fun getFeedbacks() {
        isLoading = true
        // The refresh spinner shows for every load, including scroll-triggered pages, and both
        // callbacks hide it.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getFeedBacks(current_page)
            .enqueue(object : Callback<APIInterface.Model.ParentFeedbacksResult> {
                override fun onResponse(call: Call<APIInterface.Model.ParentFeedbacksResult>, response: Response<APIInterface.Model.ParentFeedbacksResult>) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    if (response.isSuccessful) {
                        val page = response.body()!!.data
                        // E.g. page 3 of 3 stops paging.
                        isLastPage = page.current_page >= page.last_page
                        mAdapter.addData(page.data)
                    } else if (current_page > 1) {
                        current_page -= 1
                    }
                    // Only an empty list after a reply shows the empty-state text; a network
                    // failure leaves it hidden.
                    if (mAdapter.itemCount == 0) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<APIInterface.Model.ParentFeedbacksResult>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    // Undoes the increment from loadMoreItems, e.g. 4 back to 3, so the next
                    // scroll asks for page 4 again.
                    if (current_page > 1) current_page -= 1
                    call.cancel()
                    Toasty.error(this@FeedbacksTeacherActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    private fun markRead(item: FeedbackModel, position: Int) {
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).ChangeReadStatusFeedBack(item.id)
            .enqueue(object : Callback<APIInterface.Model.ChangeReadStatusFeedBack> {
                override fun onResponse(call: Call<APIInterface.Model.ChangeReadStatusFeedBack>, response: Response<APIInterface.Model.ChangeReadStatusFeedBack>) {
                    if (response.isSuccessful) {
                        // item is the same object the adapter holds, so changing it here and
                        // rebinding its row shows "Read" without a reload.
                        item.read_status = 1
                        mAdapter.notifyItemChanged(position)
                    }
                }

                // A failed request changes nothing; the row stays "New" and the next tap tries
                // again.
                override fun onFailure(call: Call<APIInterface.Model.ChangeReadStatusFeedBack>, t: Throwable) {
                    call.cancel()
                }
            })
    }
}
