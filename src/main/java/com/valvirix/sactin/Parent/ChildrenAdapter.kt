/*
 * Binds each StudentModel in the given list to a card showing the name, the class and division,
 * and a photo that Glide loads from APIClient.BASE_URL joined with the photo path. A tap passes
 * the item and its profile image view to ParentHomeFragment's OnListClickListener, which decides
 * what happens next. The list is only read, never changed.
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
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// The parent's children as cards on the home screen; a card opens the child's profile
class ChildrenAdapter(
    private val mValues: ArrayList<StudentModel>,
    private val mListener: ParentHomeFragment.OnListClickListener
) : RecyclerView.Adapter<ChildrenAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_children, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.student_name
        // Class and division are joined with one space; for example, "10" and "A" give "10 A".
        holder.textViewClass.text = item.class_name + " " + item.division_name
        // The URL is the base URL with the photo path appended as is, so photo must be a path
        // relative to it. empty_profile shows until the load finishes.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
        // The on-screen image view is handed over along with the item, so the listener gets the
        // view as well as the data.
        holder.itemView.setOnClickListener { mListener.onListClick(item, holder.imageViewProfile) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
    }
}
