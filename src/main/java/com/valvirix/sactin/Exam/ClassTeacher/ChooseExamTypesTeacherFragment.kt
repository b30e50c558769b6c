/*
 * Loads exam types from the API and lists them so a teacher can pick one for the subject passed in
 * the arguments. A pick navigates to AddMarkFragment carrying both the exam type and the subject.
 * The view is inflated once and kept in mview, and examTypeList is kept with it, so returning to
 * this fragment reuses both and skips the reload when the list is non-empty. onActivityCreated
 * reads the subject, sets the toolbar, wires pull-to-refresh and starts a load. getAllExamTypes
 * enqueues the call, and its callbacks rebuild the adapter from whatever list they end up with.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.Student.ExamTypesAdapter
import com.valvirix.sactin.Exam.OnExamTypeListClickListener
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseExamTypesTeacherFragment : Fragment() {
    /**
     * Cached root view; onCreateView inflates only when this is null and otherwise returns the
     * same view.
     */
    var mview: View? = null
    lateinit var mAdapter: ExamTypesAdapter
    /**
     * Set from the "subject" argument in onActivityCreated; the list click listener reads it, so
     * it must be set before any row is tapped.
     */
    lateinit var selected_subject:SubjectModel
    var examTypeList: ArrayList<ExamTypeModel> = arrayListOf()
    val options: NavOptions = navOptions(ChooseExamTypesTeacherOptions)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_choose_exam_types, container, false)
        }
        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments there is no subject, so the toolbar setup, the refresh wiring and the
        // load are all skipped.
        if (arguments==null) return
        selected_subject = requireArguments().getSerializable("subject") as SubjectModel
        setUpToolBar()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                getAllExamTypes()
            }
        // The list outlives view reuse, so data is fetched automatically only while it is still
        // empty; pull-to-refresh always fetches.
        if (examTypeList.size==0){
            getAllExamTypes()
        }
    }

    private fun setUpToolBar(){
        activity?.let { activity->
            val textViewExamType = activity.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewExamType)
            val textViewSubjectName = activity.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewSubjectName)
            val textViewToolbarTitle = activity.findViewById<TextView>(R.id.textViewToolbarTitle)
            // These toolbar views belong to the host activity and are shared with other screens,
            // so their text is cleared and they are hidden to avoid showing stale exam or subject
            // names.
            textViewExamType.visibility = View.GONE
            textViewSubjectName.visibility = View.GONE
            textViewExamType.text = ""
            textViewSubjectName.text = ""
            textViewToolbarTitle.text = "Choose Examination"
        }
    }

    private fun setupRecyclerView() {
        // A tap bundles the chosen exam type with the selected subject under the keys that the
        // next screen receives.
        val listner = object : OnExamTypeListClickListener{
            override fun onListClick(item: ExamTypeModel) {
                val bundle =Bundle()
                bundle.putSerializable("exam_type",item)
                bundle.putSerializable("subject",selected_subject)
                findNavController().navigate(R.id.action_ChooseExamTypesTeacherFragment_to_AddMarkFragment, bundle, options)
            }


        }

        // getAllExamTypes hides the no-data label before each load, so it reappears here only when
        // the finished load left the list empty.
        if (examTypeList.size==0){
            view?.findViewById<TextView>(R.id.textViewNoData)?.let {
                it.visibility = View.VISIBLE
            }
        }

        // A new adapter is built over the current list on every load rather than updating the old
        // one, so the RecyclerView always reflects the latest examTypeList object.
        mAdapter = ExamTypesAdapter(examTypeList, listner)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.adapter = mAdapter
        }
    }

    private fun getAllExamTypes(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        // The list is replaced with an empty one before the request, so a failed or unsuccessful
        // call leaves the screen with no items instead of old ones.
        examTypeList = arrayListOf()
        // The Retrofit client is built from the hosting activity's context.
        val retrofit = activity?.let { activity->
            APIClient.getInstance()!!.getClient(activity)
        }
        val apiInterface: APIInterface = retrofit!!.create(APIInterface::class.java)
        val examTypesCall: Call<APIInterface.Model.ExamTypeResult> = apiInterface.getAllExamTypes()

        examTypesCall.enqueue(object : Callback<APIInterface.Model.ExamTypeResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ExamTypeResult>,
                response: Response<APIInterface.Model.ExamTypeResult>
            ) {
                // The response can arrive after the view is destroyed; returning here keeps
                // requireView from throwing IllegalStateException.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                    it.isRefreshing = false
                }

                // On an unsuccessful response the list stays empty, so setupRecyclerView then
                // shows the no-data label.
                if (response.isSuccessful) {
                    examTypeList = response.body()!!.data

                }
                setupRecyclerView()
            }

            override fun onFailure(call: Call<APIInterface.Model.ExamTypeResult>, t: Throwable) {
                if (view == null) return
                activity?.let { activity ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // On failure the adapter gets a null listener, so the rows cannot be tapped,
                    // and an error toast reports the network problem.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = ExamTypesAdapter(examTypeList,null)
                    Toasty.error(activity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()



                }

            }
        }
        )

    }
    /**
     * Creates the fragment without arguments, so it must receive a "subject" argument before
     * onActivityCreated runs, or that method returns without loading.
     */
    companion object {
        fun newInstance() = ChooseExamTypesTeacherFragment()
    }
}
