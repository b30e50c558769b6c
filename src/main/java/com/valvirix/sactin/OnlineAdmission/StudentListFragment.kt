/*
 * Shows a paged list of admission records fetched from the server, filtered according to the
 * "type" argument, and opens a detail screen when a record is tapped. onActivityCreated reads the
 * type, may build a horizontal religion picker, starts the first fetch, and then sets up
 * swipe-to-refresh and the vertical list with a scroll listener that asks for further pages.
 * getStudentAdmissionList, the scroll listener and the network callbacks all read and update the
 * same paging fields. reload resets those fields and fetches again from page 1.
 */
package com.valvirix.sactin.OnlineAdmission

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
import es.dmoral.toasty.Toasty
import java.io.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentListFragment : Fragment() {
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var toolbarLayout: Toolbar
    lateinit var recyclerView: RecyclerView
    /**
     * The request in flight is kept so that each new fetch can cancel the one before it.
     */
    var call: Call<APIInterface.Model.GetAdmissionResult>? = null
    var studentReligionAdapter: StudentReligionAdapter? = null
    lateinit var recyclerview: RecyclerView
    /**
     * Religion id sent as a filter; it stays null, meaning no filter, until a picker entry is
     * tapped.
     */
    var religion:Int? = null
    /**
     * Set to 1 only for the "recomendation" type; otherwise it is sent as null.
     */
    var recommended:Int? = null
    var arrayList:ArrayList<StudentReligionModel> = arrayListOf()
    var onlineAdmissionAdapter: OnlineAdmissionAdapter? = null
    lateinit var item: OnlineAdmissionModel
    var onlineAdmission: ArrayList<OnlineAdmissionModel> = arrayListOf()

    /**
     * Page to request next; the server's response overwrites it with the page it actually
     * returned.
     */
    var current_page = 1
    var page_count = 0
    var last_page = 0
    /**
     * Read by the scroll listener so that no new page is requested while one is still loading or
     * after the last page.
     */
    var isLoading = false
    var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_student_list, container, false)
        // Two separate lists: recyclerview holds the religion picker and recyclerView holds the
        // admission records.
        recyclerview = view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerview)
        swipeRefreshLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        toolbarLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.toolBarLayout)
        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        recyclerView = view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context,DividerItemDecoration.VERTICAL))
        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

         // The "type" argument is both the toolbar title and the switch below; requireArguments
         // throws if the fragment was opened without arguments.
         val title  = requireArguments().getString("type")
        toolbarLayout.title = title
        when(title){
            "religion" -> {
                recyclerview.visibility = View.VISIBLE
                recyclerview.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
                arrayList.clear()
                // The ids are not in display order, and the id is what gets sent: tapping
                // "Christian" sends religion 3.
                arrayList.add(StudentReligionModel(3,"Christian",false))
                arrayList.add(StudentReligionModel(1,"Muslim",false))
                arrayList.add(StudentReligionModel(2,"Hindu",false))
                arrayList.add(StudentReligionModel(4,"Buddhist",false))
                arrayList.add(StudentReligionModel(5,"Other",false))
                arrayList.add(StudentReligionModel(6,"Nil",false))
                studentReligionAdapter = StudentReligionAdapter(object : StudentReligionAdapter.OnListClickListener{
                    override fun onlistclicked(item: StudentReligionModel) {
                        // Changing the filter restarts paging from page 1 so that results from the
                        // old filter are dropped.
                        religion = item.id
                        this@StudentListFragment.reload()
                    }
                },arrayList)
                recyclerview.adapter = studentReligionAdapter
            }
            "recomendation" ->{
                recyclerview.visibility = View.GONE
                recommended = 1
            }
            "Admission type" -> recyclerview.visibility = View.GONE
            "Higher class" -> recyclerview.visibility = View.GONE
            "sibling" -> recyclerview.visibility = View.GONE
            "Cash report" -> recyclerview.visibility = View.GONE
        }

        getStudentAdmissionList()

        swipeRefreshLayout.setOnRefreshListener {
            reload()
        }
        // Paging state is reset before the scroll listener is attached.
        isLastPage = false
        isLoading = false
        current_page = 1
        setUpRecyclerView()
    }
    fun reload() {
        // Uses !!, so this must only run after setUpRecyclerView has created the adapter.
        onlineAdmissionAdapter!!.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        getStudentAdmissionList()
    }
    fun setUpRecyclerView() {

        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        recyclerView.layoutManager = mLayoutManager
        onlineAdmissionAdapter = OnlineAdmissionAdapter(object : OnlineAdmissionAdapter.OnListClickListener {
            override fun onlistclicked(item: OnlineAdmissionModel) {
                val bundle = Bundle()
                // The tapped record goes to the detail screen under the key "admission".
                bundle.putSerializable("admission", item as Serializable)
                findNavController()
                    .navigate(R.id.action_StudentListFragment_to_StudentDetailFragment2, bundle)
            }
        })
        recyclerView.adapter = onlineAdmissionAdapter
        // PaginationScrollListener checks isLastPage and isLoading before it calls loadMoreItems.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean = this@StudentListFragment.isLastPage
            override fun isLoading(): Boolean = this@StudentListFragment.isLoading

            override fun loadMoreItems() {
                // The loading flag is set at once so that more scroll events do not request the
                // same page again.
                this@StudentListFragment.isLoading = true
                current_page += 1

                getStudentAdmissionList()
            }
        })
    }

     fun getStudentAdmissionList() {
         isLoading = true

         // A page-1 fetch shows the spinner and empties the list, so the new results replace the
         // old ones instead of being added to them.
         if(current_page == 1){
             swipeRefreshLayout.isRefreshing = true
             onlineAdmissionAdapter?.clearData()
         }

         // A cancelled call reaches onFailure, which returns early because of isCanceled, so the
         // replaced request leaves the state alone.
         this.call?.cancel()
         call = activity?.let {
             APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
                 .getStudentAdmissionList(current_page,religion,null,null,recommended,null)
         }
         call?.enqueue(object : Callback<APIInterface.Model.GetAdmissionResult> {
             override fun onResponse(call: Call<APIInterface.Model.GetAdmissionResult>, response: Response<APIInterface.Model.GetAdmissionResult>) {
                 // Only a page-1 fetch turned the spinner on, so only a page-1 response turns it
                 // off.
                 if(current_page == 1){
                     swipeRefreshLayout.isRefreshing = false
                 }

                 isLoading = false

                 if (response.isSuccessful) {
                     onlineAdmission = response.body()!!.datas.data
                     page_count = response.body()!!.datas.page_count
                     current_page = response.body()!!.datas.current_page
                     last_page = response.body()!!.datas.last_page
                     // Paging ends when the server reports the last page or returns a short page.
                     // For example, with page_count 10, a response of 7 items marks the list as
                     // complete.
                     if (current_page == last_page || onlineAdmission.size < page_count) {
                         isLastPage = true
                         onlineAdmissionAdapter?.hasLoading = false
                     } else {
                         onlineAdmissionAdapter?.hasLoading = true
                     }

                     onlineAdmissionAdapter?.addData(response.body()!!.datas.data)

                 } else {
                     // A non-success HTTP response stops paging, so scrolling does not keep
                     // retrying.
                     isLastPage = true
                     onlineAdmissionAdapter?.hasLoading = false
                     onlineAdmissionAdapter?.let { it.notifyItemChanged(it.itemCount) }
                 }
             }

             override fun onFailure(call: Call<APIInterface.Model.GetAdmissionResult>, t: Throwable) {
                 // Cancellations come from newer requests replacing this one, so they must not
                 // change the shared state.
                 if (call.isCanceled) return
                 isLoading = false
                 // Steps the page back so that the next scroll retries the same page. For example,
                 // if page 3 fails, current_page becomes 2 and the next loadMoreItems asks for 3
                 // again.
                 if (current_page > 1) current_page -= 1
                 swipeRefreshLayout.isRefreshing = false
                 t.printStackTrace()
                 Log.d("data", Unit.toString())
                 activity?.let {
                     Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                 }
                 call.cancel()
             }
         })
     }

    companion object

    }
