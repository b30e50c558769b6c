/*
 * Shows one student's assessments on two lists: a horizontal row of past results and a vertical
 * list of assessments to open, both loaded through Retrofit. onActivityCreated takes the student
 * from StudentAssessmentActivity.student and fills the profile header. It then starts the results
 * and assessments requests, and pull-to-refresh repeats only the assessments request. Tapping an
 * assessment opens a confirmation dialog, and its Continue button asks the server for details. The
 * fragment navigates to the description screen only when that reply has no restriction. After
 * every response the matching adapter is built again over whatever list the field holds.
 */
package com.valvirix.sactin.Assessment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetAllAssessment
import com.valvirix.sactin.Api.APIInterface.Model.GetAssessmentDetailsResult
import com.valvirix.sactin.Api.APIInterface.Model.GetResultAssessment
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentAssessmentListFragment : Fragment() {

    /**
     * Holds the confirmation dialog most recently shown. Cancel and a successful details response
     * dismiss it through this field, and each call to showSubmitConfirmation overwrites it.
     */
    var mAlertDialog: AlertDialog? = null
    private var popupWindow: PopupWindow? = null
    lateinit var selected_student: StudentModel
    lateinit var selected_subject: SubjectModel
    /**
     * Kept as a field so the details callbacks can re-enable the button once the request ends,
     * whether it succeeded or failed.
     */
    var textViewContinue: TextView? = null

    private var childrenList = ArrayList<StudentModel>()
    /**
     * Backs the assessment list. getAllAssessment clears it and then replaces the reference with
     * the response data, so the old adapter no longer sees it and setupRecyclerView has to create
     * a new adapter.
     */
    private var mValues = ArrayList<AssessmentModel>()
    lateinit var user: SharedPrefManager.User

    companion object {
        @JvmStatic
        fun newInstance() = StudentAssessmentListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_student_assessment_list_upgraded, container, false)

    /**
     * selected_student must be assigned before either request starts, because both read its ids.
     * The !! throws if the activity's student is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.findViewById<Toolbar>(R.id.toolbarLayoutUpgraded)?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Hides the toolbar with id toolbarLayout, leaving toolbarLayoutUpgraded with its back
        // navigation as the one in use.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.visibility = View.GONE
        selected_student = StudentAssessmentActivity.student!!

        requireView().findViewById<TextView>(R.id.textViewProfileName).text =
            selected_student.student_name

        context?.let {
            // The photo URL is BASE_URL joined directly to the student's photo path. The
            // placeholder shows while the image loads.
            Glide.with(it).load("${APIClient.BASE_URL}${selected_student.photo}")
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(requireView().findViewById<CircleImageView>(R.id.imageViewProfile))
        }
        // Both loads run at the same time and each sets the refresh spinner on. Whichever callback
        // returns first turns it off, even while the other request is still pending.
        getResultAssessment()

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // A swipe reloads only the assessment list. The results row keeps what it last loaded.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getAllAssessment()
            }
        })
        getAllAssessment()

    }
    /**
     * Creates a new horizontal adapter over the current mResults. Tapping a result passes that
     * AssessmentAnswerModel to the answer screen as a Serializable under the key
     * "assessment_answer".
     */
    private fun setupresults()
    {
        val listClickListener = object : StudentAssessmentOverallAdapter.OnListClickListener {
            override fun onListClick(item: AssessmentAnswerModel) {
                val bundle = bundleOf()
                bundle.putSerializable("assessment_answer", item)
                findNavController().navigate(R.id.action_studentAssessmentListFragment_to_studentAssessmentAnswerFragment, bundle)
            }

        }

        val recyclerviewAssessmentList = requireView().findViewById<RecyclerView>(R.id.recyclerviewAssessmentList)
        recyclerviewAssessmentList?.layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.HORIZONTAL, false
        )
        assessmentResultAdapter = StudentAssessmentOverallAdapter(mResults, listClickListener)
        recyclerviewAssessmentList?.adapter = assessmentResultAdapter
    }

    /**
     * The dialog is shown before its views are filled. The fields are set right after show(), on
     * views the dialog already holds.
     */
    fun showSubmitConfirmation(context: Context, item: AssessmentModel) {

        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.dialog_assessment, null)

        val dialogBuilder = AlertDialog.Builder(context).setView(dialogView).create()
        mAlertDialog = dialogBuilder
        mAlertDialog?.show()

        val textViewSubjectName = dialogView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewSubjectName)
        val imageViewIcon = dialogView.findViewById<ImageView>(com.valvirix.sactin.depaulnh.R.id.imageViewIcon)
        val textViewDescription = dialogView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
        val textViewSubmitDate = dialogView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewSubmitDate)
        val textViewClass = dialogView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClass)
        val textViewTotalMark = dialogView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewTotalMark)


        textViewSubjectName?.text = item.subject.subject_name
        textViewDescription?.text = item.vchr_assessment_title
        textViewTotalMark?.text = item.int_exam_total_mark.toString()
        // Class and division names are joined with nothing between them.
        textViewClass?.text = item.classes.class_name+""+item.division.division_name

        // The date range reads as the start date and time, a dash, then only the time of the end
        // date. Both values are converted by SMSUtils.changeDateFormat from the server's pattern.
        textViewSubmitDate!!.text = "${SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm",
            "dd MMM, hh:ss a", item.date_start_date
        )} - ${SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm",
            "hh:ss a", item.date_end_date
        )}"

        // The background and the icon are both looked up from the subject name, so the two stay
        // consistent for the same subject.
        imageViewIcon?.setBackgroundResource(
            SubjectUtils.getSubjectBackgroundResource(
                item.subject.subject_name
            )
        )
        imageViewIcon?.setImageResource(SubjectUtils.getSubjectIconResource(item.subject.subject_name))
        val textViewCancel = dialogView.findViewById<TextView>(R.id.textViewCancel)
        textViewCancel.setOnClickListener { mAlertDialog?.dismiss() }

        textViewContinue = dialogView.findViewById<TextView>(R.id.textViewContinue)
        // The button stays disabled until one of getAssessmentDetails's callbacks re-enables it.
        // While it is disabled, further taps send no extra requests.
        textViewContinue!!.setOnClickListener {
            textViewContinue!!.isEnabled = false
            getAssessmentDetails(item)
        }


    }

    /**
     * This method only ever shows the no-data label. Hiding it is left to getAllAssessment, which
     * does so before every load.
     */
    private fun setupRecyclerView() {

        if (mValues.size == 0) {
            requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        }

        val listClickListener = object : StudentAssessmentListAdapter.OnListClickListener {
            override fun onListClick(item: AssessmentModel) {
                context?.let {
                    showSubmitConfirmation(
                        it,
                        item
                    )
                }


            }

        }

        val recyclerAssessmentList = requireView().findViewById<RecyclerView>(R.id.recyclerAssessmentList)
        recyclerAssessmentList?.layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.VERTICAL, false
        )
        // The adapter is rebuilt each time because mValues may now point to a different list
        // object than the one the previous adapter held.
        assessmentListAdapter = StudentAssessmentListAdapter(mValues, listClickListener)
        recyclerAssessmentList?.adapter = assessmentListAdapter


    }

    private var assessmentListAdapter: StudentAssessmentListAdapter? = null
    private var assessmentResultAdapter: StudentAssessmentOverallAdapter? = null


    private fun getAllAssessment() {

        // Clearing the list and notifying the adapter empties the visible list while the request
        // runs. If this is the first load, the adapter is still null and only the list is cleared.
        mValues.clear()
        assessmentListAdapter?.notifyDataSetChanged()
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE


        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = true

        // The !! on activity throws if the fragment is detached when a load starts, for example on
        // a refresh near teardown.
        val retrofit = APIClient.getInstance()!!.getClient(activity!!)
        val apiService = retrofit!!.create(APIInterface::class.java)

        apiService.getAllAssessment(selected_student.class_id,
            selected_student.division_id).enqueue(object : Callback<GetAllAssessment> {
            override fun onResponse(
                call: Call<GetAllAssessment>,
                response: Response<GetAllAssessment>
            ) {
                // A response can arrive after the view is destroyed. Returning here stops
                // setupRecyclerView from calling requireView, which would throw.
                if (view == null) return
                swipeRefreshLayout?.isRefreshing = false
                if (response.isSuccessful) {
                    // body()!! throws if a successful response has no body. On an unsuccessful
                    // status mValues stays the cleared list, so setupRecyclerView shows the
                    // no-data label.
                    mValues = response.body()!!.data
                }
                setupRecyclerView()
            }

            // On failure the list stays empty and setupRecyclerView is not called, so the no-data
            // label stays hidden and only the toast explains the empty screen.
            override fun onFailure(call: Call<GetAllAssessment>, t: Throwable) {
                if (activity != null) {
                    swipeRefreshLayout?.isRefreshing = false
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    call.cancel()
                }
            }
        })
    }
    /**
     * Called from the dialog's Continue button. It decides whether the student may open the
     * assessment before navigating anywhere.
     */
    private fun getAssessmentDetails(assessment: AssessmentModel) {

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        if(progressBar != null)
        {
            progressBar.visibility = View.VISIBLE
        }
        val retrofit = APIClient.getInstance()!!.getClient(activity!!)
        val apiService = retrofit!!.create(APIInterface::class.java)
        apiService.getAssessmentDetails(assessment.id,selected_student.id).enqueue(object : Callback<GetAssessmentDetailsResult> {
            override fun onResponse(
                call: Call<GetAssessmentDetailsResult>,
                response: Response<GetAssessmentDetailsResult>
            ) {
                // The spinner and the Continue button are reset first, so they recover whatever
                // the outcome.
                progressBar?.visibility = View.GONE
                textViewContinue?.isEnabled = true

                if (response.isSuccessful) {

                    val result = response.body()!!.data
                    // A null restricted means the student may attend. Any non-null value, whatever
                    // it holds, blocks navigation and shows the error toast instead.
                    if( result.restricted == null)
                    {
                        val bundle = Bundle()
                        bundle.putSerializable("Assessment", assessment)
                        bundle.putSerializable("student", selected_student)

                        findNavController().navigate(R.id.action_studentAssessmentListFragment_to_studentAssessmentDescriptionFragment, bundle)

                        // The dialog is dismissed only on the path that navigates. When the
                        // student is blocked it stays open with Continue enabled again.
                        mAlertDialog?.dismiss()
                    }else{
                        context?.let {    Toasty.error(it, "you cannot attend this exam !",Toast.LENGTH_SHORT,true).show()
                        }
                    }

                }else{
                    // A non-2xx status shows the same "cannot attend" message as a restriction, so
                    // the user cannot tell a server error from a refusal.
                    context?.let {    Toasty.error(it, "you cannot attend this exam !",Toast.LENGTH_SHORT,true).show()
                    }
                }
            }

            // A network failure resets the same controls as a response does and leaves the dialog
            // open.
            override fun onFailure(call: Call<GetAssessmentDetailsResult>, t: Throwable) {
                progressBar?.visibility = View.GONE
                textViewContinue?.isEnabled = true

                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }

    /**
     * Backs the results row. It is replaced with a new list on each successful response, which is
     * why setupresults always builds a new adapter.
     */
    private var mResults = ArrayList<AssessmentAnswerModel>()


    private fun getResultAssessment() {
        mResults.clear()
        assessmentResultAdapter?.notifyDataSetChanged()
        // This hides the shared no-data label too. setupresults never shows it again, so only the
        // assessments load controls it afterwards.
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = true

        val retrofit = APIClient.getInstance()!!.getClient(activity!!)
        val apiService = retrofit!!.create(APIInterface::class.java)
        apiService.getResultAssessment(selected_student.id).enqueue(object :
            Callback<GetResultAssessment> {
            override fun onResponse(
                call: Call<GetResultAssessment>,
                response: Response<GetResultAssessment>
            ) {
                if (view == null) return
                swipeRefreshLayout?.isRefreshing = false
                if (response.isSuccessful) {
                    val result = response.body()!!.data
                    // The server data is copied into a new list rather than used as it is, so the
                    // entries can be filtered.
                    mResults = ArrayList<AssessmentAnswerModel>()
                    for (model in result) {
                        // Null entries, and entries whose assessment is null, are dropped. For
                        // example, three returned entries with one missing assessment give two
                        // result cards.
                        if(model?.assessment != null)
                        {
                            mResults.add(model)
                        }
                    }
                    // only entries with an assessment are kept
                }
                setupresults()
            }

            override fun onFailure(call: Call<GetResultAssessment>, t: Throwable) {
                if (activity != null) {
                    // Logs the failure message, or the throwable's toString() when the message is
                    // null, and then resets the spinner and shows the network toast.
                    Log.e("errorr", t.message ?: t.toString())

                    swipeRefreshLayout?.isRefreshing = false
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    call.cancel()
                }
            }
        })
    }
}
