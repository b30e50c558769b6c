/*
 * Shows a weekly timetable as a scrollable list, one weekday at a time, with six day labels acting
 * as tabs. The full list arrives serialized in the fragment arguments, is split once into six
 * per-day lists, and each tab tap only switches which prebuilt list feeds a fresh adapter. The
 * index selected_day is the shared state: a day setter writes it together with the toolbar title
 * and label styles, and displayDayWise reads it to pick the list. Startup must choose the day and
 * group the entries before the first display, and every method touching views needs the inflated
 * view to exist.
 */
package com.valvirix.sactin.Timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import java.util.Calendar

class ListViewTimeTableFragment : Fragment() {

    /**
     * Index of the shown day, 0 for Monday through 5 for Saturday, matching the branches in
     * displayDayWise; it starts at Monday.
     */
    private var selected_day = 0
    /**
     * All entries from the "timetable" argument, unsplit; groupByDay reads it to fill the per-day
     * lists below.
     */
    private var mValues: ArrayList<TimeTableModel> = ArrayList()
    private var listener: OnListClickListener? = null
    /**
     * Per-day lists are cleared and refilled by groupByDay and kept between tab taps, so switching
     * days needs no regrouping.
     */
    private var mondaysTimeTable: ArrayList<TimeTableModel> =
        ArrayList<TimeTableModel>()
    private var  tuesdaysTimeTable: ArrayList<TimeTableModel> =
        ArrayList<TimeTableModel>()
    private var  wednesdaysTimeTable: ArrayList<TimeTableModel> =
        ArrayList<TimeTableModel>()
    private var thursdaysTimeTable: ArrayList<TimeTableModel> =
        ArrayList<TimeTableModel>()
    private var  fridaysTimeTable: ArrayList<TimeTableModel> =
        ArrayList<TimeTableModel>()
    private var saturdaysTimeTable: ArrayList<TimeTableModel> =
        ArrayList<TimeTableModel>()
    private var toolbar: Toolbar? = null
    var student_name: String? = ""
    lateinit var selected_student: StudentModel
    /**
     * Replaced with a new instance on every call to displayDayWise.
     */
    private lateinit var mAdapter: ListViewTimeTableAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_listview_timetable, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments the method stops here, so the labels get no click handlers and the
        // list stays empty.
        arguments ?: return
        // A missing or differently typed "timetable" entry makes this cast throw.
        mValues = requireArguments().getSerializable("timetable") as ArrayList<TimeTableModel>
        // The toolbar belongs to the hosting activity; when it is not found, the setters skip
        // their title updates through the safe call.
        toolbar = activity?.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout) as Toolbar?
        requireView().findViewById<TextView>(R.id.textViewMonday).setOnClickListener(
            View.OnClickListener {
                // Each handler first updates selected_day and the styling, then redraws; in the
                // reverse order the list would show the previously chosen day.
                setMondaySelected()
                displayDayWise()
            }
        )
        requireView().findViewById<TextView>(R.id.textViewTuesday).setOnClickListener(
            View.OnClickListener {
                setTuesdaySelected()
                displayDayWise()
            }
        )
        requireView().findViewById<TextView>(R.id.textViewWednesday).setOnClickListener(
            View.OnClickListener {
                setWednesdaySelected()
                displayDayWise()
            }
        )
        requireView().findViewById<TextView>(R.id.textViewThursday).setOnClickListener(
            View.OnClickListener {
                setThursdaySelected()
                displayDayWise()
            }
        )
        requireView().findViewById<TextView>(R.id.textViewFriday).setOnClickListener(
            View.OnClickListener {
                setFridaySelected()
                displayDayWise()
            }
        )
        requireView().findViewById<TextView>(R.id.textViewSaturday).setOnClickListener(
            View.OnClickListener {
                setSaturdaySelected()
                displayDayWise()
            }
        )
        // The day must be chosen and the per-day lists filled before the first display, or the
        // list would render empty and show the no-data text.
        findCurrentDayOfWeek()
        groupByDay()
        displayDayWise()
    }

    /**
     * Maps today's Calendar weekday to a tab. On Sunday no branch matches, so selected_day keeps
     * its current value (0 on first run, giving Monday's list) while no label is styled and the
     * toolbar title is left unchanged.
     */
    fun findCurrentDayOfWeek() {
        val calendar = Calendar.getInstance()
        val dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK)
        when(dayOfTheWeek) {
            Calendar.MONDAY-> { setMondaySelected() }
            Calendar.TUESDAY -> { setTuesdaySelected() }
            Calendar.WEDNESDAY -> { setWednesdaySelected() }
            Calendar.THURSDAY -> { setThursdaySelected() }
            Calendar.FRIDAY -> { setFridaySelected() }
            Calendar.SATURDAY -> { setSaturdaySelected() }
        }
    }

    /**
     * Sets the toolbar title, stores index 0 and gives only the Monday label the selected style;
     * the other five setters follow the same pattern with their own day and index. They call
     * requireView, so they throw if invoked before the view is created or after it is destroyed.
     */
    fun setMondaySelected() {
        toolbar?.title = "Monday"
        selected_day=0
        requireView().findViewById<TextView>(R.id.textViewMonday).setTextAppearance(context, R.style.TextStyleSelected)
        requireView().findViewById<TextView>(R.id.textViewTuesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewWednesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewThursday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewFriday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewSaturday).setTextAppearance(context, R.style.TextStyleUnSelected)
    }

    fun setTuesdaySelected() {
        toolbar?.title = "Tuesday"
        selected_day=1
        requireView().findViewById<TextView>(R.id.textViewMonday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewTuesday).setTextAppearance(context, R.style.TextStyleSelected)
        requireView().findViewById<TextView>(R.id.textViewWednesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewThursday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewFriday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewSaturday).setTextAppearance(context, R.style.TextStyleUnSelected)
    }

    fun setWednesdaySelected() {
        toolbar?.title = "Wednesday"
        selected_day=2
        requireView().findViewById<TextView>(R.id.textViewMonday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewTuesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewWednesday).setTextAppearance(context, R.style.TextStyleSelected)
        requireView().findViewById<TextView>(R.id.textViewThursday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewFriday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewSaturday).setTextAppearance(context, R.style.TextStyleUnSelected)
    }

    fun setThursdaySelected() {
        toolbar?.title = "Thursday"
        selected_day=3
        requireView().findViewById<TextView>(R.id.textViewMonday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewTuesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewWednesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewThursday).setTextAppearance(context, R.style.TextStyleSelected)
        requireView().findViewById<TextView>(R.id.textViewFriday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewSaturday).setTextAppearance(context, R.style.TextStyleUnSelected)
    }

    fun setFridaySelected() {
        toolbar?.title = "Friday"
        selected_day=4
        requireView().findViewById<TextView>(R.id.textViewMonday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewTuesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewWednesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewThursday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewFriday).setTextAppearance(context, R.style.TextStyleSelected)
        requireView().findViewById<TextView>(R.id.textViewSaturday).setTextAppearance(context, R.style.TextStyleUnSelected)
    }

    fun setSaturdaySelected() {
        toolbar?.title = "Saturday"
        selected_day=5
        requireView().findViewById<TextView>(R.id.textViewMonday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewTuesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewWednesday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewThursday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewFriday).setTextAppearance(context, R.style.TextStyleUnSelected)
        requireView().findViewById<TextView>(R.id.textViewSaturday).setTextAppearance(context, R.style.TextStyleSelected)
    }

    private fun displayDayWise() {
        // Example: tapping Thursday sets selected_day to 3, so thursdaysTimeTable is picked here
        // and becomes the adapter's data.
        val dayValues: ArrayList<TimeTableModel> = when(selected_day) {
            0 -> mondaysTimeTable
            1 -> tuesdaysTimeTable
            2 -> wednesdaysTimeTable
            3 -> thursdaysTimeTable
            4 -> fridaysTimeTable
            5 -> saturdaysTimeTable
            else -> mValues
        }
        // The label is read as nullable, so a layout without it simply skips the visibility toggle
        // below.
        val tv: TextView? = requireView().findViewById<TextView>(R.id.textViewNoData)
        // An empty day shows the no-data text, while the RecyclerView still receives an adapter
        // with zero rows.
        if(dayValues.size == 0) {
            tv?.visibility = View.VISIBLE
        } else {
            tv?.visibility = View.GONE
        }
        // A new listener, layout manager and adapter are built on every call rather than reused
        // across tab taps.
        listener = object : OnListClickListener {
            override fun onListClick(item: TimeTableModel) {
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Declares that item changes will not alter the RecyclerView's own size, so it can skip
        // relayout of itself when its contents change.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        // The adapter receives the per-day list object itself; no copy is made here.
        mAdapter = ListViewTimeTableAdapter(dayValues, listener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
    }

    // Splits the timetable entries into per-weekday lists
    private  fun groupByDay(){
        // Clearing first makes a repeated call rebuild the per-day lists instead of appending
        // duplicates.
        mondaysTimeTable.clear()
        tuesdaysTimeTable.clear()
        wednesdaysTimeTable.clear()
        thursdaysTimeTable.clear()
        fridaysTimeTable.clear()
        saturdaysTimeTable.clear()
        for(i in mValues) {
            // Matching ignores case, so "MONDAY" and "Monday" both land in Monday's list; entries
            // whose day text is anything else, such as "Sunday" or a name with a trailing space,
            // go into no list and are never shown.
            when(i.day.toLowerCase()) {
                "monday" -> mondaysTimeTable.add(i)
                "tuesday"-> tuesdaysTimeTable.add(i)
                "wednesday" -> wednesdaysTimeTable.add(i)
                "thursday" -> thursdaysTimeTable.add(i)
                "friday" -> fridaysTimeTable.add(i)
                "saturday" -> saturdaysTimeTable.add(i)
            }
        }
    }

    /**
     * Callback type handed to ListViewTimeTableAdapter; it receives one TimeTableModel per call.
     */
    interface OnListClickListener {
        fun onListClick(item: TimeTableModel )
    }

    companion object {
        /**
         * Creates the fragment with no arguments, so a "timetable" entry must be put in its
         * arguments before it is attached, or onActivityCreated returns early.
         */
        fun newInstance() = ListViewTimeTableFragment()
    }
}
