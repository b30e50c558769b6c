/*
 * Shows the daily schedule of one student for a date picked on a horizontal calendar, fetched from
 * the API and listed in a RecyclerView. The selected date, selected student, schedule list and
 * children list live in a view model scoped to the host activity, so they outlive this fragment's
 * view. onActivityCreated wires the views bound in onCreateView, then either reuses a cached
 * schedule list or fetches one, and loads the children list when it is empty. A date tap, a pull
 * to refresh and a child picked from the popup all go through getDailySchedule, which clears the
 * list, calls the API and rebuilds the adapter through initList. Tapping a schedule row opens a
 * details dialog.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.transition.Transition
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Parent.StudentAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import devs.mulham.horizontalcalendar.HorizontalCalendar
import devs.mulham.horizontalcalendar.HorizontalCalendarView
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyScheduleStudentFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; every listener and callback below reads it, so none of them
     * may run before that.
     */
    lateinit var viewModel: DailyScheduleStudentViewModel
    lateinit var rootView: CoordinatorLayout

    lateinit var recyclerViewSchedule: RecyclerView
    /**
     * Null until initList first runs, so the safe call in getDailySchedule does nothing on the
     * first load.
     */
    var mAdapter: DailyScheduleStudentListAdapter? = null

    lateinit var toolbarLayout: Toolbar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var imageViewStudent: CircleImageView
    lateinit var calendarView: HorizontalCalendarView
    lateinit var textViewNoData: TextView


    /**
     * Kept between calls so that a new popup first dismisses the one still showing.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.fragment_daily_schedule_student, container, false)
        // These lateinit views must be bound here because onActivityCreated runs after
        // onCreateView and uses them straight away.
        rootView = view.findViewById(R.id.rootView)
        imageViewStudent = view.findViewById(R.id.imageViewStudent)
        calendarView = view.findViewById(R.id.calendarView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        textViewNoData = view.findViewById(R.id.textViewNoData)
        recyclerViewSchedule = view.findViewById(R.id.recyclerViewSchedule)
        toolbarLayout = view.findViewById(R.id.toolbarLayout)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to requireActivity lets the date, student and lists survive the fragment's view
        // being recreated.
        viewModel = ViewModelProvider(requireActivity()).get(DailyScheduleStudentViewModel::class.java)

        // A date chosen earlier is kept; only a missing one falls back to today.
        if(viewModel.selectedDate == null){
            viewModel.selectedDate = java.util.Calendar.getInstance()
        }


        toolbarLayout.setNavigationOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                activity?.onBackPressed()
            }

        })




        // The calendar spans two months before to two months after today, so a day in mid-month
        // gives a range from mid-month two months back to mid-month two months ahead.
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.MONTH, -2)

        val endDate = Calendar.getInstance()
        endDate.add(Calendar.MONTH, 2)


        // Set up the horizontal calendar
        val horizontalCalendar = HorizontalCalendar.Builder(rootView,R.id.calendarView)
            .range(startDate, endDate)
            .defaultSelectedDate(viewModel.selectedDate)
            .datesNumberOnScreen(5)
            .configure()
            .textSize(12f, 16f, 12f)
            .end()
            .build()

        horizontalCalendar.setCalendarListener(object:HorizontalCalendarListener(){
            override fun onDateSelected(date: Calendar?, position: Int) {
                // The picked date is stored before the reload because getDailySchedule formats
                // viewModel.selectedDate and not the callback's argument.
                viewModel.selectedDate = date

               getDailySchedule()
            }

            override fun onCalendarScroll(
                calendarView: HorizontalCalendarView, dx: Int, dy: Int
            ) {

            }

            override fun onDateLongClicked(date: Calendar?, position: Int): Boolean {
                return true
            }

        })



        // Needs selected_student to be set before this fragment starts. The subtitle reads "name,
        // class division".
        toolbarLayout.subtitle = "${viewModel.selected_student!!.student_name}, ${viewModel.selected_student!!.class_name} ${viewModel.selected_student!!.division_name}"

        context?.let {
            // The photo path is appended to BASE_URL. The placeholder shows while it loads.
            Glide.with(it)
                .load("${APIClient.BASE_URL}${viewModel.selected_student!!.photo}")
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageViewStudent)
        }

        imageViewStudent.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // The child picker only opens when there is more than one child. With one or none,
                // the tap does nothing.
                if(viewModel.childrenList.size > 1) {
                    showPopupList()
                }
            }

        })

        // Children are fetched only when the cached list is empty, so a fetch that returned no
        // children is tried again the next time the view is created.
        if(viewModel.childrenList.size == 0){
            getParentChildren()
        }



        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getDailySchedule()
            }

        })


        //call web service only if list is null
        if(viewModel.scheduleList == null) {
            getDailySchedule()
        }
        else{
            // init list view
            initList()
        }


    }

    /**
     * Builds a fresh adapter over viewModel.scheduleList on every call, so the list must be
     * non-null first.
     */
    fun initList(){
        val listener: DailyScheduleStudentListAdapter.OnListClickListener =  object:
            DailyScheduleStudentListAdapter.OnListClickListener {
            override fun onListClick(item: DailyScheduleModel) {


                val dialogFragment = ScheduleDetailsDialogFragment()
                val arguments = Bundle()
                // The tapped model goes in as a Serializable, together with the current student's
                // id, for the dialog to read from its arguments.
                arguments.putSerializable("schedule", item)
                arguments.putInt("student_id",viewModel.selected_student!!.id)
                dialogFragment.arguments = arguments
                // Using childFragmentManager ties the dialog to this fragment rather than to the
                // activity.
                dialogFragment.show(childFragmentManager, "ScheduleDialog")

            }

        }
        mAdapter = DailyScheduleStudentListAdapter(viewModel.scheduleList!!, listener)
        recyclerViewSchedule.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recyclerViewSchedule.adapter = mAdapter
    }


    fun getDailySchedule(){
        // Locale.ENGLISH keeps the date digits in ASCII whatever the device language is. The
        // pattern zero-pads month and day, so the third month's seventh day becomes "-03-07".
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val dateSt = sdf.format(viewModel.selectedDate!!.time)

        // The old rows are cleared and the current adapter is notified, so the stale schedule
        // disappears while the new one loads.
        if(viewModel.scheduleList != null){
            viewModel.scheduleList!!.clear()
        }
        mAdapter?.notifyDataSetChanged()
        swipeRefreshLayout.isRefreshing = true
        textViewNoData.visibility = View.GONE

        // Uses the regular client here, while getParentChildren uses the cache client.
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)
        val call: Call<APIInterface.Model.GetDailyScheduleResult> =  apii.getDailySchedule(dateSt, viewModel.selected_student!!.class_id, viewModel.selected_student!!.division_id,null)
        call.enqueue(object : Callback<APIInterface.Model.GetDailyScheduleResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetDailyScheduleResult>,
                response: Response<APIInterface.Model.GetDailyScheduleResult>
            ) {
                // The spinner stops on every HTTP response, successful or not.
                swipeRefreshLayout.isRefreshing = false
                //handle response
                if(response.isSuccessful){
                    // The list object is replaced with the response data, and initList then builds
                    // a new adapter over it.
                    viewModel.scheduleList = response.body()!!.data
                    initList()
                }else{
                    // For a non-success status the list stays cleared and only the no-data text is
                    // shown.
                    textViewNoData.visibility = View.VISIBLE

                }

            }


            // Network or parsing failures stop the spinner and show a toast only while the
            // fragment still has a context.
            override fun onFailure(call: Call<APIInterface.Model.GetDailyScheduleResult>, t: Throwable) {
                //handle failure
                swipeRefreshLayout.isRefreshing = false
                context?.let{
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()

                }
            }

        })


    }

    /**
     * Loads the parent's children for the student picker. It is called only when childrenList is
     * empty.
     */
    private fun getParentChildren(){
        val retrofit = context?.let { APIClient.getInstance()!!.getCacheClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)
        val call: Call<APIInterface.Model.ParentStudentListResult> =  apii.getChildren()
        call.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                //handle response
                if(response.isSuccessful){

                    // A missing body is stored as an empty list.
                    viewModel.childrenList = response?.body()?.data ?: arrayListOf()

                }
            }



            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                //handle failure
                context?.let{
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()

                }
                call.cancel()
            }

        })




    }



    private fun showPopupList() {
        // Only one popup shows at a time. Any earlier one is closed before a new window is built.
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_list_layout, null)

        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        // Setting a background drawable together with outside-touchable lets taps outside the
        // popup close it.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())

        // Set the enter and exit transitions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val enterTransition: Transition = Slide().apply {
                slideEdge = Gravity.TOP
            }
            popupWindow!!.enterTransition = enterTransition

            val exitTransition: Transition = Slide().apply {
                slideEdge = Gravity.TOP
            }
            popupWindow!!.exitTransition = exitTransition
        }

        // Set up the RecyclerView
        val recyclerView: RecyclerView = popupView.findViewById(R.id.recyclerView)


        val listener: AttendanceViewActivity.OnStudentListClickListener =  object:
            AttendanceViewActivity.OnStudentListClickListener {
            override fun onListClick(item: StudentModel) {
                // Picking a child updates the shared selection, the subtitle and the photo, then
                // reloads the schedule for the same date and closes the popup.
                viewModel.selected_student = item

                toolbarLayout.subtitle = "${viewModel!!.selected_student!!.student_name}, ${viewModel!!.selected_student!!.class_name} ${viewModel!!.selected_student!!.division_name}"

                Glide.with(context!!)
                    .load("${APIClient.BASE_URL}${item.photo}")
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageViewStudent)
                getDailySchedule();
                popupWindow!!.dismiss()
            }

        }

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The rows come from viewModel.childrenList. Taps go to a listener typed by
        // AttendanceViewActivity's interface, not by the one declared below.
        val adapter =  StudentAdapter(viewModel.childrenList,listener)
        recyclerView.adapter = adapter

        // Show the popup window below the student image
        popupWindow!!.showAsDropDown(imageViewStudent)
    }

    interface OnStudentListClickListener {
        fun onListClick(item: StudentModel)
    }
}
