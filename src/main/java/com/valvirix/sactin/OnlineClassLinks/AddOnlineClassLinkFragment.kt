/*
 * Provides the screen where a teacher creates a new online class entry or edits an existing one,
 * then sends it to the server through Retrofit. onActivityCreated decides the mode from the
 * arguments, fills in defaults or saved values, and wires the toolbar, date and time pickers,
 * status radios and subject tabs. In create mode the subject spinner is filled from the teacher's
 * subject list, division-wise or class-wise. The spinner position then selects an entry of
 * subjectList when building the request. The submit button is disabled on each tap and re-enabled
 * on any validation failure or server reply.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateOnlineClassLinkResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.google.android.material.tabs.TabLayout

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment driven by its arguments: a serialized "class_link" puts it in edit mode, and an
 * Intent.EXTRA_TEXT string pre-fills the class link field from shared text.
 */
class AddOnlineClassLinkFragment : Fragment() {
    /**
     * Subjects backing the spinner, replaced on each subject fetch; after a setup method runs,
     * entry i matches spinner row i + 1, because row 0 is the "Select Subject" placeholder.
     */
    var subjectList: ArrayList<SubjectModel> = arrayListOf()
    /**
     * Logged-in user read from SharedPrefManager in onActivityCreated; its id is sent as the
     * creator when a link is created.
     */
    lateinit var user: SharedPrefManager.User
    /**
     * True only when a "class_link" argument was supplied; it switches the submit button between
     * update and create.
     */
    var isEdit = false
    /**
     * The entry being edited, set only in edit mode; setValues and updateOnlineClassLink read it,
     * so neither may run before it is assigned.
     */
    lateinit var mClassLink: OnlineClassLinkModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragement_create_online_class_link, container, false)
    }

    /**
     * All view wiring happens here because it needs requireView(), which only exists after
     * onCreateView has inflated the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        user = SharedPrefManager.getInstance(requireContext()).user

        requireView().findViewById<Toolbar>(R.id.toolbarLayout)
            .setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (activity != null) {
                        requireActivity().onBackPressed()
                    }
                }
            })

        // Both pickers run before the edit-mode check below, so they first fill today's date and
        // the current time, and setValues then overwrites those fields in edit mode.
        setupDatePicker(requireContext())
        setupTimePickers(requireContext())

        // Edit mode: the button label becomes "Update", the saved entry is deserialized and its
        // values are copied into the form.
        if (arguments != null && requireArguments().containsKey("class_link")) {
            isEdit = true
            val button =
                (requireView().findViewById(R.id.buttonCreateClass) as AppCompatButton?)!!
            button.text = "Update"
            mClassLink = requireArguments().getSerializable("class_link") as OnlineClassLinkModel
            if (context != null) {
                setValues(context!!)
            }
        }

        // Shared text may hold a whole message; only the first word containing a web address is
        // put into the link field, and nothing changes when none is found.
        if (arguments != null && requireArguments().containsKey(Intent.EXTRA_TEXT)) {
            val link = extractUrl(requireArguments().getString(Intent.EXTRA_TEXT).toString())

            if (link != null) {
                val editTextClassLink =
                    (requireView().findViewById(R.id.editTextClassLink) as EditText?)!!
                editTextClassLink.setText(link.trim().toString())
            }
        }

        // One listener serves both modes; isEdit, fixed above, picks the request to send.
        requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {

                val button =
                    (requireView().findViewById(R.id.buttonCreateClass) as AppCompatButton?)!!
                // Disabled at once so repeated taps cannot start a second request; the called
                // method re-enables it on a validation failure and on every server reply or
                // network failure.
                button.isEnabled = false

                if (isEdit) {
                    updateOnlineClassLink()
                } else {
                    createOnlineClassLink()
                }
            }
        })

        // Awaiting (status 1) shows the live link section and hides the recorded link section;
        // Finished (status 0) does the reverse. setValues sets this visibility itself because this
        // listener is attached only after setValues has run.
        val radioGroupStatus = requireView().findViewById<RadioGroup>(R.id.radioGroupStatus)
        radioGroupStatus.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroupStatus: RadioGroup?, id: Int) {
                when (id) {
                    R.id.radioButtonAwaiting -> {

                        requireView().findViewById<LinearLayout>(R.id.layout_onlinelink).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_recordedlink).visibility =
                            View.GONE
                    }
                    R.id.radioButtonFinished -> {
                        requireView().findViewById<LinearLayout>(R.id.layout_onlinelink).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_recordedlink).visibility =
                            View.VISIBLE
                    }
                }
            }
        })

        // Subjects are loaded only in create mode; in edit mode the spinner holds just the saved
        // target and stays disabled. The first load is division-wise, matching tab 0.
        if (!isEdit) {
            //default loading
            getTeacherSubjects(true)
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
            // Tab 0 reloads the subjects as division-wise rows and tab 1 as class-wise rows;
            // createOnlineClassLink also reads the selected tab to choose the target type.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val position = tab?.position
                    when (position) {
                        0 -> {
                            getTeacherSubjects(isDivisionwise = true)
                        }

                        1 -> {
                            getTeacherSubjects(isDivisionwise = false)
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })
        }
    }


    /**
     * Returns the first space-separated word in which Patterns.WEB_URL finds a match, or null if
     * no word matches.
     */
    private fun extractUrl(text: String): String? {
        val urlRegex = Patterns.WEB_URL

        // find() matches anywhere inside the word, so the whole word is returned, including any
        // text stuck to the address; words split by newlines stay joined to their neighbours.
        return text.split(" ").firstOrNull { word ->
            urlRegex.matcher(word).find()
        }
    }

    /**
     * Copies mClassLink into the form for editing. The subject tabs are hidden and the spinner is
     * locked, because the update request carries no subject or target.
     */
    fun setValues(context: Context) {

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.visibility = View.GONE

        val editTextTopic = (requireView().findViewById(R.id.editTextTopic) as EditText?)!!
        editTextTopic.setText(mClassLink.class_title)
        val editTextDescription =
            (requireView().findViewById(R.id.editTextDescription) as EditText?)!!
        editTextDescription.setText(mClassLink.online_class_description)

        val editTextClassLink = (requireView().findViewById(R.id.editTextClassLink) as EditText?)!!
        editTextClassLink.setText(mClassLink.online_class_link)
        val editTextRecordedClassLink =
            (requireView().findViewById(R.id.editTextRecordedClassLink) as EditText?)!!
        editTextRecordedClassLink.setText(mClassLink.online_class_video_link)

        val editTextDuration = (requireView().findViewById(R.id.editTextDuration) as EditText?)!!
        // Duration is shown through String.valueOf, so a numeric duration of 45 appears as "45",
        // or as "45.0" when it is a floating-point value.
        editTextDuration.setText(java.lang.String.valueOf(mClassLink.online_class_duration))

        // Both the date and the start time come from the same "yyyy-MM-dd HH:mm:ss" timestamp;
        // when it is null, the defaults set by the pickers stay in place.
        if (mClassLink.online_class_stime != null) {
            val editTextDate = (requireView().findViewById(R.id.editTextDate) as EditText?)!!
            editTextDate.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "dd MMM, yyyy",
                    mClassLink.online_class_stime!!
                )
            )
        }
        if (mClassLink.online_class_stime != null) {
            val editTextStartTime =
                (requireView().findViewById(R.id.editTextStartTime) as EditText)
            editTextStartTime.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm",
                    mClassLink.online_class_stime!!
                )
            )
        }

        // Status 0 is treated as finished; any other value, including 1, selects Awaiting.
        if (mClassLink.online_class_status == 0) {
            val radioButtonFinished =
                (requireView().findViewById(R.id.radioButtonFinished) as RadioButton)
            radioButtonFinished.isChecked = true

            (requireView().findViewById(R.id.layout_onlinelink) as LinearLayout).visibility =
                View.GONE
            (requireView().findViewById(R.id.layout_recordedlink) as LinearLayout).visibility =
                View.VISIBLE
        } else {
            val radioButtonAwaiting =
                (requireView().findViewById(R.id.radioButtonAwaiting) as RadioButton)
            radioButtonAwaiting.isChecked = true

            (requireView().findViewById(R.id.layout_onlinelink) as LinearLayout).visibility =
                View.VISIBLE
            (requireView().findViewById(R.id.layout_recordedlink) as LinearLayout).visibility =
                View.GONE
        }

        // Target type 0 shows only the class name; any other value adds the division name, giving
        // "<class> <division>", and the text reads "null" for the division when the model has
        // none.
        val target: Array<String?> = if (mClassLink.target_type == 0) {
            arrayOf(
                mClassLink.mclass.class_name
            )
        } else {
            arrayOf(
                mClassLink.mclass.class_name + " " + mClassLink.division?.division_name
            )
        }
        // One-item adapter so the locked spinner still shows the saved target.
        val adapter1 = ArrayAdapter(context, android.R.layout.simple_spinner_item, target)
        adapter1.setDropDownViewResource(R.layout.spinner_item)
        (requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.adapter =
            adapter1
        (requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.isEnabled =
            false

    }

    /**
     * Fills the date field and opens a DatePickerDialog on tap; mYear, monthOfYear and dayOfMonth
     * are captured by both lambdas, so each selection updates them and the next dialog opens on
     * the last chosen day.
     */
    fun setupDatePicker(context: Context) {
        var mYear: Int
        var dayOfMonth: Int
        var monthOfYear: Int
        val calendar: Calendar = Calendar.getInstance()
        mYear = calendar[Calendar.YEAR]
        monthOfYear = calendar[Calendar.MONTH]
        // Calendar months are zero-based, so the stored month is one-based for the "dd-MM-yyyy"
        // text and has 1 subtracted again when passed back to the dialog.
        monthOfYear += 1
        dayOfMonth = calendar[Calendar.DAY_OF_MONTH]

        // Built without zero padding: day 5 of month 3 gives "5-3-" followed by the year, which
        // SMSUtils.changeDateFormat then turns into the "dd MMM, yyyy" form shown in the field.
        val todayDate = "$dayOfMonth-$monthOfYear-$mYear"

        if (isEdit) {
            if (mClassLink.online_class_stime != null) {
                val editTextDate = (requireView().findViewById(R.id.editTextDate) as EditText?)!!
                editTextDate.setText(
                    SMSUtils.changeDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM, yyyy",
                        mClassLink.online_class_stime!!
                    )
                )
            }
        } else {
            (requireView().findViewById(R.id.editTextDate) as EditText?)!!.setText(
                SMSUtils.changeDateFormat(
                    "dd-MM-yyyy",
                    "dd MMM, yyyy",
                    todayDate
                )
            )
        }
        (requireView().findViewById(R.id.editTextDate) as EditText?)!!.setOnClickListener {
            // The dialog reports a zero-based month, so month + 1 is stored before formatting the
            // selected date the same way as todayDate.
            val datePickerDialog = DatePickerDialog(
                context,
                { _, year, month, day ->
                    mYear = year
                    monthOfYear = month + 1
                    dayOfMonth = day
                    val selectedDate = "$dayOfMonth-$monthOfYear-$mYear"
                    requireView().findViewById<EditText>(R.id.editTextDate).setText(
                        SMSUtils.changeDateFormat(
                            "dd-MM-yyyy",
                            "dd MMM, yyyy",
                            selectedDate
                        )
                    )
                },
                mYear,
                monthOfYear - 1,
                dayOfMonth
            )
            datePickerDialog.show()
        }
    }

    /**
     * Sets the start time field to the current "HH:mm" and opens a 24-hour TimePickerDialog on
     * tap.
     */
    fun setupTimePickers(context: Context) {
        val cal = Calendar.getInstance()

        val editTextStartTime = requireView().findViewById<EditText>(R.id.editTextStartTime)
        editTextStartTime.setText(SimpleDateFormat("HH:mm").format(cal.time))

        // The listener writes into the shared cal, so the next dialog opens at the last chosen
        // time; only hour and minute change, and the date part of cal is never used.
        val time = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(timePicker: TimePicker?, hourOfDay: Int, minute: Int) {
                cal[Calendar.HOUR_OF_DAY] = hourOfDay
                cal[Calendar.MINUTE] = minute
                val editTextStartTime = requireView().findViewById<EditText>(R.id.editTextStartTime)
                editTextStartTime.setText(SimpleDateFormat("HH:mm").format(cal.time))
            }
        }
        requireView().findViewById<EditText>(R.id.editTextStartTime).setOnClickListener {
            TimePickerDialog(
                context,
                time,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
            ).show()
        }
    }

    /**
     * Builds one spinner row per subject entry, labelled with its class and division, after
     * sorting subjectList in place by class_id then division_id.
     */
    private fun setupDivisionwiseSpinner(context: Context) {
        // Sorting the backing list itself keeps subjectList in the same order as the rows, which
        // createOnlineClassLink relies on when it maps a spinner position back to an entry.
        subjectList.sortWith(
            compareBy<SubjectModel>(
                { it.class_id },
                { it.division_id }
            )
        )

        // One extra slot holds the placeholder at index 0, so a list of 3 subjects yields 4 rows.
        val list = arrayOfNulls<String>(subjectList.size + 1)

        list[0] = "Select Subject"
        for (i in subjectList.indices) {
            // Example row: subject "Maths", class "8", division "A" gives "Maths (8 A)".
            list[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }
        val adapter1 = ArrayAdapter(context, android.R.layout.simple_spinner_item, list)
        adapter1.setDropDownViewResource(R.layout.spinner_item)
        (requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.adapter =
            adapter1
        (requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Collapses entries that share a class and subject id into one row per class and subject,
     * labelled without a division.
     */
    private fun setupClasswiseSpinner(context: Context) {
        // Sorting by class_id then id places duplicates next to each other, so comparing each
        // entry with the one before it is enough to find them.
        subjectList.sortWith(compareBy<SubjectModel>({ it.class_id }, { it.id }))

        // keep a single entry per class and subject
        var previousClassID = 0
        var previousSubID = 0
        var temp: ArrayList<SubjectModel> = arrayListOf()
        // An entry is kept when its (class_id, id) pair differs from the previous entry's: for the
        // sorted pairs (1,7), (1,7), (1,9), (2,7), the second (1,7) is dropped, leaving three
        // rows.
        for (i in subjectList) {
            if (previousClassID != i.class_id || previousSubID != i.id) {
                temp.add(i)
            }

            previousClassID = i.class_id
            previousSubID = i.id
        }
        // subjectList is replaced by the collapsed list, so spinner positions map onto the
        // shortened list in createOnlineClassLink.
        subjectList = temp

        val list = arrayOfNulls<String>(temp.size + 1)

        list[0] = "Select Subject"
        for (i in subjectList.indices) {
            list[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " )"
        }
        val adapter1 = ArrayAdapter(context, android.R.layout.simple_spinner_item, list)
        adapter1.setDropDownViewResource(R.layout.spinner_item)
        (requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.adapter =
            adapter1
        (requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Shows the progress bar and asynchronously fetches the teacher's subjects; on success it
     * stores them in subjectList and rebuilds the spinner in the mode given by isDivisionwise.
     */
    private fun getTeacherSubjects(isDivisionwise: Boolean) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        val retrofit = APIClient.getInstance()!!.getClient(
            context!!
        )
        val api = retrofit!!.create(
            APIInterface::class.java
        )
        api.getTeacherSubjectList().enqueue(object : Callback<TeacherSubjectResult?> {
            override fun onResponse(
                call: Call<TeacherSubjectResult?>,
                response: Response<TeacherSubjectResult?>
            ) {
                // The reply can arrive after the view is gone; the lookup on the nullable view
                // then returns early, so no view or spinner is touched.
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar) ?: return
                progressBar?.visibility = View.GONE
                // On a non-successful reply only the progress bar is hidden, and the spinner keeps
                // its previous rows.
                if (response.isSuccessful) {
                    subjectList = response.body()!!.data
                    if (isDivisionwise) {
                        context?.let { setupDivisionwiseSpinner(it) }
                    } else {
                        context?.let { setupClasswiseSpinner(it) }
                    }
                }
            }

            // On a network failure the progress bar is hidden and an error toast is shown, but
            // only while the fragment still has a view or context.
            override fun onFailure(call: Call<TeacherSubjectResult?>, t: Throwable) {
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    progressBar.visibility = View.GONE
                }
                if (context != null) {
                    Toasty.error(
                        context!!,
                        R.string.no_network_message,
                        Toasty.LENGTH_SHORT,
                        true
                    ).show()
                }
            }
        })
    }

    /**
     * Validates the form and sends a create request. Each check that fails re-enables the submit
     * button and returns before any request is made.
     */
    private fun createOnlineClassLink() {
        // Position 0 is the "Select Subject" placeholder, so a real subject must be picked first.
        if ((requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.selectedItemPosition == 0) {

            Toast.makeText(this.getContext(), "Please Choose a Subject !", Toast.LENGTH_SHORT)
                .show()
            val button =
                (requireView().findViewById(R.id.buttonCreateClass) as AppCompatButton?)!!
            button.isEnabled = true

            return
        }

        val topic = requireView().findViewById<EditText>(R.id.editTextTopic).text.toString()
            .trim()
        val description =
            requireView().findViewById<EditText>(R.id.editTextDescription).text.toString()
                .trim()
        val startTime =
            requireView().findViewById<EditText>(R.id.editTextStartTime).text.toString()
                .trim()
        val duration =
            requireView().findViewById<EditText>(R.id.editTextDuration).text.toString()
                .trim()
        val classLink =
            requireView().findViewById<EditText>(R.id.editTextClassLink).text.toString()
                .trim()
        val recordedClassLink =
            requireView().findViewById<EditText>(R.id.editTextRecordedClassLink).text.toString()
                .trim()

        // Defaults to 1 (awaiting) if neither radio is checked; Finished sets 0.
        var onlineClassStatus = 1
        val radioGroupStatus = requireView().findViewById<RadioGroup>(R.id.radioGroupStatus)
        when (radioGroupStatus.checkedRadioButtonId) {
            R.id.radioButtonAwaiting -> {
                onlineClassStatus = 1
            }
            R.id.radioButtonFinished -> {
                onlineClassStatus = 0
            }
        }


        val onlineClassDate =
            requireView().findViewById<EditText>(R.id.editTextDate).text.toString().trim()
        // The shown date "dd MMM, yyyy" is converted to "yyyy-MM-dd" and joined with the "HH:mm"
        // start time plus ":00", so a start time of "14:30" yields "yyyy-MM-dd 14:30:00" with the
        // picked date filled in.
        val onlineClassStartTime =
            SMSUtils.changeDateFormat(
                "dd MMM, yyyy",
                "yyyy-MM-dd",
                onlineClassDate
            ) + " " + startTime + ":00"

        // Topic and duration are required whatever the status.
        if (topic.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextTopic).error =
                "Please Enter A Topic"
            requireView().findViewById<EditText>(R.id.editTextTopic).requestFocus()

            val buttonCreateClass =
                requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
            buttonCreateClass.isEnabled = true

            return
        }
        if (duration.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextDuration).error =
                "Please Enter Duration"
            requireView().findViewById<EditText>(R.id.editTextDuration).requestFocus()

            val buttonCreateClass =
                requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
            buttonCreateClass.isEnabled = true

            return
        }




        // A class link is required only for an awaiting class; a finished class may be saved
        // without one.
        if (onlineClassStatus == 1 && classLink.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextClassLink).error =
                "Please Enter A Link"
            requireView().findViewById<EditText>(R.id.editTextClassLink).requestFocus()

            val buttonCreateClass =
                requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
            buttonCreateClass.isEnabled = true

            return
        }

        // Subtracts 1 to skip the placeholder row; for this to pick the right entry, subjectList
        // must still be in the order the current spinner was built from.
        val selectedSubject =
            subjectList[(requireView().findViewById(R.id.appCompatSpinnerSubject) as AppCompatSpinner?)!!.selectedItemPosition - 1]


        var targetType = 0
        var division: Int? = null
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Tab 0 (division-wise) sends target type 1 with the subject's division id; tab 1
        // (class-wise) sends target type 0 with a null division.
        when (tabLayout.selectedTabPosition) {
            0 -> {
                targetType = 1
                division = selectedSubject.division_id
                Log.d("llllllllllllll", division.toString())
            }

            1 -> {
                targetType = 0
                Log.d("llllllllllllll123", "null")
            }
        }

        Log.d("llllllllllhfghllll", division.toString())

        val button = requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
        button?.isEnabled = false

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar?.visibility = View.VISIBLE
        val retrofit = APIClient.getInstance()!!.getClient(
            context!!
        )
        val api = retrofit!!.create(
            APIInterface::class.java
        )
        api.CreateOnlineClassLink(
            selectedSubject.id, targetType,
            selectedSubject.class_id,
            division, user.id, topic,
            classLink, onlineClassStartTime,
            duration.toDouble(),
            description,
            recordedClassLink,
            onlineClassStatus
        ).enqueue(object : Callback<CreateOnlineClassLinkResult?> {
            // The button and progress bar are reset before the result is checked, so the form can
            // be submitted again after an error.
            override fun onResponse(
                call: Call<CreateOnlineClassLinkResult?>,
                response: Response<CreateOnlineClassLinkResult?>
            ) {
                val button = view?.findViewById<AppCompatButton>(R.id.buttonCreateClass)
                button?.isEnabled = true
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    progressBar.visibility = View.GONE
                }
                Log.v("Upload", "success")
                // Success shows a toast and leaves the screen with a back press; a 500 shows a
                // server error; any other code shows a generic failure toast.
                if (response.isSuccessful) {
                    if (context != null) {
                        Toasty.success(context!!, "Created Successfully !", Toasty.LENGTH_SHORT, true)
                            .show()
                    }
                    if (activity != null) {
                        requireActivity().onBackPressed()
                    }

                } else if (response.code() == 500) {
                    if (context != null) {
                        Toasty.error(
                            context!!,
                            "Server Error! Please Try again Later",
                            Toasty.LENGTH_SHORT,
                            true
                        ).show()
                    }
                } else {
                    if (context != null) {
                        Toasty.error(
                            context!!,
                            "Failed to Create Online Class Link",
                            Toasty.LENGTH_LONG,
                            true
                        ).show()
                    }
                }
            }

            // No reply was received: an error toast is shown and the form is unlocked again so the
            // user can retry.
            override fun onFailure(call: Call<CreateOnlineClassLinkResult?>, t: Throwable) {
                if (context != null) {
                    Toasty.error(context!!, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                        .show()
                }
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    progressBar.visibility = View.GONE
                }
                val button = view?.findViewById<AppCompatButton>(R.id.buttonCreateClass)
                button?.isEnabled = true

            }
        })
    }

    /**
     * Runs the same checks as createOnlineClassLink except the subject check, and sends only the
     * editable fields keyed by mClassLink.id.
     */
    private fun updateOnlineClassLink() {

        val topic = requireView().findViewById<EditText>(R.id.editTextTopic).text.toString()
            .trim()
        val description =
            requireView().findViewById<EditText>(R.id.editTextDescription).text.toString()
                .trim()
        val startTime =
            requireView().findViewById<EditText>(R.id.editTextStartTime).text.toString()
                .trim()
        val duration =
            requireView().findViewById<EditText>(R.id.editTextDuration).text.toString()
                .trim()
        val classLink =
            requireView().findViewById<EditText>(R.id.editTextClassLink).text.toString()
                .trim()
        val recordedClassLink =
            requireView().findViewById<EditText>(R.id.editTextRecordedClassLink).text.toString()
                .trim()


        // Starts from the saved status so an unchecked radio group keeps it; a checked radio
        // overrides it.
        var onlineClassStatus = mClassLink.online_class_status
        val radioGroupStatus = requireView().findViewById<RadioGroup>(R.id.radioGroupStatus)
        when (radioGroupStatus.checkedRadioButtonId) {
            R.id.radioButtonAwaiting -> {
                onlineClassStatus = 1
            }
            R.id.radioButtonFinished -> {
                onlineClassStatus = 0
            }
        }

        val onlineClassDate =
            requireView().findViewById<EditText>(R.id.editTextDate).text.toString().trim()
        // Same conversion as in createOnlineClassLink: the shown date becomes "yyyy-MM-dd" and is
        // joined with the start time and ":00".
        val onlineClassStartTime =
            SMSUtils.changeDateFormat(
                "dd MMM, yyyy",
                "yyyy-MM-dd",
                onlineClassDate
            ) + " " + startTime + ":00"

        if (topic.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextTopic).error =
                "Please Enter A Topic"
            requireView().findViewById<EditText>(R.id.editTextTopic).requestFocus()

            val buttonCreateClass =
                requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
            buttonCreateClass.isEnabled = true

            return
        }

        if (duration.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextDuration).error =
                "Please Enter Duration"
            requireView().findViewById<EditText>(R.id.editTextDuration).requestFocus()

            val buttonCreateClass =
                requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
            buttonCreateClass.isEnabled = true

            return
        }

        if (onlineClassStatus == 1 && classLink.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextClassLink).error =
                "Please Enter A Link"
            requireView().findViewById<EditText>(R.id.editTextClassLink).requestFocus()

            val buttonCreateClass =
                requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
            buttonCreateClass.isEnabled = true

            return
        }

        // The request is sent only after every check has passed.
        val button = requireView().findViewById<AppCompatButton>(R.id.buttonCreateClass)
        button?.isEnabled = false

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar?.visibility = View.VISIBLE
        val retrofit = APIClient.getInstance()!!.getClient(
            context!!
        )
        val api = retrofit!!.create(
            APIInterface::class.java
        )
        // Subject, class, division and target type are not sent, which is why setValues locks
        // those controls.
        api.UpdateOnlineClassLink(
            mClassLink.id,
            topic,
            onlineClassStartTime,
            recordedClassLink,
            classLink,
            description,
            duration.toDouble(),
            onlineClassStatus
        ).enqueue(object : Callback<CreateOnlineClassLinkResult?> {
            // Handles the reply the same way as the create request, with update-specific toast
            // text.
            override fun onResponse(
                call: Call<CreateOnlineClassLinkResult?>,
                response: Response<CreateOnlineClassLinkResult?>
            ) {
                val button = view?.findViewById<AppCompatButton>(R.id.buttonCreateClass)
                button?.isEnabled = true
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    progressBar.visibility = View.GONE
                }
                Log.v("Upload", "success")
                if (response.isSuccessful) {
                    if (context != null) {
                        Toasty.success(context!!, "Updated Successfully !", Toasty.LENGTH_SHORT, true)
                            .show()
                    }
                    if (activity != null) {
                        requireActivity().onBackPressed()
                    }

                } else if (response.code() == 500) {
                    if (context != null) {
                        Toasty.error(
                            context!!,
                            "Server Error! Please Try again Later",
                            Toasty.LENGTH_SHORT,
                            true
                        ).show()
                    }
                } else {
                    if (context != null) {
                        Toasty.error(
                            context!!,
                            "Failed to Update Online Class Link",
                            Toasty.LENGTH_LONG,
                            true
                        ).show()
                    }
                }
            }

            // As in the create request, the form is unlocked on a network failure so the update
            // can be retried.
            override fun onFailure(call: Call<CreateOnlineClassLinkResult?>, t: Throwable) {
                if (context != null) {
                    Toasty.error(context!!, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                        .show()
                }
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    progressBar.visibility = View.GONE
                }
                val button = view?.findViewById<AppCompatButton>(R.id.buttonCreateClass)
                button?.isEnabled = true

            }
        })
    }
}
