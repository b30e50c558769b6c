/*
 * Shows the teacher's subjects for a chosen exam type in a pull-to-refresh list. onActivityCreated
 * reads the exam type from the arguments and rewrites the host activity's toolbar. It fetches the
 * list only when subjectList is empty, and the swipe gesture fetches it again. getTeacherSubjects
 * clears the list and calls the API asynchronously. On a response it replaces subjectList and
 * rebuilds the list through setupRecyclerView; on failure it stops the spinner and shows an error
 * toast.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseTeacherSubjectFragment : Fragment() {

    /**
     * Created once and reused, so setupRecyclerView can remove this same instance before adding it
     * again.
     */
    var itemDecoration: DividerItemDecoration? = null
    /**
     * Cached root view: onCreateView inflates only on the first call and returns the same view
     * afterwards, so a returning fragment keeps its loaded list.
     */
    var mview: View? = null
    lateinit var mAdapter: TeacherSubjectsAdapter
    lateinit var selected_exam_type: ExamTypeModel

    /**
     * A successful response replaces this reference rather than filling it, which is why the
     * adapter is rebuilt after every load.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_choose_teacher_subject, container, false)
        }

        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments selected_exam_type stays unset, and the toolbar, refresh listener and
        // first load are all skipped.
        if (arguments == null)
            return

        // Throws if "exam_type" is missing or is not an ExamTypeModel.
        selected_exam_type = arguments!!.getSerializable("exam_type") as ExamTypeModel
        setUpToolBar()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getTeacherSubjects()
            }
        })


        // Skips the network call when the fragment comes back still holding subjects from an
        // earlier load.
        if (subjectList.size == 0)
            getTeacherSubjects()
    }

    /**
     * Hides the activity's batch, subject, class and publish views and sets the title; it does
     * nothing while the fragment is detached from an activity.
     */
    private fun setUpToolBar() {
        if (activity != null) {
            val textViewTitleSubject = activity!!.findViewById<TextView>(R.id.textViewTitleSubject)
            val textViewTitle: TextView = activity!!.findViewById<View>(com.valvirix.sactin.depaulnh.R.id.textViewTitle) as TextView
            val textViewTitleBatch: TextView = activity!!.findViewById<View>(R.id.textViewTitleBatch) as TextView
            val textViewClassName = activity!!.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClassName)
            val switchPublish = activity!!.findViewById<SwitchCompat>(com.valvirix.sactin.depaulnh.R.id.switchPublish)
            val textViewPublish = activity!!.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewPublish)
            switchPublish.visibility = View.GONE
            textViewPublish.visibility = View.GONE
            textViewTitleBatch.visibility = View.GONE
            textViewTitleSubject.visibility = View.GONE
            textViewClassName.visibility = View.GONE
            textViewTitle.text = "Choose Subject"
        }
    }



    private fun setupRecyclerView() {

        val clickListener = object : OnListClickListener {
            override fun onListClick(item: SubjectModel) {

                // Packs the chosen exam type and the tapped subject under the keys "exam_type" and
                // "subject", the first being the key this fragment reads its own arguments with.
                val bundle = Bundle()
                bundle.putSerializable("exam_type", selected_exam_type)
                bundle.putSerializable("subject", item)
            }

        }

        // The label is only made visible here, and getTeacherSubjects hides it at the start of
        // each fetch, so it reflects the latest result.
        if (subjectList.size == 0) {
            val textViewNoData = requireView().findViewById<TextView>(R.id.textViewNoData)
            textViewNoData.visibility = View.VISIBLE
        }



        // A new adapter wraps the current subjectList on every load.
        mAdapter = TeacherSubjectsAdapter(subjectList, clickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The first call creates the divider, and later calls remove it before re-adding, so
        // repeated refreshes leave exactly one divider decoration.
        if (itemDecoration != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).removeItemDecoration(itemDecoration!!)
        } else {
            itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            itemDecoration!!.setDrawable(resources.getDrawable(R.drawable.table_divider))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }


    private fun getTeacherSubjects() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        // The list is emptied before the request, so a non-successful response leaves it empty and
        // setupRecyclerView then shows the no-data label.
        subjectList.clear()
        // retrofit is null when the fragment has no activity, and the !! on the next line then
        // throws.
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apiService = retrofit!!.create(APIInterface::class.java)
        apiService.getTeacherSubjectList()
                .enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
                    override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                        // The reply can arrive after the view is destroyed; returning here keeps
                        // requireView from throwing.
                        if (view == null)
                            return


                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                        if (response.isSuccessful)
                            subjectList = response.body()!!.data

                        setupRecyclerView()
                    }

                    override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {

                        // Nothing is shown once the fragment is no longer attached to an activity.
                        if (activity == null)
                            return


                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)

                        Toasty.error(activity!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

                    }
                })
    }

    /**
     * Receives the tapped subject row; setupRecyclerView hands its implementation to
     * TeacherSubjectsAdapter.
     */
    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }


    companion object {
        /**
         * The result has no arguments, so onActivityCreated returns before loading anything until
         * "exam_type" is supplied.
         */
        fun newInstance(): ChooseTeacherSubjectFragment {
            return ChooseTeacherSubjectFragment()
        }
    }
}
