/*
 * Lets a teacher pick one of their subjects, enter a title, create an online exam on the server,
 * and then open its question screen. Once the activity is created, the fragment wires the toolbar,
 * binds the create button and fetches the teacher's subjects. That response replaces subjectList
 * and fills the spinner, with a placeholder at row 0, so each spinner position minus one indexes
 * the sorted list that createQuizTitle later reads. The create button is disabled while the create
 * request runs and re-enabled in both callbacks. On success, a QuizModel is passed to the next
 * screen and the teacher quiz list is flagged to reload.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateQuizTeacher
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateQuizFragment : Fragment() {


    /**
     * Holds the subjects from the last successful fetch. setupDivisionwiseSpinner sorts it in
     * place, so its order matches spinner rows 1 to n.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()

    companion object {
        fun newInstance() = CreateQuizFragment()


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_quiz, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar id comes from a different R package than the layout ids; its navigation icon
        // acts as the activity's back action.
        this.activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.setNavigationOnClickListener {
            this.activity?.onBackPressed()
        }
        this.activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.title = "Create"
        requireView().findViewById<Button>(R.id.buttonCreateQuiz).setOnClickListener {
            createQuizTitle()
        }
        getTeacherSubjects()
    }

    private fun getTeacherSubjects() {
        // Throws when the fragment has no context, because the client cannot be built without one.
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
                ?: throw NullPointerException()
        val mService = retrofit.create(APIInterface::class.java)


        val dataCall = mService.getTeacherSubjectList()
        dataCall.enqueue(object : Callback<TeacherSubjectResult> {
            override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                if (response.isSuccessful) {
                    // The fetched data replaces the list rather than adding to it; a successful
                    // response without a body or data throws here.
                    subjectList = response.body()?.data ?: throw NullPointerException()
                    // The spinner is built only if the fragment is still attached when the
                    // response arrives.
                    context?.let { setupDivisionwiseSpinner(it) }
                }
            }

            override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }

    /**
     * Sorts by class name, then division name, and labels each row as "subject (class division)".
     * For example, Maths in class 8 division A shows as "Maths (8 A)".
     */
    private fun setupDivisionwiseSpinner(mcontext: Context) {

        subjectList.sortWith(compareBy({ it.class_name }, { it.division_name }))
        val itemCount = subjectList.size;

        // One extra slot holds the placeholder. With 3 subjects, items has 4 entries, and
        // items[1..3] hold subjects 0..2.
        val items = arrayOfNulls<String>(subjectList.size+ 1)
        items[0] = "Select Subject"
        for (i in 0 until itemCount) {
            items[i+1] = subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }

        val stringArrayAdapter = ArrayAdapter(mcontext, android.R.layout.simple_spinner_item, items)
        stringArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
        val sections = requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        sections.adapter = stringArrayAdapter

        val spinner2 =  requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        spinner2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    /**
     * Validates the spinner choice and the title, maps the chosen row back to a subject, and then
     * posts the new exam.
     */
    fun createQuizTitle() {
        val selectedSubject : SubjectModel
        // Position 0 is the "Select Subject" placeholder; no selection at all means the list is not loaded
        if( requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).selectedItemPosition <= 0)
        {
            Toast.makeText(context, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            requireView().findViewById<Button>(R.id.buttonCreateQuiz).isEnabled = true
            return
        }

        // The title is trimmed, so a title of only spaces counts as empty.
        val title = requireView().findViewById<EditText>(R.id.editTextTitle).text.toString().trim()

        if (title.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextTitle).error = "Please Enter A Exam Title"
            requireView().findViewById<EditText>(R.id.editTextTitle).requestFocus()
            requireView().findViewById<Button>(R.id.buttonCreateQuiz).isEnabled = true
            return
        }

        // The offset undoes the placeholder: spinner position 2 selects subjectList[1].
        selectedSubject = subjectList[requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).selectedItemPosition-1]

        // Disabling the button blocks repeat submissions until one of the callbacks re-enables it.
        requireView().findViewById<Button>(R.id.buttonCreateQuiz)?.isEnabled = false
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
                ?: throw NullPointerException()
        val mService = retrofit.create(APIInterface::class.java)


        val dataCall = mService.createQuizTitle(selectedSubject.class_id, selectedSubject.division_id, selectedSubject.id, selectedSubject.batch_id, title, 0)
        dataCall.enqueue(object : Callback<CreateQuizTeacher> {
            override fun onResponse(call: Call<CreateQuizTeacher>, response: Response<CreateQuizTeacher>) {
                // The button is re-enabled before the status check, so success and error responses
                // both restore it.
                view?.findViewById<Button>(R.id.buttonCreateQuiz)?.isEnabled = true

                if (response.isSuccessful) {
                    context?.let { Toasty.success(it, "Created Successfully !", Toast.LENGTH_SHORT, true).show() }

                    // A successful response without an id throws. The other fields are copied from
                    // the chosen subject and the trimmed title.
                    val quizModel = QuizModel(response.body()?.id
                            ?: throw NullPointerException(), title, selectedSubject.subject_name, selectedSubject.teacher_name, selectedSubject.class_name, selectedSubject.division_name, "0", "0", 0, 0,
                            selectedSubject.division_id, selectedSubject.id, selectedSubject.batch_id, "")


                    val bundle = Bundle()
                    bundle.putSerializable("Quiz", quizModel)

                    // Flags the teacher quiz list to reload when it is shown again.
                    QuizListTeacherFragment.shouldReload = true
                    // Navigation is skipped if the view was destroyed while the request was
                    // running.
                    if (view != null)
                        findNavController().navigate(R.id.action_createQuizFragment_to_quizQuestionViewFragment, bundle)

                } else {
                    // Status 500 gets its own message; every other unsuccessful code gets the
                    // generic, longer toast.
                    if (response.code() == 500)
                        context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show() }
                    else
                        context?.let { Toasty.error(it, "Failed to Create Online Exam", Toast.LENGTH_LONG, true).show() }
                }
            }

            // Covers transport failures such as no network, where no HTTP response was received.
            override fun onFailure(call: Call<CreateQuizTeacher>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                view?.findViewById<Button>(R.id.buttonCreateQuiz)?.isEnabled = true
            }
        })
    }
}
