/*
 * Shows one student's homework list, taking the student from the fragment arguments once the host
 * activity exists. The first load, the retry button and pull-to-refresh all call the same fetch.
 * Each call resets the screen the same way before the reply goes to HomeworksCallback, which is
 * given this fragment.
 */
package com.valvirix.sactin.Homework.Student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import retrofit2.Retrofit

class StudentHomeworksFragment : Fragment() {
    var listener: OnListClickListener? = null
    var student_name: String? = ""
    lateinit var selected_student: StudentModel
    lateinit var mAdapter: HomeWorkStudentAdapter
    var mValues = ArrayList<HomeWorkModel>()
    var selected_student_id: Int = -1
    private val childrenList = ArrayList<StudentModel>()

    companion object {
        // Sets no arguments, so the caller must add a "selected_student" bundle before attaching,
        // or onActivityCreated returns early and nothing loads.
        fun newInstance(): StudentHomeworksFragment = StudentHomeworksFragment()
    }

    interface OnListClickListener {
        fun onListClick(item: HomeWorkModel, position: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_student_homeworks, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (arguments == null)
            return

        // The value under this key must be a serialized StudentModel, or the cast throws.
        selected_student = this.requireArguments().getSerializable("selected_student") as StudentModel
        getHomeworks(selected_student.id)

        // onCreateView has already inflated the layout by now, so the view is present.
        view!!.findViewById<Button>(R.id.buttonRetry).setOnClickListener {
            getHomeworks(selected_student.id)
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getHomeworks(selected_student.id)
        }
    }

    /**
     * Hides the empty-list and no-network views and starts the spinner before each request, so
     * every retry begins from the loading state.
     */
    private fun getHomeworks(id: Int) {
        (view!!.findViewById<TextView?>(R.id.textViewNoData))?.visibility = View.GONE
        (view!!.findViewById<View?>(R.id.layout_no_network))?.visibility = View.GONE

        (view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout))?.isRefreshing = true
        val client: Retrofit? = activity?.let { APIClient.getInstance()!!.getClient(it) }
        client!!.create(APIInterface::class.java).getStudentHomeworks(id).enqueue(HomeworksCallback(this))
    }

}
