/*
 * Shows a paged list of online classes for one student and one subject, loaded from the server,
 * and opens a player screen when a row is tapped. When the activity is created, it reads the
 * student and subject from the arguments and asks for page one. It then sets up pull-to-refresh
 * and builds the RecyclerView, whose scroll listener asks for further pages. getOnlineClasses is
 * the only fetch path. It shares current_page, isLoading and isLastPage with the refresh handler
 * and the scroll listener. The first fetch starts before setupRecylerView runs, so the code relies
 * on the response arriving asynchronously, after mAdapter has been assigned.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Callback

class OnlineClassesStudentFragment : Fragment() {
    companion object {
        /**
         * No arguments are set here, so a fragment made only this way returns early in
         * onActivityCreated unless the caller adds a Bundle.
         */
        fun newInstance(): OnlineClassesStudentFragment {
            val fragment = OnlineClassesStudentFragment()
            return fragment
        }
    }

    /**
     * The adapter calls this with the tapped row's class.
     */
    interface OnListClickListener{
        fun onListClick(item: OnlineClassModel)
    }

    private lateinit var listener: OnListClickListener
    private var mValues = ArrayList<OnlineClassModel>()
    private lateinit var mAdapter : SubjectOnlineClassesAdapter

    /**
     * Holds the page that was last requested. Each successful response overwrites it with the
     * current_page the server reports.
     */
    var current_page = 1
    /**
     * Compared with the size of the returned page to decide whether more pages may follow.
     */
    var page_count = 0
    var last_page:Int = 0

    /**
     * Set from the start of a request until its response or failure. The scroll listener reads it
     * so it does not start a second page request meanwhile.
     */
    var isLoading = false
    var isLastPage = false

    lateinit var selected_student : StudentModel
    lateinit var selected_subject : SubjectModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_student_online_class_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments, nothing further happens: there is no fetch, no refresh handler and no
        // list setup.
        if(arguments == null){
            return
        }
        selected_student = requireArguments().getSerializable("selected_student") as StudentModel
        selected_subject = requireArguments().getSerializable("selected_subject") as SubjectModel

        getOnlineClasses()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clearing the adapter and resetting the paging state makes the reload of page one
                // replace the list instead of appending to it.
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getOnlineClasses()
            }

        })

        setupRecylerView()
    }

    private fun setupRecylerView(){
        listener = object : OnListClickListener {
            override fun onListClick(item: OnlineClassModel) {
                Log.d("clicked", "clicked")
                // With no link, the "enablewebrtc" preference (default false) picks the WebRTC
                // player or the other player. With a link, the other player is always used. In
                // both cases the student and class are passed as the "student" and "class" extras.
                if(item.online_class_link == null || item.online_class_link!!.isEmpty()){
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val use_webrtc = sharedPreferences.getBoolean("enablewebrtc", false)
                    var intent : Intent
                    if(use_webrtc){
                        intent = Intent(context, OnlineClassWebrtcPlayerActivity::class.java)
                    }else{
                        intent = Intent(context, OnlineClassPlayerNewActivity::class.java)
                    }
                    intent.putExtra("student", selected_student)
                    intent.putExtra("class", item)
                    startActivity(intent)
                }else{
                    var intent = Intent(context, OnlineClassPlayerNewActivity::class.java)
                    intent.putExtra("student", selected_student)
                    intent.putExtra("class", item)
                    startActivity(intent)
                }
            }


        }

        var layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        mAdapter = SubjectOnlineClassesAdapter(listener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter



        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : PaginationScrollListener(layoutManager) {

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // The page number goes up before the fetch. onFailure moves it back down.
            override fun loadMoreItems() {
                isLoading = true

                // Increment pageNo
                current_page++

                // now call api
                getOnlineClasses()
            }
        })

    }


    private fun getOnlineClasses(){
        isLoading = true
        // The refresh spinner is shown only for the first page. Later pages rely on the adapter's
        // loading row.
        if(current_page == 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        }
        // The no-data message is hidden at the start of every request and shown again only by the
        // response handler.
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE


        val apii  = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(

            APIInterface::class.java)


        var call : retrofit2.Call<APIInterface.Model.GetSubjectOnlineClassResult>
        call = apii.getSubjectOnlineClasses(selected_subject.teacher_subject_id, selected_student.id, current_page)
        call.enqueue(object :
            Callback<APIInterface.Model.GetSubjectOnlineClassResult> {
            override fun onResponse(
                call: retrofit2.Call<APIInterface.Model.GetSubjectOnlineClassResult>,
                response: retrofit2.Response<APIInterface.Model.GetSubjectOnlineClassResult>) {
                // If the view is gone, the whole update is skipped, including the reset of
                // isLoading.
                if (view == null) {
                    return
                }
                if(current_page == 1) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
                isLoading = false
                if(response.isSuccessful){
                    // When success is false, only the spinner and isLoading are reset. The list is
                    // left unchanged.
                    if(response.body()!!.success){
                        // mValues holds only this page's items, not the whole list.
                        mValues = response!!.body()!!.data.data

                        page_count = response!!.body()!!.data.page_count
                        current_page = response!!.body()!!.data.current_page
                        last_page = response!!.body()!!.data.last_page

                        // For example, page 2 of 5 that returns 10 items with page_count 10 keeps
                        // the loading row. Page 5 of 5, or a short page of 7 items, marks the list
                        // as finished.
                        if(current_page!=last_page && mValues!!.size >=page_count){
                            mAdapter.setHasLoading(true)
                        }else{
                            isLastPage = true
                            mAdapter.setHasLoading(false)
                        }
                        mAdapter.addData(mValues!!)

                        // The message appears only when nothing was loaded and no more pages are
                        // expected.
                        if(mAdapter.count == 0 && isLastPage == true){
                            requireView().findViewById<TextView>(R.id.textViewNoData)!!.visibility = View.VISIBLE
                        }
                    }
                }else{
                    // show the no-data message when the list is still empty
                    if(mAdapter.count == 0 ) {
                        requireView().findViewById<TextView>(R.id.textViewNoData)!!.visibility = View.VISIBLE
                    }

                }
            }

            override fun onFailure(call: retrofit2.Call<APIInterface.Model.GetSubjectOnlineClassResult>, t: Throwable) {
                if(current_page == 1) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
                isLoading = false
                // Stepping back lets the next scroll retry the same page. For example, if page 3
                // fails, current_page returns to 2, and loadMoreItems asks for page 3 again.
                if (current_page > 1) current_page--
                context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }

}
