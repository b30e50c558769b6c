/*
 * Lists the quizzes of the student selected in the activity-scoped QuizViewModel as a two-column
 * grid and routes a tap to that quiz's intro screen. onActivityCreated shows the host toolbar with
 * back navigation, wires swipe-to-refresh to getQuizList and makes the first request. getQuizList
 * fetches the list into mValues. On success, setList builds a fresh adapter whose click listener
 * either navigates with the quiz and student id or rejects a quiz that already has a score. The
 * swipe indicator also serves as the loading indicator for every request.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 * Use the [QuizListStudentFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class QuizListStudentFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_list_student, container, false)
    }

    /**
     * Replaced as a whole by each successful fetch, then handed to a new adapter in setList.
     */
    var mValues: ArrayList<QuizModel> = arrayListOf()
    lateinit var viewModel: QuizViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This is the same activity-scoped instance that QuizHomeFragment reads, so
        // selected_student_id drives both screens.
        viewModel = ViewModelProvider(this.requireActivity()).get(QuizViewModel::class.java)

        // show ToolBar Layout
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.visibility = View.VISIBLE
        // The toolbar's back arrow hands off to the activity's back handling.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.setNavigationOnClickListener {
            activity?.onBackPressed()}

        // Swipe-Refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getQuizList() }

        getQuizList()
    }

    fun getQuizList() {
        // Turned on by hand so the first load shows the indicator too; any no-data text left from
        // an earlier failed load is hidden again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }

        val apii = retrofit!!.create(APIInterface::class.java)

        val call = apii.getQuizListStudent(viewModel.selected_student_id)
        call.enqueue(object : Callback<APIInterface.Model.GetQuizQuestionResult> {
            // Network or conversion failures stop the spinner and show a toast; if the view is
            // already gone, the callback returns before doing either.
            override fun onFailure(
                call: Call<APIInterface.Model.GetQuizQuestionResult>,
                t: Throwable
            ) {
                (view ?: return).findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }

            override fun onResponse(
                call: Call<APIInterface.Model.GetQuizQuestionResult>,
                response: Response<APIInterface.Model.GetQuizQuestionResult>
            ) {
                (view ?: return).findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                // On a non-successful status the previous adapter is kept and the no-data text is
                // shown.
                if (response.isSuccessful) {
                    mValues = response.body()!!.data
                    setList()
                } else {
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
            }
        })

    }

    fun setList() {
        // A new adapter is created on every successful load, so the grid always reflects the
        // latest mValues.
        val quizListAdapter = QuizListAdapter(mValues, object : QuizListAdapter.OnListClickListener { override fun onListClick(item: QuizModel) {
            // A null or empty quiz_scored_mark means the quiz has not been attempted; any
            // non-empty mark, such as "5", blocks entry with the "Already Attempted" toast.
            if (item.quiz_scored_mark.isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.putSerializable("quiz", item)
                // The student id travels in the bundle as well as in the shared view model.
                bundle.putInt("student_id", viewModel.selected_student_id)
                findNavController().navigate(R.id.action_quizListStudentFragment_to_quizHomeFragment, bundle)
            } else {
                context?.let { Toasty.error(it, "Already Attempted !!", Toast.LENGTH_SHORT).show() }}
        }})

        // The grid layout manager is also reassigned on every load, along with the adapter.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = quizListAdapter
    }

    /**
     * newInstance takes no arguments and returns a plain instance.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment QuizListStudentFragment.
         */
        @JvmStatic
        fun newInstance() =
            QuizListStudentFragment()
    }
}
