/*
 * Binds TeacherModel rows into list_item_chat_teacher and reports a tapped teacher through its own
 * OnListClickListener. Each row reads from two sets of fields: teacher_name or name, and
 * teacher_photo or photo. The second of each pair is used when the first is null. The list is used
 * as passed, so its owner must notify the adapter after changing it.
 */
package com.valvirix.sactin.Chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R
import com.valvirix.sactin.Teacher.TeacherModel

// Teachers to start a chat with (the two teacher pickers): photo, name, and subject or designation
class TeachersListAdapter(
    private val mValues: ArrayList<TeacherModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<TeachersListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_teacher, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Only a null teacher_name falls back to name; an empty string is shown as it is.
        holder.textViewName.text = item.teacher_name ?: item.name
        // Unlike the name, the subject also gives way to designation when it is empty.
        holder.textViewDetail.text = if (item.subject_name.isNullOrEmpty()) item.designation else item.subject_name
        Glide.with(holder.context).load(APIClient.BASE_URL + (item.teacher_photo ?: item.photo))
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageViewProfile)
        // With a null mListener, taps do nothing.
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewProfile: ImageView = mView.findViewById(R.id.imageViewProfile)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewDetail: TextView = mView.findViewById(R.id.textViewDetail)
        val context: Context = mView.context
    }

    /**
     * Implemented by each activity that hosts the list; it receives the row's TeacherModel.
     */
    interface OnListClickListener {
        fun onListClick(item: TeacherModel)
    }
}
