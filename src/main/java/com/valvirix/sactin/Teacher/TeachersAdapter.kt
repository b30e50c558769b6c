/*
 * Binds a list of TeacherModel rows into list_item_teacher cells, each showing a name, a subject
 * line and a round profile photo that Glide loads. Taps on a row and taps on its call icon go to
 * the optional listener, and nothing happens when that listener is null.
 */
package com.valvirix.sactin.Teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R

// Teachers with their subject; a row opens, its phone icon calls
class TeachersAdapter(
    private val mValues: ArrayList<TeacherModel>,
    private val mListener: TeacherListActivity.OnListClickListener?
) : RecyclerView.Adapter<TeachersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_teacher, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Each text uses the teacher_* or subject_* field first and falls back to the other field
        // when that one is null, so the cell can be filled from records set up either way.
        holder.textViewName.text = item.teacher_name ?: item.name
        holder.textViewSubject.text = item.subject_name ?: item.designation
        // The photo path is appended to APIClient.BASE_URL. If both photo fields are null, the
        // string becomes BASE_URL followed by the text null. The empty_profile placeholder shows
        // while the image loads.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + (item.teacher_photo ?: item.photo))
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
        // adapterPosition is read when the tap happens, so the listener gets the row's current
        // position after inserts or removals. It can be RecyclerView.NO_POSITION if the row has
        // been removed.
        holder.itemView.setOnClickListener { mListener?.onListClick(item, holder.adapterPosition) }
        holder.imageViewCall.setOnClickListener { mListener?.onCallClicked(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val imageViewCall: ImageView = mView.findViewById(R.id.imageViewCall)
    }
}
