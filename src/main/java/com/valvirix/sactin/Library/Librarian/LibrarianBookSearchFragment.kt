/*
 * Shows a librarian a searchable, paged list of books fetched from the server, and opens a chosen
 * book's student list. A typed or submitted query, a pull-to-refresh and the first display each
 * reset paging to page 1, clear the adapter and call getLibrarianBookList. Scrolling near the end
 * raises current_page and fetches the next page with the same query. isLoading and isLastPage are
 * shared between the request callback and the scroll listener to decide whether another page may
 * load. onActivityCreated builds the adapter in setUpRecyclerView before the first fetch, so the
 * response has somewhere to add its rows.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetLibrarianBookListResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibrarianBookSearchFragment : Fragment() {

    var bookListAdapter: LibrarianBookListAdapter? = null

    lateinit var recyclerView: RecyclerView

    /**
     * Holds only the rows of the latest response, while the adapter keeps adding rows across
     * pages.
     */
    var book: ArrayList<LibraryBookModel> = ArrayList()

    /**
     * Page size reported by the server, used to spot a short final page.
     */
    var page_count: Int = 0
    /**
     * Starts at 1, is sent with each request and is replaced by the server's value when a response
     * arrives.
     */
    var current_page: Int = 1
    var last_page: Int = 0

    var isLoading: Boolean = false
    var isLastPage: Boolean = false

    /**
     * The pending request, kept so a newer request can cancel it.
     */
    private var bookListCall: Call<GetLibrarianBookListResult>? = null
    /**
     * Query of the latest request, reused when scrolling loads more so later pages match the
     * search.
     */
    private var shownQuery = ""


    var student_id: Int = 0

    lateinit var tvStudentName: TextView
    lateinit var tvClassName: TextView
    lateinit var tvDivisionName: TextView
    lateinit var toolBarLayout: Toolbar
    lateinit var searchView: SearchView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_librarian_book_search, container, false)
        activity?.setTitle("Library")
        toolBarLayout = view.findViewById(R.id.toolBarLayout)
        toolBarLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        searchView = view.findViewById(R.id.searchView)
        // Expands the search field at once instead of leaving it as an icon.
        searchView.onActionViewExpanded()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    bookListAdapter?.clearData()
                    current_page = 1
                    isLastPage = false
                    getLibrarianBookList(query)
                }
                return true;
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    // Every text change, including clearing the field, restarts the list from page
                    // 1 with the new text.
                    if (newText.length > 0 || newText.length==0) {
                        bookListAdapter?.clearData()
                        current_page = 1
                        isLastPage = false
                        getLibrarianBookList(newText)
                    }
                }
                // Returning false leaves the SearchView's own handling of the change in place.
                return false;
            }
        })
        recyclerView = view.findViewById(R.id.recyclerView)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Refresh drops the typed query and reloads from page 1 with an empty query.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isLastPage = false
                isLoading = false
                current_page = 1
                bookListAdapter?.clearData()
                getLibrarianBookList("")
            }
        })
        isLastPage = false
        isLoading = false
        current_page = 1
        setUpRecyclerView()
        getLibrarianBookList("")
    }

    fun setUpRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val listener = object : LibrarianBookListAdapter.OnListClickListener {
            override fun onlistclicked(book: LibraryBookModel) {
                val bundle = Bundle()
                // putSerializable requires LibraryBookModel to be Serializable; the next screen
                // receives the book under the key "book".
                bundle.putSerializable("book",book)
                findNavController().navigate(
                    R.id.action_librarianBookSearchFragment_to_librarianStudentListFragment2,
                    bundle
                )
            }
        }
        // Every loaded page is added to this adapter through addData.
        bookListAdapter = LibrarianBookListAdapter(listener)
        recyclerView.adapter = bookListAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                // Marked as loading before the page is raised so the listener sees a load in
                // progress.
                isLoading = true
                current_page += 1
                getLibrarianBookList(shownQuery)
            }

        })
    }

    fun getLibrarianBookList(query: String) {
        isLoading = true
        // Cancelling first keeps an older query's response from adding rows after the adapter was
        // cleared for a new one.
        bookListCall?.cancel()
        shownQuery = query
        // With no attached activity no request is built and call stays null.
        val call = activity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
                .getLibrarianBookList(current_page, query)
        }
        bookListCall = call
        call?.enqueue(object : Callback<GetLibrarianBookListResult> {
            override fun onResponse(
                call: Call<GetLibrarianBookListResult>,
                response: Response<GetLibrarianBookListResult>
            ) {
                // Only page-1 loads come from refresh or a new search, so only they stop the
                // refresh spinner.
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    book = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    // Example: with page_count 10, a page of 7 rows ends paging; so does
                    // current_page 3 when last_page is 3.
                    if (current_page == last_page || book.size < page_count) {
                        isLastPage = true
                        bookListAdapter?.hasLoading = false
                    } else {
                        bookListAdapter?.hasLoading = true
                    }
                    bookListAdapter?.addData(response.body()!!.data.data)

                } else {
                    // An unsuccessful response stops further paging and turns off the adapter's
                    // loading state.
                    isLastPage = true
                    bookListAdapter?.hasLoading = false
                    bookListAdapter?.notifyItemChanged(bookListAdapter!!.itemCount)
                }


            }

            override fun onFailure(call: Call<GetLibrarianBookListResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                // A cancelled call also lands here; only a real failure clears isLoading and steps
                // the page back, so a failed page 3 returns current_page to 2 and the next scroll
                // asks for page 3 again.
                if (!call.isCanceled) { isLoading = false; if (current_page > 1) current_page-- }
                call.cancel()

            }

        })
    }

    companion object {
        /**
         * Creates a new instance of this fragment with an empty argument bundle.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            LibrarianBookSearchFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
