/*
 * Loads a teacher's assessments from the API into a vertical list and, when a row is tapped,
 * navigates to a description screen with that assessment. onCreateView wires pull-to-refresh and
 * the toolbar back button, then starts the first fetch. getTeacherAssessment is the one load path,
 * used by the first display, by pull-to-refresh and by the shouldReload flag. A successful
 * response replaces the adapter with a new one. A failure shows a network error toast.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherAssessmentSelectFragment : Fragment() {

    lateinit var toolbarLayout: androidx.appcompat.widget.Toolbar
    lateinit var swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    var mView: View? = null
    companion object {
        /**
         * Lives in the companion, so it is shared by every instance. Setting it to true before
         * onActivityCreated runs triggers one more fetch, and the flag is then cleared.
         */
        var shouldReload = false
    }
    var mAdapter: AssessmentAdapter? = null
    lateinit var selected_assessment: AssessmentModel
    lateinit var recyclerView: RecyclerView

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
        mView = inflater.inflate(R.layout.fragment_teacher_assessment_select, container, false)

        swipeRefreshLayout = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(object : androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getTeacherAssessment();
            }
        })
        toolbarLayout = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout);

        toolbarLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.onBackPressed();
            }
        })
        recyclerView = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false
        )
        // This call must come after swipeRefreshLayout and recyclerView are assigned, because
        // getTeacherAssessment uses both lateinit fields and would throw if they were still unset.
        getTeacherAssessment();

        return mView

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle("Assessments");

        if (shouldReload) {
            // The flag is cleared before fetching, so one request to reload gives exactly one
            // extra fetch, on top of the one onCreateView already started.
            shouldReload = false
            getTeacherAssessment()
        }
    }

    fun getTeacherAssessment() {
        swipeRefreshLayout.isRefreshing = true
        // With no attached activity, apiClient is null and no request is enqueued.
        val apiClient: APIInterface? =
            activity?.let {APIClient.instance!!.getClient(it)!!.create(APIInterface::class.java)}
        val assessmentList = apiClient?.getTeacherAssessment()

        if (assessmentList != null) {
            assessmentList.enqueue(object : Callback<APIInterface.Model.GetAssessmentResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetAssessmentResult>,
                    response: Response<APIInterface.Model.GetAssessmentResult>
                ) {
                    swipeRefreshLayout.isRefreshing = false

                    // A non-success response only stops the spinner, so the list already on screen
                    // stays as it is.
                    if (response.isSuccessful) {
                        swipeRefreshLayout?.isRefreshing = false
                        val listener = object : AssessmentAdapter.OnListClickListener {
                            override fun onlistclicked(item: AssessmentModel) {
                                val args = Bundle()
                                // The destination receives the tapped item as a Serializable under
                                // the key "Assessment", so it must read that exact key.
                                args.putSerializable("Assessment", item)
                                findNavController().navigate(R.id.action_teacherAssessmentSelectFragment2_to_teacherAssessmentDescriptionSelectionFragment2,args)
                            }

                            // Long presses are accepted but do nothing on this screen.
                            override fun onListLongPress(item: AssessmentModel,pos:Int) {

                            }

                        }
                        // The code assumes a successful response always has a body; its data list
                        // goes straight to the adapter.
                        val data = response.body()!!.data



                        // A new adapter is built on every successful load, so the whole list is
                        // replaced rather than updated.
                        mAdapter = AssessmentAdapter(data, listener)
                        recyclerView!!.adapter = mAdapter

                    }

                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetAssessmentResult>,
                    t: Throwable
                ) {
                    swipeRefreshLayout.isRefreshing = false
                    // The toast appears only while the fragment still has a context, so a failure
                    // after detaching shows nothing.
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    call.cancel()
                }


            })

        }
    }
}
