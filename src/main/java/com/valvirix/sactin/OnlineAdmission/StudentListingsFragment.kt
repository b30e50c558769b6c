/*
 * A screen that shows a paged, pull-to-refresh list of online admission records fetched with
 * Retrofit, plus tiles that open other screens with a "type" filter. onCreateView binds the views,
 * and onActivityCreated wires the clicks, starts the first request and then attaches the adapter
 * and scroll listener. getStudentAdmissionList is the single fetch path: the swipe gesture, the
 * total and today tiles, and the pagination listener all reach it through the shared fields
 * current_page, isLoading, isLastPage and today. Each successful response is appended to the
 * adapter and updates the paging state from the server's numbers.
 */
package com.valvirix.sactin.OnlineAdmission

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetAdmissionResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentListingsFragment : Fragment() {
    /**
     * The 1-based page the next request asks for. A successful response overwrites it with the
     * server's current_page, and a network failure steps it back one.
     */
    var current_page : Int = 1
    /**
     * The page size reported by the server. A page holding fewer items than this is treated as the
     * final page.
     */
    var page_count : Int = 0
    var last_page : Int = 0
    lateinit var ll_sibling : LinearLayout
    lateinit var ll_religion : LinearLayout
    lateinit var ll_higher_class : LinearLayout
    lateinit var ll_cash_report : LinearLayout
    lateinit var ll_admission_type : LinearLayout
    lateinit var ll_recomendation : LinearLayout
    lateinit var imageView: ImageView
    lateinit var item: OnlineAdmissionModel
    var onlineAdmission: ArrayList<OnlineAdmissionModel> = ArrayList()
    var onlineAdmissionAdapter: OnlineAdmissionAdapter? = null
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * isLoading and isLastPage are read by PaginationScrollListener, so both must be kept current
     * or the listener may fire duplicate or endless page loads.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Sent as the second request argument; nothing in this class changes it from 0.
     */
    var religion = 0
    lateinit var textViewNoData: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var ll_today : FrameLayout
    lateinit var ll_total : FrameLayout
    lateinit var ll_class : FrameLayout
    /**
     * Sent as the last request argument: the total tile sets it to 0 and the today tile sets it to
     * 1.
     */
    var today = 0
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
        val view = inflater.inflate(R.layout.fragment_student_listings, container, false)

        ll_sibling = view.findViewById(R.id.ll_sibling)
        ll_religion = view.findViewById(R.id.ll_religion)
        ll_higher_class = view.findViewById(R.id.ll_higher_class)
        ll_cash_report = view.findViewById(R.id.ll_cash_report)
        ll_admission_type = view.findViewById(R.id.ll_admission_type)
        ll_recomendation = view.findViewById(R.id.ll_recomendation)
        imageView = view.findViewById(R.id.imageView)
        ll_today = view.findViewById(R.id.ll_today)
        ll_total = view.findViewById(R.id.ll_total)
        ll_class = view.findViewById(R.id.ll_class)
        textViewNoData = view.findViewById(R.id.textViewNoData)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context,DividerItemDecoration.VERTICAL))
        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                activity?.onBackPressed()
            }
        })
        ll_sibling.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                // Each tile uses the same navigation action with a different "type" value, so one
                // destination screen serves all five.
                val bundle = bundleOf("type" to "sibling")
                findNavController().navigate(
                    R.id.action_StudentListingsFragment_to_StudentListFragment, bundle
                )
            }
        })
        ll_religion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                val bundle = bundleOf("type" to "religion")
                findNavController().navigate(
                    R.id.action_StudentListingsFragment_to_StudentListFragment, bundle
                )
            }
        })
        ll_higher_class.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                val bundle = bundleOf("type" to "Higher class")
                findNavController().navigate(
                    R.id.action_StudentListingsFragment_to_StudentListFragment, bundle
                )
            }
        })
        ll_admission_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                val bundle = bundleOf("type" to "Admission type")
                findNavController().navigate(
                    R.id.action_StudentListingsFragment_to_StudentListFragment, bundle
                )
            }
        })
        ll_recomendation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                val bundle = bundleOf("type" to "recomendation")
                findNavController().navigate(
                    R.id.action_StudentListingsFragment_to_StudentListFragment, bundle
                )
            }
        })
        // This first fetch starts before setUpRecyclerView creates the adapter, so its page-1
        // clear is skipped by the null check. Its response arrives later through the callback,
        // when the adapter already exists.
        getStudentAdmissionList()

        swipeRefreshLayout.setOnRefreshListener { reload() }

        isLastPage = false
        isLoading = false
        current_page = 1
        setUpRecyclerView()

        ll_total.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                // Changing the filter needs a full restart from page 1, because the pages already
                // loaded belong to the other filter.
                today = 0
                reload()
            }
        })
        ll_today.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                today = 1
                reload()
            }
        })
        ll_class.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                findNavController().navigate(
                    R.id.action_StudentListingsFragment_to_StudentsClassListFragment
                )
            }
        })
    }
    /**
     * Clears the list, resets the paging flags and fetches page 1 again. The !! means
     * setUpRecyclerView must have run first, which holds for the swipe and tile callers wired in
     * onActivityCreated.
     */
    fun reload() {
        onlineAdmissionAdapter!!.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        getStudentAdmissionList()
    }
    fun setUpRecyclerView() {
        var layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)
        // The tapped model is passed to the detail screen under "admission". The cast throws
        // ClassCastException if OnlineAdmissionModel does not implement Serializable.
        var listener: OnlineAdmissionAdapter.OnListClickListener = object : OnlineAdmissionAdapter.OnListClickListener {
            override fun onlistclicked(item : OnlineAdmissionModel) {
                val bundle = Bundle()
                bundle.putSerializable("admission", item as Serializable)
                findNavController().navigate(
                    R.id.action_StudentListFragment_to_StudentDetailFragment, bundle
                )
            }
        }
        onlineAdmissionAdapter = OnlineAdmissionAdapter(listener)
        recyclerView.setAdapter(onlineAdmissionAdapter)
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // isLoading is set and the page is advanced before the request starts, so further
            // scroll events do not trigger the same page twice.
            override fun loadMoreItems() {
                isLoading = true
                current_page++
                getStudentAdmissionList()
            }
        })
    }
    fun getStudentAdmissionList() {
        isLoading = true
        // Only page 1 shows the refresh spinner and empties the list. Later pages append below the
        // items already shown.
        if (current_page == 1) {
            swipeRefreshLayout.setRefreshing(true)
            if (onlineAdmissionAdapter != null) onlineAdmissionAdapter!!.clearData()
        }
        // The request is built only while the fragment is attached to an activity. When it is
        // detached, call stays null and no request is sent.
        val call = if (activity != null) APIClient.getInstance()!!.getClient(activity!!)!!
            .create(APIInterface::class.java)
            .getStudentAdmissionList(current_page,religion,null,null,null,today) else null
        if (call != null) {
            call.enqueue(object: Callback<GetAdmissionResult> {
                override fun onResponse(
                    call: Call<GetAdmissionResult>,
                    response: Response<GetAdmissionResult>
                ) {
                    // The spinner is stopped only for page 1, because only page-1 requests turn it
                    // on.
                    if (current_page == 1) swipeRefreshLayout!!.setRefreshing(false)
                    isLoading = false
                    if (response.isSuccessful) {
                        onlineAdmission = response.body()!!.datas.data
                        page_count = response.body()!!.datas.page_count
                        current_page = response.body()!!.datas.current_page
                        last_page = response.body()!!.datas.last_page
                        // The list is final when the server's page is the last one, or when the
                        // page is short. For example, with page_count 10, a page of 7 items ends
                        // paging, and so does current_page 3 with last_page 3. Otherwise
                        // hasLoading stays true, so the adapter keeps its loading footer.
                        if (current_page == last_page || onlineAdmission.size < page_count) {
                            isLastPage = true
                            onlineAdmissionAdapter?.hasLoading = false
                        } else onlineAdmissionAdapter?.hasLoading = true
                        // New items are appended, while the onlineAdmission field holds only the
                        // latest page.
                        onlineAdmissionAdapter?.addData(response.body()!!.datas.data)
                        // The empty message appears only when the very first page comes back
                        // empty; an empty later page leaves earlier rows visible.
                        if (response.body()!!.datas.data.size == 0 && current_page == 1) {
                            textViewNoData.visibility = View.VISIBLE
                        } else {
                            textViewNoData.visibility = View.GONE
                        }
                    }
                    else {
                        // A non-2xx response ends paging, drops the loading footer and refreshes
                        // the row at the old footer position.
                        isLastPage = true
                        onlineAdmissionAdapter?.hasLoading = false
                        onlineAdmissionAdapter?.notifyItemChanged(onlineAdmissionAdapter!!.itemCount)
                        if (current_page == 1) textViewNoData.visibility = View.VISIBLE else
                            textViewNoData.visibility = View.GONE
                    }
                }
                // On a network error the spinner stops and current_page is rolled back so the next
                // scroll retries the same page. For example, if page 3 fails, current_page returns
                // to 2 and the next loadMoreItems asks for 3 again.
                override fun onFailure(call: Call<GetAdmissionResult>, t: Throwable) {
                    swipeRefreshLayout!!.setRefreshing(false)
                    isLoading = false
                    if (current_page > 1) current_page--
                    t.printStackTrace()
                    Log.d("data", Unit.toString())
                    // The toast is shown only while an activity is attached, since Toasty needs a
                    // context.
                    if (activity != null) Toasty.error(activity!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    call.cancel()
                }
            })
        }
    }
    companion object {
        /**
         * Creates a new instance of this fragment with an empty arguments bundle.
         * The parameters are not stored.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            StudentListingsFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
