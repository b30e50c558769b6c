/*
 * Shows a student's online exam as a horizontally paged list with one question per page, and lets
 * the student submit a chosen option or open a separate screen to type an answer. The exam and the
 * student come from static fields on OnlineExamStudentActivity. The questions are restored from
 * saved state or fetched with Retrofit, then handed to QuestionsViewStudentAdapter.
 * selectedQuestionPosition is the shared cursor: the Next and Previous buttons, snap scrolling and
 * the submit handlers move or read it, and updateOnQuestionChange redraws the bottom bar from it.
 * Answers made on the typing screen come back through the companion fields, which
 * onActivityCreated reads when the view is shown again.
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
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateAnswerResult
import com.valvirix.sactin.Api.APIInterface.Model.GetOnlineQuestionsResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import es.dmoral.toasty.Toasty
import java.text.DecimalFormat
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class QuestionPaperViewStudentFragment : Fragment() {

    /**
     * Kept across view recreations: onCreateView inflates it only once and afterwards returns the
     * same instance. It first detaches the instance from its old parent, because a View can have
     * only one parent.
     */
    private var rootView: View? = null

    private lateinit var mOnlineExamModel: OnlineExamModel
    /**
     * Backs the adapter. getQuestions replaces the whole list, after which setUpQuestions builds a
     * new adapter over the new list object. updateOnAnswered edits the items in place.
     */
    var mQuestions: ArrayList<QuestionModel> = ArrayList()
    /**
     * Index into mQuestions of the page shown. The button handlers keep it within 0 to size - 1,
     * and the snap listener sets it from the adapter position.
     */
    private var selectedQuestionPosition: Int = 0
    var mAdapter: QuestionsViewStudentAdapter? = null

    /**
     * The root view is reused, so onActivityCreated can run again on the same view. This flag
     * makes the listener and RecyclerView setup happen only the first time; later calls take the
     * refresh branch.
     */
    private var hasInitializedRootView = false
    private var selected_student_id: Int = 0

    var pageHelper: PagerSnapHelper? = null

    var snapOnScrollListener: SnapOnScrollListener? = null

    /**
     * Static fields outlive any one instance and act as the hand-off to this screen. shouldReload
     * forces a refetch. answeredQuestion and answered_position carry an answer to merge into
     * mQuestions, and -1 means no answer is pending.
     */
    companion object {
        fun newInstance() = QuestionPaperViewStudentFragment()
        var shouldReload = false
        var answeredQuestion: QuestionModel? = null
        var answered_position = -1
    }

    /**
     * Fades in and out and pops the back stack up to onlineMainFragment.
     */
    val options: NavOptions = navOptions {
        anim {
            enter = android.R.animator.fade_in
            exit = android.R.animator.fade_out
        }
        popUpTo = R.id.onlineMainFragment
    }

    // When allowed to answer only one question at a time
    var answerOnebyOne = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating only when null keeps the existing view tree, and so its adapter and listeners,
        // when the fragment returns from the back stack.
        if (rootView == null) {

            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_question_paper_view_student, container, false)
        } else {
            (rootView!!.parent as? ViewGroup)?.removeView(rootView)
        }

        return rootView!!

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Keeps this instance and its fields, including mQuestions and the flags, across
        // configuration changes instead of recreating the fragment.
        retainInstance = true

        mOnlineExamModel = OnlineExamStudentActivity.online_exam
        selected_student_id = OnlineExamStudentActivity.student.id


        // A non-empty restored list makes the first-time branch below skip the network fetch and
        // build the pages straight away.
        savedInstanceState?.let {
            mQuestions = it.getSerializable("questions") as ArrayList<QuestionModel>
        }

        // A touch listener that returns true consumes every touch, so the student cannot swipe
        // between pages. Moving between questions is then possible only through the Next and
        // Previous buttons.
        if (answerOnebyOne) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setOnTouchListener { view, motionEvent -> true }

            requireView().findViewById<TextView>(R.id.textViewPrevious).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.textViewClassSubject)?.let {
            it.text = SMSUtils.CapitaliseFirst(mOnlineExamModel.subject_name)
        }
        requireView().findViewById<TextView>(R.id.textViewSubmitDate)?.let {
            it.text = "${SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm", "dd MMM, hh:ss a", mOnlineExamModel.online_exam_date)} - ${SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm", "hh:ss a", mOnlineExamModel.online_exam_submit_date)}"
        }
        requireView().findViewById<TextView>(R.id.textViewTotalMark)?.let {
            it.text = mOnlineExamModel.total_marks
        }
        requireView().findViewById<TextView>(R.id.textViewTitle)?.let {
            it.text = mOnlineExamModel.online_exam_title
        }


        if (!hasInitializedRootView) {
            hasInitializedRootView = true

            // An empty list means nothing has been loaded or restored yet, so the questions are
            // fetched. Otherwise the kept list is shown again.
            if (mQuestions.size == 0) {
                getQuestions(
                    selected_student_id,
                    mOnlineExamModel.id
                )
            } else {
                // Jumps to the question that was just answered, so setUpQuestions scrolls to it.
                if (answeredQuestion != null) {
                    selectedQuestionPosition = answered_position
                }

                context?.let {
                    setUpQuestions(it)
                }

                // Merges the returned answer and then clears the hand-off fields, so the same
                // answer is not applied again on a later return.
                answeredQuestion?.let {
                    updateOnAnswered(answered_position, it)
                    answeredQuestion = null
                    answered_position = -1
                }
            }

            requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener { activity?.onBackPressed() }

            requireView().findViewById<TextView>(R.id.textViewNext).setOnClickListener {
                // In one-by-one mode the student cannot advance until the current question has an
                // answer_id, meaning it has been submitted.
                if (mQuestions[selectedQuestionPosition].answer_id == null && answerOnebyOne) {
                    Toast.makeText(context, "Please Submit An Answer",Toast.LENGTH_SHORT).show()
                } else {
                    // Stops at the last question, so with 5 questions the cursor never goes past
                    // index 4. The label and the scroll are updated together.
                    if (selectedQuestionPosition < mQuestions.size - 1) {
                        selectedQuestionPosition++
                        updateOnQuestionChange()

                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(selectedQuestionPosition)
                    }
                }
            }

            if (answerOnebyOne) {
                requireView().findViewById<TextView>(R.id.textViewPrevious)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewPrevious).setOnClickListener {

                    // Stops at the first question.
                    if (selectedQuestionPosition > 0) {
                        selectedQuestionPosition--
                        updateOnQuestionChange()

                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(selectedQuestionPosition)
                    }
                }

            }


            // Submits only for option questions. The adapter reports the selected option for the
            // current page; with nothing checked, or no selection at all, a prompt is shown
            // instead.
            requireView().findViewById<TextView>(R.id.textViewSubmitButton).setOnClickListener {
                if (mAdapter != null) {
                    mAdapter!!.getSelectedItem(selectedQuestionPosition)?.let {
                        if (it.isChecked) {
                            // The button is disabled before the request so a second tap cannot
                            // send the answer twice. Every branch of submitAnswer enables it
                            // again.
                            requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.let {
                                it.isEnabled = false
                            }
                            submitAnswer(it.option, mQuestions[selectedQuestionPosition].id, selectedQuestionPosition)
                        } else {
                            Toast.makeText(context, "Please Choose An Answer !",Toast.LENGTH_SHORT).show()
                        }
                    }?: run {
                        Toast.makeText(context, "Please Choose An Answer !",Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Sends the question, the student id and the position to the typing screen. The
            // position is what later comes back as answered_position.
            requireView().findViewById<TextView>(R.id.textViewTypeAnswer).setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable("question", mQuestions[selectedQuestionPosition])
                bundle.putInt("selected_student_id", selected_student_id)
                bundle.putInt("question_position", selectedQuestionPosition)

                findNavController().navigate(
                    R.id.action_questionPaperViewStudentFragment_to_answerQuestionFragment,
                    bundle
                )
            }

            initRecyclerView()


        } else {

            // Returning to a view that was already set up: a pending reload takes priority over
            // merging a returned answer. Here answeredQuestion is merged but not cleared.
            if (shouldReload) {
                shouldReload = false
                getQuestions(
                    selected_student_id,
                    mOnlineExamModel.id
                )
            } else {
                answeredQuestion?.let {
                    updateOnAnswered(
                        answered_position,
                        it
                    )
                }
            }
        }

    }

    /**
     * Saves the list so that the savedInstanceState branch in onActivityCreated can rebuild the
     * pages without a refetch.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("questions", mQuestions)
        outState.putSerializable("answeredQuestion", answeredQuestion)
        outState.putSerializable("answered_position", answered_position)
    }


    /**
     * Copies the answer text and the three attachments onto the question at position, and sets
     * answer_id from the answer's id. A non-null answer_id is what updateCounts and
     * updateOnQuestionChange treat as answered. position must be a valid index into mQuestions.
     */
    fun updateOnAnswered(position: Int, answer: QuestionModel) {
        mQuestions[position].answer_attachemnt = answer.answer_attachemnt
        mQuestions[position].answer_attachemnt1 = answer.answer_attachemnt1
        mQuestions[position].answer_attachemnt2 = answer.answer_attachemnt2
        mQuestions[position].online_exam_answer = answer.online_exam_answer
        mQuestions[position].answer_id = answer.id

        mAdapter?.notifyItemChanged(position)

        updateCounts()
        updateOnQuestionChange()
    }


    /**
     * PagerSnapHelper settles scrolling on one item at a time. The snap listener copies each new
     * snapped position into selectedQuestionPosition and refreshes the bottom bar. The null check
     * keeps the scroll listener from being added twice.
     */
    fun initRecyclerView() {

        pageHelper = PagerSnapHelper()
        pageHelper!!.attachToRecyclerView(requireView().findViewById(R.id.recyclerView))

        // Instantiate an anonymous object for OnSnapPositionChangeListener
        val onSnapPositionChangeListener = object : SnapOnScrollListener.OnSnapPositionChangeListener {
            override fun onSnapPositionChange(position: Int) {
                selectedQuestionPosition = position
                updateOnQuestionChange()
            }
        }

        if (snapOnScrollListener == null) {
            snapOnScrollListener = SnapOnScrollListener(
                pageHelper as SnapHelper,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
                onSnapPositionChangeListener
            )

            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(
                snapOnScrollListener!!
            )
        }
    }


    /**
     * The bottom bar is made visible only when there are questions and exam_status is null or
     * converts to 0. For example, status 1 leaves it as the layout sets it.
     */
    fun setUpQuestions(context: Context) {

        if (mQuestions.size > 0) {

            // Show the bottom bar when the exam status is unset or 0
            if (mOnlineExamModel.exam_status?.toInt() ?: 0 == 0) {
                requireView().findViewById<LinearLayout>(R.id.bottomLayout)?.visibility =
                    View.VISIBLE

            }
        }


        updateCounts()
        updateOnQuestionChange()

        // Setting up the adapter onclick
        val onListClickListener = object : QuestionsViewStudentAdapter.OnListClickListener {
            override fun onImageClicked(imageurl: String, imageView: ImageView) {
                PhotoFullPopupWindow(
                    activity,
                    R.layout.popup_photo_full,
                    imageView,
                    imageurl,
                    null,
                    null
                )
            }

            // Item clicks are ignored; only image clicks open the full-size popup.
            override fun onListClick(item: QuestionModel, position: Int) {
            }
        }

        // Creates the recyclerview adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A new adapter is created on every call, over whatever list object mQuestions holds at
        // that moment.
        mAdapter = QuestionsViewStudentAdapter(mQuestions, onListClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        // Restores the page, for example the answered question chosen in onActivityCreated.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(selectedQuestionPosition)


    }

    /**
     * Counts the questions that have an answer_id and adds up their online_exam_mark. For example,
     * answered questions worth 2.0 and 1.5 show "2" and "3.5", because the "#.#" format keeps at
     * most one decimal and drops a trailing zero.
     */
    fun updateCounts() {
        var answeredTotal = 0
        var marksTotal = 0.0

        for (question in mQuestions) {

            if (question.answer_id != null) {
                answeredTotal++
                marksTotal += question.online_exam_mark
            }
        }

        requireView().findViewById<TextView>(R.id.textViewAnsweredNumber)?.text = answeredTotal.toString()

        val df = DecimalFormat("#.#")
        requireView().findViewById<TextView>(R.id.textViewMarksObtained)?.text = df.format(marksTotal).toString()
    }

    /**
     * The label shows the 1-based position, so index 0 of 10 questions reads "1/10 >". An
     * unanswered question of answer_type 1 offers the submit button; other types offer the typing
     * screen. An answered question shows only the submitted label.
     */
    fun updateOnQuestionChange() {
        // an exam without questions: nothing to show (AnswerQuestionPaperStudentFragment guards the same)
        if (mQuestions.isEmpty()) return

        requireView().findViewById<TextView>(R.id.textViewNext)?.text ="${selectedQuestionPosition + 1}/${mQuestions.size} >"

        if (mQuestions[selectedQuestionPosition].answer_id == null) {
            requireView().findViewById<TextView>(R.id.textViewSubmitted)?.visibility = View.GONE
            if (mQuestions[selectedQuestionPosition].answer_type == 1) {
                requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.textViewTypeAnswer)?.visibility =View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.visibility =View.GONE
                requireView().findViewById<TextView>(R.id.textViewTypeAnswer)?.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textViewTypeAnswer)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewSubmitted)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.visibility = View.GONE
        }


    }


    /**
     * Shows the progress bar and requests the paper together with this student's earlier answers.
     * The callback may run after the view is gone, and requireView would then throw. In that case
     * it only sets shouldReload, so the next onActivityCreated fetches again.
     */
    private fun getQuestions(studid: Int, question_paper_id: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility =
            View.GONE

        val client: Retrofit? = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apiService = client!!.create(APIInterface::class.java)

        val call = apiService.getQuestionPaperWithAnswers(studid, question_paper_id)

        call.enqueue(object : Callback<GetOnlineQuestionsResult> {
            override fun onResponse(
                call: Call<GetOnlineQuestionsResult>,
                response: Response<GetOnlineQuestionsResult>
            ) {
                if (view == null) {
                    shouldReload = true
                    return
                }
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE


                // A successful response replaces the list and rebuilds the adapter and counts. Any
                // other HTTP status shows the no-data label.
                if (response.isSuccessful) {
                    mQuestions = response.body()!!.data


                    context?.let { setUpQuestions(it) }
                } else {

                    requireView().findViewById<TextView>(R.id.textViewNoData)
                        ?.visibility = View.VISIBLE
                }
            }

            // Uses rootView rather than requireView because the view may already be destroyed when
            // the network fails.
            override fun onFailure(call: Call<GetOnlineQuestionsResult>, t: Throwable) {
                rootView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE


                context?.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
            }
        })


    }

    /**
     * Sends the chosen option text as the answer, with the three attachment arguments set to null.
     */
    private fun submitAnswer(answer: String, question_id: Int, position: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val retrofit: Retrofit? = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apiService = retrofit!!.create(APIInterface::class.java)
        val call =
            apiService.submitAnswer(
                selected_student_id,
                question_id,
                answer, null, null, null
            )

        call.enqueue(object : Callback<CreateAnswerResult> {
            override fun onResponse(
                call: Call<CreateAnswerResult>,
                response: Response<CreateAnswerResult>
            ) {
                // If the view is gone, the kept rootView is used to re-enable the button and hide
                // the progress bar. shouldReload then makes the next display fetch the answers
                // from the server.
                if (view == null) {
                    rootView?.findViewById<TextView>(R.id.textViewSubmitButton)?.isEnabled = true
                    rootView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    shouldReload = true
                    return
                }
                requireView().findViewById<TextView>(R.id.textViewSubmitButton)?.let {
                    it.isEnabled = true
                }

                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                    View.GONE

                if (response.isSuccessful) {
                    // The body's status flag separates an accepted answer from a refused one. On
                    // acceptance, the returned answer is merged at the position captured when the
                    // request was made.
                    if (response.body()!!.status) {
                        context?.let {
                            Toasty.success(
                                it,
                                response.body()!!.message,
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        }

                        updateOnAnswered(position, response.body()!!.data!!)
                    } else {
                        context?.let {
                            Toasty.warning(
                                it,
                                response.body()!!.message,
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        }
                        // A refused answer shows the server message and leaves this screen.
                        findNavController().popBackStack()
                    }

                } else {
                    // HTTP 500 gets a short server-error toast; other failed statuses get a longer
                    // generic one. The answer is not merged in either case.
                    if (response.code() == 500) {
                        context?.let {
                            Toasty.error(
                                it,
                                "Server Error! Please Try again Later",
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        }
                    } else {
                        context?.let {
                            Toasty.error(
                                it,
                                "Failed to Submit",
                                Toast.LENGTH_LONG,
                                true
                            ).show()
                        }

                    }
                }
            }

            // On a network failure the toast is shown and the button is re-enabled through
            // rootView, so the student can submit again.
            override fun onFailure(call: Call<CreateAnswerResult>, t: Throwable) {

                context?.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                }

                rootView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                    View.GONE

                rootView?.findViewById<TextView>(R.id.textViewSubmitButton)?.isEnabled = true

            }

        })
    }


}
