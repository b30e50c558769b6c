/*
 * Shows a paged list of test papers for the student passed in the fragment arguments. Pages are
 * fetched from the API as the user scrolls, and the list reloads from page 1 on pull-to-refresh or
 * on an OK result for ADD_REQ_CODE. The paging fields are shared between the scroll listener,
 * getTestPapers and its callbacks, and every reload resets them and clears the adapter before
 * fetching. Because the fragment is retained and keeps its inflated view, setup and the first
 * fetch run only while testPaperList is empty. Tapping a row navigates to the details screen with
 * that item in a bundle.
 */
package com.valvirix.sactin.TestPaper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class TestPaperListStudentFragment : Fragment() {

    companion object {
        fun newInstance() = TestPaperListStudentFragment()

    }

    var mview: View? = null

    /**
     * Expected page size from the server; a received page with fewer items than this is treated as
     * the last one.
     */
    var page_count: Int = 0
    var last_page: Int = 0
    /**
     * One-based page to request next. loadMoreItems increments it before fetching, and onFailure
     * rolls it back.
     */
    var current_page: Int = 1
    /**
     * Read by the scroll listener, so no further page is requested once the end is reached.
     */
    var isLastPage: Boolean = false
    var isLoading: Boolean = false

    /**
     * Set from the "selected_student" argument in onActivityCreated; getTestPapers reads its id,
     * so it must be set before any fetch.
     */
    lateinit var selected_student: StudentModel

    private val ADD_REQ_CODE: Int = 102;
    /**
     * Holds only the most recently received page, replaced on each response; the accumulated rows
     * live in the adapter.
     */
    private var testPaperList: ArrayList<TestPaperModel> = ArrayList()
    private lateinit var mAdapter: TestPapersAdapter

    /**
     * Slide animations used when navigating from a row to the details screen.
     */
    val options: NavOptions = navOptions {
        anim {
            enter = R.anim.slide_in_right
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_left
            popExit = R.anim.slide_out_right
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it mview and the paging state, across configuration
        // changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates once and returns the same view afterwards, which is why onDestroyView detaches
        // it from its old parent.
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_test_paper_list_student, container, false)
        }
        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments there is no student, so the list is not set up and nothing is fetched.
        if (arguments == null) {
            return
        }

        selected_student = requireArguments().getSerializable("selected_student") as StudentModel
        // Skips re-creating the adapter and refetching when a retained instance already holds
        // data.
        if (testPaperList.size == 0) {
            setUpRecyclerView()
            getTestPapers()
        }

        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout)
            .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                // A refresh discards all rows and paging state so loading restarts from page 1.
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getTestPapers()
            })
    }

    override fun onDestroyView() {
        // The view is kept for reuse, so detach it from its old parent
        if (view != null) {
            val parent: ViewGroup? = requireView().parent as ViewGroup?
            parent?.removeAllViews()
        }
        super.onDestroyView()
    }


    /**
     * Creates the adapter and scroll listener; it must run before getTestPapers, whose callbacks
     * use mAdapter.
     */
    private fun setUpRecyclerView() {
        mAdapter = TestPapersAdapter(object : TestPapersAdapter.OnListClickListener {
            override fun onListClick(item: TestPaperModel) {
                val bundle = Bundle()
                bundle.putSerializable("testpaper", item)
                findNavController().navigate(
                    R.id.action_testPapersFragment_to_testPaperDetailsFragment,
                    bundle, options
                )
            }
        })

        val layoutManager: LinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()


        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager


        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(
            object : PaginationScrollListener(layoutManager) {
                override fun isLastPage(): Boolean = this@TestPaperListStudentFragment.isLastPage
                override fun isLoading(): Boolean = this@TestPaperListStudentFragment.isLoading

                override fun loadMoreItems() {
                    // Set before the page number is incremented so the listener does not trigger
                    // another load while this one is in flight.
                    this@TestPaperListStudentFragment.isLoading = true
                    current_page++
                    getTestPapers()
                }
            })
    }


    private fun getTestPapers() {
        isLoading = true
        // The swipe spinner is shown only for the first page; later pages rely on the adapter's
        // loading row controlled by hasLoading.
        if (current_page == 1)
            (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE;

        var retrofit: Retrofit? = null
        val context = activity
        if (context != null)
            retrofit = APIClient.getInstance()!!.getClient(context)
        val api: APIInterface = retrofit!!.create(APIInterface::class.java)

        api.getTestPapersStudent(selected_student.id, current_page)
            .enqueue(object : Callback<APIInterface.Model.TestPaperResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.TestPaperResult>,
                    response: Response<APIInterface.Model.TestPaperResult>
                ) {
                    // The view may be gone by the time the callback runs, so the lookups here use
                    // safe calls.
                    if (current_page == 1)
                        view?.findViewById<View>(R.id.swipeRefreshLayout)?.let {
                            (it as SwipeRefreshLayout).isRefreshing = false
                        }
                    isLoading = false
                    if (response.isSuccessful) {
                        if (response.body()!!.success) {
                            testPaperList = response.body()!!.data.data
                            page_count = response.body()!!.data.page_count
                            // The page number is replaced by the server's value rather than kept
                            // from the request.
                            current_page = response.body()!!.data.current_page
                            last_page = response.body()!!.data.last_page
                            // End of data is reached either when the server's page equals
                            // last_page (for example 3 of 3) or when the page is short (for
                            // example 7 items with page_count 10). In both cases the adapter's
                            // loading row is hidden.
                            if ((current_page == last_page) || (testPaperList.size < page_count))
                            {
                                isLastPage = true
                                mAdapter.hasLoading = false
                            } else
                                mAdapter.hasLoading = true
                            // Appends the page after the rows already shown.
                            mAdapter.addData(testPaperList)
                            // The no-data text appears only when nothing has been loaded and no
                            // further page is expected.
                            if ((mAdapter.getCount() == 0) && (isLastPage)) {
                                view?.findViewById<View>(R.id.textViewNoData)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }
                        } else {
                            // When the server reports no success, paging stops only if the list is
                            // empty; existing rows stay and scrolling can still request more.
                            if (mAdapter.getCount() == 0) {
                                isLastPage = true
                                view?.findViewById<View>(R.id.textViewNoData)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {
                        // An HTTP error is handled the same way as an unsuccessful body.
                        if (mAdapter.getCount() == 0) {
                            isLastPage = true
                            view?.findViewById<View>(R.id.textViewNoData)?.let {
                                it.visibility = View.VISIBLE
                            }
                        }
                    }

                }

                override fun onFailure(
                    call: Call<APIInterface.Model.TestPaperResult>,
                    t: Throwable
                ) {
                    if (current_page == 1)
                        view?.findViewById<View>(R.id.swipeRefreshLayout)?.let {
                            (it as SwipeRefreshLayout).isRefreshing = false
                        }
                    isLoading = false
                    // Undoes loadMoreItems' increment so the next scroll retries the same page.
                    // For example, a failed request for page 3 sets this back to 2, and the next
                    // load asks for 3 again.
                    if (current_page > 1)
                        current_page--

                    activity?.let {
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        )
                            .show()
                    }

                    call.cancel()
                }
            })
    }

    /**
     * An OK result for ADD_REQ_CODE triggers a full reload from page 1, resetting state as a
     * pull-to-refresh does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_REQ_CODE && resultCode == Activity.RESULT_OK) {
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getTestPapers()
        }
    }
}
