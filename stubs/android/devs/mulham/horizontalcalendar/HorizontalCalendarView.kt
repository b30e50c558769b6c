// Stand-in for devs.mulham.horizontalcalendar (HorizontalCalendar library, not served): the view
// the layouts name. A horizontal RecyclerView of day cells that HorizontalCalendar fills.
package devs.mulham.horizontalcalendar

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HorizontalCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    init { layoutManager = LinearLayoutManager(context, HORIZONTAL, false) }
}
