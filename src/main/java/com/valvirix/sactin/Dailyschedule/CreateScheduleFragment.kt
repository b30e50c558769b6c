/*
 * Lets a user create a daily schedule entry, or edit one passed in under the "schedule" argument,
 * through a form with date, start and end time, topic, subject and optional link fields.
 * onCreateView binds the views. onActivityCreated then picks create or edit mode, fills the
 * defaults, wires the pickers and the submit button, and in create mode fetches subjects and
 * meeting rooms. Chosen subject ids and any preselected date live in a ViewModel scoped to the
 * activity. Submitting validates the form, converts the displayed date and times to API formats,
 * sends a create or update request, and leaves the screen on success.
 */
package com.valvirix.sactin.Dailyschedule

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.devstune.searchablemultiselectspinner.SearchableItem
import com.devstune.searchablemultiselectspinner.SearchableMultiSelectSpinner
import com.devstune.searchablemultiselectspinner.SelectionCompleteListener
import com.google.gson.Gson
import es.dmoral.toasty.Toasty
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.comparisons.compareBy
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All view fields are lateinit and bound in onCreateView, so they must not be touched before the
 * view exists.
 */
class CreateScheduleFragment : Fragment() {

    lateinit var editTextDate: EditText
    lateinit var editTextTopic: EditText
    lateinit var editTextStartTime: EditText
    lateinit var editTextEndTime: EditText
    lateinit var layout_external_link: LinearLayout
    lateinit var editTextExternalLink: EditText
    lateinit var buttonCreate: AppCompatButton
    lateinit var progressBar: ProgressBar
    lateinit var checkBoxExternalLink: AppCompatCheckBox
    lateinit var toolbarLayout: Toolbar
    lateinit var user: SharedPrefManager.User
    /**
     * Chooses between the edit and create paths on submit, and decides whether pickers prefill
     * from mSchedule. It is set only when the "schedule" argument is present.
     */
    var isEdit = false
    /**
     * Assigned only in edit mode; reading it in create mode would throw because it stays
     * uninitialised.
     */
    lateinit var mSchedule: DailyScheduleModel
    lateinit var viewModel: DailyScheduleTeacherViewModel
    lateinit var editTextSubject: EditText
    /**
     * Replaced wholesale by the server response in getTeacherSubjects and sorted in place before
     * the picker is built.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()

    lateinit var layoutZoomRoom: LinearLayout
    lateinit var appCompatSpinnerRoom: AppCompatSpinner
    /**
     * Spinner position p maps to rooms[p - 1], because position 0 is the "Select Room" placeholder
     * added in setUpRooms.
     */
    var rooms: ArrayList<ZoomRoomModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_create_schedule, container, false)
        editTextDate = view.findViewById(R.id.editTextDate)
        editTextTopic = view.findViewById(R.id.editTextTopic)
        editTextStartTime = view.findViewById(R.id.editTextStartTime)
        editTextEndTime = view.findViewById(R.id.editTextEndTime)
        layout_external_link = view.findViewById(R.id.layout_external_link)
        editTextExternalLink = view.findViewById(R.id.editTextExternalLink)
        buttonCreate = view.findViewById(R.id.buttonCreate)
        progressBar = view.findViewById(R.id.progressBar)
        checkBoxExternalLink = view.findViewById(R.id.checkBoxExternalLink)
        toolbarLayout = view.findViewById(R.id.toolbarLayout)
        editTextSubject = view.findViewById(R.id.editTextSubject)
        layoutZoomRoom = view.findViewById(R.id.layoutZoomRoom)
        appCompatSpinnerRoom = view.findViewById(R.id.appCompatSpinnerRoom)
        return view
    }

    /**
     * Order matters here: viewModel and user must be set first, and isEdit with mSchedule must be
     * set before setupDatePicker and setupTimePickers, which read both to choose their initial
     * text.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(DailyScheduleTeacherViewModel::class.java)
        user = SharedPrefManager.getInstance(requireContext()).user

        toolbarLayout.setNavigationOnClickListener {
            // Handle navigation icon press
            activity?.onBackPressed()
        }

        if (arguments != null && arguments!!.containsKey("schedule")) {
            isEdit = true
            // In edit mode the same button sends an update instead of a create.
            buttonCreate.setText("Update")
            mSchedule = requireArguments().getSerializable("schedule") as DailyScheduleModel
            // setValues runs before the checkbox listener is attached below, so it sets the link
            // layout's visibility itself rather than relying on the listener.
            context?.let { setValues(it) }
            toolbarLayout.setTitle("Update Schedule")
        }
        setupDatePicker(requireContext())
        // Setup Time Picker
        setupTimePickers(requireContext())

        buttonCreate.setOnClickListener {
            // The button stays disabled until validation fails or the request returns, which
            // blocks double submission; every exit path in createSchedule and updateSchedule
            // re-enables it.
            buttonCreate.isEnabled = false
            if (isEdit) updateSchedule() else createSchedule()
        }

        checkBoxExternalLink.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) layout_external_link.visibility = View.VISIBLE else layout_external_link.visibility = View.GONE
        }

        // Subjects and rooms are loaded only when creating; in edit mode the subject field is
        // fixed text and no room is sent.
        if (!isEdit) {
            getTeacherSubjects()
            getZoomRooms()
        }

    }

    /**
     * Fills the editable fields from mSchedule. Date and times are filled later by the picker
     * setup methods. The subject field shows class and division and is disabled, so the subject
     * cannot be changed on update.
     */
    fun setValues(context: Context) {
        if (!mSchedule.external_link.isNullOrEmpty()) {
            checkBoxExternalLink.isChecked = true
            layout_external_link.visibility = View.VISIBLE
            editTextExternalLink.setText(mSchedule.external_link)
        } else {
            checkBoxExternalLink.isChecked = false
            layout_external_link.visibility = View.GONE
        }
        editTextTopic.setText(mSchedule.vchr_subject_topic)
        editTextSubject.setText("${mSchedule.mclass.class_name} ${mSchedule.division.division_name}")
        editTextSubject.isEnabled = false
    }

    /**
     * Starts from the ViewModel's selected date when present, otherwise today. The year, month and
     * date locals are captured by the click listener and updated on each pick, so reopening the
     * dialog starts at the last chosen day.
     */
    fun setupDatePicker(context: Context) {
        var cal: Calendar = Calendar.getInstance()
        if (viewModel.selectedDate != null) cal = viewModel.selectedDate!!
        var year = cal.get(Calendar.YEAR)
        var month = cal.get(Calendar.MONTH)
        // Calendar.MONTH is zero-based, so March (2) becomes 3 here for the "dd-MM-yyyy" string,
        // and the dialog below gets month - 1 back.
        month++
        var date = cal.get(Calendar.DATE)

        val dateFormat = "$date-$month-$year"
        // Edit mode shows the stored "yyyy-MM-dd" date; create mode shows the chosen or current
        // day. Both are displayed as "dd MMM, yyyy", the format that createSchedule and
        // updateSchedule parse back.
        if (isEdit) editTextDate.setText(SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", mSchedule.date_hour_timetable_date))
        else editTextDate.setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", dateFormat))
        // Date picker
        editTextDate.setOnClickListener {
            DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, selectedYear, monthOfYear, dayOfMonth ->
                year = selectedYear
                month = monthOfYear + 1
                date = dayOfMonth
                // DatePickerDialog reports a zero-based month, which is shifted by one to match
                // the "dd-MM-yyyy" pattern before being reformatted for display.
                editTextDate.setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", "$date-$month-$year"))
            }, year, month - 1, date).show()
        }
    }

    /**
     * Times are shown in 12-hour "hh:mm aa" form with the English locale, so the AM/PM marker
     * matches what the submit methods parse. In create mode the start time defaults to now and the
     * end time is left empty.
     */
    fun setupTimePickers(context: Context) {
        val cal = Calendar.getInstance()
        if (isEdit) {
            editTextStartTime.setText(SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm aa", mSchedule.time_start_time))
            editTextEndTime.setText(SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm aa", mSchedule.time_end_time))
        } else {
            val timeFormat = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            editTextStartTime.setText(timeFormat.format(cal.time))
        }

        // Both listeners write hour and minute into the one shared Calendar, so either dialog
        // opens at whichever time was picked last, not at its own field's value.
        val startTimeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
            cal.set(Calendar.MINUTE, minute)
            val timeFormat = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            editTextStartTime.setText(timeFormat.format(cal.time))
        }

        val endTimeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
            cal.set(Calendar.MINUTE, minute)
            val timeFormat = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            editTextEndTime.setText(timeFormat.format(cal.time))
        }

        // Start time listener
        editTextStartTime.setOnClickListener {
            // The final false asks for a 12-hour dialog, matching the displayed format.
            TimePickerDialog(context, startTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show()
        }

        // endtime listener
        editTextEndTime.setOnClickListener {
            TimePickerDialog(context, endTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show()
        }
    }

    /**
     * Sorts subjects by class name, then division name, and builds searchable items whose code is
     * the teacher_subject_id as text. Principals also see the teacher name in each label.
     */
    private fun setupSubjectsSpinner(context: Context) {
        subjectList.sortWith(compareBy({ it.class_name }, { it.division_name }))
        val mItemsToSearch = ArrayList<SearchableItem>()
        // Clears the field's text before the user picks.
        editTextSubject.setText("")
        for (subject in subjectList) {
            if (user.isUserPrincipal)
                mItemsToSearch.add(
                    SearchableItem(
                        "${subject.class_name} ${subject.division_name} - ${subject.subject_name} - ${subject.teacher_name}",
                        subject.teacher_subject_id.toString()
                    )
                )
            else mItemsToSearch.add(
                SearchableItem(
                    "${subject.class_name} ${subject.division_name} - ${subject.subject_name}",
                    subject.teacher_subject_id.toString()
                )
            )
        }
        editTextSubject.setOnClickListener {
            SearchableMultiSelectSpinner.show(context, "Select Subjects", "Done", mItemsToSearch, object : SelectionCompleteListener {
                override fun onCompleteSelection(selectedItems: ArrayList<SearchableItem>) {
                    // Each completed selection replaces the whole id list rather than adding to
                    // it. Each code is parsed back to Int, which works because every code was
                    // built from an id.
                    viewModel.selected_subject_ids.clear()
                    for (item in selectedItems) viewModel.selected_subject_ids.add(item.code.toInt())
                    editTextSubject.setText(selectedItems.joinToString(", ") { it.text })
                }
            })
        }
    }

    private fun getTeacherSubjects() {
        progressBar.visibility = View.VISIBLE

        // Principals get every subject through getAllSubjects; other users get only their own
        // list.
        val allSubjects: Call<APIInterface.Model.TeacherSubjectResult> = if (user.isUserPrincipal) {
            context?.let { APIClient.getInstance()!!.getClient(it) }!!
                .create(APIInterface::class.java)
                .getAllSubjects()
        } else {
            context?.let { APIClient.getInstance()!!.getClient(it) }!!
                .create(APIInterface::class.java)
                .getTeacherSubjectList()
        }
        allSubjects.enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                progressBar.visibility = View.GONE
                // A non-success response only hides the progress bar, so the subject picker is
                // never wired and createSchedule will reject submission for having no subject.
                if (response.isSuccessful) {
                    subjectList = response.body()!!.data
                    context?.let { setupSubjectsSpinner(it) }
                }

            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }

    private fun setUpRooms(context: Context) {
        // Builds a String array one longer than rooms, with the placeholder first. For example,
        // two rooms give ["Select Room", name0, name1].
        val data = arrayOfNulls<String>(rooms.size + 1)
        data[0] = "Select Room"
        for (i in rooms.indices) {
            data[i + 1] = rooms[i].vchr_zoom_profile_name
        }
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, data)
        // Drop down layout style
        adapter.setDropDownViewResource(R.layout.spinner_item)
        // attaching data adapter to spinner
        appCompatSpinnerRoom.setAdapter(adapter)
        // The listener has empty callbacks; the chosen room is read from selectedItemPosition at
        // submit time instead.
        appCompatSpinnerRoom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun getZoomRooms() {
        progressBar.visibility = View.VISIBLE
        context?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(APIInterface::class.java).getZoomRooms()
            .enqueue(object : Callback<APIInterface.Model.GetZoomRoomResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetZoomRoomResult>, response: Response<APIInterface.Model.GetZoomRoomResult>) {
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        val result = response.body()
                        // A null data list leaves rooms as it was, and the room layout is shown
                        // only when at least one room exists.
                        if (result!!.data != null) rooms = result.data!!
                        if (rooms.isNotEmpty()) {
                            layoutZoomRoom.visibility = View.VISIBLE
                            context?.let { setUpRooms(it) }
                        }
                    }
                }

                // A failure here only hides the progress bar, so the form can still be submitted
                // without a room.
                override fun onFailure(call: Call<APIInterface.Model.GetZoomRoomResult>, t: Throwable) {
                    progressBar.visibility = View.GONE
                }
            })
    }

    /**
     * Validation order is subject, then end time, then link. Each failed check shows a message,
     * re-enables the button and returns before any request is made.
     */
    private fun createSchedule() {
        val subject_count = viewModel.selected_subject_ids.size
        if (subject_count == 0) {
            Toast.makeText(context, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            buttonCreate.isEnabled = true
            return
        }
        val topic = editTextTopic.text.toString().trim()
        val startTime = editTextStartTime.text.toString().trim()
        val endTime = editTextEndTime.text.toString().trim()
        if (endTime.isEmpty()) {
            Toast.makeText(context, "End time Required !", Toast.LENGTH_SHORT).show()
            editTextEndTime.requestFocus()
            buttonCreate.isEnabled = true
            return
        }

        // convert StartTime to 24 hour format
        val startTime24 = SMSUtils.changeDateFormat("hh:mm aa", "HH:mm", startTime)

        // convert EndTime to 24 hour format
        val endTime24 = SMSUtils.changeDateFormat("hh:mm aa", "HH:mm", endTime)
        var ZoomEmail: String? = null
        // Position 0 is the placeholder, so ZoomEmail stays null unless a real room is chosen. For
        // example, position 2 reads rooms[1].
        if (appCompatSpinnerRoom.selectedItemPosition > 0) ZoomEmail=rooms[appCompatSpinnerRoom.selectedItemPosition-1].vchr_zoom_email

        val date = editTextDate.text.toString().trim()
        // convert Date to the API format
        val dateForApi = SMSUtils.changeDateFormat("dd MMM, yyyy", "yyyy-MM-dd", date)

        // An unchecked box sends an empty link, even if the hidden field still holds text.
        val externalLink = if (checkBoxExternalLink.isChecked) editTextExternalLink.text.toString().trim() else ""
        if (checkBoxExternalLink.isChecked && externalLink.isEmpty()) {
            editTextExternalLink.error = "Please Enter A Link"
            editTextExternalLink.requestFocus()
            buttonCreate.isEnabled = true
            return
        }
        var link = externalLink
        if (link.isNotEmpty() && !link.startsWith("http://") && !link.startsWith("https://")) link = "https://$link"

        val gson = Gson()
        // The id list is sent as one JSON array string, for example [3,7], so several subjects are
        // covered by a single request.
        val jsonSubjects = gson.toJson(viewModel.selected_subject_ids)
        progressBar.visibility = View.VISIBLE
        val api = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
        api.CreateDailySchedule(jsonSubjects, dateForApi, startTime24, endTime24, topic, link, ZoomEmail)
            .enqueue(object : Callback<APIInterface.Model.CreateScheduleResult> {
                override fun onResponse(call: Call<APIInterface.Model.CreateScheduleResult>, response: Response<APIInterface.Model.CreateScheduleResult>) {
                    buttonCreate.isEnabled = true
                    progressBar.visibility = View.GONE
                    // On success the fragment pops itself off through onBackPressed. A 500 status
                    // gets a server-error message, and any other failed status gets a generic one.
                    if (response.isSuccessful) {
                        context?.let { Toasty.success(it, "Created Successfully !", Toast.LENGTH_SHORT, true).show() }
                        activity?.onBackPressed()
                    } else if (response.code() == 500) {
                        context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show() }
                    } else {
                        context?.let { Toasty.error(it, "Failed to Create Schedule", Toast.LENGTH_LONG, true).show() }
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.CreateScheduleResult>, t: Throwable) {
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    progressBar.visibility = View.GONE
                    buttonCreate.isEnabled = true
                }
            })
    }

    /**
     * Works like createSchedule but skips the subject check, since the subject is fixed in edit
     * mode. It also sends no room and identifies the entry by mSchedule.id.
     */
    private fun updateSchedule() {
        val topic = editTextTopic.text.toString().trim()
        val startTime = editTextStartTime.text.toString().trim()
        val endTime = editTextEndTime.text.toString().trim()
        if (endTime.isEmpty()) {
            Toast.makeText(context, "End time Required !", Toast.LENGTH_SHORT).show()
            editTextEndTime.requestFocus()
            buttonCreate.isEnabled = true
            return
        }

        // convert StartTime to 24 hour format
        val startTime24 = SMSUtils.changeDateFormat("hh:mm aa", "HH:mm", startTime)

        // convert EndTime to 24 hour format
        val endTime24 = SMSUtils.changeDateFormat("hh:mm aa", "HH:mm", endTime)

        // convert Date to the API format
        val dateForApi = SMSUtils.changeDateFormat("dd MMM, yyyy", "yyyy-MM-dd", editTextDate.text.toString().trim())

        val externalLink = if (checkBoxExternalLink.isChecked) editTextExternalLink.text.toString().trim() else ""
        if (checkBoxExternalLink.isChecked && externalLink.isEmpty()) {
            editTextExternalLink.error = "Please Enter A Link"
            editTextExternalLink.requestFocus()
            buttonCreate.isEnabled = true
            return
        }

        progressBar.visibility = View.VISIBLE
        val api = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
        api.updateSchedule(mSchedule.id, dateForApi, startTime24, endTime24, topic, externalLink)
            .enqueue(object : Callback<APIInterface.Model.CreateScheduleResult> {
                override fun onResponse(call: Call<APIInterface.Model.CreateScheduleResult>, response: Response<APIInterface.Model.CreateScheduleResult>) {
                    buttonCreate.isEnabled = true
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        context?.let { Toasty.success(it, "updated Successfully !", Toast.LENGTH_SHORT, true).show() }
                        activity?.onBackPressed()
                    } else if (response.code() == 500) {
                        context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show() }
                    } else {
                        // The failure message for update reuses the create wording.
                        context?.let { Toasty.error(it, "Failed to Create Schedule", Toast.LENGTH_LONG, true).show() }
                    }
                }

                // Network failure shows the shared no-network message and restores the button, so
                // the user can retry.
                override fun onFailure(call: Call<APIInterface.Model.CreateScheduleResult>, t: Throwable) {
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    progressBar.visibility = View.GONE
                    buttonCreate.isEnabled = true
                }
            })
    }

}
