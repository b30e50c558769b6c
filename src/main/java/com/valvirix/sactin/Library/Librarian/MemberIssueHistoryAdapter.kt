/*
 * Shows the books issued to one library member as rows. Each row has the title, the issue date,
 * and either the returned date in green or the due date in red, plus a cover loaded with Glide.
 * The list starts empty and only grows through addData, which appends and notifies just the
 * inserted range.
 */
package com.valvirix.sactin.Library.Librarian

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

// A member's issue history (MemberIssueHistoryFragment): each book, and whether and when it came back
class MemberIssueHistoryAdapter(val listener: OnListClickListener) :
    RecyclerView.Adapter<MemberIssueHistoryAdapter.ViewHolder>() {

    /**
     * Only addData changes it, and only by appending, so rows already bound keep their positions.
     */
    private val mValues = ArrayList<BookIssueModel>()

    // the fragment hands an empty listener: rows are not clickable
    interface OnListClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_issuehistory, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The row layout's ids are reused: the book title goes into textViewStudentName and the
        // issue date into textViewBookTitle.
        holder.textViewStudentName.text = item.vchr_book_title
        holder.textViewBookTitle.text = "Issued : " + item.date_book_issue_date
        // Only int_is_returned == 1 counts as returned; any other value, 0 included, shows the due
        // date in red.
        if (item.int_is_returned == 1) {
            holder.textViewReturned.text = "Returned on ${item.date_book_returned_date}"
            holder.textViewReturned.setTextColor(holder.itemView.context.resources.getColor(R.color.green))
        } else {
            holder.textViewReturned.text = "Return on ${item.date_book_return_date}"
            holder.textViewReturned.setTextColor(holder.itemView.context.resources.getColor(R.color.red))
        }
        // The image URL is BASE_URL followed by the stored path, and the library-book icon shows
        // until it loads.
        Glide.with(holder.itemView.context)
            .load(APIClient.BASE_URL + item.vchr_book_image)
            .apply(RequestOptions().placeholder(R.drawable.ic_library_book))
            .into(holder.imageViewStudent)
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * The notified range starts at the old size. For example, 5 rows plus 3 new gives
     * notifyItemRangeInserted(5, 3), and an empty list notifies a range of 0.
     */
    fun addData(listItems: ArrayList<BookIssueModel>) {
        val size = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeInserted(size, mValues.size - size)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewStudent: ImageView = mView.findViewById(R.id.imageViewStudent)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val textViewBookTitle: TextView = mView.findViewById(R.id.textViewBookTitle)
        val textViewReturned: TextView = mView.findViewById(R.id.textViewReturned)
    }
}
