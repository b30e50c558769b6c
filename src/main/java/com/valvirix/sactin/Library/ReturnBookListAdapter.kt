/*
 * Displays returned books as RecyclerView rows, with an optional loading row after the last book.
 * The caller appends pages with addData and toggles hasLoading. getItemCount and getItemViewType
 * both read hasLoading, so it adds one extra position. For example, with 5 books and hasLoading
 * true, the count is 6 and position 5 gets view type 1.
 */
package com.valvirix.sactin.Library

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

class ReturnBookListAdapter: RecyclerView.Adapter<ReturnBookListAdapter.ViewHolder>() {

    /**
     * Setting this changes the item count but triggers no notification by itself.
     */
    var hasLoading = false
    private val mValues = ArrayList<BookIssueModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // View type 1 is the loading layout, and any other type inflates a book row.
        val view = if (viewType == 1) {
            //loading view
            LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_returned_book, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        //do not bind loading view holder
        if (holder.itemViewType == 2) {
            // Only type-2 positions reach here, and those are always below mValues.size.
            val item: BookIssueModel = mValues[position]
            holder.tvTitle!!.text = item.vchr_book_title
            holder.tvAuthor!!.text = item.vchr_book_author
            holder.tvIssueDate!!.text = "Issue date : "+item.date_book_issue_date
            holder.tvReturnDate!!.text = "Return date : "+item.date_book_return_date

            // The image URL is APIClient.BASE_URL joined with the item's vchr_book_image. The book
            // icon shows until the image loads.
            Glide.with(holder.itemView.context)
                .load(APIClient.BASE_URL+item.vchr_book_image)
                .apply(RequestOptions().placeholder(R.drawable.ic_library_book))
                .into(holder.imageView!!)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last book is the loading row, and only while hasLoading
        // is true.
        return (if (mValues.size == position && hasLoading) 1 else 2)
    }

    override fun getItemCount(): Int {
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    // Views are nullable because the loading layout does not contain them
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView? = mView.findViewById(R.id.imageView)
        val tvTitle: TextView? = mView.findViewById(R.id.tv_title)
        val tvAuthor: TextView? = mView.findViewById(R.id.tv_author)
        val tvIssueDate: TextView? = mView.findViewById(R.id.tv_issue_date)
        val tvReturnDate: TextView? = mView.findViewById(R.id.tv_return_date)

    }

    fun addData(issueItems: ArrayList<BookIssueModel>) {
        val oldSize = mValues.size
        // New items are appended after the existing ones, so earlier pages keep their positions.
        issueItems.let { mValues.addAll(it) }
        notifyItemRangeChanged(oldSize, mValues.size)
    }

    fun clearData() {
        // Removes every book, but hasLoading keeps its value.
        mValues.clear()
        notifyDataSetChanged()
    }


}
