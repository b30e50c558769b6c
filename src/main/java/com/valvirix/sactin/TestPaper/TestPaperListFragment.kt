/*
 * Shows a paged list of test papers fetched over Retrofit in a RecyclerView, with pull-to-refresh,
 * scroll-triggered loading of further pages and navigation to a detail screen or a subject
 * chooser. The paging fields (isLoading, isLastPage, current_page) are shared by the scroll
 * listener, getTestPapers and its callback, which together move through pages one request at a
 * time. Each reload path clears the adapter, resets both flags and sets current_page to 1 before
 * calling getTestPapers, so the first page's results are not appended after old rows. The inflated
 * view is kept and reused, and one-time setup is guarded by hasInitializedRootView.
 */
package com.valvirix.sactin.TestPaper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class TestPaperListFragment : Fragment() {
    /**
     * Kept after the first inflation so the list, adapter contents and scroll position survive
     * when the fragment's view is created again.
     */
    var rootView: View? = null
    private lateinit var mAdapter: TestPapersAdapter
    private var testPaperList = ArrayList<TestPaperModel>()
    /**
     * True while a request is in flight; the scroll listener reads it so it won't ask for another
     * page meanwhile.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Page to request next; after a success it takes the server's reported page, and after a
     * failure it is stepped back.
     */
    var current_page = 1
    var last_page = 0
    var page_count = 0
    private val ADD_REQ_CODE = 102
    var hasInitializedRootView = false
    companion object {
        /**
         * Checked and cleared in onActivityCreated; when set, the list is reloaded from page 1 the
         * next time that runs.
         */
        var shouldReload = false
        fun newInstance(): TestPaperListFragment {
            return TestPaperListFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuse the already inflated view, detaching it from its previous parent
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_test_paper_list, container, false)
        }else{
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        // Because the view and adapter are reused, this setup runs once; repeating it would
        // rebuild the adapter and refetch page 1 each time the fragment returns.
        if(!hasInitializedRootView){
            hasInitializedRootView = true
            setUpRecyclerView()
            getTestPapers()
            // Pull-to-refresh resets the paging state to page 1 before fetching again.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getTestPapers()
            }
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabAdd).setOnClickListener {
                findNavController().navigate(R.id.action_testPapersFragment_to_ChooseSubjectFragment)
            }
        }
        if(shouldReload){
            shouldReload = false
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getTestPapers()
        }
    }
    private fun setUpToolBar(){
        activity?.let{
            val toolbar: Toolbar = it.findViewById<View>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout) as Toolbar
            toolbar.setTitle("TestPapers")
        }

    }

    /**
     * Animations applied when opening the details screen from a list click.
     */
    val options: NavOptions = navOptions {
        anim {  enter = TestPaperListFragmentOptions.enter
            exit = TestPaperListFragmentOptions.exit
            popEnter = TestPaperListFragmentOptions.popEnter
            popExit = TestPaperListFragmentOptions.popExit}
    }
    private fun setUpRecyclerView() {
        mAdapter = TestPapersAdapter (object : TestPapersAdapter.OnListClickListener {
            override fun onListClick(item: TestPaperModel) {
                val bundle = Bundle()
                // The tapped model is passed whole to the details destination under the
                // "testpaper" key.
                bundle.putSerializable("testpaper", item)
                findNavController().navigate(R.id.action_testPapersFragment_to_testPaperDetailsFragment, bundle,options)

            }

        })
        val mLayoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }

                // Advances the page before fetching; isLoading is set at once so the next scroll
                // event can't trigger a duplicate request.
                override fun loadMoreItems() {
                    isLoading = true
                    current_page += 1
                    getTestPapers()
                }
            })
    }
    private fun getTestPapers(){
        isLoading = true
        // The refresh spinner is shown only for the first page; later pages rely on the adapter's
        // hasLoading flag instead.
        if(current_page==1)
        {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing= true}
        requireView().findViewById<LinearLayout>(R.id.layoutNoData).visibility= View.GONE

        var retrofit:Retrofit? = null
        // Throws if the fragment is no longer attached to an activity, since the client is built
        // from it.
        activity?.let{
            retrofit = APIClient.getInstance()!!.getClient(it)
        }?: throw NullPointerException()

        val apiInterface = retrofit!!.create(APIInterface::class.java)
        apiInterface.getTestPapers(current_page).enqueue(object :
            Callback<APIInterface.Model.TestPaperResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TestPaperResult>,
                response: Response<APIInterface.Model.TestPaperResult>
            ) {
                if(current_page==1)
                {
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing= false}
                isLoading = false
                if(response.isSuccessful)
                {
                    if(response.body()!!.success)
                    {
                        // Holds only this page's items; addData appends them to what the adapter
                        // already shows.
                        testPaperList = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page
                        // The last page is reached when the server says so or when it returns
                        // fewer items than a full page, e.g. page_count 10 with 7 items, or
                        // current_page 3 equal to last_page 3.
                        if(current_page == last_page  || testPaperList.size<page_count) {
                            isLastPage = true
                            mAdapter.hasLoading = false
                        }else{
                            mAdapter.hasLoading = true
                        }
                        mAdapter.addData(testPaperList)
                        // The empty-state layout appears only when no more pages remain and
                        // nothing was loaded at all.
                        if(mAdapter.getCount()==0 && isLastPage) {
                            rootView?.findViewById<LinearLayout>(R.id.layoutNoData)
                                ?.visibility = View.VISIBLE
                        }
                    }
                }
                else{
                    // An unsuccessful HTTP response shows the empty state only if the list is
                    // still empty; a successful response whose success flag is false changes
                    // nothing but the loading state.
                    if(mAdapter.getCount()==0) {
                        rootView?.findViewById<LinearLayout>(R.id.layoutNoData)
                            ?.visibility = View.VISIBLE
                    }
                }
            }
            override fun onFailure(call: Call<APIInterface.Model.TestPaperResult>, t: Throwable) {
                if(current_page==1)
                {
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing= false}
                // Rolls back the increment done by loadMoreItems so the same page is asked for
                // again; e.g. if page 3 fails, current_page returns to 2 and the next scroll
                // requests 3.
                if(current_page > 1) current_page -= 1
                isLoading = false
                activity?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                call.cancel()
            }


        })

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful result for ADD_REQ_CODE reloads the list from the first page.
        if(requestCode==ADD_REQ_CODE){
            if(resultCode== Activity.RESULT_OK){
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getTestPapers()
            }
        }
    }
    interface OnListClickListener {
        fun onListClick(item: TestPaperModel)
    }

}
