/*
 * Shows notices as rows with a day-and-month badge, a title and a "new" marker. The list is sorted
 * once in init by descending id, so the highest id comes first. Each bind reformats notice_date
 * into the badge and colours the badge from the title through ColorGenerator.
 */
package com.valvirix.sactin.Notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.ColorGenerator
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.R

// The notices of the notice board, newest first; a tap opens the notice
class NoticeListAdapter(
    private var mValues: List<NotificationModel>,
    private val mListener: NoticeListFragment.OnListClickListener?
) : RecyclerView.Adapter<NoticeListAdapter.ViewHolder>() {
    /**
     * Public, so a caller can swap the palette before rows are bound.
     */
    var colorGenerator: ColorGenerator = ColorGenerator.MATERIAL

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewMonth: TextView = mView.findViewById(R.id.textViewMonth)
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewDay: TextView = mView.findViewById(R.id.textViewDay)
        val textViewNew: TextView = mView.findViewById(R.id.textViewNew)
        val layoutDate: LinearLayout = mView.findViewById(R.id.layoutDate)
    }

    init {
        // sortedByDescending returns a new list, so the caller's list keeps its own order; the
        // adapter treats a higher id as newer.
        mValues = mValues.sortedByDescending { it.id }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.title
        // SMSUtils.changeDateFormat converts the stored dd/MM/yyyy string into the day ("dd") here
        // and into the short month name ("MMM") on the next line.
        holder.textViewDay.text = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd", item.notice_date)
        holder.textViewMonth.text = SMSUtils.changeDateFormat("dd/MM/yyyy", "MMM", item.notice_date)
        // An empty title leaves the badge colour unchanged.
        if (item.title.isNotEmpty()) {
            holder.layoutDate.setBackgroundColor(colorGenerator.getColor(item.title))
        }
        // isThisWeek parses notice_date again on every bind; an unparseable date hides the marker.
        holder.textViewNew.visibility = if (item.isThisWeek) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }
    }

    override fun getItemCount(): Int = mValues.size
}
