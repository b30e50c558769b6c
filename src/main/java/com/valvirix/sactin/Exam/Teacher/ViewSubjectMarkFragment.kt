/*
 * Shows the marks of every student for one selected mark list. When its activity is created, the
 * fragment reads the mark list from its arguments and writes its titles into the host activity's
 * toolbar. It then starts an asynchronous request for the student marks. When a response arrives,
 * it builds the list with an adapter and a divider. A tap on a remark opens a dialog that shows
 * that student's remark text. The mark list must be read from the arguments before the toolbar
 * setup and the fetch, because both read its fields.
 */
package com.valvirix.sactin.Exam.Teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetStudentListExamMarkResult
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewSubjectMarkFragment : Fragment() {
    lateinit var mAdapter: ViewSubjectMarksAdapter
    /**
     * Assigned only in onActivityCreated, and only when arguments exist.
     */
    lateinit var selected_marklist: MarksModel
    var studentList = ArrayList<MarksModel>()
    /**
     * Holds the first row's total as text, and stays "0" while the list is empty.
     */
    var total_mark="0";

    companion object {
        fun newInstance(): ViewSubjectMarkFragment {
            val fragment= ViewSubjectMarkFragment()
            return fragment;
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_subject_mark_teacher, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments the fragment does nothing more: no toolbar titles, no fetch and no
        // back handler.
        if (arguments == null)
            return


        // The bundle must hold a serializable MarksModel under this key, and its pk_id selects
        // which marks are fetched.
        selected_marklist=requireArguments().getSerializable("selected_marklist") as MarksModel

        setUpToolBar()
        // Stops the RecyclerView from acting as a nested-scrolling child.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let { ViewCompat.setNestedScrollingEnabled(it, false) }

        getStudentMarks(selected_marklist.pk_id);


        requireView().findViewById<Toolbar>(R.id.toolbarLayout)?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })

    }

    /**
     * The title views are looked up in the host activity, not in this fragment's layout. The batch
     * and subject lines are hidden until this method makes them visible.
     */
    private fun setUpToolBar() {
        activity?.run {
            var textView=findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
            var batchTextView=findViewById<TextView>(R.id.textViewTitleBatch)
            var subjectTextView=findViewById<TextView>(R.id.textViewTitleSubject)
            batchTextView.visibility=View.VISIBLE
            subjectTextView.visibility=View.VISIBLE
            batchTextView.text=selected_marklist.batchname
            textView.text=selected_marklist.exam_name
            subjectTextView.text=selected_marklist.subject_name
        }
    }

    /**
     * Runs after each successful or unsuccessful response and rebuilds the adapter around the
     * current studentList.
     */
    private fun setupRecyclerView() {
        activity?.run {
            val interactionListener = object : OnListClickListener {
                override fun onListClick(item: MarksModel) {

                }

                override fun onRemarkClick(item: MarksModel, adapter_position: Int) {
                    showRemarkDialog(item, adapter_position)
                }
            }

            // For an empty list, only the no-data label is shown and the total label keeps its
            // previous text.
            if(studentList.size==0){
                requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility=View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility=View.GONE
                // Only row 0's total_mark is read, so the header shows one total for the whole
                // list.
                total_mark=studentList[0].total_mark!!.toString()
                requireView().findViewById<TextView>(R.id.textViewTotalMark)?.setText(studentList[0].total_mark)
            }

            mAdapter = ViewSubjectMarksAdapter(studentList, interactionListener)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))

            // Drop the previous divider before re-adding it, so it is not stacked on every reload
            if (itemDecoration != null) {
                // On a later call, the stored divider is removed here and added again below, so
                // the list keeps a single divider.
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.removeItemDecoration(itemDecoration!!)

            } else {

                // Created only on the first call, using the activity as context and the
                // table_divider drawable.
                itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
                itemDecoration!!.setDrawable(getResources().getDrawable(R.drawable.table_divider))
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(itemDecoration!!)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mAdapter

        }


    }

    /**
     * Shows the progress bar and empties the list before the request is sent.
     */
    private fun getStudentMarks(marklistId: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        studentList.clear()
        // The client is built from the host activity, so it is null when the fragment is detached.
        val apiClient = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apiInterface = apiClient!!.create(APIInterface::class.java)
        val call = apiInterface.getMarksToEdit(marklistId)
        call.enqueue(object : Callback<APIInterface.Model.GetStudentListExamMarkResult?> {
            override fun onResponse(call: Call<GetStudentListExamMarkResult?>, response: Response<GetStudentListExamMarkResult?>) {
                // The callback can arrive after the view is destroyed, so nothing is touched then.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                // For an unsuccessful response, studentList stays as cleared above, and
                // setupRecyclerView then shows the no-data label.
                if (response.isSuccessful) {
                    // Replaces the list reference instead of filling the existing list.
                    studentList = response.body()!!.data
                }
                setupRecyclerView()
            }

            // On failure, the progress bar is hidden and a network toast is shown, but the
            // RecyclerView is not set up.
            override fun onFailure(call: Call<GetStudentListExamMarkResult?>, t: Throwable) {
                if (view == null) return
                activity?.run {
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    Toasty.error(this, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }

        })


    }

    /**
     * Reached through the adapter's onRemarkClick. The remark is shown read-only in a TextView.
     */
    fun showRemarkDialog(student: MarksModel, adapter_position: Int) {
        activity?.run {
            val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
            val inflater: LayoutInflater = LayoutInflater.from(this)
            val dialogView: View = inflater.inflate(R.layout.dialog_view_remark, null)
            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.show()
            alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val textViewRemark= dialogView.findViewById<TextView>(R.id.textViewRemark)
            textViewRemark.text=student.text_remarks

        }
    }

    /**
     * Kept across fetches so that setupRecyclerView can find and remove the divider it added
     * before.
     */
    var itemDecoration: DividerItemDecoration? = null


    /**
     * Implemented inline in setupRecyclerView, where onListClick has an empty body.
     */
    interface OnListClickListener {
        fun onListClick(item: MarksModel)
        fun onRemarkClick(item: MarksModel, adapter_position: Int)
    }
}
