/*
 * Shows one online exam to a teacher: its class, time window, marks and publish state in the
 * header, and its questions in a list. From here the teacher can publish or unpublish the exam,
 * change its status, delete questions or the whole exam, share it to another subject's class, and
 * open the add, edit, evaluate and result screens. The exam arrives as the serializable
 * "online_exam" argument and is held in mOnlineExamModel, which fills the views and supplies the
 * fields for every update request. Questions come from a Retrofit call into mQuestions and are
 * bound through a new QuestionPaperAdapter each time. The inflated view and the instance are both
 * kept, so listeners are wired only on the first pass, and the companion flag shouldReload
 * triggers a refetch on a later pass.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host activity provides the toolbar, the options menu and the navigation graph that hold the
 * action ids used below; every network call is asynchronous and reports back through toasts and
 * the shared progressBar.
 */
class QuestionPaperViewFragment : Fragment() {

    /**
     * Inflated once and reused each time the view is recreated. The Retrofit callbacks look views
     * up through this field rather than requireView(), and most of them use !!, so they expect it
     * to have been set by onCreateView.
     */
    var rootView: View? = null

    /**
     * Set true on the first pass through onActivityCreated. Because rootView is reused, the header
     * text, listeners and first fetch on that view are set up only once per instance, and later
     * passes keep what that view already shows.
     */
    var hasInitializedRootView = false
    /**
     * Replaced by initQuestionsRecyclerView on every successful fetch; deleteQuestion notifies it
     * so only the removed row changes.
     */
    private var mAdapter: QuestionPaperAdapter? = null
    /**
     * Must be assigned from the "online_exam" argument before anything reads it. Every method
     * below reads this field, and the update callbacks change its publish_status and exam_status
     * after the server reports success.
     */
    private lateinit var mOnlineExamModel: OnlineExamModel
    /**
     * Slide animations: new screens come in from the right, and on going back they come in from
     * the left.
     */
    val options = navOptions {
        anim {
            enter = R.anim.slide_in_right
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_left
            popExit = R.anim.slide_out_right
        }
    }
    /**
     * Replaced whole by each successful getQuestions. Its size plus one becomes the next question
     * number, and deleteQuestion removes from it by index, so its order must match the adapter
     * rows.
     */
    var mQuestions: ArrayList<QuestionModel> = ArrayList()

    /**
     * Filled by getTeacherSubjects. Spinner position p maps to subjectList[p - 1] because position
     * 0 holds the placeholder entry.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()
    /**
     * Set by showShareDialog and used later by setupSpinner, which runs in the subject fetch
     * callback, so it must point at the open share dialog before that callback arrives.
     */
    var appCompatSpinnerSubject: AppCompatSpinner?=null
    /**
     * Kept in a field so shareOnlineExam can close the share dialog once the share succeeds.
     */
    var shareAlertDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Returns the same view object on every call so that state set on it earlier (text, switch,
     * listeners) is kept.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // First call inflates. Later calls detach the kept view from its old parent first, because
        // a view can have only one parent and the framework throws IllegalStateException when
        // adding a view that still has one.
        if (rootView == null) {
            rootView  = inflater.inflate(R.layout.fragment_question_paper_view, container, false)
        }else{
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    /**
     * Runs after onCreateView, so requireView() below returns the kept rootView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        // Keeps this instance, and so rootView, the lists and the flags, across configuration
        // changes instead of creating a new fragment.
        retainInstance = true

        // Without arguments, as from newInstance(), no setup, listener or fetch runs at all.
        val arg = arguments
        if (arg != null) {
            if (requireArguments().containsKey("online_exam")) {

                mOnlineExamModel = requireArguments().getSerializable("online_exam") as OnlineExamModel
            }
            // The toolbar belongs to the host activity, so its title and subtitle are set on every
            // pass, not just the first. This keeps them on this exam after returning from another
            // screen that may have changed them.
            if (activity != null) {
                val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbarLayout)
                toolbar?.subtitle =
                    SMSUtils.CapitaliseFirst(mOnlineExamModel.subject_name) + ", " + SMSUtils.changeDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM, yyyy",
                        mOnlineExamModel.online_exam_date
                    )
                toolbar?.title = mOnlineExamModel.online_exam_title
            }
            // One-time block: it binds the header, wires every listener and starts the first
            // fetch.
            if (!hasInitializedRootView) {
                hasInitializedRootView = true

                // A division is present: class and division names joined by a space. Without one,
                // only the class name is shown.
                if (mOnlineExamModel.division_id != null) {
                    requireView().findViewById<TextView>(R.id.textViewClass)
                        ?.let {
                            it.setText(mOnlineExamModel.class_name+" "+mOnlineExamModel.division_name)
                        }

                } else {
                    requireView().findViewById<TextView>(R.id.textViewClass)?.setText(mOnlineExamModel.class_name)
                }

                // Start and submit timestamps are both reduced to "hh:mm a" and joined by " - " to
                // show the exam window.
                requireView().findViewById<TextView>(R.id.textViewTime)
                    ?.let {
                        it.setText(
                            SMSUtils.changeDateFormat(
                                "yyyy-MM-dd HH:mm:ss",
                                "hh:mm a",
                                mOnlineExamModel.online_exam_date
                            ) + " - " + SMSUtils.changeDateFormat(
                                "yyyy-MM-dd HH:mm:ss",
                                "hh:mm a",
                                mOnlineExamModel.online_exam_submit_date
                            )
                        )
                    }
                requireView().findViewById<TextView>(R.id.textViewTotalMark)
                    ?.let {
                        it.setText(mOnlineExamModel.total_marks)
                    }
                // publish_status 0 means unpublished: adding questions is shown and results and
                // status are hidden. Any other value takes the published branch.
                if(mOnlineExamModel.publish_status==0){
                    requireView().findViewById<TextView>(R.id.textViewPublish)
                        ?.let {
                            it.text = "Publish"
                        }
                    // The switch state is set before its listener is attached below, so restoring
                    // it here does not send an update request.
                    requireView().findViewById<SwitchCompat>(R.id.switchPublish)
                        ?.isChecked=false
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabViewResult)
                        ?.let {
                            it.visibility=View.GONE
                        }
                    requireView().findViewById<FloatingActionButton>(R.id.fabAddQuestion)
                        ?.let {
                            it.visibility=View.VISIBLE
                        }
                    requireView().findViewById<TextView>(R.id.textViewExamStatus)
                        ?.let {
                            it.visibility=View.GONE
                        }
                }else{
                    requireView().findViewById<TextView>(R.id.textViewPublish)
                        ?.let {
                            it.text = "Published"
                        }
                    requireView().findViewById<SwitchCompat>(R.id.switchPublish)
                        ?.isChecked=true
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabViewResult)
                        ?.let {
                            it.visibility=View.VISIBLE
                        }
                    requireView().findViewById<FloatingActionButton>(R.id.fabAddQuestion)
                        ?.let {
                            it.visibility=View.GONE
                        }
                    requireView().findViewById<TextView>(R.id.textViewExamStatus)
                        ?.let {
                            it.visibility=View.VISIBLE
                            // Same mapping as in upDateOnlineExam: 1, 2 and 3 have their own
                            // labels, while null, 0 and any other value show "Exam Ongoing".
                            when(mOnlineExamModel.exam_status){
                                null,0->{
                                    it.text="Exam Ongoing"
                                }
                                1->{
                                    it.text="Exam Over"

                                }
                                2->{
                                    it.text="Evaluating"

                                }
                                3->{
                                    it.text="Results Published"

                                }
                                else->{
                                    it.text="Exam Ongoing"

                                }
                            }
                        }
                }
                // Each user toggle sends a full exam update with publish status 1 for on and 0 for
                // off. The views only switch between published and unpublished layouts when that
                // request succeeds.
                requireView().findViewById<SwitchCompat>(R.id.switchPublish)
                    .setOnCheckedChangeListener { compoundButton, publish_status ->
                        if (publish_status) {
                            upDateOnlineExam(mOnlineExamModel.id,1)
                        }else{
                            upDateOnlineExam(mOnlineExamModel.id,0)

                        }

                    }
                requireView().findViewById<FloatingActionButton>(R.id.fabAddQuestion)
                    .setOnClickListener {
                        val bundle = Bundle()
                        // The next question number is taken from the loaded list. For example,
                        // with 4 questions loaded the add screen receives 5; before the first
                        // fetch returns it receives 1.
                        bundle.putInt("last_question_number", mQuestions.size + 1)
                        bundle.putInt("question_paper_id", mOnlineExamModel.id)
                        findNavController().navigate(R.id.action_viewstionPaperViewFragment_to_addQuestionFragment,bundle)
                    }
                requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabViewResult)
                    .setOnClickListener {
                        val bundle = Bundle()
                        // Result screen gets the whole exam model; the add screen above only gets
                        // the id.
                        bundle.putSerializable("question_paper", mOnlineExamModel)
                        findNavController().navigate(R.id.action_viewstionPaperViewFragment_to_examResultTeacherFragment, bundle)
                    }
                // First load. Pull to refresh repeats the same call, and getQuestions turns the
                // refresh spinner off when it finishes.
                getQuestions(mOnlineExamModel.id)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setOnRefreshListener { getQuestions(mOnlineExamModel.id) }
            }
            // The flag is in the companion, so it is shared by all instances. Callbacks here set
            // it when the view was gone, and it is cleared before fetching so the reload runs
            // once.
            if (shouldReload) {
                shouldReload = false
                getQuestions(mOnlineExamModel.id)
            }
        }

    }
    /**
     * Builds a new adapter over the current mQuestions each time it is called instead of updating
     * the old one, so a replaced list or a changed publish state shows up right away.
     */
    fun initQuestionsRecyclerView(context: Context) {
        val onQuestionClickListener: QuestionPaperAdapter.OnListClickListener = object : QuestionPaperAdapter.OnListClickListener {

            override fun onImageClicked(item: QuestionModel,imageView: ImageView) {
                // The attachment path is appended to APIClient.BASE_URL to form the full image
                // address for the popup.
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full,imageView, APIClient.BASE_URL + item.attachment, null, null)
            }

            // Evaluation opens for a single question, passed whole under "question".
            override fun onEvaluateClicked(item: QuestionModel) {
                val bundle = Bundle()
                bundle.putSerializable("question", item)
                findNavController().navigate(R.id.action_viewstionPaperViewFragment_to_evaluateAnswersFragment, bundle)
            }

            // Deletion is confirmed first; the row position is kept and used again after the
            // network call.
            override fun onDeleteClicked(item: QuestionModel, position: Int) {
                showDeleteConfirmDialog(item,position)

            }

            // Tapping a row does nothing here.
            override fun onListClick(item: QuestionModel, position: Int) {

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewQuestions)
            ?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        // The adapter's first argument is false while unpublished and true once published, so the
        // list must be rebuilt after the publish state changes.
        if(mOnlineExamModel.publish_status==0){
            mAdapter = QuestionPaperAdapter(false, mQuestions, onQuestionClickListener)
        }else{
            mAdapter = QuestionPaperAdapter(true, mQuestions, onQuestionClickListener)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewQuestions)?.setAdapter(mAdapter)
    }

    /**
     * Uses the platform AlertDialog. The position given here is the one removed from mQuestions if
     * the delete succeeds.
     */
    fun showDeleteConfirmDialog(item: QuestionModel,position: Int) {
        android.app.AlertDialog.Builder(context)
            .setMessage("Are sure to delete this Question ? ")
            .setPositiveButton(android.R.string.yes,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        deleteQuestion (item.id,position)

                    }
                })
            .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .show()
    }

    /**
     * Confirmation before the whole exam is deleted. Success leaves this screen (see
     * deleteOnlineExam).
     */
    fun showDeleteQuestionPaperConfirmDialog(id: Int) {
        android.app.AlertDialog.Builder(context)
            .setMessage("Are sure to delete this Exam ? ")
            .setPositiveButton(android.R.string.yes,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        deleteOnlineExam(id)
                    }
                })
            .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .show()
    }

    /**
     * Must be called while the fragment is attached and its view exists: requireView() and the !!
     * on the client both throw otherwise.
     */
    private fun getQuestions(question_paper_id: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        // With no context, the let gives null and !! throws a NullPointerException.
        val apii = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)

        apii.getQuestions(question_paper_id).enqueue(object : Callback<APIInterface.Model.GetOnlineQuestionsResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetOnlineQuestionsResult>?,
                response: Response<APIInterface.Model.GetOnlineQuestionsResult>
            ) {
                // Uses the kept rootView, since the fragment's view may already be destroyed when
                // the response arrives.
                rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                // The response is dropped if the view is gone. If the fragment is still attached,
                // shouldReload makes the next onActivityCreated fetch again.
                if (view == null) {
                    if (context != null) shouldReload = true
                    return
                }
                if (response.isSuccessful) {
                    // The list is replaced and a new adapter is built. body()!! expects every
                    // successful response to carry a body.
                    mQuestions = response.body()!!.data
                    context?.let { initQuestionsRecyclerView(it) }
                } else {
                    // Only a non-success HTTP status shows the no-data text; a successful empty
                    // list leaves the list empty without it.
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
            }

            // Network failure: the current list stays as it is, and a toast appears only if the
            // fragment is still attached.
            override fun onFailure(call: Call<APIInterface.Model.GetOnlineQuestionsResult>, t: Throwable) {
                rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    context?.let {
                        Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                    }

            }
        })
    }
    /**
     * Removal is by index, not by id, so position must still point to the same question in
     * mQuestions when the response comes back.
     */
    private fun deleteQuestion(questionId: Int, position: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.isVisible = true
        val apii = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)

        apii.deleteQuestion(questionId).enqueue(object : Callback<APIInterface.Model.DeleteQuestionResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.DeleteQuestionResult>,
                response: Response<APIInterface.Model.DeleteQuestionResult>
            ) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible = false
                if(response.isSuccessful){
                    context?.let {
                        Toasty.success(it,"Delete Successful",Toast.LENGTH_SHORT,true).show()
                    }
                    mQuestions.removeAt(position)
                    // Notifying a single removal lets the adapter animate just that row; the
                    // indexes of the later rows shift down by one.
                    mAdapter?.notifyItemRemoved(position)
                }else{
                    context?.let {
                        Toasty.error(it,"Failed to Delete !",Toast.LENGTH_SHORT,true).show()
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.DeleteQuestionResult>, t: Throwable) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible = false
                context?.let {
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
            }
        })
    }

    /**
     * Deletes the whole exam. On success it marks the exam list for reload and leaves this screen.
     */
    private fun deleteOnlineExam(examId: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.isVisible  = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val apii = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)

        apii.deleteOnlineExam(examId).enqueue(object : Callback<APIInterface.Model.DeleteQuestionResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.DeleteQuestionResult>,
                response: Response<APIInterface.Model.DeleteQuestionResult>
            ) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible  = false
                if(response.isSuccessful){
                    context?.let {
                        Toasty.success(it,"Delete Successful",Toast.LENGTH_SHORT,true).show()
                    }
                    // Sets the shouldReload flag on ExamListTeacherFragment before going back to
                    // it.
                    ExamListTeacherFragment.shouldReload = true
                 // findNavController() needs the fragment to be attached, so the pop is skipped if
                 // it was detached while the request was running.
                 if (isAdded) findNavController().popBackStack()
                }else{
                    context?.let {
                        Toasty.error(it,"Failed to Delete !",Toast.LENGTH_SHORT,true).show()
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.DeleteQuestionResult>, t: Throwable) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible = false
                    context?.let {
                        Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                    }
            }
        })
    }

    /**
     * Publishes (status 1) or unpublishes (status 0) by sending every editable exam field with the
     * new publish status and the current exam_status. The local model is changed only after
     * success.
     */
    private fun upDateOnlineExam(examId: Int,status:Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.isVisible  = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val apii = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)

        apii.upDateOnlineExam(
            examId,
            mOnlineExamModel.online_exam_title,
            mOnlineExamModel.total_marks,
            mOnlineExamModel.online_exam_date,
            mOnlineExamModel.online_exam_submit_date,
            status,
            mOnlineExamModel.exam_status
        ).enqueue(object : Callback<APIInterface.Model.UpdateOnlineExamResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.UpdateOnlineExamResult>,
                response: Response<APIInterface.Model.UpdateOnlineExamResult>
            ) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible  = false
                if(response.isSuccessful){

                    // These branches repeat the unpublished and published view states set in
                    // onActivityCreated, using rootView because the callback may arrive late.
                    if(status==0){
                        context?.let {
                            Toasty.success(it,"UnPublished",Toast.LENGTH_SHORT,true).show()
                        }
                        rootView!!.findViewById<ExtendedFloatingActionButton>(R.id.fabViewResult)
                            ?.let {
                                it.visibility=View.GONE
                            }
                        rootView!!.findViewById<FloatingActionButton>(R.id.fabAddQuestion)
                            ?.let {
                                it.visibility=View.VISIBLE
                            }
                        rootView!!.findViewById<TextView>(R.id.textViewExamStatus)
                            ?.let {
                                it.visibility=View.GONE
                            }
                    }else{
                        context?.let {
                            Toasty.success(it,"Published",Toast.LENGTH_SHORT,true).show()
                        }
                        rootView!!.findViewById<ExtendedFloatingActionButton>(R.id.fabViewResult)
                            ?.let {
                                it.visibility=View.VISIBLE
                            }
                        rootView!!.findViewById<FloatingActionButton>(R.id.fabAddQuestion)
                            ?.let {
                                it.visibility=View.GONE
                            }
                        rootView!!.findViewById<TextView>(R.id.textViewExamStatus)
                            ?.let {
                                it.visibility=View.VISIBLE

                                // Status label mapping, the same as in onActivityCreated.
                                when(mOnlineExamModel.exam_status){
                                    null,0->{
                                        it.text="Exam Ongoing"
                                    }
                                    1->{
                                        it.text="Exam Over"

                                    }
                                    2->{
                                        it.text="Evaluating"

                                    }
                                    3->{
                                        it.text="Results Published"

                                    }
                                    else->{
                                        it.text="Exam Ongoing"

                                    }
                                }
                            }

                    }


                    // Stored before getQuestions so that the rebuilt adapter gets the new
                    // published flag.
                    mOnlineExamModel.publish_status=status
                    // The list is refreshed now if the view exists; otherwise it is deferred to
                    // the next onActivityCreated.
                    if (view != null) getQuestions(mOnlineExamModel.id) else shouldReload = true
                    ExamListTeacherFragment.shouldReload = true
                }else{
                    context?.let {
                        Toasty.error(it,"Failed to Update !",Toast.LENGTH_SHORT,true).show()
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.UpdateOnlineExamResult>, t: Throwable) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible = false
                context?.let {
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
            }
        })
    }
    /**
     * Uses the same update endpoint but keeps publish_status and changes exam_status. Unlike the
     * publish path, it also checks the body's success flag, and body()!! expects a body on every
     * successful response.
     */
    private fun upDateOnlineExamStatus(examId: Int,examStatus:Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.isVisible  = true
        val apii = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)

        apii.upDateOnlineExam(
            examId,
            mOnlineExamModel.online_exam_title,
            mOnlineExamModel.total_marks,
            mOnlineExamModel.online_exam_date,
            mOnlineExamModel.online_exam_submit_date,
            mOnlineExamModel.publish_status,
         examStatus
        ).enqueue(object : Callback<APIInterface.Model.UpdateOnlineExamResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.UpdateOnlineExamResult>,
                response: Response<APIInterface.Model.UpdateOnlineExamResult>
            ) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible  = false
                if(response.isSuccessful){

                    if(response.body()!!.success){
                        context?.let {
                            Toasty.success(it,"Status Changed",Toast.LENGTH_SHORT,true).show()
                        }
                        // The model is updated only after the server confirms, so the
                        // change-status dialog preselects the confirmed value next time.
                        mOnlineExamModel.exam_status=examStatus

                        // Same label mapping as elsewhere; values outside 0 to 3 show "Exam
                        // Ongoing".
                        when(examStatus){
                            0->{
                                rootView!!.findViewById<TextView>(R.id.textViewExamStatus)
                                    ?.let {
                                        it.setText("Exam Ongoing")
                                    }
                            }
                            1->{
                                rootView!!.findViewById<TextView>(R.id.textViewExamStatus)
                                    ?.let {
                                        it.setText("Exam Over")

                                    }
                            }
                            2->{
                                rootView!!.findViewById<TextView>(R.id.textViewExamStatus)
                                    ?.let {
                                        it.setText("Evaluating")

                                    }
                            }
                            3->{
                                rootView!!.findViewById<TextView>(R.id.textViewExamStatus)
                                    ?.let {
                                        it.setText("Results Published")

                                    }
                            }
                            else->{
                            rootView!!.findViewById<TextView>(R.id.textViewExamStatus)
                                ?.let {
                                    it.setText("Exam Ongoing")

                                }
                            }
                        }
                        // Lets the exam list screen know it should reload.
                        ExamListTeacherFragment.shouldReload = true
                    }else{
                        context?.let {
                            Toasty.error(it,"Failed to Change !",Toast.LENGTH_SHORT,true).show()
                        }
                    }
                }else{
                    context?.let {
                        Toasty.error(it,"Failed to Change !",Toast.LENGTH_SHORT,true).show()
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.UpdateOnlineExamResult>, t: Throwable) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible = false
                context?.let {
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
            }
        })
    }

    /**
     * Nested callback type that takes a StudentModel; the question list uses
     * QuestionPaperAdapter.OnListClickListener instead.
     */
    interface OnListClickListener {
        fun onListClick(item: StudentModel)
    }
    /**
     * Opens a radio dialog preset to the current exam_status, with any value outside 1 to 3
     * preselecting "ongoing". Pressing Update sends the chosen status.
     */
    fun showChangeStatusDialog(context: Context) {
        val dialog: View = LayoutInflater.from(context)
            .inflate(R.layout.dialog_change_status, null)
        val alertDialog = AlertDialog.Builder(context)
            .setView(dialog)
            .show()
        // Asks for the soft keyboard to be shown when the dialog window opens.
        alertDialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        when(mOnlineExamModel.exam_status){
            0->{
                dialog.findViewById<RadioButton>(R.id.rbongoing)
                    ?.let {
                        it.isChecked=true
                    }
            }
            1->{
                dialog.findViewById<RadioButton>(R.id.rbover)
                    ?.let {
                        it.isChecked=true

                    }
            }
            2->{
                dialog.findViewById<RadioButton>(R.id.rbevaluating)
                    ?.let {
                        it.isChecked=true

                    }
            }
            3->{
                dialog.findViewById<RadioButton>(R.id.rbresultpublished)
                    ?.let {
                        it.isChecked=true

                    }
            }
            else->{
                dialog.findViewById<RadioButton>(R.id.rbongoing)
                    ?.let {
                        it.isChecked=true

                    }
            }
        }

        dialog.findViewById<Button>(R.id.buttonUpdate)
            .setOnClickListener( object : View.OnClickListener
            {
                override fun onClick(v: View) {
                    // Gives -1 when no button is checked, and then no branch matches, so
                    // examStatus stays at 0.
                    val card=dialog.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId
                    var examStatus=0
                    // The ids map to 0 ongoing, 1 over, 2 evaluating and 3 results published, the
                    // same numbers the labels use. The order of the branches does not matter.
                    when(card){
                        R.id.rbongoing-> {
                            examStatus=0
                        }
                        R.id.rbover-> {
                            examStatus=1
                        }
                        R.id.rbresultpublished-> {
                            examStatus=3
                        }
                        R.id.rbevaluating-> {
                            examStatus=2
                        }
                    }

                    upDateOnlineExamStatus(mOnlineExamModel.id,examStatus)
                    // The dialog closes at once without waiting for the result; success or failure
                    // is reported only by toast.
                    alertDialog.dismiss()
                }
            })

    }

    /**
     * Sends owner, class, division and exam id to the share endpoint. division_id!! requires the
     * item to carry a division, which showShareDialog takes from the chosen subject.
     */
    fun shareOnlineExam(item:OnlineExamModel) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible  = true
        val apii = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)

        apii.shareOnlineExam(
            item.user_id,
            item.class_id,
            item.division_id!!,
            item.id
        ).enqueue(object : Callback<APIInterface.Model.ShareOnlineExamResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ShareOnlineExamResult>?,
                response: Response<APIInterface.Model.ShareOnlineExamResult>
            ) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar).isVisible  = false
                if (response.isSuccessful) {
                    context?.let {
                        // The server's message is shown as the success toast; body()!! expects a
                        // body on success.
                        Toasty.success(it,response.body()!!.message,Toast.LENGTH_SHORT,true).show()
                        // The share dialog is closed only on success, and only if the fragment is
                        // still attached; after a failure it stays open so the user can try again.
                        shareAlertDialog?.dismiss()
                    }

                } else {
                    context?.let {
                        Toasty.error(it,"Failed To Share !",Toast.LENGTH_SHORT,true).show()
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.ShareOnlineExamResult>,
                t: Throwable
            ) {
                // Cancels the failed call before the progress bar is hidden.
                call.cancel()
                rootView!!.findViewById<ProgressBar>(R.id.progressBar).isVisible  = false
                context?.let {
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
            }
        })
    }

    /**
     * Each opening fetches the teacher's subjects again, and the callback fills the spinner once
     * they arrive, so the dialog and spinner are kept in fields for later use.
     */
    fun showShareDialog(context: Context,item: OnlineExamModel) {
        val dialog: View = LayoutInflater.from(context)
            .inflate(R.layout.dialog_share_online_class, null)

        shareAlertDialog = AlertDialog.Builder(context)
            .setView(dialog)
            .show()
        appCompatSpinnerSubject =
            dialog.findViewById(R.id.appCompatSpinnerSubject)
        getTeacherSubjects()
        dialog.findViewById<Button>(R.id.buttonDone)
            .setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // Position 0 is the placeholder, and a negative value means nothing is
                    // selected; both stop the share.
                    if (appCompatSpinnerSubject!!.selectedItemPosition <= 0) {
                        Toast.makeText(context,"Please Choose a Subject !",Toast.LENGTH_SHORT).show()
                        return
                    } else {
                        // The first spinner entry is the "Select Subject" placeholder
                        val subject = subjectList[appCompatSpinnerSubject!!.selectedItemPosition - 1]
                      // A data-class copy that keeps the exam's id and owner but points class,
                      // division and batch at the chosen subject. For example, spinner position 3
                      // uses subjectList[2].
                      val itemTemp=  item.copy(class_id = subject.class_id, division_id = subject.division_id, batch_id=subject.batch_id)

                        shareOnlineExam(itemTemp)
                    }
                }

            })

    }
    /**
     * Builds the spinner labels: the placeholder, then one entry per subject in the form "subject
     * (class division)". For example, 2 subjects give 3 entries.
     */
    private fun setupSpinner() {

        val streamList = arrayOfNulls<String>(subjectList.size+1)
        streamList[0] = "Select Subject"
        for (i in 0 until subjectList.size) {
            streamList[i + 1] = subjectList[i].subject_name+" (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }
        // With no context the adapter is null, and the spinner is given a null adapter.
        val arrayAdapter =
            context?.let { ArrayAdapter<Any?>(it, android.R.layout.simple_spinner_item, streamList) }
        arrayAdapter?.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.setAdapter(arrayAdapter)
        // Selection events do nothing; the Done button reads the selected position directly.
        appCompatSpinnerSubject?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

    }
    /**
     * Requires the view and a context at call time. Its callback calls setupSpinner, which fills
     * whatever spinner appCompatSpinnerSubject points to at that moment.
     */
    private fun getTeacherSubjects() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible  = true

        val apii = context?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java)

        apii.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherSubjectResult?>,
                response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {
                // rootView!! expects the view to have been created by onCreateView.
                rootView!!.findViewById<ProgressBar>(R.id.progressBar).isVisible  = false
                if (response.isSuccessful) {
                    // A non-success status only hides the progress bar and leaves the spinner as
                    // it was, without a message. body()!! expects a body on success.
                    subjectList = response.body()!!.data
                    setupSpinner()
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.TeacherSubjectResult?>,
                t: Throwable
            ) {
                rootView!!.findViewById<ProgressBar>(R.id.progressBar)?.isVisible  = false
                context?.let {
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }

            }
        })
    }



    /**
     * Called only because setHasOptionsMenu(true) is set in onActivityCreated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_online_exam, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Each menu item is matched by id, and the result from super is always returned, even for
     * items handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_edit) {
            val bundle = Bundle()
            bundle.putSerializable("exam", mOnlineExamModel)
            // The edit screen receives the model under "exam", not the "online_exam" key this
            // fragment reads.
            findNavController().navigate(R.id.action_viewstionPaperViewFragment_to_createQuestionPaperFragment,bundle)

        }
        else if (item.itemId == R.id.action_delete) {
            showDeleteQuestionPaperConfirmDialog(mOnlineExamModel.id)

        }
        else if (item.itemId == R.id.action_share) {
            context?.let { showShareDialog(it,mOnlineExamModel) }
        }
        else if (item.itemId == R.id.action_change_status) {
            context?.let { showChangeStatusDialog(it) }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Shared by every instance of this fragment. It is read and cleared in onActivityCreated
         * and set by the fetch and publish callbacks when the view is gone.
         */
        var shouldReload = false

        /**
         * Creates the fragment with no arguments, so onActivityCreated skips all its setup until
         * "online_exam" arguments are supplied.
         */
        fun newInstance() =
            QuestionPaperViewFragment()
    }


}
