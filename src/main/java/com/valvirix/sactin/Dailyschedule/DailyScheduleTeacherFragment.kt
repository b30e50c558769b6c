/*
 * Shows a schedule list for one date, picked on a horizontal calendar and filtered by a spinner,
 * and lets the user open a create screen or delete entries. The chosen date, the filter position
 * and ids, the subject list and the loaded schedule all live in an activity-scoped view model, so
 * they outlast this fragment's view. onCreateView binds the widgets that onActivityCreated then
 * wires up. A date pick, a spinner pick, a pull to refresh or a finished delete all call
 * getDailySchedule, which stores the response in the view model and rebuilds the adapter through
 * initList.
 */
package com.valvirix.sactin.Dailyschedule

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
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

class DailyScheduleTeacherFragment : Fragment() {

    lateinit var recyclerViewSchedule: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var textViewNoData: TextView
    lateinit var calendarView: HorizontalCalendarView
    lateinit var fabAdd: FloatingActionButton
    lateinit var appCompatSpinner: AppCompatSpinner
    lateinit var toolbarLayout: Toolbar
    lateinit var rootView: CoordinatorLayout

    /**
     * Loaded in onActivityCreated before getTeacherSubjects reads isUserPrincipal, so that order
     * has to stay.
     */
    lateinit var user: SharedPrefManager.User
    /**
     * Taken from requireActivity(), so its state is shared with anything else using the same
     * activity scope and survives this view being rebuilt.
     */
    lateinit var viewModel: DailyScheduleTeacherViewModel

    /**
     * Stays null until the first initList, so the ?. call in getDailySchedule does nothing before
     * a list has loaded.
     */
    var mAdapter: DailyScheduleTeacherListAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Some ids come from the app's R class and others from com.valvirix.sactin.depaulnh.R, so
        // each lookup must use the class that holds that id.
        val root = inflater.inflate(R.layout.fragment_daily_schedule_teacher, container, false)
        rootView = root.findViewById(R.id.rootView)
        calendarView = root.findViewById(R.id.calendarView)
        swipeRefreshLayout = root.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        textViewNoData = root.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewNoData)
        recyclerViewSchedule = root.findViewById(R.id.recyclerViewSchedule)
        appCompatSpinner = root.findViewById(R.id.appCompatSpinner)
        toolbarLayout = root.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        fabAdd = root.findViewById(com.valvirix.sactin.depaulnh.R.id.fabAdd)
        return root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        user = SharedPrefManager.getInstance(requireContext()).user

        viewModel = ViewModelProvider(requireActivity()).get(DailyScheduleTeacherViewModel::class.java)
        // Keeps a date picked earlier when the view is rebuilt and falls back to the current day
        // only the first time.
        if (viewModel.selectedDate == null) {
            viewModel.selectedDate = Calendar.getInstance()
        }
        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // The calendar covers two months either side of now, so with five dates on screen the user
        // can scroll about four months in total.
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.MONTH, -2)
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.MONTH, 2)

        val horizontalCalendar = HorizontalCalendar.Builder(rootView, R.id.calendarView)
            .range(startDate, endDate)
            .defaultSelectedDate(viewModel.selectedDate)
            .datesNumberOnScreen(5)
            .configure()
            .textSize(12f, 16f, 12f)
            .end()
            .build()

        // Each tap stores the new date in the view model before reloading, because
        // getDailySchedule reads the date from there.
        horizontalCalendar.calendarListener = object : HorizontalCalendarListener() {
            override fun onDateSelected(date: Calendar?, position: Int) {
                 viewModel.selectedDate = date
                getDailySchedule()
            }

            override fun onCalendarScroll(calendarView: HorizontalCalendarView, dx: Int, dy: Int) {
            }

            // Returning true marks the long click as handled, so it has no other effect.
            override fun onDateLongClicked(date: Calendar?, position: Int): Boolean {
                return true
            }
        }

        fabAdd.setOnClickListener {
            findNavController().navigate(R.id.action_dailyScheduleTeacherFragment_to_createScheduleFragment)
        }
        // Subjects are fetched only while the cached list is empty. Otherwise the spinner is
        // rebuilt from the cached, already deduplicated list.
        if (viewModel.subjectList.size == 0) {
            getTeacherSubjects()
        } else {
            context?.let { setupFilterSpinner(it) }
        }

        swipeRefreshLayout.setOnRefreshListener { getDailySchedule() }

        // Shows a schedule loaded before the view was rebuilt without another request. A null list
        // means nothing has loaded yet.
        if (viewModel.scheduleList != null) {
            initList()
        }

    }


    /**
     * A new adapter is built on every call, over the same list object that the view model holds.
     * That is why getDailySchedule can clear the list in place and notify this adapter.
     */
    fun initList() {
        val mListner = DailyScheduleTeacherFragmentInitListMListnerClosure(this)
        // Callers must have set scheduleList first, or the !! throws.
        mAdapter = DailyScheduleTeacherListAdapter(viewModel.scheduleList!!, mListner)
        recyclerViewSchedule.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerViewSchedule.adapter = mAdapter
    }

    fun showDeleteConfirmDialog(item: DailyScheduleModel) {
        // The confirm message adds the item's topic on a new line. Only the positive button goes
        // on to delete.
        AlertDialog.Builder(context)
            .setMessage("Are sure to delete this schedule ? \n ${item.vchr_subject_topic}")
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                deleteSchedule(item)
            }
            .setNegativeButton(android.R.string.cancel, DailyScheduleTeacherFragmentShowDeleteConfirmDialogClosure2)
            .show()
    }

    fun deleteSchedule(item: DailyScheduleModel) {
        // The progress bar stays visible until either callback hides it again.
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        APIClient.getInstance()!!.getCacheClient(context!!)!!
            .create(APIInterface::class.java)
            .deleteSchedule(item.id)
            .enqueue(object: Callback<APIInterface.Model.DeleteResult> {
                override fun onResponse(call: Call<APIInterface.Model.DeleteResult>, response: Response<APIInterface.Model.DeleteResult>) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    if (response.isSuccessful) {
                        // Assumes a successful response always carries a body, or the !! throws.
                        context?.let { Toasty.success(it, response.body()!!.message, Toasty.LENGTH_SHORT, true).show() }
                        // Reloads only while the view still exists, because getDailySchedule
                        // touches the refresh layout and the spinner.
                        if (view != null) getDailySchedule()
                    } else {
                        context?.let { Toasty.error(it, "Failed To Delete !", Toasty.LENGTH_SHORT, true).show() }
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.DeleteResult>, t: Throwable) {
                    call.cancel()
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                }
            })
    }

    fun getDailySchedule() {
        // The yyyy-MM-dd pattern with Locale.ENGLISH gives a zero-padded numeric date in ASCII
        // digits whatever the device locale is.
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val date = df.format(viewModel.selectedDate!!.time)
        swipeRefreshLayout.isRefreshing = true
        textViewNoData.visibility = View.GONE

        // Empties the list that the current adapter shows and notifies it, so the old rows vanish
        // while the request runs.
        viewModel.scheduleList?.clear()
        mAdapter?.notifyDataSetChanged()

        var teacher_id: Int? = null
        // Position 0 is the "My Schedule" entry, which filters by the logged-in user's id. Any
        // other position sends a null teacher id and relies on the class and division ids instead.
        if (appCompatSpinner.selectedItemPosition == 0) {
            teacher_id = SharedPrefManager.getInstance(requireContext()).user.id
        }
        val api = APIClient.getInstance()!!.getClient(context!!)!!.create(APIInterface::class.java)
        // For position 0 the spinner handler has already set both class and division to null, so
        // only the teacher id narrows the query.
        api.getDailySchedule(date, viewModel.selected_class_id, viewModel.selected_division_id, teacher_id)
            .enqueue(object : Callback<APIInterface.Model.GetDailyScheduleResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetDailyScheduleResult>, response: Response<APIInterface.Model.GetDailyScheduleResult>) {
                    swipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        // An empty data list just gives an empty list view. The no-data text
                        // appears only on a non-success response.
                        viewModel.scheduleList = response.body()!!.data
                        initList()
                    } else {
                        textViewNoData.visibility = View.VISIBLE
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetDailyScheduleResult>, t: Throwable) {
                    swipeRefreshLayout.isRefreshing = false
                    context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                }
            })
    }

    private fun getTeacherSubjects() {
        // A principal gets every subject and anyone else gets their own list. Both calls return
        // the same result type.
        val subjectsCall = if (user.isUserPrincipal) {
            APIClient.getInstance()!!.getClient(context!!)!!.create(APIInterface::class.java).getAllSubjects()
        } else {
            APIClient.getInstance()!!.getClient(context!!)!!.create(APIInterface::class.java).getTeacherSubjectList()
        }
        subjectsCall.enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                // On a non-success response there is no message, and the spinner is left without
                // an adapter.
                if (response.isSuccessful) {
                    viewModel.subjectList = response.body()!!.data
                    context?.let { setupFilterSpinner(it) }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
            }
        })
    }

    private fun setupFilterSpinner(context: Context) {
        // Sorts by two key selectors in order, so items with equal keys sit next to each other.
        // The loop below relies on this because it drops only adjacent repeats.
        viewModel.subjectList.sortWith(
            compareBy<SubjectModel>(
                DailyScheduleTeacherFragmentSetupFilterSpinnerClosure,
                DailyScheduleTeacherFragmentSetupFilterSpinnerClosure2
            )
        )
        // Both start at 0, so the first item is kept unless its class id and division id are both
        // 0.
        var temp_class_id: Int = 0
        var temp_division_id: Int = 0

        // keep one entry per class and division of the sorted list
        var final_list = ArrayList<SubjectModel>()
        for (item in viewModel.subjectList) {
            // Keeps an item when either id differs from the previous item's. For example, the
            // pairs (3,1), (3,1), (3,2) keep the first and third.
            if (temp_class_id != item.class_id || temp_division_id != item.division_id) {
                final_list.add(item)
            }
            temp_class_id = item.class_id
            temp_division_id = item.division_id
        }
        // Writes back the deduplicated list so that spinner position p-1 indexes into it. Later
        // calls then work on a list that is already deduplicated.
        viewModel.subjectList = final_list

        // The array has one slot more than the list. Slot 0 is "My Schedule" and slot i+1 is label
        // i, made by joining class and division names with no separator.
        val class_array = Array(viewModel.subjectList.size + 1) { "" }
        class_array[0] = "My Schedule"
        for (index in viewModel.subjectList.indices) {
            class_array[index+1] = viewModel.subjectList[index].class_name + viewModel.subjectList[index].division_name
        }
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, class_array)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinner.adapter = adapter
        // Restores the earlier choice. The index stays valid only while the deduplicated list
        // keeps the same order and size.
        appCompatSpinner.setSelection(viewModel.class_selected_index)
        appCompatSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            // Runs for the restored selection too, when the spinner reports it, and that is how a
            // schedule load starts after the subject list is set up.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                viewModel.class_selected_index = position
                if (position == 0) {
                    viewModel.selected_class_id = null
                    viewModel.selected_division_id = null;
                } else {
                    // Shifts back by one because slot 0 of the spinner has no subject entry.
                    viewModel.selected_class_id = viewModel.subjectList[position - 1].class_id
                    viewModel.selected_division_id = viewModel.subjectList[position - 1].division_id
                }
                // Every selection reloads, including one that re-picks the current position.
                getDailySchedule()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

}
