/*
 * Shows one quiz to a teacher and lets them publish or unpublish it, add questions, view results
 * and share the quiz with a subject's class. The quiz comes from the fragment arguments under
 * "Quiz" and is stored in mQuiz in onActivityCreated; every later method reads it, so nothing may
 * run before that assignment. Each server call builds an APIInterface from APIClient for the
 * current context and enqueues a Retrofit callback, which hides the progress bar and shows a
 * toast. The share flow runs showShareDialog, then getTeacherSubjects, then setupSpinner. The
 * spinner puts a placeholder at position 0, so spinner position p maps to subjectList[p-1].
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteQuizQuestion
import com.valvirix.sactin.Api.APIInterface.Model.ShareQuiz
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Api.APIInterface.Model.UpdateQuizStatus
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizQuestionViewFragment : Fragment() {

    /**
     * Assigned only in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mQuiz: QuizModel
    /**
     * Its size is used to number the next question: with 4 entries, the add screen receives 5.
     */
    var quizQuestion: ArrayList<QuizQuestionModel> = ArrayList()

    /**
     * Every use goes through a null-safe call, so removeQuestion and clearData do nothing while no
     * adapter is set.
     */
    var mAdapter: QuizQuestionsTeacherAdapter? = null
    /**
     * Holds the dialog opened by showShareDialog so that a successful share can dismiss it.
     */
    var ShareAlertDialog: AlertDialog? = null
    /**
     * Found in the share dialog's view; setupSpinner later attaches its adapter here.
     */
    var appCompatSpinnerSubject: AppCompatSpinner? = null
    /**
     * Replaced as a whole by the subject list response; its index is one less than the matching
     * spinner position.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ediary_question_view, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireArguments throws if no bundle was set, and the cast throws if "Quiz" is missing
        // or of another type.
        mQuiz = requireArguments().getSerializable("Quiz") as QuizModel
        requireView().findViewById<TextView>(R.id.textViewClass).text =
            "${mQuiz.quiz_subject} | ${mQuiz.class_name} ${mQuiz.division_name}"


        // The toolbar belongs to the host activity and its ID comes from a different R class; the
        // navigation icon hands off to the activity's back handling.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }

        })

        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.also {
            it.title = mQuiz.quiz_name
        }

        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.also {
            it.title = mQuiz.quiz_name
        }

        // Only 0 counts as unpublished; any other value shows the switch as on.
        if (mQuiz.question_publish_status == 0) {
            requireView().findViewById<TextView>(R.id.textViewPublish)?.text = "Publish"
            requireView().findViewById<SwitchCompat>(R.id.switchPublish)?.isChecked = false
        } else {
            requireView().findViewById<TextView>(R.id.textViewPublish)?.text = "Published"
            requireView().findViewById<SwitchCompat>(R.id.switchPublish)?.isChecked = true
        }


        // The listener is attached after the initial isChecked is set, so setting the starting
        // state does not send an update request.
        requireView().findViewById<SwitchCompat>(R.id.switchPublish)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Checked sends status 1 and unchecked sends status 0.
                    if (isChecked) {
                        updateQuizStatus(mQuiz.id, 1)
                    } else {
                        updateQuizStatus(mQuiz.id, 0)
                    }
                }

            })

        requireView().findViewById<FloatingActionButton>(R.id.fabAddQuestion)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val bundle = Bundle()
                    bundle.putSerializable("Quiz", mQuiz)
                    // The next question number is the current count plus one.
                    bundle.putInt("last_question_number", quizQuestion.size + 1)
                    findNavController().navigate(R.id.action_quizQuestionViewFragment_to_addQuizQuestionFragment,bundle)
                }
            })

        // A pull-to-refresh repeats the same fetch as the first load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                getQuizQuestions()
            }

        getQuizQuestions()

    }
    private fun getQuizQuestions() {
        // The refresh spinner is shown and the empty-state text hidden before the request starts.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

        // The trailing !! throws a NullPointerException if the fragment has no context, for
        // example after it is detached; the getInstance and getClient results are also asserted
        // non-null.
        val mApiInterface: APIInterface = context?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(
                APIInterface::class.java
            )
        }!!


        // The response is handled by GetQuizQuestionsCallback, which receives this fragment.
        mApiInterface.getQuizQuestions(mQuiz.id).enqueue(GetQuizQuestionsCallback(this))
    }


    /**
     * id is the server's question id and pos is the adapter row; the row is removed locally only
     * after the server reports "success".
     */
    fun deleteQuizQuestions(id: Int, pos: Int) {
        val mApiInterface: APIInterface = context?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(
                APIInterface::class.java
            )
        }!!

        mApiInterface.deleteQuizQuestions(id)
            .enqueue(object : Callback<APIInterface.Model.DeleteQuizQuestion> {
                override fun onResponse(
                    call: Call<DeleteQuizQuestion>,
                    response: Response<DeleteQuizQuestion>
                ) {
                    if (response.isSuccessful) {
                        // A successful HTTP response with an empty body makes the !! throw.
                        if (response.body()!!.status.equals("success")) {
                            mAdapter?.removeQuestion(pos)
                            context?.let { Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT).show() }
                        } else {
                            // When the status is not "success", the server's own message is shown
                            // as a plain toast.
                            Toast.makeText(context, response.body()?.message!!, Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(context, "Failed to delete", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<DeleteQuizQuestion>, t: Throwable) {
                    // Runs on network or conversion failure; no row is removed.
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }

            })
    }

    /**
     * quizId identifies the quiz, and status is 1 to publish or 0 to unpublish.
     */
    private fun updateQuizStatus(quizId: Int, status: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.also {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val mApiInterface: APIInterface = context?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(
                APIInterface::class.java
            )
        }!!

        // The quiz's division, subject, batch and name are sent along with the new status.
        mApiInterface.updateQuizStatus(quizId,mQuiz.division_id,mQuiz.subject_id,mQuiz.batch_id,mQuiz.quiz_name,status)
            .enqueue(object : Callback<APIInterface.Model.UpdateQuizStatus> {
                override fun onResponse(
                    call: Call<UpdateQuizStatus>,
                    response: Response<UpdateQuizStatus>
                ) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.also {
                        it.visibility = View.GONE
                    }
                    if (response.isSuccessful) {
                        // The toast text follows the status that was requested, not any field of
                        // the response.
                        if (status == 0) {
                            context?.let { Toasty.success(it, "UnPublished", Toast.LENGTH_SHORT,true).show() }
                        }
                        else {
                            context?.let { Toasty.success(it, "Published", Toast.LENGTH_SHORT,true).show() }
                        }
                        // The local model is updated only after an HTTP success.
                        mQuiz.question_publish_status = status
                        // The callback can arrive after the view is destroyed, and
                        // getQuizQuestions calls requireView, which would throw.
                        if (view != null) getQuizQuestions()
                        // Sets a flag on the quiz list screen so that it reloads and shows the new
                        // status.
                        QuizListTeacherFragment.shouldReload = true
                    } else {
                        context?.let { Toasty.error(it, "Failed to Update !", Toast.LENGTH_SHORT,true).show() }
                    }
                }

                override fun onFailure(call: Call<UpdateQuizStatus>, t: Throwable) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.also {
                        it.visibility = View.GONE
                    }
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }

            })



    }
    /**
     * Adds the result and share actions to the toolbar menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_quiz_share, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Clears the current rows before fetching so that old questions are not kept alongside the new
     * ones.
     */
    fun reload() {
        mAdapter?.clearData()
        getQuizQuestions()
    }

    /**
     * action_result navigates but still falls through to return false; only action_share reports
     * the item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_result ->{
                val bundle = Bundle()
                bundle.putSerializable("Quiz", mQuiz)
                findNavController().navigate(R.id.action_quizQuestionViewFragment_to_quizResultTeacherFragment,bundle)
            }
            R.id.action_share -> {
                showShareDialog()
                return true
            }
        }

        return false
    }

    /**
     * The quiz is shared with the class and division of the chosen subject.
     */
    fun shareQuiz(subject: SubjectModel) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).also {
            it.visibility = View.VISIBLE
        }
        val mApiInterface: APIInterface = context?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(
                APIInterface::class.java
            )
        }!!

        mApiInterface.shareQuiz(mQuiz.id,subject.class_id,subject.division_id)
            .enqueue(object : Callback<APIInterface.Model.ShareQuiz> {
                override fun onResponse(
                    call: Call<ShareQuiz>,
                    response: Response<ShareQuiz>
                ) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.also {
                        it.visibility = View.GONE
                    }
                    if (response.isSuccessful) {
                        context?.let {
                            Toasty.success(
                                it, response.body()!!.message, Toast.LENGTH_SHORT, true
                            ).show()
                        }
                        // The dialog is closed only on success, so after a failure the teacher can
                        // pick again and retry.
                        ShareAlertDialog?.dismiss()
                    } else {
                        context?.let {
                            Toasty.error(it, "Failed To Share !", Toast.LENGTH_SHORT, true).show()
                        }
                    }
                }

                override fun onFailure(call: Call<ShareQuiz>, t: Throwable) {
                    // Cancels the failed call before the progress bar is hidden and the error
                    // toast is shown.
                    call.cancel()
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.also {
                        it.visibility = View.GONE
                    }
                    context?.let {
                        Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true)
                            .show()
                    }
                }
            })


    }

    /**
     * Creates a new dialog view and spinner on each call, replacing the references held in the
     * fields.
     */
    fun showShareDialog() {
        val li = LayoutInflater.from(requireContext())

        val dialogView = li.inflate(R.layout.dialog_share_online_class, null)

        // The dialog is shown at once, and its spinner stays empty until the subject request
        // returns.
        ShareAlertDialog = context?.let {
            AlertDialog.Builder(it)
                .setView(dialogView)
                .show()
        }

        appCompatSpinnerSubject =
            dialogView.findViewById(com.valvirix.sactin.depaulnh.R.id.appCompatSpinnerSubject)
        // The request starts after appCompatSpinnerSubject is set, because setupSpinner writes its
        // adapter into that spinner.
        getTeacherSubjects()

        dialogView.findViewById<Button>(R.id.buttonDone)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Position 0 is the "Select Subject" placeholder
                    if ((appCompatSpinnerSubject?.selectedItemPosition ?: 0) <= 0) {
                        Toast.makeText(context, "Please Choose a Subject !", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Spinner position p maps to subjectList[p-1]: position 2 shares with the
                        // subject at index 1.
                        shareQuiz(subjectList!![appCompatSpinnerSubject?.selectedItemPosition!!-1])
                    }
                }
            })
    }
    /**
     * Loads the teacher's subjects for the share dialog, using the fragment's shared progress bar.
     */
    private fun getTeacherSubjects() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).also {
            it.visibility = View.VISIBLE
        }
        val apiService = context?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(
                APIInterface::class.java
            )
        }

        apiService!!.getTeacherSubjectList()
            .enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
                override fun onResponse(
                    call: Call<TeacherSubjectResult>,
                    response: Response<TeacherSubjectResult>
                ) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.also {
                        it.visibility = View.GONE
                    }
                    if (response.isSuccessful) {
                        // The body is asserted non-null, so an empty successful response throws
                        // here.
                        subjectList = response.body()!!.data
                        // The spinner is built only on success; an HTTP error leaves it empty with
                        // no message.
                        setupSpinner()
                    }

                }

                override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.also {
                        it.visibility = View.GONE
                    }
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }

            })
    }
    private fun setupSpinner() {
        // One extra slot holds the placeholder: 3 subjects give 4 entries, at positions 0 to 3.
        val arraySpinner = arrayOfNulls<String>(subjectList.size + 1)
        arraySpinner[0] = "Select Subject"
        for (k in 0 until subjectList.size) {
            // Each label reads "subject (class division)", and its position is the subject's index
            // plus one.
            arraySpinner[k + 1] =
                subjectList[k].subject_name + " (" + subjectList[k].class_name + " " + subjectList[k].division_name + ")"
        }

        val adapterSubject = context?.let {
            ArrayAdapter(
                it,
                android.R.layout.simple_spinner_item, arraySpinner
            )
        }
        // The open dropdown uses its own row layout, while the closed spinner uses the platform's
        // simple item.
        adapterSubject?.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.adapter = adapterSubject

        // Attaches a SpinnerItemSelectedListener to the rebuilt spinner.
        appCompatSpinnerSubject?.setOnItemSelectedListener(SpinnerItemSelectedListener())

    }

    companion object {
        /**
         * Returns a fragment with no arguments; onActivityCreated reads the "Quiz" argument, so
         * arguments must be set before the fragment is attached.
         */
        fun newInstance(): QuizQuestionViewFragment {
            return QuizQuestionViewFragment()
        }
    }

}
