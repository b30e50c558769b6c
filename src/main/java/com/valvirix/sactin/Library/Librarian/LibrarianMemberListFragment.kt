/*
 * Shows a searchable, paged list of library members loaded from the server and navigates onward
 * with the tapped member. Submitting a search, changing the search text, swipe-to-refresh and the
 * first load each clear the adapter, reset paging to page 1 and call getStudentList. Scrolling
 * near the end raises current_page and calls it again. getStudentList cancels any in-flight
 * request and remembers only the newest in currentCall, so replies to older calls are dropped.
 * isLoading and isLastPage are shared with the scroll listener and decide whether another page may
 * be requested.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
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

class LibrarianMemberListFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var toolBarLayout: Toolbar

    /**
     * Page size reported by the server, compared with the size of each returned page to detect the
     * end of the list.
     */
    var page_count = 0

    lateinit var imageView: ImageView
    /**
     * Handed to the adapter in setUpRecyclerView; each response later reassigns this field to that
     * page's list, which does not change what the adapter was given.
     */
    var member = ArrayList<LibraryMemberModel>()
    var membersSearchAdapter: MemberSearchAdapter? = null
    var isLastPage = false
    var isLoading = false
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var book_details: LibraryBookModel
    var current_page = 1
    var last_page = 0
    lateinit var message: String

    var search_query = ""

    /**
     * Newest request; both callbacks compare against it so a reply to a superseded search or page
     * is ignored.
     */
    private var currentCall: Call<APIInterface.Model.GetLibraryMembers>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_librarian_member_list, container, false)



        activity?.title = "Library"
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout)
        toolBarLayout = v.findViewById(R.id.toolBarLayout)
        toolBarLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.onBackPressed()

            }

        })

        recyclerView = v.findViewById(R.id.recyclerView)

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager

        val searchItem = toolBarLayout.menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                query?.let {
                    membersSearchAdapter?.clearData()
                    search_query = it
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getStudentList()
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.let {


                    // The condition is true for any length, so every edit, including clearing the
                    // box to empty, restarts the list from page 1 with the new query.
                    if (newText.length > 0 || newText.length == 0) {
                        membersSearchAdapter?.clearData()
                        search_query = newText
                        isLastPage = false
                        isLoading = false
                        current_page = 1
                        getStudentList()
                    }
                }
                return false
            }

        })

        return v
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                LibrarianMemberListFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set up here because onActivityCreated runs after onCreateView has bound
        // swipeRefreshLayout and recyclerView.
        swipeRefreshLayout.setOnRefreshListener {


            membersSearchAdapter?.clearData()
            isLastPage = false

            isLoading = false

            current_page = 1

            getStudentList()
        }



        // Resets paging before the first load so the spinner shows and the list starts at page 1.
        isLastPage = false
        isLoading = false
        current_page = 1

        setUpRecyclerView()
        getStudentList()



    }

    fun setUpRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this@LibrarianMemberListFragment.context, LinearLayoutManager.VERTICAL, false)

        recyclerView.layoutManager = linearLayoutManager
        val onListClickListener = object : MemberSearchAdapter.OnListClickListener {
            override fun onlistclicked(item: LibraryMemberModel) {

                val bundle = Bundle()
                bundle.putSerializable("member", item)
                findNavController().navigate(R.id.action_librarianMemberListFragment_to_memberIssueHistoryFragment, bundle)

            }

        }
        // The adapter is created once per view; later loads add rows through addData rather than
        // replacing the adapter.
        membersSearchAdapter = MemberSearchAdapter(member, onListClickListener)
        recyclerView.adapter = membersSearchAdapter

        recyclerView.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {
            override fun isLastPage(): Boolean {

                return this@LibrarianMemberListFragment.isLastPage
            }

            override fun isLoading(): Boolean {

                return this@LibrarianMemberListFragment.isLoading
            }

            override fun loadMoreItems() {

                // Marked loading before the page number rises, so repeated scroll events see
                // isLoading true and do not ask for the same page again.
                this@LibrarianMemberListFragment.isLoading = true


                this@LibrarianMemberListFragment.current_page += 1

                getStudentList()


            }

        })


    }

    fun getStudentList() {
        isLoading = true

        // The refresh spinner is shown only for a first-page load; later pages rely on the
        // adapter's loading row instead.
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }


        // Yields null when the fragment has no activity; the previous call is still cancelled, and
        // nothing is enqueued.
        val call = activity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java).getLibraryMembers(current_page, search_query)
        }

        currentCall?.cancel()
        currentCall = call

        call?.enqueue(object : Callback<APIInterface.Model.GetLibraryMembers> {
            override fun onResponse(call: Call<APIInterface.Model.GetLibraryMembers>, response: Response<APIInterface.Model.GetLibraryMembers>) {
                // Skips replies from cancelled calls or from calls replaced by a newer search, so
                // rows from an old query never mix into the current list.
                if (call.isCanceled || call != currentCall) {
                    return
                }


                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {


                    member = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    // The page number the server reports replaces the local one, keeping later
                    // increments in step with the server.
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page


                    // Stops paging when the server says this is the last page (current_page 3,
                    // last_page 3) or when a page comes back short (12 rows with page_count 20).
                    if (current_page == last_page || member.size < page_count) {
                        isLastPage = true

                        membersSearchAdapter?.hasLoading = false
                    } else {

                        membersSearchAdapter?.hasLoading = true
                    }


                    membersSearchAdapter?.addData(response.body()!!.data.data)
                } else {
                    // A non-success HTTP reply ends paging and hides the adapter's loading row, so
                    // scrolling requests no more pages.
                    isLastPage = true

                    membersSearchAdapter?.hasLoading = false
                    membersSearchAdapter?.notifyItemChanged(membersSearchAdapter!!.itemCount)
                }

            }

            override fun onFailure(call: Call<APIInterface.Model.GetLibraryMembers>, t: Throwable) {
                if (call.isCanceled || call != currentCall) {
                    return
                }


                Log.d("data", t.message)
                swipeRefreshLayout.isRefreshing = false
                // Steps the page back after a failed request so the next scroll asks again for the
                // same page: a failed page 3 leaves current_page at 2, and loadMoreItems then
                // requests 3.
                isLoading = false; if (current_page > 1) current_page--
                call.cancel()
            }

        })


    }


}
