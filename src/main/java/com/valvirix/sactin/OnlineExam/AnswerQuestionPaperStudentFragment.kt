/*
 * Shows a student's online exam one question per page in a horizontal, snapping list, and lets
 * them submit a chosen option or open a separate screen to type an answer. onActivityCreated reads
 * the exam and student id from the arguments, fills the header and, on first setup only, calls
 * getQuestions, whose success replaces mQuestions and rebuilds the list through
 * initQuestionsRecyclerView. selectedQuestionPosition is shared by the Next button, the snap
 * helper and a scroll listener, and each change to it goes through updateOnQuestionChange to pick
 * which action button is visible. A submitted answer is sent by submitAnswer and, if accepted, the
 * questions are fetched again so counts and marks refresh. Network callbacks that arrive after the
 * view is gone set shouldReload, and the next onActivityCreated fetches again.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow

import es.dmoral.toasty.Toasty

import java.text.DecimalFormat

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class AnswerQuestionPaperStudentFragment : Fragment() {
    companion object{
        fun newInstance(): AnswerQuestionPaperStudentFragment {
            return AnswerQuestionPaperStudentFragment()
        }
        /**
         * Lives in the companion object, so one flag is shared by every instance of this fragment;
         * onActivityCreated reads and clears it.
         */
        var shouldReload=false
    }

    /**
     * Filled from the "online_exam" argument; the header, getQuestions and the reload after a
     * submit all read its fields.
     */
    private lateinit var mOnlineExamModel: OnlineExamModel
    private var selected_student_id = 0
    /**
     * Index into mQuestions of the page on screen. The Next label, the submit target and the
     * question handed to the typed-answer screen all use it. It survives reloads, so the list is
     * scrolled back to it.
     */
    private var selectedQuestionPosition = 0
    var mQuestions = ArrayList<QuestionModel>()
    var mAdapter: QuestionsViewStudentAdapter? = null
    /**
     * Cached so that onCreateView hands back the same view tree when the fragment's view is
     * created again, keeping the list, listeners and texts.
     */
    private var rootView:View?=null
    /**
     * Ensures listeners are attached and the first fetch runs only once for the cached view tree.
     */
    private var hasInitializedRootView = false
    /**
     * Kept across reloads so the snap helper and its scroll listener are created only once.
     */
    var pageHelper:PagerSnapHelper?=null

    val options: NavOptions = navOptions {
        anim {
            enter  = R.anim.slide_in_right
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_left
            popExit = R.anim.slide_out_right
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A reused view may still be attached to the old container; a View can have only one
        // parent, so it is detached before being returned.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_question_paper_view_student, container, false)
        }else{
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this instance, and with it rootView and mQuestions, across configuration changes.
        retainInstance = true
        if (arguments!=null) {
            if (requireArguments().containsKey("online_exam"))
                mOnlineExamModel = requireArguments().getSerializable("online_exam") as OnlineExamModel
            selected_student_id = requireArguments().getInt("selected_student_id",0)

            requireView().findViewById<TextView>(R.id.textViewClassSubject)?.text=SMSUtils.CapitaliseFirst(mOnlineExamModel.subject_name)
            // The submit date string is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "dd MMM,
            // hh:mm a".
            requireView().findViewById<TextView>(R.id.textViewSubmitDate)?.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","dd MMM, hh:mm a",mOnlineExamModel.online_exam_submit_date)

            requireView().findViewById<TextView>(R.id.textViewTotalMark)?.text=(mOnlineExamModel.total_marks)
            requireView().findViewById<TextView>(R.id.textViewTitle)?.text=mOnlineExamModel.online_exam_title

            if (!hasInitializedRootView) {
                hasInitializedRootView = true
                getQuestions(selected_student_id,mOnlineExamModel.id)

                requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener{activity?.onBackPressed()}


                requireView().findViewById<TextView>(R.id.textViewNext).setOnClickListener {
                    // Advances only while not on the last index. With 5 questions, index 4 fails 4
                    // < 4 and nothing happens. The scroll is programmatic, so the snap hooks may
                    // not fire; the position and labels are updated here directly.
                    if (selectedQuestionPosition<(mQuestions.size-1)) {
                        selectedQuestionPosition=selectedQuestionPosition+1
                        updateOnQuestionChange()
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(selectedQuestionPosition)
                    }
                }
                requireView().findViewById<TextView>(R.id.textViewSubmitButton).setOnClickListener {
                    if (mAdapter != null) {
                        // A null result and an item whose isChecked is false both get the same
                        // prompt; only a checked option is sent.
                        val selectedItem = mAdapter!!.getSelectedItem(selectedQuestionPosition)
                        selectedItem?.let {
                            if (it.isChecked){
                                // Disabled to stop duplicate submissions while the request runs;
                                // every callback path in submitAnswer enables it again.
                                requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.isEnabled=false
                                submitAnswer(it.option,mQuestions[selectedQuestionPosition].id)
                            }else{
                                Toast.makeText(context,"Please Choose An Answer !",Toast.LENGTH_SHORT).show()
                            }
                        }?: Toast.makeText(context,"Please Choose An Answer !",Toast.LENGTH_SHORT).show()
                    }
                }
                //add onclick for TextView
                requireView().findViewById<TextView>(R.id.textViewTypeAnswer).setOnClickListener {
                    // Questions that are not answer_type 1 are answered on another screen, which
                    // gets the current question and the student id.
                    val bundle= Bundle().apply {
                        putSerializable("question",mQuestions[selectedQuestionPosition])
                        putInt("selected_student_id",selected_student_id)
                    }
                    findNavController().navigate(R.id.action_questionPaperViewStudentFragment_to_answerQuestionFragment,bundle)
                }
            }

            // Refetches when an earlier response was dropped because the view was gone.
            if (shouldReload){
                shouldReload=false
                getQuestions(selected_student_id,mOnlineExamModel.id)
            }
        }
    }

    fun initQuestionsRecyclerView(context: Context){
        // The bottom bar is only ever made visible here; an empty list leaves it as the layout
        // sets it.
        if (mQuestions.size>0)
            requireView().findViewById<LinearLayout>(R.id.bottomLayout).visibility=View.VISIBLE

        // A question counts as answered when answer_id is set, and its online_exam_mark is added.
        // Three questions, two answered with marks 1.5 and 2, give answered 2 and marks 3.5.
        var answered = 0
        var marksObtained = 0.0
        for (question in mQuestions){
            if (question.answer_id!=null){
                answered++
                marksObtained += question.online_exam_mark
            }
        }
        requireView().findViewById<TextView>(R.id.textViewAnsweredNumber)?.text = answered.toString()

        //calculate marks obtained
        val df = DecimalFormat("#.#")
        // "#.#" keeps at most one decimal and drops a trailing zero: 3.0 shows "3"; 2.25 shows
        // "2.2" under the default half-even rounding.
        requireView().findViewById<TextView>(R.id.textViewMarksObtained)?.text = df.format(marksObtained).toString()
        updateOnQuestionChange()

        val onListClickListener = object : QuestionsViewStudentAdapter.OnListClickListener {
            // Tapping a question image opens it in a full-size popup; plain item clicks do
            // nothing.
            override fun onImageClicked(imageurl: String, imageView: ImageView) {
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, imageView, imageurl, null, null)
            }
            override fun onListClick(item: QuestionModel, position: Int) {
            }
        }
        // Horizontal, so each page holds one question side by side with the next.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        // Created only once, because each reload calls this method again and would otherwise stack
        // duplicate scroll listeners.
        if (pageHelper==null) {
            pageHelper = object : PagerSnapHelper() {
                // Called when a fling is released, so the position and labels change as soon as
                // the target page is known, before the scroll ends.
                override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                    val position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                    if (position != RecyclerView.NO_POSITION) {
                        selectedQuestionPosition = position
                        updateOnQuestionChange()
                    }

                    return position
                }
            }
            // Covers slow drags that settle without a fling. Once scrolling is idle, the snapped
            // view's position is taken and applied only if it differs.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    val lm = recyclerView.layoutManager ?: return
                    val snapView = pageHelper?.findSnapView(lm) ?: return
                    val position = lm.getPosition(snapView)
                    if (position != RecyclerView.NO_POSITION && position != selectedQuestionPosition) {
                        selectedQuestionPosition = position
                        updateOnQuestionChange()
                    }
                }
            })
        }
        // Runs on every init; attaching to the RecyclerView it is already attached to makes no
        // change.
        pageHelper!!.attachToRecyclerView(requireView().findViewById(R.id.recyclerView))

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        // A new adapter wraps the freshly fetched list, so answers set on the server show after a
        // reload.
        mAdapter = QuestionsViewStudentAdapter(mQuestions, onListClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        // Returns to the page shown before the reload, so after submitting the student stays on
        // the same question.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(selectedQuestionPosition)
    }

    fun updateOnQuestionChange(){
        // Shows the 1-based position over the total: index 2 of 10 gives "3/10 >". An empty list
        // gives "1/0 >" and then the method returns.
        requireView().findViewById<TextView>(R.id.textViewNext)?.text = "${(selectedQuestionPosition+1)}/${mQuestions.size}"+" >"

        // no question at the current position, e.g. an exam without questions
        if (selectedQuestionPosition !in mQuestions.indices) return

        //change view of Submit button depending on answer type or answered
        if (mQuestions[selectedQuestionPosition].answer_id==null){
            requireView().findViewById<TextView>(R.id.textViewSubmitted)?.visibility=View.GONE
            // Unanswered questions of answer_type 1 get the in-page submit button; any other type
            // goes through the typed-answer screen.
            if (mQuestions[selectedQuestionPosition].answer_type==1){
                requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.visibility=View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewTypeAnswer)?.visibility=View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.visibility=View.GONE
                requireView().findViewById<TextView>(R.id.textViewTypeAnswer)?.visibility=View.VISIBLE
            }
        }else {
            // Answered questions show only the submitted label, so no second answer can be started
            // from here.
            requireView().findViewById<TextView>(R.id.textViewTypeAnswer)?.visibility=View.GONE
            requireView().findViewById<TextView>(R.id.textViewSubmitted)?.visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.visibility=View.GONE
        }
    }

    /**
     * Fetches the paper for this student with any answers already given; the shown flow reads
     * answer_id, answer_type and online_exam_mark from the result.
     */
    private fun getQuestions(studid:Int,question_paper_id:Int) {

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE

        val retrofit: Retrofit? = context?.let { APIClient.instance!!.getClient(it) }

        val call: Call<APIInterface.Model.GetOnlineQuestionsResult> = retrofit!!.create(APIInterface::class.java).getQuestionPaperWithAnswers(studid,question_paper_id)
        call.enqueue(object : Callback<APIInterface.Model.GetOnlineQuestionsResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetOnlineQuestionsResult>,
                response: Response<APIInterface.Model.GetOnlineQuestionsResult>
            ) {
                // If the view was destroyed before the reply arrived, no views are touched; the
                // flag makes the next onActivityCreated fetch again.
                if (view == null) { shouldReload = true; return }
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                if (response.isSuccessful) {
                    // The whole list is replaced; selectedQuestionPosition is kept and reused by
                    // initQuestionsRecyclerView.
                    mQuestions = response.body()?.data!!

                    context?.let { initQuestionsRecyclerView(it) }

                } else {
                    // An unsuccessful HTTP reply leaves the current list as it is and only shows
                    // the no-data label.
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetOnlineQuestionsResult>, t: Throwable) {
                if (view == null) { shouldReload = true; return }
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }

    /**
     * Sends the chosen option as the answer text for one question, with no file part and two null
     * fields.
     */
    private fun submitAnswer(answer:String,question_id:Int) {
        val part: MultipartBody.Part? = null
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val retrofit: Retrofit? = context?.let { APIClient.instance!!.getClient(it) }
        val call: Call<APIInterface.Model.CreateAnswerResult> = retrofit!!.create(APIInterface::class.java).submitAnswer(
            selected_student_id,question_id,answer,part,null,null)

        call.enqueue(object : Callback<APIInterface.Model.CreateAnswerResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateAnswerResult>,
                response: Response<APIInterface.Model.CreateAnswerResult>
            ) {
                // With no current view, the button on the cached rootView is enabled again, so it
                // works once that view is shown again.
                if (view == null) {
                    rootView?.findViewById<TextView>(R.id.textViewSubmitButton)?.isEnabled = true
                    shouldReload = true
                    return
                }
                requireView().findViewById<TextView>(R.id.textViewSubmitButton).isEnabled=true
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                if (response.isSuccessful) {
                    // An accepted answer refetches so the answered count, marks and Submitted
                    // label update. A refusal shows the server's message and leaves this screen.
                    if (response.body()!!.status){
                        context?.let { Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                        getQuestions(selected_student_id,mOnlineExamModel.id)
                    }else{
                        context?.let { Toasty.warning(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                        findNavController().popBackStack()
                    }
                } else {
                    // HTTP 500 gets a server-error message; any other failed code gets a generic
                    // one.
                    if(response.code()==500)
                        context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show() }
                    else {
                        context?.let { Toasty.error(it, "Failed to Submit", Toast.LENGTH_LONG, true).show() }
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.CreateAnswerResult>, t: Throwable) {
                if (view == null) {
                    rootView?.findViewById<TextView>(R.id.textViewSubmitButton)?.isEnabled = true
                    shouldReload = true
                    return
                }
                // Transport failure: the button is enabled again so the student can retry.
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textViewSubmitButton).isEnabled=true
            }
        })
    }

}
