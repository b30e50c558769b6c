/*
 * Shows the teacher's subjects in a list fetched from the server, and when one is tapped passes it
 * to the question-creation screen. When the activity is created it hides two layouts in the host
 * activity and retitles the toolbar. It then loads subjects unless the list already holds some,
 * and swipe-to-refresh reloads them. getTeacherSubjects clears the list and starts the request; on
 * success it replaces subjectList and calls setupRecyclerView to bind a fresh adapter, and on
 * failure it stops the spinner and shows a network error toast.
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
import com.valvirix.sactin.Exam.ClassTeacher.ChooseTeacherSubjectFragment
import com.valvirix.sactin.Exam.ClassTeacher.TeacherSubjectsAdapter
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseSubjectFragment : Fragment() {
    lateinit var mAdapter: TeacherSubjectsAdapter
    var mview: View?=null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only once and later calls return the same view, so coming back to this fragment
        // reuses the view with its list still in it.
        if (mview == null)
            mview = inflater.inflate(R.layout.fragment_choose_teacher_subject, container, false)
        return mview
    }
    override  fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layout = activity?.findViewById<LinearLayout>(R.id.layoutName)
        val layout_date = activity?.findViewById<LinearLayout>(com.valvirix.sactin.depaulnh.R.id.layout_date)
        val titile = activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        layout?.visibility = View.GONE
        layout_date?.visibility = View.GONE
        titile?.title="Choose Subject"

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getTeacherSubjects()
        }
        // Skips the request when subjects are already loaded, as when the cached view is reused
        // after returning from the next screen.
        if (subjectList.size==0)
        getTeacherSubjects()
    }
    /**
     * A successful response replaces this list outright, and it is cleared at the start of each
     * fetch.
     */
    var subjectList: ArrayList<SubjectModel> = arrayListOf()


    private fun setupRecyclerView()
    {
        // Tapping a subject puts it in a bundle under the key "subject", so SubjectModel must be
        // Serializable for putSerializable, then navigates to question creation.
        val mOnListClickListener = object : OnListClickListener {
            override fun onListClick(item: SubjectModel) {
                val bundle = Bundle()
                bundle.putSerializable("subject",item)
                findNavController().navigate(R.id.action_chooseSubjectFragment3_to_teacherQuestionCreateFragment,bundle)
            }
        }
        // This only turns the empty message on; getTeacherSubjects hides it again before each
        // fetch.
        if(subjectList.size==0)
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE

        // A new adapter is built over the current list on every load instead of updating the old
        // one.
        mAdapter = TeacherSubjectsAdapter(subjectList, mOnListClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    companion object {
        fun newInstance(): ChooseSubjectFragment {
            return ChooseSubjectFragment()
        }
    }
    /**
     * Extends the other chooser's listener, so an object of this type can be used wherever that
     * listener is expected, as in the adapter's constructor.
     */
    interface OnListClickListener : ChooseTeacherSubjectFragment.OnListClickListener

    private fun getTeacherSubjects() {
        // Shows the spinner and hides the empty message while the request is in flight.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        // The old entries are dropped before the call, so a request that fails or is unsuccessful
        // leaves no stale subjects in the list.
        subjectList.clear()
        activity?.let { APIClient.getInstance()!!.getClient(it)!! }!!.create(APIInterface::class.java)!!.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {
                // The reply can arrive after the view is destroyed, and returning here keeps
                // requireView from throwing.
                if (view == null) return

                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
                if (response.isSuccessful) {
                    // On an unsuccessful response the list stays empty, so setupRecyclerView shows
                    // the empty message.
                    subjectList = response.body()!!.data
                }
                setupRecyclerView()
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                if (view == null) return
                // Only stops the spinner and shows the toast; setupRecyclerView is not called, so
                // the empty message stays hidden.
                activity?.let { it1 ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        false
                    Toasty.error(
                        it1,
                        R.string.no_network_message, Toast.LENGTH_SHORT, true
                    ).show()
                }
            }
        })


    }

}
