/*
 * Shows a paged, searchable list of library books loaded from the server. onCreateView binds the
 * views, and onActivityCreated resets the paging state, builds the RecyclerView and requests page
 * 1. Swipe-to-refresh, search text and scrolling to the end either reset or advance current_page
 * and then call getLibrarianBookList. That method shares isLoading, isLastPage and current_page
 * with the scroll listener. A request counter lets only the newest response change the list.
 * Tapping a row opens StudentBookActivity with that book.
 */
package com.valvirix.sactin.Library

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetLibrarianBookListResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Library.Librarian.LibrarianBookListAdapter
import com.valvirix.sactin.Library.Librarian.LibraryBookModel
import com.valvirix.sactin.R
import java.io.Serializable
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookListFragment : Fragment() {
    /**
     * Set by newInstance on the new fragment.
     */
    var student_id = 0
    lateinit var message: String
    var current_page = 1
    var page_count = 0
    var last_page = 0
    /**
     * PaginationScrollListener reads these two flags to decide whether to ask for the next page.
     * Every restart from page 1 resets both to false.
     */
    var isLastPage = false
    var isLoading = false
    lateinit var recyclerView: RecyclerView
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    var search_query: String = ""
    var book = ArrayList<LibraryBookModel>()
    var bookIssue = ArrayList<BookIssueModel>()
    var librarianBookListAdapter: LibrarianBookListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_book_list, container, false)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        swipeRefreshLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Refresh clears the adapter's rows and restarts paging at page 1, so the reload does not
        // follow the old rows.
        swipeRefreshLayout.setOnRefreshListener {
            librarianBookListAdapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getLibrarianBookList()
        }
        isLastPage = false
        isLoading = false
        current_page = 1
        // The adapter is created here, before the first request. Without it, the null-safe adapter
        // calls in the callback would silently drop page 1.
        setUpRecyclerView()
        getLibrarianBookList()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.menu_book_search, menu)
        val searchViewMenuItem: MenuItem = menu.findItem(R.id.book_search)
        val searchView: SearchView = searchViewMenuItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            // Returning true marks the submit as handled by this listener.
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.d("data",query)
                if (query != null){
                    librarianBookListAdapter?.clearData()
                    search_query= query.toString()
                    isLastPage= false
                    isLoading=false
                    current_page= 1
                    getLibrarianBookList()
                }
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                Log.d("data",query)
                if (query != null){
                    // This condition holds for any non-null query. Every keystroke, including
                    // clearing the box, reloads page 1 with the current text.
                    if (query.length > 0 || query.length == 0){
                        librarianBookListAdapter?.clearData()
                        search_query= query.toString()
                        isLastPage= false
                        isLoading=false
                        current_page= 1
                        getLibrarianBookList()
                    }
                }
                return false
            }
        })

    }

    /**
     * Numbers each request. A callback acts only if its captured number is still the latest. For
     * example, after typing "a" then "ab", the reply for "a" is ignored and neither mixes rows nor
     * resets flags.
     */
    var requestCount = 0

    fun getLibrarianBookList() {
        isLoading = true
        val request = ++requestCount
        // The refresh spinner is shown only for the first page. Later pages rely on the adapter's
        // loading footer.
        if (current_page == 1) swipeRefreshLayout.isRefreshing =true
        // The call is built only while the fragment has an activity. Otherwise no request is sent.
        val bookListCall: Call<GetLibrarianBookListResult>? =
            activity?.let {
                APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
                    .getLibrarianBookList(current_page,search_query)
            }
        if (bookListCall != null) {
            bookListCall.enqueue(object : Callback<GetLibrarianBookListResult> {
                override fun onResponse(
                    call: Call<GetLibrarianBookListResult>,
                    response: Response<GetLibrarianBookListResult>
                ) {
                    if (request != requestCount) return
                    if (current_page == 1 && swipeRefreshLayout != null) {
                        swipeRefreshLayout.isRefreshing = false
                    }
                    isLoading = false
                    if (response.isSuccessful) {
                        book= response.body()!!.data.data
                        page_count= response.body()!!.data.page_count
                        // The server's page number replaces the local one.
                        current_page=response.body()!!.data.current_page
                        last_page=response.body()!!.data.last_page
                        // More pages are expected only when this page is not the last one and it
                        // returned at least page_count items. For example, page 2 of 5 with 10
                        // items and page_count 10 keeps the footer, while page 5 of 5 sets
                        // isLastPage.
                        if (current_page !=last_page && book.size >= page_count){
                            librarianBookListAdapter?.hasLoading = true
                        }else{
                            isLastPage=true
                            librarianBookListAdapter?.hasLoading = false
                        }
                        librarianBookListAdapter?.addData(response.body()!!.data.data)
                    } else {
                        // A non-success reply stops further paging and hides the loading footer.
                        isLastPage=true
                        librarianBookListAdapter?.hasLoading = false
                        librarianBookListAdapter?.notifyItemChanged(librarianBookListAdapter!!.itemCount)


                    }
                }
                override fun onFailure(call: Call<GetLibrarianBookListResult>, t: Throwable) {
                    Log.d("data", t.message)
                    if (request != requestCount) return
                    swipeRefreshLayout.isRefreshing=false
                    isLoading = false
                    // Steps back to the page that failed, so the next scroll to the end asks for
                    // it again. isLastPage stays false, which allows that retry. Page 1 is never
                    // decremented.
                    if (current_page > 1) current_page -= 1
                    call.cancel()

                }
            })
        }

    }

    fun setUpRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        recyclerView.layoutManager = linearLayoutManager
        librarianBookListAdapter = LibrarianBookListAdapter(object : LibrarianBookListAdapter.OnListClickListener {
            override fun onlistclicked(item: LibraryBookModel) {
                val intent = Intent(activity,StudentBookActivity::class.java)
                // The book is passed as a Serializable extra under the key "book". The cast throws
                // if LibraryBookModel is not Serializable.
                intent.putExtra("book", item as Serializable)
                startActivity(intent)
            }
        })
        recyclerView.adapter = librarianBookListAdapter
        recyclerView.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager) {
            override fun isLastPage(): Boolean = this@BookListFragment.isLastPage

            // isLoading is set first so the listener does not fire again while this page loads.
            // current_page must be advanced before the call, because getLibrarianBookList reads
            // it.
            override fun loadMoreItems() {
                this@BookListFragment.isLoading = true
                current_page += 1
                getLibrarianBookList()
            }

            override fun isLoading(): Boolean = this@BookListFragment.isLoading

        })


    }



    companion object {
        /**
         * The id is stored in a field of the new instance rather than in its arguments bundle.
         */
        @JvmStatic fun newInstance(student_id: Int) =
            BookListFragment( ).apply {
                this.student_id = student_id
            }
    }
}
