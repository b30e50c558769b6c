/*
 * Shows a week timetable as a grid. The serialized list of sessions passed in the arguments is
 * sorted into six per-day lists. Monday's sessions supply the time-slot header row. A vertical
 * list of day labels forms the left column, and a second vertical list shows one row of sessions
 * per day. The two lists stay aligned because touches on the day column are forwarded to the
 * timetable list, and the timetable's scroll offsets are mirrored onto the day column. The per-day
 * lists are shared state that groupByDay fills before any display step reads them.
 */
package com.valvirix.sactin.Timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import java.util.ArrayList

class TableViewTimeTableFragment : Fragment() {
    companion object {
        fun newInstance(): TableViewTimeTableFragment {
            return TableViewTimeTableFragment()
        }
    }

    private lateinit var mAdapter: TableViewTimeTableAdapter
    private lateinit var mDaysAdapter: DaysAdapter
    private var listener: OnListClickListener? = null
    private var listenerday: OnDayClickListner? = null
    private var toolbar: Toolbar? = null
    /**
     * Holds every session from the "timetable" argument. It is replaced on each onActivityCreated
     * and read by groupByDay and by the empty check in displayTimeTable.
     */
    private var mValues: ArrayList<TimeTableModel> = ArrayList()
    var student_name: String? = ""
    lateinit var selected_student: StudentModel

    /**
     * Per-day buckets filled by groupByDay. They are cleared before each fill, so repeated calls
     * do not duplicate entries. Monday's bucket also decides the header columns.
     */
    private val mondaysTimeTable = ArrayList<TimeTableModel>()
    private val tuesdaysTimeTable = ArrayList<TimeTableModel>()
    private val wednesdaysTimeTable = ArrayList<TimeTableModel>()
    private val thursdaysTimeTable = ArrayList<TimeTableModel>()
    private val fridaysTimeTable = ArrayList<TimeTableModel>()
    private val saturdaysTimeTable = ArrayList<TimeTableModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tableview_timetable, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments nothing is loaded or drawn, and the inflated layout stays empty.
        if (arguments == null)
            return
        toolbar = activity?.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbar?.title = "TimeTable"
        // The cast is unchecked: the argument must be an ArrayList of TimeTableModel. If the key
        // is missing, the null result fails the cast to the non-null type.
        mValues = requireArguments().getSerializable("timetable") as ArrayList<TimeTableModel>
        // groupByDay must run first because the header and the timetable rows read the per-day
        // lists it fills.
        groupByDay()
        displayHeader()
        displayDays()
        displayTimeTable()
    }

    /**
     * Builds one header cell per Monday session, showing "start - end". For example, Monday
     * sessions 9:00-10:00, 10:00-11:00 and 11:00-12:00 give three columns. Other days' times are
     * not consulted. Existing cells are removed first, so a rerun does not append a second set.
     */
    private fun displayHeader() {
        requireView().findViewById<LinearLayout>(R.id.layout_subject_header).removeAllViews()
        for (model in mondaysTimeTable) {
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.list_item_timetable_header,
                    requireView().findViewById<LinearLayout>(R.id.layout_subject_header),
                    false
                )
            val tvTime: TextView = view.findViewById(R.id.textViewSessionTime)
            tvTime.text = "${model.start_time} - ${model.end_time}"

            requireView().findViewById<LinearLayout>(R.id.layout_subject_header).addView(view)
        }
    }

    private fun displayDays() {
        listenerday = object : OnDayClickListner {
            override fun onDayClick(position: Int) {
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDays)?.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        // The label order matches the order of the per-day lists in displayTimeTable, so label i
        // sits beside timetable row i.
        val items = arrayListOf(
            "Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat"
        )
        // Touches on the day column are passed on to the timetable list
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDays)?.setOnTouchListener(object : View.OnTouchListener {
            // Returning true consumes the event, so the day list never scrolls by itself. The
            // forwarded event scrolls the timetable, whose scroll listener then moves this column
            // by the same amount.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewTimeTable)?.onTouchEvent(event)
                return true
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDays)?.setHasFixedSize(true)
        mDaysAdapter = DaysAdapter(items, listenerday)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDays)?.adapter = mDaysAdapter
    }

    private fun displayTimeTable() {
        // This checks all sessions rather than the grouped ones, so the message appears only when
        // the argument list itself is empty.
        if (mValues.size == 0)
            requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = TextView.VISIBLE
        listener = object : OnListClickListener {
            override fun onListClick(position: Int) {
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTimeTable)?.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        val items = arrayListOf(
            mondaysTimeTable,
            tuesdaysTimeTable,
            wednesdaysTimeTable,
            thursdaysTimeTable,
            fridaysTimeTable,
            saturdaysTimeTable
        )
        // Keeps the day column scrolled in step with the timetable
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTimeTable)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Applies the same dx and dy to the day column, so both lists move by identical pixel
            // offsets and the labels track their rows when row heights match.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewDays)?.scrollBy(dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTimeTable)?.setHasFixedSize(true)
        mAdapter = TableViewTimeTableAdapter(items, listener)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTimeTable)?.adapter = mAdapter
    }

    interface OnListClickListener {
        fun onListClick(position: Int)
    }

    interface OnDayClickListner {
        fun onDayClick(position: Int)
    }

    /**
     * Sorting ignores case on the day name, so "Monday" and "MONDAY" both land in Monday's list. A
     * day outside Monday to Saturday, such as "sunday", matches no branch and is dropped. A null
     * day throws from the !! assertion.
     */
    private fun groupByDay() {
        mondaysTimeTable.clear()
        tuesdaysTimeTable.clear()
        wednesdaysTimeTable.clear()
        thursdaysTimeTable.clear()
        fridaysTimeTable.clear()
        saturdaysTimeTable.clear()

        for (model in mValues) {
            val day = model.day!!.toLowerCase()
            when (day) {
                "monday" -> mondaysTimeTable.add(model)
                "tuesday" -> tuesdaysTimeTable.add(model)
                "wednesday" -> wednesdaysTimeTable.add(model)
                "thursday" -> thursdaysTimeTable.add(model)
                "friday" -> fridaysTimeTable.add(model)
                "saturday" -> saturdaysTimeTable.add(model)
            }
        }
    }
}
