/*
 * Shows one row per student with a name, a roll number and a spinner for Present, Absent or Late,
 * and keeps each choice in the shared StudentModel list. On bind, the stored type 1..3 picks the
 * spinner position, and then the holder's listener is attached. That listener writes the user's
 * choice back into mValues as a number. getAttendanceMappedJson later reads the same list, so it
 * reflects every edit made through the spinners. On recycle, the listener is detached so the
 * holder does not keep updating its old row.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.list_item_schedule_attendance.view.*

import java.util.HashMap

class DailyAttendanceAdapter(

    val mValues: List<StudentModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<DailyAttendanceAdapter.ViewHolder>() {
    /**
     * Shared by every holder's spinner adapter. Its order must match the bind mapping, where type
     * 1 selects position 0, 2 selects 1 and 3 selects 2.
     */
    val attendanceTypes: ArrayList<String> = arrayListOf("Present","Absent","Late")

    interface OnListClickListener {
        fun onAttendanceTypeChanged(type: Int)
        fun onListClick(item: StudentModel)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_schedule_attendance, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int) {
        val item = mValues[position]

        // Each holder has its own spinner adapter, built once in the holder and set again on every
        // bind.
        holder.appCompatSpinnerType.adapter = holder!!.arrayAdapter

        holder.textViewName.text = item.student_name
        holder.textViewRollNumber.text = item.roll_number

        // Attendance types 1..3 map to spinner positions 0..2
        when(item.daily_attendance_type){
            // A value outside 1..3, such as 0, matches no branch, so the spinner keeps whatever
            // position the previously bound row left.
            1 ->{
                holder.appCompatSpinnerType.setSelection(0)
            }
            2 ->{
                holder.appCompatSpinnerType.setSelection(1)
            }
            3 ->{ holder.appCompatSpinnerType.setSelection(2)}
        }


        // The listener writes into the StudentModel at this holder's adapterPosition, so a new
        // choice changes the row's item in place.
        holder.appCompatSpinnerType.onItemSelectedListener = holder.onchangelistner

        holder.itemView.tag = item
        // The click is forwarded only when a listener was supplied; a null mListener turns row
        // clicks into no-ops.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.onListClick(item)
            }


        })
    }

    /**
     * Maps each student id to its current type. A repeated id keeps the last one. For example, id
     * 5 Present and id 7 Late gives {"5":1,"7":3}, with the keys written as JSON strings.
     */
    fun getAttendanceMappedJson(): String {

        val hashMap = HashMap<Int, Int>()
        for (studentModel in mValues) {
            hashMap.put(studentModel.id, studentModel.daily_attendance_type)
        }
        val Gsonobj = Gson()
        Log.d("slist",Gsonobj.toJson(hashMap))

        return Gsonobj.toJson(hashMap)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Cleared so selection events on a recycled view cannot change the item it last showed.
        holder.appCompatSpinnerType.onItemSelectedListener =null
    }

    override fun getItemCount(): Int = mValues.size

     inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {
        val context: Context = mView.context
        val appCompatSpinnerType: AppCompatSpinner = mView.appCompatSpinnerType
        val textViewName: TextView = mView.textViewTitle
        val textViewRollNumber: TextView = mView.textViewRollNumber

        var onchangelistner: AdapterView.OnItemSelectedListener? = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {

                // Position indexes the same list that the spinner adapter shows, so the name here
                // matches the visible entry.
                val selectedAttendanceName = attendanceTypes.get(position)

                when(selectedAttendanceName){
                    "Present"->{ mValues.get(adapterPosition).daily_attendance_type = 1 }
                    "Absent"->{ mValues.get(adapterPosition).daily_attendance_type = 2 }
                    "Late"->{ mValues.get(adapterPosition).daily_attendance_type = 3 }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }


        val arrayAdapter: AttendanceTypeSpinnerAdapter =
            AttendanceTypeSpinnerAdapter(context, attendanceTypes, appCompatSpinnerType)
    }
}
