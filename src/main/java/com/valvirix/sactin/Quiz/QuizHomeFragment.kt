/*
 * Shows the intro screen for one quiz, passed in the "quiz" argument, and starts it for the
 * student held in the activity-scoped QuizViewModel. Once the view exists, onActivityCreated hides
 * the host toolbar, fills in the title and calls getQuizList. getQuizList fetches the quiz's
 * questions into mValues and fills in the marks and time labels. The Start button calls startQuiz
 * only when the quiz is published. startQuiz registers the attempt on the server, resets the
 * shared view model's progress fields and navigates to the question screen with mValues and mQuiz.
 * Both requests run asynchronously through Retrofit callbacks and share one progress bar.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [QuizHomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class QuizHomeFragment : Fragment() {
    /**
     * Copied from the arguments in onCreate; they stay null when no arguments bundle is set.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_home, container, false)
    }

    /**
     * Set from the "quiz" argument in onActivityCreated; requireArguments throws if the fragment
     * has no arguments, and the cast needs a QuizModel under that key.
     */
    lateinit var mQuiz : QuizModel

    /**
     * Questions of mQuiz; the list stays empty until getQuizList succeeds, and startQuiz passes it
     * on as it stands at that moment.
     */
    var mValues: ArrayList<QuizQuestionModel> = arrayListOf()
    /**
     * Obtained from the activity rather than this fragment, so the selected student and quiz
     * progress are shared with the other fragments of that activity.
     */
    lateinit var viewModel: QuizViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // hide ToolBar Layout
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.visibility = View.GONE

        viewModel = ViewModelProvider(requireActivity()).get(QuizViewModel::class.java)

        mQuiz = requireArguments().getSerializable("quiz") as QuizModel

        requireView().findViewById<TextView>(R.id.texttitle).text = mQuiz.quiz_name

        // Starts loading the questions immediately; the Start listener below is attached before
        // the response arrives.
        getQuizList()

        // Start Button Click for Quiz
        requireView().findViewById<Button>(R.id.button_Start).setOnClickListener {
            // Only a status of exactly 1 counts as published; any other value shows a warning and
            // sends no request.
            if (mQuiz.question_publish_status == 1) {
                startQuiz() }
            else {
                context?.let { it1 -> Toasty.warning(it1, "Quiz not Published", Toast.LENGTH_SHORT, true).show()
            }}
        }
    }

    fun getQuizList() {
        // Shown here and hidden again in both callbacks, whatever the outcome.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)

        val call = apii.getQuizQuestions(mQuiz.id)
        call.enqueue(object : Callback<APIInterface.Model.GetQuizQuestionListResult> {
            override fun onFailure(
                call: Call<APIInterface.Model.GetQuizQuestionListResult>,
                t: Throwable
            ) {
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }

            override fun onResponse(
                call: Call<APIInterface.Model.GetQuizQuestionListResult>,
                response: Response<APIInterface.Model.GetQuizQuestionListResult>
            ) {
                // The response can arrive after the view is destroyed; returning here keeps
                // requireView from throwing IllegalStateException.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    // Both labels below are derived from the question count: with 10 questions
                    // they read "10 Marks" and "10 Mins".
                    mValues = response.body()!!.data
                    requireView().findViewById<Button>(R.id.button_Start)?.isEnabled = true

                    // Text Marks
                    requireView().findViewById<TextView>(R.id.textMark)?.text = mValues.size.toString() + " Marks"

                    // Text Time
                    requireView().findViewById<TextView>(R.id.textTime)?.text = mValues.size.toString() + " Mins"
                } else {
                    // An unsuccessful HTTP status shows the no-data text, and the Start button is
                    // left in whatever state the layout gave it.
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
            }
        })
    }

    fun startQuiz() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)

        // The attempt is recorded for the student currently selected in the shared view model.
        val call = apii.startQuiz(mQuiz.id, viewModel.selected_student_id)
        call.enqueue(object : Callback<APIInterface.Model.StartQuizResult> {
            override fun onFailure(call: Call<APIInterface.Model.StartQuizResult>, t: Throwable) {
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }

            override fun onResponse(
                call: Call<APIInterface.Model.StartQuizResult>,
                response: Response<APIInterface.Model.StartQuizResult>
            ) {
                // Same guard as in getQuizList, for a response that arrives after the view is
                // gone.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                // A non-successful status only hides the progress bar, so the user stays on this
                // screen with no message.
                if (response.isSuccessful) {
                    viewModel.set_button_enabled(false)

                    // Resets the shared progress so the question screen starts at the first
                    // question, with an elapsed time of -1.0.
                    viewModel.selected_pos = 0
                    viewModel.elapsed_time = -1.0

                    val bundle = Bundle()
                    bundle.putSerializable("questionlist", mValues)
                    bundle.putSerializable("quiz", mQuiz)
                    findNavController().navigate(R.id.action_quizHomeFragment_to_quizFragment2, bundle)
                }
            }
        })
    }

    /**
     * Builds the fragment with the two string arguments that onCreate reads back.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment QuizHomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            QuizHomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
