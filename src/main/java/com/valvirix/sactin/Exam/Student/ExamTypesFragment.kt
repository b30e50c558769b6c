/*
 * Loads the exam types for one student from the API and lists them; tapping one opens
 * MarkDetailsActivity with that exam type and the student's id. The student arrives as the
 * serializable "selected_student" argument. onActivityCreated reads it and calls getExamTypes,
 * which shows the refresh spinner, hides the no-data text and enqueues the request. The response
 * callback replaces examTypeList and calls setupRecyclerView, which builds a fresh adapter around
 * that list. Pull-to-refresh repeats the same load for the same student.
 */
package com.valvirix.sactin.Exam.Student

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.OnExamTypeListClickListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExamTypesFragment : Fragment() {

    /**
     * Each load replaces this with a new list instead of clearing it, so an adapter built earlier
     * keeps the list it was given.
     */
    var examTypeList = ArrayList<ExamTypeModel>()
    var student_name: String? = ""
    lateinit var mAdapter: ExamTypesAdapter
    /**
     * Set only from the fragment arguments, then read again by the refresh listener and by every
     * row click.
     */
    lateinit var selected_student: StudentModel

    companion object {
        fun newInstance() : ExamTypesFragment{
            return ExamTypesFragment()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exam_types, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first load needs the arguments, because the student id is the only request
        // parameter.
        if (arguments != null) {
            selected_student = requireArguments().getSerializable("selected_student") as StudentModel
            getExamTypes(selected_student.id)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // A student id of 0 is never sent to the API.
            if (selected_student.id != 0){
                getExamTypes(selected_student.id)
            }
        }
    }

    private fun setupRecyclerView() {
        val mListener =
            object : OnExamTypeListClickListener {
                override fun onListClick(item: ExamTypeModel) {
                    val activity = activity
                    if (activity != null) {
                        val intent = Intent(activity, MarkDetailsActivity::class.java)
                        intent.putExtra("examtype", item)
                        intent.putExtra("student_id", selected_student.id)
                        activity.startActivity(intent)
                    }
                }

            }

        // The no-data text is made visible only here, and getExamTypes hides it again at the start
        // of each load.
        if (examTypeList.size == 0) {
            val tv = requireView().findViewById<TextView>(R.id.textViewNoData)
            if (tv != null) tv.visibility = View.VISIBLE
        }

        // Each load builds a new adapter instead of notifying the old one, so the RecyclerView
        // shows the list from the latest response.
        mAdapter = ExamTypesAdapter(examTypeList, mListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

    }

    private fun getExamTypes(student_id: Int) {
        val swipeRefreshLayout: SwipeRefreshLayout? = requireView().findViewById(R.id.swipeRefreshLayout)

        swipeRefreshLayout?.isRefreshing = true

        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        examTypeList = ArrayList()

        val client = activity?.let { APIClient.getInstance()!!.getClient(it) } ?: throw NullPointerException()

        client.create(APIInterface::class.java).getExamTypes(student_id).enqueue(object :
            Callback<APIInterface.Model.ExamTypeResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.ExamTypeResult>,
                response: Response<APIInterface.Model.ExamTypeResult>
            ) {
                // The fragment's view can be destroyed before the response arrives, and returning
                // early keeps requireView from throwing.
                if (view == null) return
                val swipeRefreshLayout: SwipeRefreshLayout? = requireView().findViewById(R.id.swipeRefreshLayout)

                swipeRefreshLayout?.isRefreshing = false

                if (response.isSuccessful) {

                    // An unsuccessful HTTP status leaves examTypeList as the empty list set before
                    // the request, so the no-data text appears.
                    examTypeList = response.body()?.data ?: throw NullPointerException()
                }

                setupRecyclerView()
            }

            override fun onFailure(call: Call<APIInterface.Model.ExamTypeResult>, t: Throwable) {
                val activity = activity
                // This runs only while the fragment is attached, because the toast needs the
                // activity as its context. It stops the spinner and shows a network error toast.
                if(activity!=null) {
                    val swipeRefreshLayout: SwipeRefreshLayout? = requireView()?.findViewById(R.id.swipeRefreshLayout)
                    swipeRefreshLayout?.isRefreshing = false

                    Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }

}
