/*
 * Runs a timed quiz screen. It takes a quiz and its question list from the fragment arguments and
 * shows the questions as a swipeable stack. A countdown gives one minute per question. Submitting
 * posts the score to the server. State that must outlive the view is kept in an activity-scoped
 * QuizViewModel: remaining minutes, current stack position, submit-button state and student id.
 * onActivityCreated must run before any listener fires, because it sets mQuiz and viewModel. A
 * successful upload opens a confirmation dialog whose Ok navigates to the marks screen with the
 * answered list.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.littlemango.stacklayoutmanager.StackLayoutManager
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizFragment : Fragment() {

    /**
     * The countdown is kept in a field so onDestroyView and onDestroy can cancel it; otherwise
     * onTick would call requireView on a view that no longer exists.
     */
    var cT : CountDownTimer? = null
    /**
     * Quiz length in minutes, set from the question count. For example, 5 questions give 5.0.
     */
    var time_inminutes : Double = 1.0
    var submitDialog : AlertDialog? = null
    var mValues : ArrayList<QuizQuestionModel> = ArrayList()
    lateinit var viewModel: QuizViewModel
    lateinit var mAdapter : QuizQuestionsAdapter
    lateinit var mQuiz : QuizModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mQuiz = requireArguments().getSerializable("quiz") as QuizModel
        viewModel = ViewModelProvider(requireActivity()).get(QuizViewModel::class.java)

        //load question list
        if(mValues.isEmpty())
            mValues = requireArguments().getSerializable("questionlist") as ArrayList<QuizQuestionModel>
        else
            mValues = viewModel.mValues

        //reload enableability of button from viewmodel
        if(viewModel.is_button_enabled()) {
            requireView().findViewById<Button>(R.id.button_submit).isEnabled = true
            requireView().findViewById<Button>(R.id.button_submit).alpha = 1f
        }

        //one minute per question
        time_inminutes = mValues.size.toDouble()

        // -1.0 means the timer has never started. Once it has, elapsed_time holds the minutes
        // still left, so a recreated view resumes the countdown instead of restarting it.
        if(viewModel.elapsed_time == -1.0)
            viewModel.elapsed_time = time_inminutes

        // Answering is a class-wide flag on the adapter. onFinish turns it off, so it is turned
        // back on here each time the view is built.
        QuizQuestionsAdapter.setCanAnswer(true)

        if (getActivity() != null) {
            //hide the toolbar on this screen
            val toolbar = requireActivity().findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            if (toolbar!=null) {
                toolbar.setVisibility(View.GONE)
            }
        }

        //region StackView
        val mLayoutManager = StackLayoutManager(StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT, 3)
        mLayoutManager.setItemOffset(20)

        requireView().findViewById<RecyclerView>(R.id.rid1).layoutManager = mLayoutManager
        // Keeps viewModel.selected_pos in step with the card on top. The next and previous buttons
        // read it to pick their scroll target and to stop at either end.
        mLayoutManager.setItemChangedListener(object : StackLayoutManager.ItemChangedListener{
            override fun onItemChanged(position: Int) {
                viewModel.selected_pos = position
            }
        })
        //endregion

        var listener  = object : QuizQuestionsAdapter.OnSelectionChangeListener {
            // Called by the adapter whenever an answer changes. The button is only ever enabled
            // here, never disabled, so once every question is answered it stays on.
            override fun onSelectionChanged() {

                // Handle the question answered
                //only enable submit button when all questions answered
                if(checkAllAnswered()) {
                    viewModel.set_button_enabled(true)
                    requireView().findViewById<Button>(R.id.button_submit).isEnabled = viewModel.is_button_enabled()
                    requireView().findViewById<Button>(R.id.button_submit).alpha = 1f
                }
            }

        }

        mAdapter = QuizQuestionsAdapter(mValues,listener )
        requireView().findViewById<RecyclerView>(R.id.rid1).adapter = mAdapter


        requireView().findViewById<ImageView>(R.id.button_next).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View, ) {
                // Scrolls only while a later card exists. With 5 questions, position 4 is the last
                // card and nothing happens.
                if(viewModel.selected_pos < mValues.size-1)
                    requireView().findViewById<RecyclerView>(R.id.rid1).smoothScrollToPosition(viewModel.selected_pos + 1);
            }
        })
        requireView().findViewById<ImageView>(R.id.button_previous).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                if(viewModel.selected_pos > 0)
                    requireView().findViewById<RecyclerView>(R.id.rid1).smoothScrollToPosition(viewModel.selected_pos - 1);
            }
        })

        //region Countdowntimer
        //time left
        cT = object : CountDownTimer((viewModel.elapsed_time * 60 * 1000).toLong() , 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Stores the remaining time as fractional minutes. For example, 125000 ms gives
                // about 2.083.
                viewModel.elapsed_time = millisUntilFinished / (60 * 1000.0)
                Log.d("elapsedtime", viewModel.elapsed_time.toString())

                Log.d("millisfinished", millisUntilFinished.toString())
                // Splits the remaining milliseconds into minutes and seconds. For example, 125000
                // gives 125000 / 60000 = 2, shown as "02". The remainder 5000 / 1000 = 5 is shown
                // as "05", so the label reads "02:05".
                var Mins =  String.format("%02d", millisUntilFinished / 60000)
                var Seconds =  String.format("%02d", (millisUntilFinished % 60000) / 1000);
                if(requireView().findViewById<TextView>(R.id.countTime)!=null)
                    requireView().findViewById<TextView>(R.id.countTime).setText(Mins + ":" + Seconds);
            }

            // When time runs out, answering is locked and submit is enabled even if some questions
            // are unanswered.
            override fun onFinish() {
                if(requireView().findViewById<TextView>(R.id.countTime)!=null)
                    requireView().findViewById<TextView>(R.id.countTime).setText("Time Up!");

                QuizQuestionsAdapter.setCanAnswer(false)

                requireView().findViewById<Button>(R.id.button_submit).isEnabled = true
                requireView().findViewById<Button>(R.id.button_submit).alpha = 1f
                viewModel.set_button_enabled(true)
            }
        }
        cT?.start()
        //endregion

        requireView().findViewById<Button>(R.id.button_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {

                UpdateQuizMark()
            }

        })

        //handle back button
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                activity?.onBackPressed()
            }

        })
    }

    //to enable submit button
    fun checkAllAnswered() : Boolean {
        // Any question without a selected option blocks submission. An empty list counts as all
        // answered.
        for (question in mValues) {
            if (question.selected_option == null){
                return false
            }
        }
        return true
    }

    /**
     * Only the Ok button is set. It passes the question list and student id to the marks screen.
     */
    fun showSubmitConfirmation(context:Context){
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Confirmation")
        builder.setMessage("Are you sure to Submit ?")
        builder.setPositiveButton("Ok") { dialog, which ->

            val bundle = bundleOf("questionlist" to mValues, "student_id" to viewModel.selected_student_id)
            findNavController().navigate(R.id.action_quizFragment2_to_quizmarkstFragment,bundle);
        }
        // The dialog is kept so a later successful upload can dismiss it before showing a new one,
        // and the dialogs do not stack.
        submitDialog = builder.show()
    }

    /**
     * Counts correct answers and posts them to the server with the total question count.
     * Unanswered questions count toward the total but never toward correct_count. For example, 4
     * questions with 3 answered and 2 of those right post total 4, correct 2.
     */
    fun UpdateQuizMark() {

        var total_questions = mValues.size
        var correct_count = 0;

        for (question in mValues) {
            if(question.selected_option != null) {
                //if correct
                if (question.isanswerCorrect()) {
                    correct_count += 1
                }
            }
        }

        val apiService = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(
            APIInterface::class.java)

        val call = apiService.UpdateQuizMark(mQuiz.id, viewModel.selected_student_id, total_questions, correct_count)
        call.enqueue(object : Callback<APIInterface.Model.UpdateQuizMarkResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.UpdateQuizMarkResult>,
                response: Response<APIInterface.Model.UpdateQuizMarkResult>
            ) {
                // Only a successful response leads on to the confirmation dialog. Any other status
                // does nothing, so the user stays on the quiz and can press submit again.
                if(response.isSuccessful){
                    // The context is checked because the fragment may have been detached while the
                    // request was in flight.
                    if(context!=null) {
                        submitDialog?.dismiss()
                        showSubmitConfirmation(context!!)
                    }
                }
            }

            // Network or conversion errors show an error toast. The quiz stays open so the user
            // can submit again.
            override fun onFailure(call: Call<APIInterface.Model.UpdateQuizMarkResult>, t: Throwable) {
                if(context!=null)
                    Toasty.error(context!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()

        cT?.cancel()
    }

    /**
     * The timer is cancelled here as well as in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()

        cT?.cancel()
    }

    companion object {
        @JvmStatic
        fun newInstance() = QuizFragment()
    }
}
