// Stand-in for devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener (not served):
// the callbacks HorizontalCalendar gives when a day is picked, scrolled or long-pressed.
package devs.mulham.horizontalcalendar.utils

import devs.mulham.horizontalcalendar.HorizontalCalendarView
import java.util.Calendar

abstract class HorizontalCalendarListener {
    abstract fun onDateSelected(date: Calendar?, position: Int)
    open fun onCalendarScroll(calendarView: HorizontalCalendarView, dx: Int, dy: Int) {}
    open fun onDateLongClicked(date: Calendar?, position: Int): Boolean = false
}
