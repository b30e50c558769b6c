/*
 * Shows a paginated list of E-Diary entries from the server and lets rows be deleted.
 * onActivityCreated hides two parent-activity layouts, titles the toolbar, resets paging state,
 * builds the RecyclerView and adapter, then requests page 1. Pull-to-refresh resets the same state
 * and requests page 1 again, and the scroll listener's loadMoreItems advances current_page and
 * requests the next page. Each successful response overwrites current_page, last_page and
 * page_count from the server and appends its items to the adapter, which the scroll listener and
 * callbacks all share through fields. The floating button navigates to the subject chooser.
 */
package com.valvirix.sactin.E_Diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class EDiaryListViewTeacherFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): EDiaryListViewTeacherFragment {

            val fragment = EDiaryListViewTeacherFragment()
            return fragment
        }
    }

    /**
     * Starts at 1 and is overwritten by the server's current_page after each successful response.
     */
    var current_page: Int = 1
    var last_page: Int = 0
    /**
     * Page size reported by the server; a page with fewer items than this is treated as the final
     * page.
     */
    var page_count: Int = 0
    /**
     * isLastPage and isLoading are read by the pagination scroll listener through its isLastPage()
     * and isLoading() overrides.
     */
    var isLastPage = false
    var isLoading = false
    var mAdapter: EDiaryTeacherAdapter? = null
    /**
     * Holds only the most recently received page, replaced on every successful response; the
     * adapter keeps the accumulated list.
     */
    var mValues: ArrayList<EdiaryModel> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ediary_teacher_listviews, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutName = activity?.findViewById<LinearLayout>(R.id.layoutName)
        // layout_date and toolbarLayout are resolved from the depaulnh R class, while layoutName
        // uses this package's R.
        val layout_date = activity?.findViewById<LinearLayout>(com.valvirix.sactin.depaulnh.R.id.layout_date)
        val toolbar = activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        layoutName?.visibility = View.GONE
        layout_date?.visibility = View.GONE
        toolbar?.title = "E-Diary"
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        swipeRefreshLayout.setOnRefreshListener {
            mAdapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getEdiaryTeacherList()
        }
        // On first creation mAdapter is still null, so this clear is skipped; on a recreated view
        // it empties the previous adapter.
        mAdapter?.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        // Must run before the request so mAdapter exists when the response arrives; otherwise
        // addData on a null adapter would silently do nothing.
        setUpRecyclerView()
        getEdiaryTeacherList()


        requireView().findViewById<FloatingActionButton>(R.id.fabIcon).setOnClickListener {

            findNavController().navigate(R.id.action_EDiaryListViewTeacherFragment_to_chooseSubjectFragment3)
        }
    }


    fun getEdiaryTeacherList() {
        isLoading = true
        // The spinner is shown only for page 1; later pages depend on the adapter's loading row
        // controlled by hasLoading.
        if (current_page == 1) {
            val swipeRefreshLayout =
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = true
        }
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        // Users flagged as principal get getEdiaryPrincipalList, everyone else
        // getEdiaryTeacherList, both for the same current_page.
        val call: Call<APIInterface.Model.GetEDiaryTeacherList> =
            if (SharedPrefManager.getInstance(requireContext()).user.isUserPrincipal) {
                var retrofit: Retrofit? = null
                context?.let {

                    // retrofit is only assigned while a context is attached; the !! below requires
                    // that.
                    retrofit = APIClient.instance!!.getClient(it)
                }
                retrofit!!.create(
                    APIInterface::class.java
                )
                    .getEdiaryPrincipalList(current_page)
            } else {
                var retrofit: Retrofit? = null
                context?.let {

                    retrofit = APIClient.instance!!.getClient(it)
                }
                retrofit!!.create(
                    APIInterface::class.java
                )
                    .getEdiaryTeacherList(current_page)
            }
        call.enqueue(object : Callback<APIInterface.Model.GetEDiaryTeacherList> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetEDiaryTeacherList>,
                response: Response<APIInterface.Model.GetEDiaryTeacherList>
            ) {
                // If the view was destroyed before the reply arrived, stop here, since the
                // requireView calls below would throw.
                if (view == null) return
                if (current_page == 1) {
                    val swipeRefreshLayout =
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    swipeRefreshLayout?.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    if (response.body()!!.success) {
                        mValues =
                            response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page
                        // Example with page_count 10 and last_page 3: page 2 returning 10 items
                        // keeps loading enabled; page 3 matches last_page and ends paging; page 1
                        // returning only 4 items also ends paging.
                        if (current_page == last_page || mValues.size < page_count) {
                            isLastPage = true
                            mAdapter?.hasLoading = false
                        } else {
                            mAdapter?.hasLoading = true
                        }
                        mAdapter?.addData(mValues)
                        if (mAdapter != null && mAdapter!!.getCount() == 0) {
                            isLastPage
                        }
                    }
                } else {
                    // Only a non-2xx HTTP reply reveals the no-data text; a 2xx reply with success
                    // false leaves it hidden and adds nothing.
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility =
                        View.VISIBLE
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetEDiaryTeacherList>, t: Throwable) {
                // Uses safe calls because the view or context may already be gone when the failure
                // arrives.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                context?.let { Toasty.error(it, R.string.no_network_message,Toast.LENGTH_SHORT, true).show() }
            }
        })
    }

    fun setUpRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            layoutManager
        // The adapter reports the entry id for the server and the row position for local removal.
        val listener = object : EDiaryTeacherAdapter.OnListClickListener {
            override fun onDeleteClick(id: Int, pos: Int) {
                deleteEdiary(id, pos)
            }
        }
        mAdapter =
            EDiaryTeacherAdapter(listener)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = mAdapter

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object :
            PaginationScrollListener(layoutManager) {
            override fun loadMoreItems() {
                // Sets isLoading before the request so the scroll listener sees a load in
                // progress; getEdiaryTeacherList sets it again.
                isLoading = true
                current_page += 1
                getEdiaryTeacherList()
            }

            // The qualified this is needed because the anonymous listener's own isLastPage() and
            // isLoading() shadow the fragment's fields.
            override fun isLastPage(): Boolean = this@EDiaryListViewTeacherFragment.isLastPage

            override fun isLoading(): Boolean = this@EDiaryListViewTeacherFragment.isLoading
        })
    }

    /**
     * Removes the row at pos only after the server confirms success; success false shows the
     * server's message, a non-2xx reply shows a fixed text, and a network failure shows the Toasty
     * error.
     */
    fun deleteEdiary(id: Int, pos:Int) {

        var retrofit: Retrofit? = null
        context?.let {

            retrofit = APIClient.instance!!.getClient(it)
        }
            retrofit!!.create(
                APIInterface::class.java
            )
                .deleteEdiary(id).enqueue(object : Callback<APIInterface.Model.DeleteResult>{
                    override fun onResponse(
                        call: Call<APIInterface.Model.DeleteResult>,
                        response: Response<APIInterface.Model.DeleteResult>
                    ) {
                        if (response.isSuccessful){
                            if(response.body()!!.success){
                                mAdapter?.removeEDiary(pos)
                            } else {

                                Toast.makeText(context,response.body()!!.message,Toast.LENGTH_SHORT).show()
                            }


                        } else {
                            Toast.makeText(context,"Failed to delete",Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<APIInterface.Model.DeleteResult>, t: Throwable) {
                        context?.let { Toasty.error(it, R.string.no_network_message,Toast.LENGTH_SHORT, true).show() }

                    }
                })

    }




}
