/*
 * Shows one child's attendance for a month as a seven-column calendar grid, with a count per
 * attendance type and a list of remarks below it. onCreate sets up the grid, starts loading the
 * attendance types and draws the current month. It then either uses a children list passed in the
 * intent or fetches one, and the chosen student and month drive getAttendance. Each attendance
 * response replaces attendanceList. setupCalendar turns that list into the date-keyed events map
 * shared with CalendarAdapter, and showRemarks and computeCount read the same list. Types and
 * attendance load independently, and both paths call computeCount, so the counts come out right
 * whichever finishes last.
 */
package com.valvirix.sactin.Attendance

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.DividerGridDecoration
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Parent.StudentAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_attendance_view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AttendanceViewActivity : AppCompatActivity() {
    /**
     * Rebuilt by every updateCalendar call. setupCalendar notifies it, so updateCalendar must have
     * run before any attendance response arrives, as it does in onCreate.
     */
    lateinit var calendarAdapter: CalendarAdapter
    /**
     * Number of grid cells, always a whole number of weeks times 7; set by updateCalendar.
     */
    var DAYS_COUNT = 0
    /**
     * Month being shown, kept on day 1 in GMT; the prev and next buttons move it by whole months.
     */
    lateinit var mCalendar: Calendar
    private var listener: OnListClickListener? = null
    /**
     * Shared by reference with CalendarAdapter, so setupCalendar refills this same map instead of
     * replacing it. Keys are attendance_date strings, and for a repeated date the later record
     * wins.
     */
    val events: HashMap<String, AttendanceResultModel> = HashMap()
    /**
     * Records for the shown month and student; cleared when a request starts and replaced as a
     * whole on a successful response.
     */
    var attendanceList = java.util.ArrayList<AttendanceResultModel>()
    private var childrenList = java.util.ArrayList<StudentModel>()
    lateinit var attendance_type_adapter: AttendanceTypesAdapter
    /**
     * Starts as the intent's student_id or -1, then is replaced by the id of the student that
     * SMSUtils.findSelectedStudent returns.
     */
    var selected_student_id: Int = -1
    /**
     * The type with code "H", held apart from attendanceTypes so it gets no count row; null if the
     * server sends none.
     */
    var holiday_attendanvce_type: AttendanceTypeModel? = null
    /**
     * Replaced by the server's list; computeCount writes total_count directly into these objects.
     */
    var attendanceTypes = java.util.ArrayList<AttendanceTypeModel>()
    lateinit var remarks_adapter: RemarksAdapter

    /**
     * At most one student picker is open, since showPopupList dismisses the previous one first.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_view)


        // One column per weekday; the two decorations draw the grid lines in both directions.
        recyclerView.layoutManager = GridLayoutManager(this, 7)
        recyclerView.addItemDecoration(DividerGridDecoration(this, GridLayoutManager.HORIZONTAL, 7))
        recyclerView.addItemDecoration(DividerGridDecoration(this, GridLayoutManager.VERTICAL, 7))

        ViewCompat.setNestedScrollingEnabled(recyclerViewAttendanceTypeCounts, false);
        ViewCompat.setNestedScrollingEnabled(recyclerViewRemarks, false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);


        // Pinning day 1 keeps every later add(MONTH) on the first of a month, so the grid and the
        // month/year sent to the server always agree.
        val calendar= Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        mCalendar= calendar

        // The grid is redrawn at once. Data is fetched only once children are known, and a later
        // DisplayData call fetches whatever month mCalendar holds by then.
        calendar_next_button.setOnClickListener {
            mCalendar.add(Calendar.MONTH, 1)
            updateCalendar()
            if (childrenList.size > 0) {
                getAttendance(mCalendar, selected_student_id)
            }
        }
        calendar_prev_button.setOnClickListener {
            mCalendar.add(Calendar.MONTH, -1)
            updateCalendar()
            if (childrenList.size > 0) {
                getAttendance(mCalendar, selected_student_id)
            }
        }

        imageViewBack.setOnClickListener {
            finish()
        }

        // The picker opens only when there is more than one child to choose from.
        imageViewStudent.setOnClickListener {
            if (childrenList.size > 1)
                showPopupList()
        }
        // Retry reruns all three loads, including fetching the children even when the list came
        // from the intent.
        buttonRetry.setOnClickListener {
            layout_no_network.visibility=View.GONE
            loadAttendanceTypes();
            updateCalendar()
            getParentChildren();
        }

        // Created before any request so computeCount can notify it even if attendance arrives
        // before the types.
        attendance_type_adapter = AttendanceTypesAdapter(attendanceTypes)
        loadAttendanceTypes();
        updateCalendar()
        selected_student_id = intent.getIntExtra("student_id", -1)
        // A passed-in list skips the children request; if that list is empty, nothing is fetched
        // and no student is shown.
        if (intent.hasExtra("childrenList")) {
            childrenList = intent.getSerializableExtra("childrenList") as java.util.ArrayList<StudentModel>
            if (childrenList.size > 0) {
                val student = SMSUtils.findSelectedStudent(childrenList, selected_student_id)
                selected_student_id = student.id
                getAttendance(mCalendar, selected_student_id)
                textViewstudentname.text = student.student_name
                // The photo URL is BASE_URL followed by the student's photo path, with a
                // placeholder shown while it loads.
                Glide.with(this).load(APIClient.BASE_URL + student.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageViewStudent)

            }
        } else {
            getParentChildren();
        }

    }

    /**
     * Opens a dropdown under the student image listing childrenList. Picking a student updates the
     * name and photo, refetches the shown month for that student and closes the dropdown.
     */
    private fun showPopupList() {
        popupWindow?.dismiss()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_list_layout, null)

        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focusable, outside-touchable and the empty background together let a touch outside the
        // window or the back key dismiss it.
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true


        popupWindow!!.setBackgroundDrawable(BitmapDrawable() as Drawable?)
        // PopupWindow enter and exit transitions exist only from API 23, so older devices show the
        // list without the slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow!!.enterTransition = slideIn
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.TOP
            popupWindow!!.exitTransition = slideOut
        }
        val recyclerView: RecyclerView = popupView.findViewById(R.id.recyclerView)
        val onStudentListClickListener = object : OnStudentListClickListener {
            override fun onListClick(item: StudentModel) {
                selected_student_id = item.id
                textViewstudentname.text = item.student_name
                Glide.with(this@AttendanceViewActivity)
                        .load(APIClient.BASE_URL + item.photo)
                        .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                        .into(imageViewStudent)
                // Keeps the currently shown month and changes only the student.
                getAttendance(mCalendar, selected_student_id)
                popupWindow!!.dismiss()
            }

        }

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = StudentAdapter(childrenList, onStudentListClickListener)

        popupWindow!!.showAsDropDown(imageViewStudent)
    }

    /**
     * Reused across calls and cleared at the start of each showRemarks.
     */
    var remarkList = arrayListOf<RemarksModel>()

    /**
     * Collects the records that have non-empty remarks, in attendanceList order, and shows the
     * title only if there is at least one. A new adapter is set on each call.
     */
    fun showRemarks() {
        remarkList.clear()
        var isRemarks: Boolean = false;
        for (attendance: AttendanceResultModel in attendanceList) {
            if (!attendance.remarks.isNullOrEmpty()) {
                val remarks = RemarksModel(attendance.remarks, attendance.attendance_date);
                remarkList.add(remarks)
                isRemarks = true;
            }
        }
        if (isRemarks)
            remarksTitle.visibility = View.VISIBLE
        else remarksTitle.visibility = View.GONE
        recyclerViewRemarks.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        remarks_adapter = RemarksAdapter(remarkList)
        recyclerViewRemarks.adapter = remarks_adapter;
    }

    /**
     * On failure it shows the no-network layout, whose retry button calls this again. On an
     * unsuccessful response the old list is kept but still redrawn.
     */
    private fun loadAttendanceTypes() {
        progressBar.visibility = View.VISIBLE
        val apiService = APIClient.getClient(this)!!.create(APIInterface::class.java)
        val call = apiService.getAttendanceType()

        call.enqueue(object : Callback<APIInterface.Model.AttendanceTypeResult> {
            override fun onFailure(call: Call<APIInterface.Model.AttendanceTypeResult>?, t: Throwable?) {
                progressBar.visibility = View.GONE
                call?.cancel()
                layout_no_network.visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<APIInterface.Model.AttendanceTypeResult>?, response: Response<APIInterface.Model.AttendanceTypeResult>?) {
                progressBar.visibility = View.GONE
                if (response!!.isSuccessful) {
                    attendanceTypes = response.body()!!.data!!

                    // the holiday type is kept aside and not listed with the counts
                    holiday_attendanvce_type = attendanceTypes.find { x-> x?.attendance_type_code == "H" }
                    // If there is no "H" type, find returns null and nothing is removed.
                    attendanceTypes.remove(holiday_attendanvce_type)
                }
                showAttendanceTypes();
            }
        })
    }



    /**
     * Zeroes every type's count, then adds one to the type whose code matches each record. Records
     * whose code matches no type, including "H", are not counted. For example, records P, P, A
     * give P=2 and A=1. The counts live on the objects the adapter already holds, so a notify is
     * enough.
     */
    fun computeCount() {

        Log.d("countMonthly",attendanceList.size.toString())
        for (attendanceType: AttendanceTypeModel in attendanceTypes ) {
            attendanceType.total_count=0;
        }
        for (result: AttendanceResultModel in attendanceList) {
            // Linear search per record, so the cost is records times types.
            val attendanceType: AttendanceTypeModel? = attendanceTypes.find { x -> x?.attendance_type_code == result?.attendance_type_code }
            if (attendanceType != null) {

                attendanceType.total_count = attendanceType.total_count + 1;
            }
        }
        attendance_type_adapter.notifyDataSetChanged();
    }

    /**
     * A new adapter is needed because loadAttendanceTypes replaced the list object. The count that
     * follows makes the rows right even if attendance was loaded first.
     */
    fun showAttendanceTypes() {
        recyclerViewAttendanceTypeCounts.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        attendance_type_adapter = AttendanceTypesAdapter(attendanceTypes)
        recyclerViewAttendanceTypeCounts.adapter = attendance_type_adapter;
        computeCount();
    }

    /**
     * Builds whole weeks of dates starting from the Sunday on or before the 1st, replaces the
     * adapter, and sets the month and year title.
     */
    fun updateCalendar() {

        val cells = java.util.ArrayList<Date>()
        val calendar = mCalendar.clone() as Calendar

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // Calendar's Sunday is 1, so the offset is 0 for Sunday through 6 for Saturday. For
        // example, a month starting on Wednesday gives 3, and the calendar steps back three days.
        val monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1
        // The number of weeks the month touches. For example, a 31-day month starting on Saturday
        // spans 6 weeks, giving 42 cells.
        DAYS_COUNT=calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)*7;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell)

        // fill cells
        while (cells.size < DAYS_COUNT) {
            cells.add(calendar.time)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // update view
        listener = object : OnListClickListener {
            override fun onListClick(date: String, attendanceData: AttendanceResultModel?) {
                Log.d("clicked", "clicked")

                if (attendanceData != null) {
                    if (!attendanceData.remarks.isNullOrEmpty()) {
                        AlertDialog.Builder(this@AttendanceViewActivity)
                                .setTitle(attendanceData.attendance_type)
                                .setMessage(attendanceData.remarks)
                                .setPositiveButton("Ok", DialogInterface.OnClickListener { _, _ -> })
                                .show()
                    } else {
                        // "H" and any code not listed here use the default grey.
                        when (attendanceData.attendance_type_code) {
                            "A" -> Toasty.custom(this@AttendanceViewActivity, attendanceData.attendance_type, R.drawable.ic_check_black_24dp, R.color.red_absent, Toast.LENGTH_SHORT, false, true).show()
                            "P" -> Toasty.custom(this@AttendanceViewActivity, attendanceData.attendance_type, R.drawable.ic_check_black_24dp, R.color.green_present, Toast.LENGTH_SHORT, false, true).show()
                            "HF" -> Toasty.custom(this@AttendanceViewActivity, attendanceData.attendance_type, R.drawable.ic_check_black_24dp, R.color.violet_halfday, Toast.LENGTH_SHORT, false, true).show()
                            "H" -> Toasty.custom(this@AttendanceViewActivity, attendanceData.attendance_type, R.drawable.ic_check_black_24dp, R.color.grey_default, Toast.LENGTH_SHORT, false, true).show()
                            "F" -> Toasty.custom(this@AttendanceViewActivity, attendanceData.attendance_type, R.drawable.ic_check_black_24dp, R.color.yellow_late, Toast.LENGTH_SHORT, false, true).show()
                            "E" -> Toasty.custom(this@AttendanceViewActivity, attendanceData.attendance_type, R.drawable.ic_check_black_24dp, R.color.blue_late_with_excuse, Toast.LENGTH_SHORT, false, true).show()
                            else -> Toasty.custom(this@AttendanceViewActivity, attendanceData.attendance_type, R.drawable.ic_check_black_24dp, R.color.grey_default, Toast.LENGTH_SHORT, false, true).show()
                        }
                    }
                }

            }
        }
        // Receives mCalendar itself, not the clone used for the cells, plus the shared events map.
        calendarAdapter = CalendarAdapter(cells, mCalendar, events, listener)
        recyclerView.adapter = calendarAdapter

        // set title
        val sdf = SimpleDateFormat("MMMM,yyyy")
        // GMT like mCalendar, so the title names the same month as the grid.
        sdf.timeZone = mCalendar.timeZone
        val split_title = sdf.format(mCalendar.time).split(",")
        date_display_date.text = split_title[0];
        date_display_year.text = split_title[1];

    }

    /**
     * Rebuilds the date-keyed map from attendanceList and redraws the existing grid without
     * rebuilding the cells.
     */
    fun setupCalendar() {
        events.clear()
        for (attendance: AttendanceResultModel in attendanceList) {
            events.put(attendance.attendance_date, attendance);
        }
        calendarAdapter.notifyDataSetChanged();
    }


    interface OnListClickListener {
        /**
         * attendanceData may be null, and the handler in updateCalendar then does nothing.
         */
        fun onListClick(date: String, attendanceData: AttendanceResultModel?)

    }

    interface OnStudentListClickListener {
        fun onListClick(item: StudentModel)
    }

    /**
     * Requests one month for one student. Every outcome hides the progress bar, and only a
     * response redraws the grid, remarks and counts.
     */
    private fun getAttendance(mcal: Calendar, studentid: Int) {

        // Calendar months start at 0, so January (0) is sent as "1".
        val month = mcal.get(Calendar.MONTH) + 1
        val year = mcal.get(Calendar.YEAR)

        Log.d("midhun", "year: $year")
        attendanceList.clear()
        progressBar.visibility = View.VISIBLE
        APIClient.getInstance()!!
            .getClient(this)!!.create(APIInterface::class.java)
            .getMonthlyAttendance(month.toString(), year.toString(), studentid,"calender")
                .enqueue(object : Callback<APIInterface.Model.MonthlyAttendanceResult> {
                    override fun onFailure(call: Call<APIInterface.Model.MonthlyAttendanceResult>?, t: Throwable?) {
                        call?.cancel();
                            progressBar.visibility = View.GONE
                        Toasty.error(this@AttendanceViewActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show();
                    }

                    override fun onResponse(call: Call<APIInterface.Model.MonthlyAttendanceResult>?, response: Response<APIInterface.Model.MonthlyAttendanceResult>?) {
                        progressBar.visibility = View.GONE
                        if (response!!.isSuccessful) {
                            // An unsuccessful response leaves the list as cleared above, so the
                            // grid, remarks and counts are redrawn empty.
                            attendanceList = response.body()!!.data!!
                        }
                        // All three views are derived from the same attendanceList, so they run
                        // only after it has been replaced.
                        setupCalendar();
                        showRemarks();
                        computeCount();
                    }
                })
    }


    /**
     * Resolves the student from childrenList, fetches the shown month and fills in the name and
     * photo. The isFinishing check keeps Glide from starting a load for an activity that is
     * closing, since this runs from a network callback.
     */
    private fun DisplayData() {
        val student = SMSUtils.findSelectedStudent(childrenList, selected_student_id)
        selected_student_id = student.id

        getAttendance(mCalendar, selected_student_id)
        textViewstudentname.text = student.student_name
        if (!isFinishing)
            Glide.with(this).load(APIClient.BASE_URL + student.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageViewStudent)
    }



    /**
     * Fetched through the cache client. A non-empty list leads to DisplayData and an empty one to
     * an error toast. An unsuccessful response shows the no-network layout, while a failure shows
     * only a toast.
     */
    private fun getParentChildren() {
        progressBar.visibility = View.VISIBLE
        APIClient.getInstance()!!
                .getCacheClient(this)!!.create(APIInterface::class.java)
                .getChildren()
                .enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
                    override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>?, t: Throwable?) {
                        progressBar.visibility = View.GONE
                        Toasty.error(this@AttendanceViewActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show();
                        call?.cancel()
                    }

                    override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>?, response: Response<APIInterface.Model.ParentStudentListResult>?) {
                        progressBar.visibility = View.GONE
                        if (response!!.isSuccessful) {
                            // A missing body or data becomes an empty list, which takes the "No
                            // Children" branch.
                            childrenList = response.body()?.data ?: arrayListOf()
                            if (childrenList.size > 0) {
                                DisplayData();
                            } else {
                                Toasty.error(this@AttendanceViewActivity, "No Children Data Found....Try to refresh or contact us for support", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            layout_no_network.visibility = View.VISIBLE
                        }
                    }

                })
    }


}
