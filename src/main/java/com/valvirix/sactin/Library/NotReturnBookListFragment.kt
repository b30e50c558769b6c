/*
 * Shows a student's issued books as a paged list, fetching one page at a time from the API and
 * handing each page to NotReturnBookListAdapter. onActivityCreated resets the paging state, sets
 * up the adapter and scroll listener, and loads page 1. Pull-to-refresh and the scroll listener
 * both call getIssuedBookList. The fields current_page, isLoading and isLastPage are shared by the
 * refresh handler, the scroll listener and the response callback, and each reply from the server
 * decides whether another page may be requested.
 */
package com.valvirix.sactin.Library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class NotReturnBookListFragment : Fragment() {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    var notReturnBookListAdapter : NotReturnBookListAdapter? = null
    /**
     * The page to request next. The response callback overwrites it with the page number the
     * server reports.
     */
    var current_page : Int = 1
    var page_count : Int = 0
    var last_page : Int = 0
    /**
     * The scroll listener reads these two flags through its overrides. isLoading is set before
     * each request and cleared when a response arrives.
     */
    var isLoading:Boolean=false
    var isLastPage:Boolean=false

    var student_id = 0
    lateinit var message: String
    /**
     * Holds only the items from the most recent page, not the whole list. It is used for the
     * page-size check.
     */
    var bookIssue: ArrayList<BookIssueModel> = ArrayList()

    companion object {

        @JvmStatic
        fun newInstance(student_id: Int) =
            NotReturnBookListFragment().apply {
                // The student_id is set on the new instance and sent with every page request.
                this.student_id = student_id
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView =  inflater.inflate(R.layout.fragment_not_return_book_list, container, false)

        // These lookups must run here, because onActivityCreated uses the views immediately.
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout)
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        swipeRefreshLayout.setOnRefreshListener {
            // A refresh clears the rows and resets paging, so page 1 replaces the list instead of
            // being appended to stale rows.
            notReturnBookListAdapter?.clearData()
            isLastPage=false
            isLoading=false
            current_page = 1
            getIssuedBookList()
        }
        isLastPage=false
        isLoading=false
        current_page = 1
        setUpRecyclerView()
        getIssuedBookList()

    }

    fun setUpRecyclerView() {
        // set up the RecyclerView
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        notReturnBookListAdapter = NotReturnBookListAdapter()
        recyclerView.adapter = notReturnBookListAdapter

        // When the user scrolls near the end, loadMoreItems asks for the next page.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {

            override fun isLastPage(): Boolean = this@NotReturnBookListFragment.isLastPage

            override fun isLoading(): Boolean = this@NotReturnBookListFragment.isLoading

            override fun loadMoreItems() {
                // The flag is set before the page number is advanced, so the listener sees a load
                // in progress right away.
                this@NotReturnBookListFragment.isLoading=true
                current_page += 1
                getIssuedBookList()
            }
        })
    }



    fun getIssuedBookList() {

        isLoading=true

        // The spinner is shown only for page 1. Later pages rely on the adapter's loading row
        // instead.
        if (current_page == 1)
            swipeRefreshLayout.isRefreshing = true

        // If the fragment is not attached to an activity, call is null and nothing is enqueued.
        val call = activity?.let {
            return@let APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
                .getIssuedBookList(student_id,current_page)
        }

        call?.enqueue(object : Callback<APIInterface.Model.GetIssuedBookListResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetIssuedBookListResult?>,
                response: Response<APIInterface.Model.GetIssuedBookListResult?>
            ) {
                if (current_page == 1)
                    swipeRefreshLayout.isRefreshing = false

                isLoading=false
                if(response.isSuccessful){
                    bookIssue = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    // The server's page number replaces the local one, so the next loadMoreItems
                    // counts on from it.
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page

                    // More pages are expected only when this is not the last page and the page
                    // came back full. For example, with page_count 10, current_page 1, last_page 3
                    // and 10 items, the loading row stays. With current_page 3 and last_page 3,
                    // paging stops.
                    if(current_page!=last_page && bookIssue.size>=page_count) {
                        notReturnBookListAdapter?.hasLoading=true
                    } else {
                        isLastPage = true
                        notReturnBookListAdapter?.hasLoading=false
                    }
                    notReturnBookListAdapter?.addData(response.body()!!.data.data)
                } else {
                    // An unsuccessful response ends paging and removes the loading row.
                    isLastPage = true
                    notReturnBookListAdapter?.hasLoading=false
                    notReturnBookListAdapter?.notifyItemChanged(notReturnBookListAdapter!!.itemCount)
                }



            }

            override fun onFailure(call: Call<APIInterface.Model.GetIssuedBookListResult?>, t: Throwable) {
                // The spinner is hidden whatever page was being loaded.
                swipeRefreshLayout.isRefreshing = false
                call.cancel()

            }
        })


    }



}
