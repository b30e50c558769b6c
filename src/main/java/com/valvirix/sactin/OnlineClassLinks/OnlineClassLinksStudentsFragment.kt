/*
 * Shows a selected student's online class links in a paged list with pull-to-refresh.
 * onActivityCreated reads the student from StudentOnlineClassLinksActivity's companion field,
 * starts the first fetch, and wires the refresh and back actions. setupRecylerView installs the
 * adapter and a scroll listener that asks for the next page. getOnlineClassLinks requests page
 * current_page, appends the result and decides whether more pages remain. The scroll listener, the
 * callback and reload all share current_page, isLoading and isLastPage, so every restart clears
 * the adapter and resets them before fetching page 1.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassLinksStudentsFragment : Fragment() {

    private lateinit var mAdapter: StudentOnlineClassLinksAdapter
    var selected_student: StudentModel? = null
    private lateinit var listener: StudentOnlineClassLinksAdapter.OnListClickListener
    /**
     * Holds only the most recently received page; the adapter keeps the accumulated rows.
     */
    private var mValues : ArrayList<OnlineClassLinkModel> = ArrayList()
    var subjectList: ArrayList<SubjectModel> = ArrayList()
    val REQ_CODE = 123
    /**
     * Page size as reported by the server's per_page, compared with the received row count to
     * detect a short final page.
     */
    var page_count: Int = 0
    /**
     * Raised by the scroll listener, replaced by the server's value on success, and lowered again
     * when a later page fails.
     */
    var current_page = 1
    var last_page: Int = 0
    var isLastPage: Boolean = false
    var isLoading: Boolean = false

    companion object {
        fun newInstance() = OnlineClassLinksStudentsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_student_online_links_list, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selected_student = StudentOnlineClassLinksActivity.student
        // Without a student nothing is fetched and no refresh, toolbar or list listeners are
        // attached.
        if(selected_student==null){
            return
        }
        // mAdapter is created further down; the enqueued callback only uses it later, once this
        // method has returned.
        getOnlineClassLinks()
        val swipeLayout = requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        swipeLayout.setOnRefreshListener {
            // Rows are cleared before refetching, because responses append to the adapter rather
            // than replacing it.
            mAdapter.clearData()
            current_page = 1
            isLoading = false
            isLastPage = false
            getOnlineClassLinks()
        }
        requireView().findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        setupRecylerView()
    }
    private fun setupRecylerView() {
        listener = object : StudentOnlineClassLinksAdapter.OnListClickListener {
            override fun onListClick(item: OnlineClassLinkModel) {
            }
            override fun onMoreClicked(item: OnlineClassLinkModel, position: Int, imageView: ImageView) {
            }
        }
        val LLM = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager = LLM
        mAdapter = StudentOnlineClassLinksAdapter(listener)
        requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = mAdapter
        requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.addOnScrollListener(object :
            PaginationScrollListener(LLM) {
            override fun isLastPage(): Boolean {
                return this@OnlineClassLinksStudentsFragment.isLastPage
            }
            override fun isLoading(): Boolean {
                return this@OnlineClassLinksStudentsFragment.isLoading
            }
            override fun loadMoreItems() {
                // Setting the flag before the request stops repeated scroll events from firing a
                // second load for the same page.
                this@OnlineClassLinksStudentsFragment.isLoading = true
                current_page += 1
                getOnlineClassLinks()
            }
        })
    }
    private fun getOnlineClassLinks() {
        isLoading = true
        // The spinner is shown only for the first page; later pages rely on the adapter's
        // hasLoading row.
        if(current_page==1)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView?>(R.id.textViewNoData)?.visibility = View.GONE
        val apii =context?.let { APIClient.instance!!.getClient(it) }?.create(APIInterface::class.java)
        apii!!.getOnlineLinksStudent(selected_student!!.id,current_page).enqueue(object : Callback <APIInterface.Model.GetOnlineLinksResult>{
            override fun onResponse(call: Call<APIInterface.Model.GetOnlineLinksResult>, response: Response<APIInterface.Model.GetOnlineLinksResult>)
            {
                // The fragment's view may be gone by the time the response arrives, so nothing
                // UI-related is touched then.
                if (view == null) return
                if(current_page==1)
                    requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
                isLoading = false
                if(response.isSuccessful){
                    if(response.body()!!.success){
                        mValues = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        // Example: with per_page 10, page 3 returning 4 rows gives 4 < 10, so it
                        // ends pagination even if last_page is 5.
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page
                        // A short page or the last page ends the pagination
                        if(current_page==last_page || mValues.size<page_count){
                            isLastPage = true
                            // hasLoading false removes the trailing loading row once no further
                            // page will be requested.
                            mAdapter.hasLoading = false

                        }
                        else{
                            mAdapter.hasLoading = true
                        }
                        mAdapter.addData(mValues)
                        // The empty message appears only when nothing was loaded and no further
                        // page can arrive.
                        if(mAdapter.getCount()==0 && isLastPage) {
                            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                        }
                    }
                }else{
                    // On an HTTP error, the empty message is shown only if no earlier page filled
                    // the list.
                    if(mAdapter.getCount()==0) {
                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                    }
                }
            }
            override fun onFailure(call: Call<APIInterface.Model.GetOnlineLinksResult>, t: Throwable) {
                if (view == null) return
                // For a later page, the counter steps back, so the next scroll asks for the same
                // page again.
                if(current_page==1)
                requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = false
                else
                    current_page--
                isLoading = false
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })

    }
    fun reload() {
        mAdapter.clearData()
        current_page = 1
        isLoading = false
        isLastPage = false
        getOnlineClassLinks()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for REQ_CODE that carry the create_status extra restart the list from page
        // 1.
        if(requestCode==REQ_CODE && resultCode == Activity.RESULT_OK){
            if (data!!.hasExtra("create_status")) {
                reload()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
