/*
 * Shows a librarian's paged, searchable list of library books, with a horizontal strip of book
 * categories above it. onCreateView builds and wires the view once and caches it in bookView, then
 * fetches page 1. Every reload (pull-to-refresh, search submit, search text change) clears the
 * adapter and resets current_page, isLoading and isLastPage before calling getLibrarianBookList.
 * The scroll listener moves to the next page, and the response callback updates the same paging
 * flags. Tapping a book opens the detail screen with the book passed as a serializable argument.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibrarianBookListFragment : Fragment() {
    var bookView: View? = null
    /**
     * Holds the single outstanding request, so getLibrarianBookList can cancel it before starting
     * a replacement.
     */
    var call: Call<APIInterface.Model.GetLibrarianBookListResult>? = null
    var bookListAdapter: LibrarianBookListAdapter? = null
    var bookCategoryAdapter: BookCategoryAdapter? = null
    /**
     * isLoading and isLastPage are the paging flags handed to the scroll listener; reload paths
     * reset both, and responses update them.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * Page number sent to the API, starting at 1; each successful response overwrites it with the
     * server's current_page.
     */
    var current_page: Int = 1
    var page_count: Int = 0
    var last_page: Int = 0
    /**
     * Holds only the latest page's items; the adapter keeps the accumulated list through addData.
     */
    var book = ArrayList<LibraryBookModel>()
    var arrayList = ArrayList<BookCategoryModel>()
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Sent with every request and replaced by the search box text.
     */
    var search_query = ""
    /**
     * The two names differ only by case: recyclerView is the vertical book list and recyclerview
     * is the horizontal category strip.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var recyclerview: RecyclerView
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolBarLayout: Toolbar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.apply {
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        activity?.title = "Library"
        // Inflation and wiring happen only while bookView is null, so a recreated view reuses the
        // cached one without adding the categories or listeners again or fetching again.
        if (bookView == null) {
            bookView = inflater.inflate(R.layout.fragment_librarian_book_list, container, false)

            toolBarLayout = bookView!!.findViewById(R.id.toolbarLayout);
            toolBarLayout.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()
                }
            })
            coordinatorLayout = bookView!!.findViewById(R.id.coordinatorLayout)
            swipeRefreshLayout = bookView!!.findViewById(R.id.swipeRefreshLayout)

            // Horizontal list of book categories
            recyclerview = bookView!!.findViewById(R.id.recyclerview)
            recyclerview.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // The first entry has a null id and starts selected; the other three carry ids 0, 1
            // and 2.
            arrayList.add(BookCategoryModel(null, "All", true))
            arrayList.add(BookCategoryModel(0, "NORMAL", false))
            arrayList.add(BookCategoryModel(1, "MAGAZINE", false))
            arrayList.add(BookCategoryModel(2, "JOURNAL", false))
            bookCategoryAdapter = BookCategoryAdapter(arrayList)
            recyclerview.adapter = bookCategoryAdapter

            recyclerView = bookView!!.findViewById(R.id.recyclerView)
            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
            // Refresh keeps the current search_query and restarts from page 1 with an empty
            // adapter.
            swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    bookListAdapter?.clearData();
                    isLastPage = false;
                    isLoading = false;
                    current_page = 1;
                    getLibrarianBookList();
                }

            })
            isLastPage = false
            isLoading = false
            current_page = 1
            // The adapter is created before the first fetch so the page-1 response has somewhere
            // to add its items.
            setUpRecyclerView()
            getLibrarianBookList()

            val menuItem: MenuItem = toolBarLayout.menu.findItem(R.id.book_search)
            val searchView: SearchView = menuItem.actionView as SearchView
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // A non-null submitted query replaces search_query and reloads from page 1;
                // returning true marks the submit as handled.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    query?.apply {
                        bookListAdapter?.clearData();

                        search_query = query ?: ""
                        isLastPage = false;
                        isLoading = false;
                        current_page = 1;
                        getLibrarianBookList();
                    }
                    return true
                }

                override fun onQueryTextChange(query: String?): Boolean {
                    query?.apply {
                        // This condition is true for any non-null text, so every change, including
                        // clearing the box, reloads from page 1. The cancel in
                        // getLibrarianBookList stops the previous keystroke's request.
                        if (query.length > 0 || query.length == 0) {
                            bookListAdapter?.clearData();
                            search_query = query ?: "";
                            isLastPage = false;
                            isLoading = false;
                            current_page = 1;
                            getLibrarianBookList();
                        }
                    }
                    // Returning false leaves the SearchView's own handling of text changes in
                    // place.
                    return false
                }

            })
        }
        return bookView;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_book_search, menu)
    }

    fun setUpRecyclerView() {
        val layout_manager: LinearLayoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layout_manager
        bookListAdapter = LibrarianBookListAdapter(object : LibrarianBookListAdapter.OnListClickListener {
            override fun onlistclicked(item: LibraryBookModel) {
                val bundle: Bundle = Bundle();
                bundle.putSerializable("book", item);
                // The whole LibraryBookModel goes to the detail fragment under the key "book".
                findNavController().navigate(R.id.action_librarianBookListFragment_to_librarianBookDetailFragment3, bundle);
            }

        })
        recyclerView.adapter = bookListAdapter;
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layout_manager) {
            override fun isLastPage(): Boolean {
                return isLastPage;
            }

            override fun isLoading(): Boolean {
                return isLoading;
            }

            // isLoading is set before current_page advances, so the flag is already raised while
            // the next page is requested.
            override fun loadMoreItems() {
                isLoading = true;
                current_page += 1;
                getLibrarianBookList();
            }

        })
    }

    fun getLibrarianBookList() {
        // Cancelling first means a new search or refresh doesn't leave an older request running
        // alongside it.
        call?.cancel()
        isLoading = true;
        // The swipe spinner is shown only for page 1; later pages use the adapter's hasLoading
        // state instead.
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }
        // If the fragment has no activity, call stays null and nothing is enqueued.
        call = activity?.let {
            APIClient.getInstance()!!.getClient(it)!!
                    .create(APIInterface::class.java)
                    .getLibrarianBookList(current_page, search_query)
        }
        call?.enqueue(object : Callback<APIInterface.Model.GetLibrarianBookListResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetLibrarianBookListResult>, response: Response<APIInterface.Model.GetLibrarianBookListResult>) {
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    // The non-null assertions here assume every successful response has a body.
                    book = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    // Example: with page_count 10 and a page of 7 items, 7 < 10 marks this as the
                    // last page even if last_page is higher. Likewise, with current_page 3 and
                    // last_page 3 the list is complete.
                    if (current_page == last_page || book.size < page_count) {
                        isLastPage = true
                        // hasLoading is set before addData, so the adapter knows whether more
                        // pages are expected when the new items arrive.
                        bookListAdapter?.hasLoading = false
                    } else {
                        bookListAdapter?.hasLoading = true
                    }
                    bookListAdapter?.addData(response.body()!!.data.data)
                } else {
                    // A non-success status stops further paging until a refresh or new search
                    // resets isLastPage; the adapter is then told the item at position itemCount
                    // changed.
                    isLastPage = true
                    bookListAdapter?.hasLoading = false
                    bookListAdapter?.apply {
                        notifyItemChanged(itemCount)
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetLibrarianBookListResult>, t: Throwable) {
                // On failure, including a cancelled call, only the refresh spinner is stopped;
                // isLoading and isLastPage keep their current values.
                Log.d("data", t.message)
                swipeRefreshLayout.isRefreshing = false
                call.cancel()
            }

        })
    }

    companion object {
        /**
         * newInstance takes no arguments, so the fragment is always created with no argument
         * bundle.
         */
        @JvmStatic
        fun newInstance() = LibrarianBookListFragment()
    }
}
