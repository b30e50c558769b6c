/*
 * Shows online admission records in a paged vertical list, filtered by a class picked from a
 * horizontal list that is fetched first. On start, the paging flags are reset, the admission list
 * and its scroll listener are wired, and the class list is requested; its response prepends an
 * "All" entry, builds the class adapter and asks for page one. Every admission request goes
 * through getStudentAdmissionList, which reads current_page and class_id and updates current_page,
 * last_page, isLastPage and isLoading from the reply. Tapping a class, swiping to refresh and
 * scrolling to the end each reset or advance these fields before calling it.
 */
package com.valvirix.sactin.OnlineAdmission

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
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
import com.valvirix.sactin.Student.ClassModel
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentClassListFragment : Fragment() {
    /**
     * Vertical, paginated admission list; not the same view as recyclerview below, which holds the
     * class choices.
     */
    lateinit var recyclerView: RecyclerView
    var onlineAdmissionAdapter: OnlineAdmissionAdapter? = null
    /**
     * Paging state shared by the scroll listener, the refresh handler and the class tap handler;
     * current_page is replaced by the server's value after each successful reply.
     */
    var current_page = 1
    /**
     * Items in a full page as reported by the server; a reply with fewer items is treated as the
     * last page.
     */
    var page_count = 0
    var last_page = 0
    var isLastPage = false
    var isLoading = false
    /**
     * Holds only the most recently received page; the accumulated rows live in the adapter.
     */
    var onlineAdmission = ArrayList<OnlineAdmissionModel>()
    /**
     * Stays null until a class is tapped, so earlier requests carry no class id.
     */
    var class_id: Int? = null
    companion object {
    }
    lateinit var toolbarLayout: Toolbar
    lateinit var recyclerview: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    var studentClassAdapter: StudentClassAdapter? = null
    var classList = ArrayList<ClassModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =inflater.inflate(R.layout.fragment_student_class_list, container, false)
        recyclerview = view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerview)
        swipeRefreshLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        toolbarLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.toolBarLayout)
        toolbarLayout.setNavigationOnClickListener { activity?.onBackPressed() }
        recyclerView = view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)) //Adds dividers to recycler view items
        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
       swipeRefreshLayout.setOnRefreshListener { reload() }
        isLastPage = false
        isLoading = false
        current_page = 1
        // Must precede getClassList: the admission reply reaches the adapter only through safe
        // calls, so without it the first page would be dropped.
        setUpRecyclerView()
        getClassList()
    }

    /**
     * Keeps the selected class_id, so a swipe refresh reloads page one of the current filter.
     */
    fun reload() {
        onlineAdmissionAdapter!!.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        getStudentAdmissionList()
    }

    fun setUpRecyclerView(){
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
        onlineAdmissionAdapter = OnlineAdmissionAdapter(object : OnlineAdmissionAdapter.OnListClickListener{

            override fun onlistclicked(item: OnlineAdmissionModel) {
                val bundle = Bundle()
                // The tapped record goes to the detail screen as a Serializable under the key
                // "admission".
                bundle.putSerializable("admission", item)
                findNavController().navigate(R.id.action_StudentClassListFragment_to_StudentDetailFragment,bundle)


            }
        })
        recyclerView.adapter = onlineAdmissionAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {

            // Together these flags stop loadMoreItems while a request is in flight or after the
            // final page.
            override fun isLastPage(): Boolean = this@StudentClassListFragment.isLastPage

            override fun isLoading(): Boolean = this@StudentClassListFragment.isLoading

            override fun loadMoreItems() {
                this@StudentClassListFragment.isLoading = true
                //Increment page index to load the next one
                current_page++
                getStudentAdmissionList()
            }

        })
    }

    fun setupclasses() {
        studentClassAdapter = StudentClassAdapter(object :  StudentClassAdapter.OnListClickListener{
            override fun onlistclicked(item: ClassModel) {
                // Restarting at page one makes getStudentAdmissionList clear the old rows before
                // loading the chosen class.
                class_id = item.class_id
                isLastPage = false
                current_page = 1
                getStudentAdmissionList()

            }
        },  classList)
        recyclerview.layoutManager = LinearLayoutManager(activity as Context, RecyclerView.HORIZONTAL, false)
        recyclerview.adapter = studentClassAdapter
    }

    fun getStudentAdmissionList(){
        // check if it is from swipe refresh
        isLoading = true
        // Page one means a fresh load (start, refresh or new class), so the spinner shows and old
        // rows are cleared; later pages append.
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
            onlineAdmissionAdapter?.clearData()

        }

        // If the fragment is detached, no call is made and isLoading stays true.
        val call = activity?.let { APIClient.instance!!.getClient(it)!!.create(APIInterface::class.java).getStudentAdmissionList(current_page,null, null,class_id,null,null) }
        call?.enqueue(object : retrofit2.Callback<APIInterface.Model.GetAdmissionResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetAdmissionResult>,
                response: Response<APIInterface.Model.GetAdmissionResult>
            ) {
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    this@StudentClassListFragment.onlineAdmission= response.body()!!.datas.data
                    this@StudentClassListFragment.page_count = response.body()!!.datas.page_count
                    this@StudentClassListFragment.current_page = response.body()!!.datas.current_page
                    this@StudentClassListFragment.last_page = response.body()!!.datas.last_page

                    // More pages exist only if this is not the server's last page and the page
                    // came back full; e.g. page_count 10, last_page 3, page 1 with 10 items shows
                    // the loading footer, while 7 items marks the last page.
                    if (current_page != last_page && onlineAdmission.size >= page_count) {
                        onlineAdmissionAdapter?.hasLoading = true
                    } else {
                        isLastPage = true
                        onlineAdmissionAdapter?.hasLoading = false
                    }
                    onlineAdmissionAdapter?.addData(response.body()!!.datas.data)
                } else {
                    isLastPage = true
                    onlineAdmissionAdapter?.hasLoading = false
                    onlineAdmissionAdapter?.notifyItemChanged(onlineAdmissionAdapter!!.itemCount)
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetAdmissionResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                isLoading = false
                // Undoes the increment from loadMoreItems so the next scroll retries the same
                // page; e.g. a failed page 3 leaves current_page at 2.
                if (current_page > 1) current_page--
                t.printStackTrace()
                Log.d("data", Unit.toString())
                activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }

    fun getClassList() {
        // Requires an attached activity: the API client is built from it and then dereferenced
        // with !!.
        val api = activity?.let {
            APIClient.instance!!.getClient(it)!!
                .create(APIInterface::class.java)
        }

        api!!.getClasses()
            .enqueue(object : Callback<APIInterface.Model.ClassListResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.ClassListResult>,
                    response: Response<APIInterface.Model.ClassListResult>
                ) {
                    if (response.isSuccessful) {
                        classList.clear()
                        classList.addAll(response.body()!!.data)
                        // Prepends a synthetic "All" entry so it is the first choice in the
                        // horizontal list.
                        classList.add(0, ClassModel(0,"All","","",true))

                        // The first admission page is requested only after the classes arrive
                        // successfully.
                        getStudentAdmissionList()
                    }

                    // Runs on any HTTP reply, so the class list is built even when the request was
                    // rejected, using whatever classList already holds.
                    setupclasses()
                }

                override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
                    activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    call.cancel()
                }
            })
    }
}
