/*
 * Lets a teacher edit an existing assessment and send the changes to the server. onCreateView
 * reads the AssessmentModel passed under the "selected_assessment" argument and fills the title,
 * description and mark fields from it. It then calls setupDatePicker and setupTimePickers, which
 * fill the date and time fields and attach their pickers. On save, teacherUpdateAssessment checks
 * the input, converts the displayed date and times into the server's form and enqueues a Retrofit
 * update call; on success the fragment pops itself off the navigation back stack. The time pickers
 * share one Calendar.
 */
package com.valvirix.sactin.Assessment

import android.app.TimePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherAssessmentEditFragment : Fragment(), AdapterView.OnItemSelectedListener {
    lateinit var textViewTitle: TextView
    lateinit var textViewDescription: TextView
    lateinit var editTextTitle: EditText
    lateinit var editTextDescription: EditText
    lateinit var editTextDate: EditText
    lateinit var editTextStartTime: EditText
    lateinit var editTextEndTime: EditText
    lateinit var editTextMark: EditText
    lateinit var buttonSave: AppCompatButton
    lateinit var toolBarLayout: Toolbar
    lateinit var mClass: AssessmentModel
    lateinit var toolbarLayout: Toolbar
    lateinit var progressBar: ProgressBar
    /**
     * Assigned from the arguments in onCreateView. setupDatePicker, setupTimePickers and
     * teacherUpdateAssessment all read it, so it must be set before any of them runs, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var selected_assessment: AssessmentModel

    var subjectList: ArrayList<SubjectModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = "Edit Assessments"
        val view = inflater.inflate(R.layout.fragment_edit_teacher_assessment, container, false)

        textViewTitle = view.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
        textViewDescription = view.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
        editTextTitle = view.findViewById(com.valvirix.sactin.depaulnh.R.id.editTextTitle)
        editTextDescription = view.findViewById(com.valvirix.sactin.depaulnh.R.id.editTextDescription)
        editTextDate = view.findViewById(com.valvirix.sactin.depaulnh.R.id.editTextDate)
        editTextStartTime = view.findViewById(com.valvirix.sactin.depaulnh.R.id.editTextStartTime)
        editTextEndTime = view.findViewById(com.valvirix.sactin.depaulnh.R.id.editTextEndTime)
        editTextMark = view.findViewById(com.valvirix.sactin.depaulnh.R.id.editTextMark)
        buttonSave = view.findViewById(com.valvirix.sactin.depaulnh.R.id.buttonSave)
        progressBar = view.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        toolbarLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)

        // The navigation icon hands off to the activity's back handling rather than to the
        // navigation controller.
        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // requireArguments throws IllegalStateException if the fragment has no arguments. The cast
        // throws if the key holds something other than an AssessmentModel.
        selected_assessment = requireArguments().getSerializable("selected_assessment") as AssessmentModel

        editTextTitle.setText(selected_assessment.vchr_assessment_title)
        editTextDescription.setText(selected_assessment.vchr_assessment_description)
        // The mark is an Int in the model and is shown as text here; on save it is sent back as
        // the trimmed string.
        editTextMark.setText(selected_assessment.int_exam_total_mark.toString())

        // Both setup calls must follow the assignment of selected_assessment, because they fill
        // the date and time fields from it.
        setupDatePicker()
        setupTimePickers()

        buttonSave.setOnClickListener{
            teacherUpdateAssessment()
        }


        return view
    }

    /**
     * Reads and trims every field and checks title first, then mark. The first empty one gets an
     * error and focus, and nothing is sent. Otherwise it shows the progress bar and enqueues the
     * update, and both callbacks hide the bar again.
     */
    private fun teacherUpdateAssessment() {
        val title = editTextTitle.text.toString().trim()
        val mark = editTextMark.text.toString().trim()
        val description = editTextDescription.text.toString().trim()


        val date = editTextDate.text.toString().trim()
        val startTime = editTextStartTime.text.toString().trim()
        val endTime = editTextEndTime.text.toString().trim()
        // The input pattern matches the text setupDatePicker writes into editTextDate, so the
        // shown date is turned back into the server's form.
        val inputPattern = "dd MMM, yyyy"
        val outputPattern = "yyyy-MM-dd"
        // The conversion runs before validation, so it also runs when the save is then rejected.
        // Description, date and times are not checked for emptiness.
        var formattedDate = SMSUtils.changeDateFormat(inputPattern, outputPattern, date)
        if (title.isEmpty()) {
            editTextTitle.error = "Please Enter A Topic"
            editTextTitle.requestFocus()
            return
        }

        if (mark.isEmpty()) {
            editTextMark.error = "Please Enter Mark"
            editTextMark.requestFocus()
            return
        }


        progressBar.visibility = View.VISIBLE

        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)
        // Start and end are built from the converted date plus the time and ":00" seconds. For
        // example, a start time of "09:30" becomes formattedDate followed by " 09:30:00". Both
        // values use the same single date field.
        val updateCall = apii.teacherUpdateAssessment(
            selected_assessment.id,title, mark,
            description,formattedDate+" $startTime:00", formattedDate+" $endTime:00"
        )
        updateCall.enqueue(object : Callback<APIInterface.Model.EditAssessmentResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.EditAssessmentResult>,
                response: Response<APIInterface.Model.EditAssessmentResult>
            ) {
                progressBar.visibility = View.GONE
                // Only 2xx responses count as success. The server's message is shown, and
                // popBackStack returns to the previous screen.
                if (response.isSuccessful) {
                    val message = response.body()!!.message
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    findNavController().popBackStack()
                } else {
                    // On any other status the form stays open with the user's edits, so saving can
                    // be tried again.
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show()

                }
            }

            // Called for network or conversion errors. The network message is shown only while the
            // fragment still has a context.
            override fun onFailure(call: Call<APIInterface.Model.EditAssessmentResult>, t: Throwable) {
                Log.e("Upload error:", t.message)
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                progressBar.visibility = View.GONE
            }
        })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    /**
     * Seeds year, month and day from today and passes them to the click-listener closure along
     * with the fragment. The +1 turns Calendar's zero-based month (January is 0) into the range 1
     * to 12.
     */
    fun setupDatePicker(){
        val c = Calendar.getInstance()
        val year = AtomicReference<Int?>(c[Calendar.YEAR])

        val month = AtomicReference<Int?>(c[Calendar.MONTH] +1)
        val day = AtomicReference<Int?>(c[Calendar.DAY_OF_MONTH])

        // Fills the field only when a start date exists. It converts the server's "yyyy-MM-dd
        // HH:mm:ss" form into the "dd MMM, yyyy" form that teacherUpdateAssessment later parses
        // back.
        if(selected_assessment.date_start_date.isNotEmpty()){
            editTextDate.setText(
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","dd MMM, yyyy", selected_assessment.date_start_date)
            )
        }

        editTextDate.setOnClickListener(TeacherAssessmentEditFragmentSetupDatePickerClosure(this,year,day,month))
    }
    fun setupTimePickers(){
        // One Calendar, starting at the current time, serves both pickers. Each dialog opens at
        // the hour and minute last picked in either field, not at the text already in the field.
        val cal = Calendar.getInstance()
        if (selected_assessment.date_start_date.isNotEmpty()){
            editTextStartTime.setText(
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","HH:mm", selected_assessment.date_start_date)
            )
        }
        // The end time is taken from date_end_date. Its date part is not shown, because saving
        // reuses the single date field for both start and end.
        if (selected_assessment.date_end_date.isNotEmpty()){
            editTextEndTime.setText(
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","HH:mm", selected_assessment.date_end_date)
            )
        }
        // Writes the picked hour and minute into the shared Calendar, then formats them as 24-hour
        // "HH:mm". For example, 9 and 5 give "09:05", the form that gets ":00" appended on save.
        val timeStartCallBack: TimePickerDialog.OnTimeSetListener =
            TimePickerDialog.OnTimeSetListener { view, hour, minute ->
                cal.set(Calendar.HOUR_OF_DAY, hour)
                cal.set(Calendar.MINUTE, minute)
                val myFormat = "HH:mm"
                val sdf = SimpleDateFormat(myFormat)
                editTextStartTime.setText(sdf.format(cal.time))
            }
        val timeEndCallBack: TimePickerDialog.OnTimeSetListener =
            TimePickerDialog.OnTimeSetListener { view, hour, minute ->
                cal.set(Calendar.HOUR_OF_DAY, hour)
                cal.set(Calendar.MINUTE, minute)
                val myFormat = "HH:mm"
                val sdf = SimpleDateFormat(myFormat)
                editTextEndTime.setText(sdf.format(cal.time))
            }
        // The final true selects the 24-hour dialog, which matches the HH:mm text the listeners
        // write.
        editTextStartTime.setOnClickListener {
            TimePickerDialog(
                activity,
                timeStartCallBack,
                cal[Calendar.HOUR_OF_DAY],
                cal[Calendar.MINUTE],
                true
            ).show()
        }
        editTextEndTime.setOnClickListener {
            TimePickerDialog(
                activity,
                timeEndCallBack,
                cal[Calendar.HOUR_OF_DAY],
                cal[Calendar.MINUTE],
                true
            ).show()
        }
    }

    /**
     * newInstance creates the fragment without arguments. onCreateView needs
     * "selected_assessment", so the arguments must be set before the fragment is shown.
     */
    companion object {
        @JvmStatic
        fun newInstance() = TeacherAssessmentEditFragment()
    }

    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }
}
