/*
 * Shows a student's returned books as a paged list: each page is fetched through Retrofit and
 * appended to ReturnBookListAdapter. onActivityCreated resets the paging state, builds the
 * RecyclerView and requests page 1. Pull-to-refresh does the same with a fresh adapter. Scrolling
 * through PaginationScrollListener raises current_page and requests the next page. The flags
 * isLoading and isLastPage are shared by the request callbacks and the scroll listener, and each
 * server reply overwrites current_page and last_page.
 */
package com.valvirix.sactin.Library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReturnBookListFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    var returnBookListAdapter: ReturnBookListAdapter? = null
    /**
     * setUpRecyclerView reads only the size of this list to choose the empty-state text; fetched
     * rows go into the adapter instead.
     */
    var bookIssue = ArrayList<BookIssueModel>()
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * This is the 1-based page being requested. loadMoreItems raises it before a fetch, onFailure
     * lowers it again so the same page is asked for next time, and onResponse replaces it with the
     * server's value.
     */
    var current_page = 1
    var isLastPage: Boolean = false
    var isLoading: Boolean = false
    var student_id: Int = 0
    /**
     * This is the server's page size; a reply with fewer rows than this ends paging.
     */
    var page_count = 0
    var last_page = 0
    lateinit var tvNoReturnBookList: TextView
    lateinit var coordinatorLayout: CoordinatorLayout


    companion object {
        @JvmStatic
        fun newInstance(student_id: Int) =
            ReturnBookListFragment().apply {
                // The id is kept as a plain field and sent with every page request.
                this.student_id = student_id
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val inflate = inflater.inflate(R.layout.fragment_return_book_list, container, false)
        swipeRefreshLayout = inflate.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        coordinatorLayout = inflate.findViewById(R.id.coordinatorLayout)
        tvNoReturnBookList = inflate.findViewById(R.id.tv_no_data)
        recyclerView = inflate.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        val mDividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        recyclerView.addItemDecoration(mDividerItemDecoration)
        return inflate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A refresh clears the paging flags and installs a new empty adapter, so old rows are
        // dropped before page 1 loads again.
        swipeRefreshLayout.setOnRefreshListener {
            isLastPage = false
            isLoading = false
            current_page = 1
            returnBookListAdapter = ReturnBookListAdapter()
            recyclerView.setAdapter(returnBookListAdapter)
            getReturnedBookList()
        }
        isLastPage = false
        isLoading = false
        current_page = 1
        setUpRecyclerView()
        getReturnedBookList()
    }

    fun setUpRecyclerView() {
        val mLinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.setLayoutManager(mLinearLayoutManager)
        // The "no data" text is shown whenever bookIssue is empty at setup time.
        if(bookIssue.size == 0) {
            tvNoReturnBookList.visibility = View.VISIBLE
        }
        returnBookListAdapter = ReturnBookListAdapter()
        recyclerView.setAdapter(returnBookListAdapter)

        // The listener reads isLoading and isLastPage through the overrides below to decide
        // whether to call loadMoreItems.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(mLinearLayoutManager) {
            override fun loadMoreItems() {
                // isLoading is set before the page number changes, so the listener reports a load
                // in progress while the next request is built.
                isLoading = true;


                current_page++
                getReturnedBookList()
                //call API for next page
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }
        })
    }

    fun getReturnedBookList() {
        isLoading = true
        // The pull-to-refresh spinner is used only for page 1; later pages rely on the adapter's
        // hasLoading footer.
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }
        // If the fragment has no activity, the call is null and no request is sent.
        var getReturnedBookListCall = activity?.let {
            APIClient.getInstance()!!
                .getClient(it)!!.
            create(
                APIInterface::class.java
            ).getReturnedBookList(student_id,current_page)
        }
        getReturnedBookListCall?.enqueue(object :
            Callback<APIInterface.Model.GetReturnedBookListResult> {
            override fun onFailure(call: Call<APIInterface.Model.GetReturnedBookListResult?>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                // On failure the increment from loadMoreItems is undone, for example from 3 back
                // to 2, but page 1 is never lowered.
                isLoading = false; if (current_page > 1) current_page--
                call.cancel()
            }

            override fun onResponse(call: Call<APIInterface.Model.GetReturnedBookListResult?>, response: Response<APIInterface.Model.GetReturnedBookListResult?>) {
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false;

                if (response.isSuccessful) {
                    page_count = response.body()!!.data.page_count
                    // The server's numbers replace the local counters, so the next loadMoreItems
                    // starts from the page the server reports.
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    // For example, with page_count 10 on page 2 of 5, ten rows keep the footer and
                    // paging open. Seven rows, or a current_page equal to last_page, set
                    // isLastPage.
                    if(current_page != last_page && response.body()!!.data.data.size >= page_count) {
                        returnBookListAdapter?.hasLoading = true
                    } else {
                        isLastPage = true
                        returnBookListAdapter?.hasLoading = false
                    }
                    returnBookListAdapter?.addData(response.body()!!.data.data)
                } else {
                    // A non-successful HTTP reply stops paging and clears the footer row.
                    isLastPage = true
                    returnBookListAdapter?.hasLoading = false
                    returnBookListAdapter?.notifyItemChanged(returnBookListAdapter!!.itemCount)
                }
            }

        })
    }
}
