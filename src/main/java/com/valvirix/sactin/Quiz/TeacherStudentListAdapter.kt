/*
 * Lists student entries in a RecyclerView using the diary reply row layout. Each row shows the
 * student name, the description and the creation time cut down to a clock time. A tap on the row
 * passes that entry to the listener. Each holder looks up its text views once, when it is created.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.E_Diary.EdiaryStudentListModel
import com.valvirix.sactin.R

import java.util.ArrayList

class TeacherStudentListAdapter(
    private val list: ArrayList<EdiaryStudentListModel>,
    var listener: OnListClickListener?
) :
    RecyclerView.Adapter<TeacherStudentListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_ediary_reply, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ediary = list.get(position)
        holder.textViewName.text = ediary.student_name
        holder.textViewDescription.text = ediary.description
        val created_at = ediary.created_at
        // In "hh:mm a", hh is a 12-hour hour and a is the AM/PM marker, so only the time of day is
        // shown. A created_at ending in 14:05:00 would read 02:05 PM, and the date part is
        // dropped.
        val timeFormat = "hh:mm a"
        val time = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", timeFormat, created_at)
        holder.textViewTime.text = time
        // The click captures this row's entry. The listener is read at tap time, and a null
        // listener makes the tap do nothing.
        holder.itemView.setOnClickListener {
            listener?.onListClick(ediary)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {

        var textViewName: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        var textViewDescription: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
        var textViewTime: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        var context: Context = itemView.context
    }

    interface OnListClickListener {
        fun onListClick(item: EdiaryStudentListModel)
    }

}
