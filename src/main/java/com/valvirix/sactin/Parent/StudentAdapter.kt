/*
 * Binds each StudentModel to a row with the name and a photo loaded by Glide, and reports the
 * tapped item to an AttendanceViewActivity.OnStudentListClickListener. The nested
 * OnStudentListClickListener only extends that interface. An implementation of it can therefore be
 * passed wherever the activity's listener is expected, including this adapter's constructor.
 */
package com.valvirix.sactin.Parent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// The parent's children in the switch-child popups (attendance, teachers, feeds, notes, schedule)
class StudentAdapter(
    private val mValues: ArrayList<StudentModel>,
    private val mListener: AttendanceViewActivity.OnStudentListClickListener
) : RecyclerView.Adapter<StudentAdapter.ViewHolder>() {

    // the name FeedsFragment uses for the same listener
    interface OnStudentListClickListener : AttendanceViewActivity.OnStudentListClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_student_popup, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.student_name
        // The photo URL is BASE_URL plus the relative path stored in the item, and empty_profile
        // is shown until the image loads.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
        // Only the item is passed; unlike ChildrenAdapter, no view goes with it.
        holder.itemView.setOnClickListener { mListener.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
    }
}
