/*
 * Shows book issue records in a RecyclerView, one row each with the student's name, a photo loaded
 * by Glide, and the return status. The status is green when the book is returned, or red with the
 * return date. addData appends records and announces only the new range, while clearData empties
 * the list. Tapping a row passes its record to the listener given at construction.
 */
package com.valvirix.sactin.Library.Librarian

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
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

class IssueHistoryAdapter(val listener: OnListClickListener) :
    RecyclerView.Adapter<IssueHistoryAdapter.ViewHolder>() {

    /**
     * Starts empty and changes only through addData and clearData.
     */
    private val mValues: ArrayList<BookIssueModel> = ArrayList<BookIssueModel>()
    interface OnListClickListener {

        fun onlistclicked(item: BookIssueModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_issuehistory, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewStudentName!!.text = item.vchr_student_name

        // Only exactly 1 counts as returned, so 0 or any other value shows the return date in red.
        if (item.int_is_returned == 1) {
            holder.textViewReturned!!.text = "Returned"
            holder.textViewReturned!!.setTextColor(
                holder.context!!.resources.getColor(
                    R.color.green
                )
            )
        } else {
            holder.textViewReturned!!.text = "Return on ${item.date_book_return_date}"
            holder.textViewReturned!!.setTextColor(
                holder.context!!.resources.getColor(
                    R.color.red
                )
            )
        }

        // The URL is BASE_URL with vchr_photo appended, and empty_profile shows while the image
        // loads.
        Glide.with(holder.itemView.context)
            .load(APIClient.BASE_URL + item.vchr_photo)
            .apply(
                RequestOptions().placeholder(
                    R.drawable.empty_profile
                )
            )
            .into(holder.imageViewStudent!!)

        // Each bind sets a new listener that holds the record for this position, so a recycled
        // holder never reports a stale record.
        holder.itemView.setOnClickListener {
            listener.onlistclicked(item)
        }

    }

    override fun getItemCount(): Int = mValues.size


    /**
     * For example, with 5 rows and 3 new ones, this announces 3 insertions starting at position 5.
     */
    fun addData(listItems: java.util.ArrayList<BookIssueModel>) {
        val size: Int = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeInserted(size, mValues.size - size)
    }

    /**
     * The views are looked up once per holder, and onBindViewHolder uses !! on them, so a missing
     * id throws there.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val imageViewStudent: ImageView? = mView.findViewById<CircleImageView>(R.id.imageViewStudent)
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewBookTitle: TextView? = mView.findViewById(R.id.textViewBookTitle)
        val textViewReturned :TextView? = mView.findViewById(R.id.textViewReturned)
        val context : Context? = mView.context
    }
    fun clearData(){
        mValues.clear()
        notifyDataSetChanged()
    }
}
