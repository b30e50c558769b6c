/*
 * Shows a paginated list of online exams, requesting one page at a time and appending each page to
 * a RecyclerView adapter. onCreateView inflates the layout once and reuses it. onActivityCreated
 * wires the add button, pull-to-refresh and scroll paging only on its first run. Scrolling near
 * the end bumps current_page and calls getOnlineExams, whose Retrofit callback then updates
 * current_page, isLastPage and isLoading from the server reply. A swipe, the shouldReload flag or
 * an OK result for ADD_REQ_CODE each clear the adapter and start again from page one.
 */
package com.valvirix.sactin.OnlineExam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import es.dmoral.toasty.Toasty
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExamListTeacherFragment : Fragment() {

    /**
     * Kept across onCreateView calls so the same inflated hierarchy, adapter and list contents
     * come back when the fragment is shown again.
     */
    var rootView: View? = null
    /**
     * Holds only the items of the latest page received, not the whole list; the adapter
     * accumulates every page.
     */
    private var onlineExams: ArrayList<OnlineExamModel> = ArrayList()

    private lateinit var mAdapter: OnlineExamsTeacherAdapter

    /**
     * One-based number of the page last requested; rolled back on a failed request so the next
     * scroll asks for the same page again.
     */
    var current_page: Int = 1
    /**
     * Item count per page as reported by the server, used to judge whether a full page came back.
     */
    var page_count: Int = 0
    var last_page: Int = 0
    /**
     * Both flags are read by PaginationScrollListener: no further page is requested while one is
     * loading or after the final page.
     */
    var isLastPage = false
    var isLoading = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Reuse the retained view, detaching it from its previous parent first
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_exam_list_teacher, container, false)
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }

        return rootView
    }

    private val ADD_REQ_CODE = 102

    /**
     * Guards the one-time listener setup and first fetch, since onActivityCreated runs again
     * whenever the retained view is reused.
     */
    var hasInitializedRootView = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Retaining the instance keeps these fields, including rootView and the paging state,
        // across configuration changes.
        setRetainInstance(true)

        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.let {
            it.subtitle =""
            it.title = "Online Exams"
        }
        // Running this again would add a second scroll listener and load page one onto an already
        // filled adapter.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true

            requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabAdd)
                .setOnClickListener {
                    findNavController().navigate(R.id.action_examListTeacherFragment_to_createQuestionPaperFragment)
                }

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setOnRefreshListener {
                    reload()
                }

            setUpRecyclerView()
            getOnlineExams()
        }

        // shouldReload is in the companion, so code outside this instance can set it before the
        // fragment is shown to force one fresh first-page load.
        if (shouldReload){
            shouldReload = false
            reload()
        }

    }

    /**
     * The adapter is cleared before current_page returns to 1 because addData appends; otherwise
     * page one would be listed twice.
     */
    private fun reload() {
        mAdapter.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        getOnlineExams()
    }

    private fun setUpRecyclerView() {
        // Tapping a row passes the whole exam as a Serializable under "online_exam" to the
        // question paper view destination.
        mAdapter = OnlineExamsTeacherAdapter(object : OnListClickListener {
            override fun onListClick(item: OnlineExamModel) {
                val bundle = Bundle()
                bundle.putSerializable("online_exam", item)

                findNavController().navigate(R.id.action_examListTeacherFragment_to_viewstionPaperViewFragment,bundle)
            }
        })
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(object : PaginationScrollListener(layoutManager) {
                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }

                // isLoading is set before the request so further scroll events cannot trigger a
                // second load of the same next page.
                override fun loadMoreItems() {
                    isLoading = true
                    current_page++
                    getOnlineExams()
                }
            })
    }

    private fun getOnlineExams() {

        isLoading = true

        // Only page one shows the swipe spinner; later pages rely on the adapter's loading row set
        // through setHasLoading.
        if (current_page == 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                true
        }

        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE

        // Principal users request getAllOnlineExams and all other users getOnlineExamsTeacher,
        // both for current_page; with no context attached nothing is requested.
        context?.let { context ->

            val examsCall: Call<APIInterface.Model.OnlineExamsPaginatedResult> =
                if (SharedPrefManager.getInstance(context).user.isUserPrincipal) APIClient.getInstance()!!
                    .getClient(context)!!.create(APIInterface::class.java)
                    .getAllOnlineExams(current_page)
                else APIClient.getInstance()!!
                    .getClient(context)!!.create(APIInterface::class.java)
                    .getOnlineExamsTeacher(current_page)

            examsCall.enqueue(object : Callback<APIInterface.Model.OnlineExamsPaginatedResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.OnlineExamsPaginatedResult>,
                    response: Response<APIInterface.Model.OnlineExamsPaginatedResult>
                ) {
                    // Callbacks use view rather than requireView because the reply can arrive
                    // after the view is destroyed, where requireView would throw.
                    if (current_page == 1) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                            false
                    }
                    isLoading = false

                    if (response.isSuccessful()) {
                        if (response.body()!!.success) {
                            onlineExams =
                                response.body()!!.data.data
                            page_count =
                                response.body()!!.data.page_count
                            current_page =
                                response.body()!!.data.current_page
                            last_page =
                                response.body()!!.data.last_page

                            // More pages remain only if this is not the last page and a full page
                            // arrived. Example: page_count 10, current_page 2, last_page 5 and 10
                            // items keep the loading row; current_page 5 of 5, or only 7 items,
                            // marks the last page.
                            if (current_page != last_page && onlineExams.size >= page_count) {
                                mAdapter.setHasLoading(true)
                            } else {
                                isLastPage = true
                                mAdapter.setHasLoading(false)
                            }

                            mAdapter.addData(onlineExams)

                            // The empty message appears only once the server has confirmed there
                            // is nothing more to fetch.
                            if (mAdapter.getCount() == 0) {
                                if (isLastPage) {
                                    view?.findViewById<TextView>(R.id.textViewNoData)?.visibility =
                                        View.VISIBLE
                                }
                            }


                        } else {
                            // A reply with success false stops paging for good; the empty message
                            // shows only if no earlier page filled the adapter.
                            isLastPage = true
                            if (mAdapter.getCount() == 0) {
                                view?.findViewById<TextView>(R.id.textViewNoData)?.visibility =
                                    View.VISIBLE
                            }
                        }
                    } else {
                        // After an HTTP error the page number steps back so the next scroll
                        // requests the failed page again; it never drops below 1.
                        if (current_page > 1) current_page--
                        if (mAdapter.getCount() == 0) {
                            view?.findViewById<TextView>(R.id.textViewNoData)?.visibility =
                                View.VISIBLE
                        }
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.OnlineExamsPaginatedResult>,
                    t: Throwable
                ) {
                    if (current_page == 1) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                            false
                    }
                    isLoading = false
                    // Same rollback as for an HTTP error, followed by a network error toast if the
                    // fragment is still attached.
                    if (current_page > 1) current_page--

                    this@ExamListTeacherFragment.context?.let {
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }

                    call.cancel()
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Performs the same reset as reload when the screen started with ADD_REQ_CODE returns
        // RESULT_OK.
        if (requestCode == ADD_REQ_CODE && resultCode == Activity.RESULT_OK){
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getOnlineExams()
        }
    }

    companion object {
        fun newInstance() = ExamListTeacherFragment()
        var shouldReload:Boolean = false
    }

    /**
     * Implemented in setUpRecyclerView to turn a row tap into navigation with the tapped exam.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineExamModel)
    }

}
