/*
 * Lets a teacher enter an online exam's title, total marks, date, start time and submit time, then
 * sends them to the server either as a new exam or as an update to the exam passed in the
 * arguments under "exam". In create mode the subject spinner is filled from the teacher-subject
 * request, listed per division on tab 0 and per class on tab 1, and the tab selected at submit
 * time decides whether a division id is sent. In edit mode the subject controls are hidden and the
 * form is prefilled from mExam. Each request disables the button and shows the progress bar until
 * Retrofit calls back. On success it sets ExamListTeacherFragment.shouldReload and navigates to
 * the paper view with the exam under "online_exam".
 */
package com.valvirix.sactin.OnlineExam

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateOnlineExamResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Api.APIInterface.Model.UpdateOnlineExamResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.comparisons.compareBy

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateQuestionPaperFragment : Fragment() {

    /**
     * Holds the subjects from the last successful getTeacherSubjects response, after the spinner
     * setup has sorted it and, for the class-wise tab, removed repeats. Spinner position p maps to
     * subjectList[p - 1] because position 0 is the "Select Subject" prompt, so the list and the
     * spinner adapter must always be rebuilt together.
     */
    var subjectList = ArrayList<SubjectModel>()
    /**
     * Assigned together with isEdit from the "exam" argument; every !! on it in setValues and
     * updateOnlineExam relies on it being present whenever isEdit is true.
     */
    var mExam: OnlineExamModel? = null
    var isEdit: Boolean = false

    companion object {
        /**
         * Returns a fragment with no arguments, so a fragment made here always opens in create
         * mode.
         */
        fun newInstance(): CreateQuestionPaperFragment {

            return CreateQuestionPaperFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_question_paper, container, false)
    }

    /**
     * The arguments are read first because isEdit decides three later steps: which request the
     * button sends, whether the subject tabs are wired or hidden, and whether setupDatePicker
     * writes default date and time values over the fields.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.subtitle = ""


        if (arguments != null && requireArguments().containsKey("exam")) {
            mExam = requireArguments().getSerializable("exam") as OnlineExamModel
            isEdit = true
        }

        requireView().findViewById<Button>(R.id.buttonCreateExam)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (!isEdit) createOnlineExam() else updateOnlineExam()
                }
            })

        if (!isEdit) {
            // The first load is division-wise to match tab 0. Each tab change fetches the list
            // again instead of reusing subjectList, because the class-wise setup replaces
            // subjectList with a shortened copy.
            getTeacherSubjects(true)
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        when (tab?.position) {
                            0 -> getTeacherSubjects(true)
                            1 -> getTeacherSubjects(false)
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                    // Reselecting the tab that is already shown sends no request and keeps the
                    // current spinner.
                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }
                })
        } else {
            requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutSpinnerSubject).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.textViewSubjectHeader).visibility = View.GONE
            // Only the label changes; the click listener still checks isEdit on each click and
            // routes to updateOnlineExam.
            requireView().findViewById<Button>(R.id.buttonCreateExam).text = "Update"

            setValues()
        }


        context?.let { setupDatePicker(it) }

    }

    /**
     * Fills the form from mExam, converting the stored strings with SMSUtils.changeDateFormat.
     * online_exam_date feeds both the date field and the start time field, and
     * online_exam_submit_date feeds only the submit time field.
     */
    fun setValues() {
        requireView().findViewById<EditText>(R.id.editTextTitle)
            .setText(mExam!!.online_exam_title)
        requireView().findViewById<EditText>(R.id.editTextTotalMarks)
            .setText(mExam!!.total_marks)
        requireView().findViewById<EditText>(R.id.editTextExamDate).setText(
            SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:ss",
                "dd MMM, yyyy",
                mExam!!.online_exam_date
            )
        )
        requireView().findViewById<EditText>(R.id.editTextStartTime).setText(
            SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:ss",
                "hh:ss a",
                mExam!!.online_exam_date
            )
        )
        requireView().findViewById<EditText>(R.id.editTextSubmitTime).setText(
            SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:ss",
                "hh:ss a",
                mExam!!.online_exam_submit_date
            )
        )
    }

    /**
     * One Calendar c holds the current moment. In create mode the current time goes into both time
     * fields and today's date into the date field. mMonth is kept 1-based to build the "d-M-year"
     * text, so the dialog receives mMonth - 1. Example: on day 5 of March, Calendar.MONTH is 2,
     * mMonth becomes 3 and pre_date is "5-3-" followed by the year. In edit mode c, mYear, mMonth
     * and mDay still start from now, so the dialogs open on today's date and time rather than on
     * the stored exam values.
     */
    fun setupDatePicker(mcontext: Context) {
        val c = Calendar.getInstance()
        var mYear = c.get(Calendar.YEAR)
        var mMonth = c.get(Calendar.MONTH) + 1
        var mDay = c.get(Calendar.DAY_OF_MONTH)
        val pre_date = "$mDay-$mMonth-$mYear"
        if (!isEdit) {
            requireView().findViewById<EditText>(R.id.editTextSubmitTime)
                .setText(SimpleDateFormat("hh:mm a").format(c.time))
            requireView().findViewById<EditText>(R.id.editTextStartTime)
                .setText(SimpleDateFormat("hh:mm a").format(c.time))
            requireView().findViewById<EditText>(R.id.editTextExamDate).setText(
                SMSUtils.changeDateFormat(
                    "dd-MM-yyyy",
                    "dd MMM, yyyy",
                    pre_date
                )
            )
        }

        requireView().findViewById<EditText>(R.id.editTextExamDate)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    // The listener writes back into mYear, mMonth and mDay, which the click
                    // listener captures, so reopening the dialog starts at the last date picked.
                    DatePickerDialog(
                        mcontext,
                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            mYear = year
                            mMonth = monthOfYear + 1
                            mDay = dayOfMonth
                            requireView().findViewById<EditText>(R.id.editTextExamDate).setText(
                                SMSUtils.changeDateFormat(
                                    "dd-MM-yyyy",
                                    "dd MMM, yyyy",
                                    "$mDay-$mMonth-$mYear"
                                )
                            )
                        },
                        mYear,
                        mMonth - 1,
                        mDay
                    ).show()
                }

            })

        // Writes the picked hour and minute into the shared Calendar c, which the submit-time
        // listener also writes. Each time dialog therefore opens at whatever time was picked last
        // in either field. Only the time of day is shown from c. Example: hour 14, minute 5 is
        // shown as "02:05" with the locale's PM marker.
        val timeStartListener =
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                c.set(Calendar.HOUR_OF_DAY, hour)
                c.set(Calendar.MINUTE, minute)
                requireView().findViewById<EditText>(R.id.editTextStartTime)
                    .setText(SimpleDateFormat("hh:mm a").format(c.time))
            }

        requireView().findViewById<EditText>(R.id.editTextStartTime)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    // The last argument false asks for the 12-hour picker, which matches the
                    // "hh:mm a" text written into the field.
                    TimePickerDialog(
                        context,
                        timeStartListener,
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        false
                    ).show()
                }

            })


        val timeEndListener =
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                c.set(Calendar.HOUR_OF_DAY, hour)
                c.set(Calendar.MINUTE, minute)
                requireView().findViewById<EditText>(R.id.editTextSubmitTime)
                    .setText(SimpleDateFormat("hh:mm a").format(c.time))
            }

        requireView().findViewById<EditText>(R.id.editTextSubmitTime)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    TimePickerDialog(
                        context,
                        timeEndListener,
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        false
                    ).show()
                }

            })


    }

    /**
     * Sorts by class_id and then division_name, then builds one label per subject as "subject
     * (class division)" after the prompt at index 0, so the array has size n + 1. Example: with
     * two subjects the spinner has three entries, and position 2 selects subjectList[1]. The
     * selection listener does nothing; createOnlineExam reads selectedItemPosition when the button
     * is pressed.
     */
    private fun setupDivisionwiseSpinner(mcontext: Context) {
        subjectList.sortWith(compareBy({ it.class_id }, { it.division_name }))
        var spinnerArray = Array(subjectList.size + 1) { "" }

        spinnerArray[0] = "Select Subject"
        for (i in subjectList.indices) {
            spinnerArray[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }

        val array_spinner = ArrayAdapter(mcontext, android.R.layout.simple_spinner_item, spinnerArray)
        array_spinner.setDropDownViewResource(R.layout.spinner_item)

        requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).adapter =
            array_spinner
        requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }
    }

    /**
     * Sorts by class_id and then subject_name, keeps an item only when its class_id or subject id
     * differs from the one before it, and then makes the kept list the new subjectList so spinner
     * positions still map to subjectList[p - 1]. Example: (class 3, subject 7, division A), (3, 7,
     * B), (3, 9, A) keep the first and third items. Labels show only subject and class, since one
     * entry can stand for several divisions.
     */
    private fun setupClasswiseSpinner(mcontext: Context) {
        subjectList.sortWith(compareBy({ it.class_id }, { it.subject_name }))

        // Keep one entry per class and subject; the list is sorted so duplicates are adjacent
        val mSubjectList = ArrayList<SubjectModel>()
        var previd = 0
        var prevSubjectId = 0
        for (model in subjectList) {
            if (previd != model.class_id || prevSubjectId != model.id) {
                mSubjectList.add(model)
            }
            previd = model.class_id
            prevSubjectId = model.id
        }
        // This reassignment must happen before the labels are built, because createOnlineExam
        // indexes subjectList with the spinner position.
        subjectList = mSubjectList

        var spinnerArray = Array(mSubjectList.size + 1) { "" }
        spinnerArray[0] = "Select Subject"
        for (i in subjectList.indices) {
            spinnerArray[i + 1] = subjectList[i].subject_name + " (" + subjectList[i].class_name + " )"
        }

        val array_spinner = ArrayAdapter(mcontext, android.R.layout.simple_spinner_item, spinnerArray)
        array_spinner.setDropDownViewResource(R.layout.spinner_item)

        requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).adapter =
            array_spinner
        requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }
    }

    /**
     * Shows the progress bar, requests the teacher's subjects and, on a successful response,
     * replaces subjectList with the body's data and builds the spinner chosen by isDivisionwise.
     * An unsuccessful response hides the progress bar and leaves the previous spinner as it was,
     * with no message. A network failure shows the no-network toast instead.
     */
    private fun getTeacherSubjects(isDivisionwise: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val mRetrofit = APIClient.getInstance()!!.getClient(context!!)!!
        val api = mRetrofit.create(APIInterface::class.java)
        val call = api.getTeacherSubjectList()

        call.enqueue(object : Callback<TeacherSubjectResult> {
            override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                // The callback can arrive after the fragment's view is destroyed, and requireView
                // would then throw, so nothing is touched in that case.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                if (response.isSuccessful) {
                    subjectList = response.body()!!.data
                    if (isDivisionwise) {
                        context?.let { setupDivisionwiseSpinner(it) }
                    } else context?.let { setupClasswiseSpinner(it) }
                }
            }

            override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }

    interface OnListClickListener {
        fun onListClick(item: StudentModel)
    }

    /**
     * Checks the subject, then the title, then total marks. Each failed check re-enables the
     * button and returns before any request is sent. The date and time texts are converted before
     * the checks, so they are converted even when validation fails.
     */
    private fun createOnlineExam() {
        if (requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).selectedItemPosition <= 0) {
            Toast.makeText(context, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            requireView().findViewById<Button>(R.id.buttonCreateExam).isEnabled = true
            return
        }
        val title = requireView().findViewById<EditText>(R.id.editTextTitle).text.toString().trim()
        val totalMarks = requireView().findViewById<EditText>(R.id.editTextTotalMarks).text.toString().trim()

        val startTime = SMSUtils.changeDateFormat(
            "hh:ss a",
            "HH:ss",
            requireView().findViewById<EditText>(R.id.editTextStartTime).text.toString().trim()
        )

        val endTime = SMSUtils.changeDateFormat(
            "hh:ss a",
            "HH:ss",
            requireView().findViewById<EditText>(R.id.editTextSubmitTime).text.toString().trim()
        )


        val examDate = SMSUtils.changeDateFormat(
            "dd MMM, yyyy",
            "yyyy-MM-dd",
            requireView().findViewById<EditText>(R.id.editTextExamDate).text.toString().trim()
        )


        if (title.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextTitle).error =
                "Please Enter A Exam Title"
            requireView().findViewById<EditText>(R.id.editTextTitle).requestFocus()
            requireView().findViewById<Button>(R.id.buttonCreateExam).isEnabled = true
            return
        }
        if (totalMarks.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextTotalMarks).error =
                "Please Enter Total Marks"
            requireView().findViewById<EditText>(R.id.editTextTotalMarks).requestFocus()
            requireView().findViewById<Button>(R.id.buttonCreateExam).isEnabled = true
            return
        }

        val position =
            requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).selectedItemPosition
        // position is at least 1 here because of the earlier check, so the index skips the prompt
        // entry.
        val selectedSubject = subjectList[position - 1]
        var classId = 0
        var divisionID: Int? = null
        // Tab 0 sends both the class and division ids, while tab 1 sends only the class and leaves
        // divisionID null. Any other tab position leaves classId at 0.
        when (requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> {
                classId = selectedSubject.class_id
                divisionID = selectedSubject.division_id
            }
            1 -> classId = selectedSubject.class_id

        }

        // Both values take examDate, so the start and the submit time always fall on the same day.
        // Example: examDate D with endTime T gives "D T:00".
        val submit_date = "$examDate $endTime:00"
        val date = "$examDate $startTime:00"



        // The button stays disabled while the call is in flight to block repeated submissions.
        // Every callback path that still has a view re-enables it.
        requireView().findViewById<Button>(R.id.buttonCreateExam)?.isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

        val mRetrofit = APIClient.getInstance()!!.getClient(context!!)!!
        val api = mRetrofit.create(APIInterface::class.java)
        val call = api.createOnlineExam(
            SharedPrefManager.getInstance(requireContext()).user.id,
            classId,
            divisionID,
            selectedSubject.id,
            selectedSubject.batch_id,
            title,
            totalMarks,
            date,
            submit_date,
            0
        )

        call.enqueue(object : Callback<CreateOnlineExamResult> {
            override fun onResponse(call: Call<CreateOnlineExamResult>, response: Response<CreateOnlineExamResult>) {
                // With the view gone, nothing is shown and no navigation happens, but a success
                // still flags the exam list to reload.
                if (view == null) {
                    if (response.isSuccessful) ExamListTeacherFragment.shouldReload = true
                    return
                }
                requireView().findViewById<Button>(R.id.buttonCreateExam).isEnabled = true

                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    context?.let { Toasty.success(it, "Created Successfully !", Toast.LENGTH_SHORT, true).show() }

                    // Builds the exam locally from the id in the response body and the values that
                    // were just sent, with null in the fields this screen does not set, and hands
                    // it to the paper view.
                    val exam = OnlineExamModel(
                        response.body()!!.id,
                        SharedPrefManager.getInstance(context!!).user.id,
                        classId,
                        divisionID,
                        selectedSubject.id,
                        selectedSubject.batch_id,
                        totalMarks,
                        title,
                        date,
                        submit_date,
                        0, selectedSubject.subject_name, null, null, selectedSubject.class_name, selectedSubject.division_name, null, null
                    )
                    val b = Bundle()
                    b.putSerializable("online_exam", exam)
                    ExamListTeacherFragment.shouldReload = true
                    findNavController().navigate(
                        R.id.action_createQuestionPaperFragment_to_viewstionPaperViewFragment,
                        b
                    )
                } else {
                    // A 500 status gets a server-error message; any other unsuccessful status gets
                    // the generic failure message.
                    if (response.code() == 500) {
                        context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show() }
                    } else {
                        context?.let { Toasty.error(it, "Failed to Create Online Exam", Toast.LENGTH_LONG, true).show() }
                    }
                }
            }

            override fun onFailure(call: Call<CreateOnlineExamResult>, t: Throwable) {
                if (view == null) return
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                requireView().findViewById<Button>(R.id.buttonCreateExam)?.isEnabled = true
            }
        })
    }

    /**
     * Uses the same title and marks checks as createOnlineExam but has no subject check, because
     * the subject cannot be changed here. It sends mExam's id and its current publish_status and
     * exam_status unchanged, together with the edited title, marks and combined date strings.
     */
    private fun updateOnlineExam() {

        val title = requireView().findViewById<EditText>(R.id.editTextTitle).text.toString().trim()
        val totalMarks = requireView().findViewById<EditText>(R.id.editTextTotalMarks).text.toString().trim()

        val startTime = SMSUtils.changeDateFormat(
            "hh:ss a",
            "HH:ss",
            requireView().findViewById<EditText>(R.id.editTextStartTime).text.toString().trim()
        )

        val endTime = SMSUtils.changeDateFormat(
            "hh:ss a",
            "HH:ss",
            requireView().findViewById<EditText>(R.id.editTextSubmitTime).text.toString().trim()
        )


        val examDate = SMSUtils.changeDateFormat(
            "dd MMM, yyyy",
            "yyyy-MM-dd",
            requireView().findViewById<EditText>(R.id.editTextExamDate).text.toString().trim()
        )


        if (title.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextTitle).error =
                "Please Enter A Exam Title"
            requireView().findViewById<EditText>(R.id.editTextTitle).requestFocus()
            requireView().findViewById<Button>(R.id.buttonCreateExam).isEnabled = true
            return
        }
        if (totalMarks.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextTotalMarks).error =
                "Please Enter Total Marks"
            requireView().findViewById<EditText>(R.id.editTextTotalMarks).requestFocus()
            requireView().findViewById<Button>(R.id.buttonCreateExam).isEnabled = true
            return
        }

        val submit_date = "$examDate $endTime:00"
        val date = "$examDate $startTime:00"

        requireView().findViewById<Button>(R.id.buttonCreateExam)?.isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

        val mRetrofit = APIClient.getInstance()!!.getClient(context!!)!!
        val api = mRetrofit.create(APIInterface::class.java)
        val call = api.upDateOnlineExam(
            mExam!!.id, title, totalMarks, date, submit_date, mExam!!.publish_status, mExam!!.exam_status
        )

        call.enqueue(object : Callback<UpdateOnlineExamResult> {
            override fun onResponse(call: Call<UpdateOnlineExamResult>, response: Response<UpdateOnlineExamResult>) {
                // mExam is updated and the reload flag is set even when the view is already gone,
                // so both paths leave the same state behind.
                if (view == null) {
                    if (response.isSuccessful) {
                        mExam!!.online_exam_title = title
                        mExam!!.total_marks = totalMarks
                        mExam!!.online_exam_date = date
                        mExam!!.online_exam_submit_date = submit_date
                        ExamListTeacherFragment.shouldReload = true
                    }
                    return
                }
                requireView().findViewById<Button>(R.id.buttonCreateExam).isEnabled = true

                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    context?.let { Toasty.success(it, "Updated Successfully !", Toast.LENGTH_SHORT, true).show() }

                    // mExam is changed in place before it is passed on, so the paper view receives
                    // the edited values.
                    mExam!!.online_exam_title = title
                    mExam!!.total_marks = totalMarks
                    mExam!!.online_exam_date = date
                    mExam!!.online_exam_submit_date = submit_date

                    val b = Bundle()
                    b.putSerializable("online_exam", mExam)
                    ExamListTeacherFragment.shouldReload = true
                    findNavController().navigate(
                        R.id.action_createQuestionPaperFragment_to_viewstionPaperViewFragment,
                        b
                    )
                } else {
                    if (response.code() == 500) {
                        context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show() }
                    } else {
                        context?.let { Toasty.error(it, "Failed to Update Online Exam", Toast.LENGTH_LONG, true).show() }
                    }
                }
            }

            override fun onFailure(call: Call<UpdateOnlineExamResult>, t: Throwable) {
                if (view == null) return
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                requireView().findViewById<Button>(R.id.buttonCreateExam)?.isEnabled = true
            }
        })
    }


    /**
     * The keyboard is hidden before super.onStop() runs, while the view and its window token still
     * exist.
     */
    override fun onStop() {
        hideSoftKeyboard()
        super.onStop()
    }

    /**
     * Does nothing without a view, since requireView would throw. Otherwise it asks the input
     * method manager to hide the keyboard for this view's window.
     */
    private fun hideSoftKeyboard() {
        if (view != null) {
            var inputMethodManager =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                requireView().windowToken,
                0
            )
        }
    }

}
