// Stand-in for devs.mulham.horizontalcalendar.HorizontalCalendar (not served): the members the app
// calls. Builder(rootView, viewId).range(start, end).defaultSelectedDate(d).datesNumberOnScreen(n)
// .configure().textSize(..).end().build() fills the HorizontalCalendarView with one cell per day of
// the range (day name, day number, month); a tap selects the day and calls onDateSelected.
package devs.mulham.horizontalcalendar

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HorizontalCalendar private constructor(val calendarView: HorizontalCalendarView, private val days: List<Calendar>,
                                             selected: Calendar?, private val numberOnScreen: Int,
                                             private val textSizes: FloatArray) {
    @set:JvmName("setCalendarListenerProperty")
    var calendarListener: HorizontalCalendarListener? = null
    var selectedDatePosition: Int = positionOf(selected ?: Calendar.getInstance())
        private set

    fun setCalendarListener(listener: HorizontalCalendarListener?) { calendarListener = listener }

    fun getDateAt(position: Int): Calendar = days[position].clone() as Calendar

    fun getSelectedDate(): Calendar = getDateAt(selectedDatePosition)

    /** Selects [date] (as a tap would) and tells the listener. */
    fun selectDate(date: Calendar, immediate: Boolean) {
        // The immediate argument is ignored in this stub, which always jumps straight to the day
        // with scrollToPosition. The library scrolls smoothly to the day when immediate is false.
        val position = positionOf(date)
        if (position < 0) return
        selectedDatePosition = position
        calendarView.adapter?.notifyDataSetChanged()
        calendarView.scrollToPosition(position)
        calendarListener?.onDateSelected(getDateAt(position), position)
    }

    fun positionOf(date: Calendar): Int = days.indexOfFirst {
        it.get(Calendar.YEAR) == date.get(Calendar.YEAR) && it.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)
    }

    private inner class DayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                val width = if (parent.width > 0) parent.width / numberOnScreen else ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                for (size in textSizes) addView(TextView(parent.context).apply { textSize = size; gravity = Gravity.CENTER })
            }
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as LinearLayout
            val day = days[position].time
            val texts = listOf(SimpleDateFormat("EEE", Locale.ENGLISH).format(day), SimpleDateFormat("dd", Locale.ENGLISH).format(day),
                SimpleDateFormat("MMM", Locale.ENGLISH).format(day))
            for (i in 0 until cell.childCount) (cell.getChildAt(i) as TextView).text = texts[i]
            cell.setBackgroundColor(if (position == selectedDatePosition) Color.LTGRAY else Color.TRANSPARENT)
            cell.setOnClickListener { selectDate(days[holder.adapterPosition], false) }
            cell.setOnLongClickListener { calendarListener?.onDateLongClicked(getDateAt(holder.adapterPosition), holder.adapterPosition) ?: false }
        }

        override fun getItemCount() = days.size
    }

    init {
        calendarView.adapter = DayAdapter()
        calendarView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                calendarListener?.onCalendarScroll(calendarView, dx, dy)
            }
        })
        if (selectedDatePosition >= 0) calendarView.scrollToPosition(selectedDatePosition)
    }

    class Builder(private val rootView: View, private val viewId: Int) {
        private var start: Calendar = Calendar.getInstance()
        private var end: Calendar = Calendar.getInstance()
        private var selected: Calendar? = null
        private var numberOnScreen = 5
        internal var textSizes = floatArrayOf(14f, 24f, 14f)

        fun range(startDate: Calendar, endDate: Calendar) = apply { start = startDate; end = endDate }
        fun defaultSelectedDate(date: Calendar?) = apply { selected = date }
        fun datesNumberOnScreen(n: Int) = apply { numberOnScreen = n }
        fun configure() = ConfigBuilder(this)

        fun build(): HorizontalCalendar {
            val days = ArrayList<Calendar>()
            val day = (start.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
            while (!day.after(end)) { days.add(day.clone() as Calendar); day.add(Calendar.DAY_OF_MONTH, 1) }
            return HorizontalCalendar(rootView.findViewById(viewId), days, selected, numberOnScreen, textSizes)
        }
    }

    class ConfigBuilder(private val builder: Builder) {
        fun textSize(top: Float, middle: Float, bottom: Float) = apply { builder.textSizes = floatArrayOf(top, middle, bottom) }
        fun end(): Builder = builder
    }
}
