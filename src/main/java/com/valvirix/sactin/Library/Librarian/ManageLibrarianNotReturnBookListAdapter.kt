/*
 * Lists issued books that have not been returned, with an optional loading row at the end of the
 * list. When hasLoading is set, getItemCount adds one position past the data. getItemViewType
 * marks that position as type 1, and onCreateViewHolder inflates the loading layout for it. Every
 * other position is type 2 and is bound from the item at the same index. Tapping a row's return
 * area hands that item to the listener. addData appends a page of items, and clearData empties the
 * list.
 */
package com.valvirix.sactin.Library.Librarian

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

class ManageLibrarianNotReturnBookListAdapter(val listener: OnListClickListener) :
    RecyclerView.Adapter<ManageLibrarianNotReturnBookListAdapter.ViewHolder>() {
    private val mValues = ArrayList<BookIssueModel>()

    /**
     * Setting this flag does not notify the adapter by itself.
     */
    var hasLoading = false

    interface OnListClickListener {
        fun onlistclicked(item: BookIssueModel)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view: View = if (viewType == 1) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_issued_book_manage, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Type 1 loading rows are left unbound, because their views are null.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            holder.textViewBookName!!
                .text = item.vchr_book_title
            holder.textViewAuthorName!!.text = item.vchr_book_author
            holder.textViewAuthorName!!.text = item.vchr_book_author
            holder.textViewAccNumber!!.text = item.vchr_book_acc_no
            holder.textViewIssueDate!!.text = "Issue date : " + item.date_book_issue_date
            holder.textViewReturnDate!!.text = "Return date : " + item.date_book_return_date
           // The image URL is the base URL joined directly to the item's image path. The
           // library-book icon is shown while the image loads.
           Glide.with(holder.itemView.context)
                .load(APIClient.BASE_URL + item.vchr_book_image)
                .apply(
                    RequestOptions().placeholder(R.drawable.ic_library_book)
                )
                .into(holder.imageViewBook!!)
            holder.ll_return!!
                .setOnClickListener { listener.onlistclicked(item) }
        }
    }

    /**
     * With 10 items and hasLoading set, the count is 11, and position 10 is the loading row.
     */
    override fun getItemCount(): Int {
        return if (hasLoading) {
            mValues.size + 1
        } else {
            mValues.size
        }
    }

    /**
     * Only the position one past the last item, and only while hasLoading is true, is type 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mValues.size == position && hasLoading) {
            1
        } else {
            2
        }
    }

    /**
     * The range starts at the old size and its count is the new total. For example, 10 existing
     * items plus 5 new ones notify start 10 and count 15.
     */
    fun addData(issueItems: ArrayList<BookIssueModel>) {
        val previous = mValues.size
        mValues.addAll(issueItems)
        notifyItemRangeChanged(previous, mValues.size)
    }

    /**
     * This does not reset hasLoading, so a loading row can remain after the list is cleared.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * Both row types share this holder. The lookups run once, when the holder is created.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Views are null when the holder wraps the loading row
        val imageViewBook: ImageView? = mView.findViewById(R.id.imageViewBook)
        val textViewBookName: TextView? = mView.findViewById(R.id.textViewBookName)
        val textViewAuthorName: TextView? = mView.findViewById(R.id.textViewAuthorName)
        val textViewAccNumber: TextView? = mView.findViewById(R.id.textViewAccNumber)
        val textViewIssueDate: TextView? = mView.findViewById(R.id.textViewIssueDate)
        val textViewReturnDate: TextView? = mView.findViewById(R.id.textViewReturnDate)
        val ll_return: LinearLayout? = mView.findViewById(R.id.ll_return)

    }

}
