/*
 * A screen for adding one question to a quiz. It reads the quiz from its arguments and collects
 * the question number, the question text, a list of options and the correct option. Options are
 * typed into a pop-up dialog and kept only in the adapter of the options list. Tapping an option
 * in that list copies its text into the correct-option field. On submit the fields are checked in
 * order, and then one Retrofit call sends the question with the options as a JSON string. A
 * successful response sets a shared reload flag and goes back to the previous screen.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.OnlineExam.OptionModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddQuizQuestionFragment : Fragment() {

    /**
     * Owns every option added so far; created empty in setUpOptions and read by addQuizQuestion
     * through getOptions, so it must be set before submit.
     */
    private var optionsAdapter: OptionsAdapter? = null
    lateinit var mQuiz: QuizModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_quiz_question, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)
        // Precondition: the arguments must hold a QuizModel under "Quiz"; requireArguments throws
        // if there are no arguments, and the cast fails if the key is missing.
        mQuiz = requireArguments().getSerializable("Quiz") as QuizModel

        activity?.run {
            val mToolbar = findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            mToolbar?.setNavigationOnClickListener { activity?.onBackPressed() }
        }

        activity?.findViewById<Toolbar?>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.title = "Create Question"

        // Prefills the question number when the caller passed one, e.g. 5 becomes the text "5";
        // without the key the field is left as the layout defines it.
        if (arguments != null && requireArguments().containsKey("last_question_number"))
            requireView().findViewById<EditText>(R.id.editTextQuestionNumber)
                .setText(requireArguments().getInt("last_question_number", 0).toString())


        // setUpOptions runs after this and replaces this listener with one that also hides the
        // keyboard.
        requireView().findViewById<FloatingActionButton>(R.id.fabAddQuestion)
            .setOnClickListener { context?.run { showAddOptionDialog(this) } }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            addQuizQuestion()
        }

        setUpOptions()
    }


    private fun setUpOptions() {
        requireView().findViewById<FloatingActionButton>(R.id.fabAddQuestion)
            .setOnClickListener { context?.run { showAddOptionDialog(this) };hideSoftKeyboard() }

        // Turns off nested scrolling on the options list.
        ViewCompat.setNestedScrollingEnabled(
            requireView().findViewById<RecyclerView>(R.id.recyclerViewOptions),
            false
        )
        // The correct answer is stored as the option's text, not its position, so the value sent
        // is whatever text the tapped option holds.
        val clickListener = object : OptionsAdapter.OnListClickListener {
            override fun onClicked(item: OptionModel) {
                requireView().findViewById<EditText>(R.id.editTextQuCorrectOption)
                    .setText(item.option)
            }
        }

        optionsAdapter = OptionsAdapter(arrayListOf(), clickListener)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewOptions)
            .layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewOptions).adapter = optionsAdapter
    }

    val list = arrayListOf<String>()
    fun showAddOptionDialog(context: Context) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_option, null)
        val alertDialog = AlertDialog.Builder(context).setView(dialogView).create()
        // Asks for the keyboard to be shown with the dialog; together with the flags cleared
        // below, this lets the option field receive typing straight away.
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Let the dialog's text field take focus and show the keyboard
        alertDialog.window!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );
        alertDialog.show()

        // Focus is requested after show() so that the field inside the visible dialog gets it.
        dialogView.findViewById<EditText>(R.id.editTextOption).requestFocus()
        dialogView.findViewById<EditText>(R.id.editTextOption).onFocusChangeListener =
            OptionFocusChangeListener(alertDialog)

        dialogView.findViewById<Button>(R.id.buttonAdd).setOnClickListener {
            val option = dialogView.findViewById<EditText>(R.id.editTextOption).text.toString()
                .trim()

            // The text is trimmed first, so an entry of only spaces counts as empty: it gets an
            // error and the dialog stays open; a non-empty option is appended to the adapter and
            // the dialog closes.
            if (option.isNotEmpty()) {
                optionsAdapter?.addOption(OptionModel(option))
                alertDialog.dismiss()
            } else {
                dialogView.findViewById<EditText>(R.id.editTextOption)
                    .error = "Please Type Something"
                dialogView.findViewById<EditText>(R.id.editTextOption).requestFocus()
            }

        }

    }


    /**
     * Does nothing once the fragment has no view, because the window token comes from that view.
     */
    private fun hideSoftKeyboard() {
        if (view != null) {
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    /**
     * Checks run in a fixed order (number, question, options, correct option) and stop at the
     * first failure; only the number gets an inline field error, the others show a toast.
     */
    private fun addQuizQuestion() {

        val question = requireView().findViewById<EditText>(R.id.editTextQuestion)
            .text.toString().trim()
        val questionNo = requireView().findViewById<EditText>(R.id.editTextQuestionNumber)
            .text.toString().trim()
        val correctOption = requireView().findViewById<EditText>(R.id.editTextQuCorrectOption)
            .text.toString().trim()

        if (questionNo.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextQuestionNumber)
                .error = "Please Enter Question Number"
            requireView().findViewById<EditText>(R.id.editTextQuestionNumber).requestFocus()
            return
        }

        if (question.isEmpty()) {
            Toast.makeText(context, "Question Cannot Be Empty !", Toast.LENGTH_SHORT)
                .show()
            return
        }

        val options = optionsAdapter!!.getOptions()
        if (options.size == 0) {
            Toast.makeText(
                context,
                "Please Add Options For Objective Question !",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (correctOption.isEmpty()) {
            Toast.makeText(
                context,
                "Select Correct Option !",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The whole option list travels to the server as one JSON array string.
        val optionsJson = JSONArray(options).toString()

        // Showing progress and disabling submit blocks repeat sends while the call is pending;
        // both callbacks undo this.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.buttonSubmit).isEnabled = false

        // questionNo must parse as an Int here; text that is not a number throws before the
        // request is sent.
        APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)
            .addQuizQuestion(
                mQuiz.id,
                questionNo.toInt(),
                question,
                correctOption,
                optionsJson,
                0
            )
            .enqueue(object : Callback<APIInterface.Model.AddQuizQuestion> {
                override fun onFailure(
                    call: Call<APIInterface.Model.AddQuizQuestion>,
                    t: Throwable
                ) {
                    // The callback can arrive after the fragment has lost its context or view, so
                    // every UI access goes through context?. or view?.
                    context?.run {
                        Toasty.error(this, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                            .show()
                    }
                    view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                        View.GONE
                    view?.findViewById<Button>(R.id.buttonSubmit)?.isEnabled = true
                }

                override fun onResponse(
                    call: Call<APIInterface.Model.AddQuizQuestion>,
                    response: Response<APIInterface.Model.AddQuizQuestion>
                ) {
                    // The UI is restored before the branch, so the button is usable again whatever
                    // the response code was.
                    view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                        View.GONE
                    view?.findViewById<Button>(R.id.buttonSubmit)?.isEnabled = true
                    if (response.isSuccessful) {
                        context?.run {
                            Toasty.success(
                                this,
                                "Created Successfully !",
                                Toasty.LENGTH_SHORT,
                                true
                            )
                                .show()
                        }
                        // Raises the shared shouldReload flag on QuizListTeacherFragment; the back
                        // navigation below only runs while this fragment still has a view.
                        QuizListTeacherFragment.shouldReload = true
                        if (view != null) findNavController().popBackStack()
                    } else if (response.code() == 500) {
                        context?.run {
                            Toasty.error(
                                this,
                                "Server Error! Please Try again Later",
                                Toasty.LENGTH_SHORT,
                                true
                            )
                                .show()
                        }
                    } else

                        context?.run {
                            Toasty.error(
                                this,
                                "Failed to Create Quiz",
                                Toasty.LENGTH_LONG,
                                true
                            )
                                .show()
                        }
                }

            })


    }


    companion object {
        /**
         * Sets no arguments, so the caller still has to supply "Quiz" before the fragment is
         * created, or onActivityCreated fails.
         */
        fun newInstance(): AddQuizQuestionFragment {
            return AddQuizQuestionFragment()
        }
    }
}
