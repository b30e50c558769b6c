/*
 * Shows one scheduled class hour to a teacher and lets them mark and submit each student's daily
 * attendance. The schedule arrives as a serialized "schedule" argument. onCreateView binds the
 * views, and onActivityCreated fills the header, wires the buttons and either fetches the student
 * list or reuses one it already holds. getStudentList_2 merges the server's student and attendance
 * lists into one type per student, and initList hands that list to DailyAttendanceAdapter.
 * saveAttendance posts the adapter's mapped JSON for the schedule id and navigates back when the
 * server reports success.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyAttendanceMarkFragment : Fragment() {
    lateinit var viewModel: DailyScheduleTeacherViewModel
    /**
     * Null until the first successful fetch; it holds the same rows that the adapter and the
     * all-present checkbox change.
     */
    var studentList: ArrayList<StudentModel> ?= null
    /**
     * Set only by initList; saveAttendance checks isInitialized, so a tap on Save before the list
     * loads sends nothing.
     */
    lateinit var mAdapter:DailyAttendanceAdapter
    lateinit var mSchedule : DailyScheduleModel
    lateinit var textViewSubject: TextView
    lateinit var textViewDate: TextView
    lateinit var textViewTime: TextView
    lateinit var progressBar: ProgressBar
    lateinit var recyclerViewStudents: RecyclerView
    lateinit var textViewNoData: TextView
    lateinit var toolbarLayout: Toolbar
    lateinit var buttonSave: Button
    lateinit var checkBoxAllPresent: AppCompatCheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mSchedule = it.getSerializable("schedule") as DailyScheduleModel
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View?
    {
        val root = inflater.inflate(R.layout.fragment_shedule_attendance, container, false)
        textViewSubject = root.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        textViewDate = root.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDate)
        textViewTime = root.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        progressBar = root.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        recyclerViewStudents = root.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerViewStudents)
        textViewNoData = root.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewNoData)
        toolbarLayout = root.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        buttonSave = root.findViewById(com.valvirix.sactin.depaulnh.R.id.buttonSave)
        checkBoxAllPresent = root.findViewById(R.id.checkBoxAllPresent)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so other fragments of that activity that request this class the
        // same way get the same instance.
        viewModel = ViewModelProvider(requireActivity()).get(DailyScheduleTeacherViewModel::class.java)
        mSchedule = requireArguments().getSerializable("schedule") as DailyScheduleModel

        textViewSubject.text = mSchedule.subject.subject_name
        // The subtitle joins the class name and the division name with a single space.
        toolbarLayout.subtitle = "${mSchedule.mclass.class_name} ${mSchedule.division.division_name}"

        // The start and end times are each reformatted from the HH:mm:ss pattern to hh:mm aa and
        // joined with " - ".
        textViewTime.text = "${SMSUtils.changeDateFormat(
            "HH:mm:ss",
            "hh:mm aa",
            mSchedule.time_start_time
        )} - ${SMSUtils.changeDateFormat(
            "HH:mm:ss",
            "hh:mm aa",
            mSchedule.time_end_time
        )}"

        // The schedule date is reformatted from the yyyy-MM-dd pattern to dd, MMM yyyy.
        textViewDate.text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd",
            "dd, MMM yyyy",
            mSchedule.date_hour_timetable_date
        )

        buttonSave.setOnClickListener{
            saveAttendance()
        }
        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // The fragment instance, and so studentList, can outlive its view, as when it returns from
        // the back stack; in that case the loaded list and any marks already made are reused
        // instead of being fetched again.
        if(studentList == null){
            getStudentList_2()
        }
        else{
            initList()
        }

        // Sets every loaded student's type to 1 and redraws all rows; before the first fetch
        // studentList is null, so nothing happens.
        checkBoxAllPresent.setOnCheckedChangeListener { _, isChecked ->
            studentList?.let { list ->
                list.forEach {
                   it.daily_attendance_type = 1
                }
                mAdapter.notifyDataSetChanged()
            }

        }

    }

    fun initList(){
        val mListener =  DailyAttendanceMarkFragmentInitListMListnerClosure()
        // The !! relies on this running only after studentList has been set, either by the fetch
        // or by an earlier load.
        mAdapter = DailyAttendanceAdapter(studentList!!,mListener)
        val llm = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerViewStudents.layoutManager = llm
        recyclerViewStudents.adapter = mAdapter
    }

    fun getStudentList_2(){
        progressBar.visibility = View.VISIBLE
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii: APIInterface = retrofit!!.create(APIInterface::class.java)
        val responseCall: Call<APIInterface.Model.GetHourAttendanceResult> =
            apii.getDailyAttendance(mSchedule.id)

        // enqueue runs the request off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, so the views can be changed directly inside them.
        responseCall.enqueue(object : Callback<APIInterface.Model.GetHourAttendanceResult> {
            override fun onFailure(call: Call<APIInterface.Model.GetHourAttendanceResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT,true).show() }
            }

            override fun onResponse(
                call: Call<APIInterface.Model.GetHourAttendanceResult>,
                response: Response<APIInterface.Model.GetHourAttendanceResult>
            ) {
                progressBar.visibility = View.GONE
                // A non-success HTTP status only hides the progress bar; no list is built and no
                // message is shown.
                if (response.isSuccessful) {

                    studentList = response.body()!!.student_list
                    val attendanceList = response.body()!!.attendance_data

                    // Every student defaults to type 2 unless an attendance record exists for them
                    studentList!!.forEach { studentModel ->
                        studentModel.daily_attendance_type = 2
                        // Every student is checked against every record. For a student with id 7,
                        // a record with fk_int_student_id 7 and type 1 sets the type to 1, while a
                        // student with no record keeps 2. If several records match, the last one
                        // in attendance_data wins because the loop does not stop at the first
                        // match.
                        attendanceList.forEach { attendanceModel ->
                            if (attendanceModel.fk_int_student_id == studentModel.id){
                                studentModel.daily_attendance_type = attendanceModel.int_attendance_type
                            }
                        }
                    }
                    initList()

                }
            }
        })
    }

    fun saveAttendance() {
        if (!::mAdapter.isInitialized) return
        progressBar.visibility = View.VISIBLE
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii: APIInterface = retrofit!!.create(APIInterface::class.java)
        // The JSON is built from the adapter's current rows, so it includes marks made on screen
        // and by the checkbox.
        val json = mAdapter.getAttendanceMappedJson()
        val responseCall: Call<APIInterface.Model.MarkDailyAttendanceResult> =
            apii.MarkDailyAttendance(json, mSchedule.id)

        responseCall.enqueue(object : Callback<APIInterface.Model.MarkDailyAttendanceResult> {
            override fun onFailure(call: Call<APIInterface.Model.MarkDailyAttendanceResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }

            override fun onResponse(
                call: Call<APIInterface.Model.MarkDailyAttendanceResult>,
                response: Response<APIInterface.Model.MarkDailyAttendanceResult>
            ) {
                progressBar.visibility = View.GONE
                // Success needs both an HTTP success status and a true success flag in the body;
                // only then is the server's message shown and the screen closed with navigateUp.
                if (response.isSuccessful && response.body()!!.success) {
                    context?.let { Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT).show() }
                    findNavController().navigateUp()
                } else {
                    // An HTTP success with success false shows the server's own message, and any
                    // other status shows a fixed text; in both cases the user stays on this screen
                    // and can save again.
                    if (response.isSuccessful) {
                        context?.let { Toasty.error(it, response.body()!!.message, Toast.LENGTH_SHORT).show() }
                    } else {
                        context?.let { Toasty.error(it, "Failed to mark Attendance", Toast.LENGTH_SHORT).show() }
                    }
                }
            }
        })
    }

}
