/*
 * Shows admission records as a list of student rows, optionally followed by one loading row. Data
 * enters only through addData (appends) and clearData (empties), both backed by the private
 * mValues list. The hasLoading flag adds one position past the data; getItemViewType marks it as
 * type 1, which onCreateViewHolder inflates as the loading layout. Taps on data rows go to the
 * listener passed in the constructor.
 */
package com.valvirix.sactin.OnlineAdmission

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

class OnlineAdmissionAdapter(val listener: OnListClickListener) :
        RecyclerView.Adapter<OnlineAdmissionAdapter.ViewHolder>() {

    /**
     * When true, getItemCount reports one extra position and getItemViewType turns that last
     * position into the loading row.
     */
    var hasLoading: Boolean = false
    private val mValues: ArrayList<OnlineAdmissionModel> = ArrayList<OnlineAdmissionModel>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View
        // view type 1 is the loading row shown after the last item
        if (viewType == 1) {
            view = LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_loading, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_admission_student, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only data rows (type 2) are bound; the loading row has no model at its position, so
        // reading mValues there would overflow the list.
        if (holder.getItemViewType() == 2) {
            val item = mValues.get(position)
            holder.textViewStudentName!!.setText(item.student.student_name)
            // The stream is appended only when present and non-empty, e.g. class "5" with stream
            // "Science" shows "5 | Science", while a null or empty stream shows just "5".
            if (item.stream!=null && item.stream!!.isNotEmpty())
                holder.textViewClass!!.setText(item.student.class_name + " | " + item.stream)
            else
                holder.textViewClass!!.setText(item.student.class_name)
            holder.textViewAcademicYear!!.setText(item.student.admission_no)
            holder.itemView.setOnClickListener({
                listener.onlistclicked(item)
            })
            // The photo URL is the API base URL joined directly to the student's photo path; the
            // placeholder shows while loading and stays if the load fails.
            Glide.with(holder.itemView.context)
                    .load(APIClient.BASE_URL + item.student.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(holder.imageViewStudent!!)

        }
    }

    /**
     * Example: 10 models with hasLoading true gives 11 positions, and position 10 is the loading
     * row.
     */
    override fun getItemCount(): Int {
        if (hasLoading)
            return mValues.size + 1
        return mValues.size
    }

    /**
     * Type 1 applies only at the position just past the data, and only while hasLoading is set;
     * every other position is type 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (mValues.size == position && hasLoading)
            return 1
        return 2
    }

    fun addData(issueItems: ArrayList<OnlineAdmissionModel>) {
        // The old size is captured before appending, so the notified range starts at the first new
        // item.
        var prev_pos = mValues.size
        mValues.addAll(issueItems)
        notifyItemRangeChanged(prev_pos, mValues.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * One holder class serves both layouts; findViewById returns null for ids the inflated layout
     * lacks, hence the nullable fields and the !! used when binding data rows.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewStudent: ImageView? = mView.findViewById<CircleImageView>(R.id.imageViewStudent)
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView? = mView.findViewById(R.id.textViewClassName)
        val textViewAcademicYear: TextView? = mView.findViewById(R.id.textViewAcademicYear)
    }

    /**
     * Called with the full model of the tapped row, including the nested student.
     */
    interface OnListClickListener {
        fun onlistclicked(item: OnlineAdmissionModel)
    }
}
