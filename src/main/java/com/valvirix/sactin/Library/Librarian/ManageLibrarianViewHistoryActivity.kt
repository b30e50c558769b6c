/*
 * Shows a paginated list of a library member's returned books, loading one page at a time from the
 * server. The member comes from the "student" intent extra. getReturnedBookList is the single
 * fetch path, used three ways: on start, from swipe-to-refresh (after resetting paging state) and
 * from the scroll listener (after advancing current_page). The isLoading and isLastPage flags are
 * shared with the PaginationScrollListener, so a page is only requested when no request is pending
 * and more pages remain.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.Library.ReturnBookListAdapter
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageLibrarianViewHistoryActivity : AppCompatActivity() {
    /**
     * Member whose history is listed; its member_id is sent with every page request.
     */
    lateinit var studentdetails: LibraryMemberModel
    /**
     * Holds every page loaded so far and is cleared only on refresh; its total size is compared
     * with page_count to decide whether more pages exist.
     */
    var bookIssue: ArrayList<BookIssueModel> = ArrayList()
    lateinit var recyclerView: RecyclerView
    var returnBookListAdapter: ReturnBookListAdapter? = null
    lateinit var toolBarLayout: Toolbar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Read by the scroll listener: while either flag is true, scrolling requests no further page.
     */
    var isLoading = false
    var isLastPage = false
    var page_count = 0
    /**
     * Page number sent to the server; loadMoreItems increments it before the request, onResponse
     * replaces it with the server's current_page, and onFailure steps it back.
     */
    var current_page = 1
    var last_page = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_librarian_view_history)
        studentdetails = intent.getSerializableExtra("student") as LibraryMemberModel
        toolBarLayout = findViewById(R.id.toolBarLayout)
        toolBarLayout.setNavigationOnClickListener { onBackPressed() }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        // Refresh resets paging, empties the accumulated list and installs a fresh adapter, so old
        // rows are gone before page 1 is loaded again.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isLastPage = false
                isLoading = false
                current_page = 1
                bookIssue.clear()
                returnBookListAdapter = ReturnBookListAdapter()
                recyclerView.adapter = returnBookListAdapter

                getReturnedBookList()

            }
        })
        isLastPage = false
        isLoading = false
        current_page = 1

        setUpRecyclerView()
        getReturnedBookList()
    }

    fun setUpRecyclerView() {
        val layoutManager = LinearLayoutManager(
            applicationContext,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView.layoutManager = layoutManager
        returnBookListAdapter = ReturnBookListAdapter()
        recyclerView.adapter = returnBookListAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                // Set before the call so that further scroll events cannot request the same page
                // twice.
                isLoading = true
                current_page++
                getReturnedBookList()
            }
        })
    }

    fun getReturnedBookList() {
        isLoading = true
        // The swipe spinner is shown only for the first page; later pages rely on the adapter's
        // loading row controlled by hasLoading.
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }
        getApplicationContext()?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
                .getReturnedBookList(studentdetails.member_id, current_page)
        }?.enqueue(object : Callback<APIInterface.Model.GetReturnedBookListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetReturnedBookListResult>,
                response: Response<APIInterface.Model.GetReturnedBookListResult>
            ) {
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    page_count = response.body()!!.data.page_count
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    bookIssue.addAll(response.body()!!.data.data)
                    // More pages are expected only if the server is not on its last page and the
                    // accumulated list has at least page_count items. Example: page_count 10,
                    // current_page 1, last_page 3 and 10 items gives a loading row; 7 items on
                    // page 1 ends paging.
                    if (current_page != last_page && bookIssue.size >= page_count) {
                        returnBookListAdapter?.hasLoading = true
                    } else {
                        isLastPage = true
                        returnBookListAdapter?.hasLoading = false
                    }
                    returnBookListAdapter?.addData(response.body()!!.data.data)
                } else {
                    // An unsuccessful status ends paging and removes the loading row, so scrolling
                    // stops asking for more.
                    isLastPage = true
                    returnBookListAdapter?.hasLoading = false
                    returnBookListAdapter?.notifyItemChanged(returnBookListAdapter?.itemCount!!)
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetReturnedBookListResult>,
                t: Throwable
            ) {
                swipeRefreshLayout.isRefreshing = false
                // Stepping the page back means the next scroll retries the page that failed; page
                // 1 is never decremented.
                isLoading = false; if (current_page > 1) current_page--
                Toasty.error(
                    this@ManageLibrarianViewHistoryActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                )
                    .show()
                call.cancel()
            }
        })
    }

}
