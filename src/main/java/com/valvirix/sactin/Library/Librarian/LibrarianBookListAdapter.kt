/*
 * Shows library books in a RecyclerView, with an optional loading row after the last book. addData
 * appends models to mValues and clearData empties it. When hasLoading is set, getItemCount adds
 * one position, which getItemViewType marks as type 1 so onCreateViewHolder inflates the loading
 * layout. onBindViewHolder fills only book rows (type 2), and a tap on one sends its model to the
 * listener.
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
import com.valvirix.sactin.R

class LibrarianBookListAdapter(
    val listener: OnListClickListener
) : RecyclerView.Adapter<LibrarianBookListAdapter.ViewHolder>() {


    /**
     * Holds only books, in display order; the loading row has no entry here.
     */
    private val mValues = java.util.ArrayList<LibraryBookModel>()
    /**
     * A plain property, so whoever changes it must also notify the adapter.
     */
    var hasLoading = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == 1) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_books, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only book rows are bound; the loading row's position equals mValues.size, which has no
        // entry to read.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            holder.tv_title!!.text = item.vchr_book_title
            holder.tv_author!!.text = item.vchr_book_author
            holder.tv_acc_number!!.text = "No: ${  item.vchr_book_acc_no  }"
            holder.tv_title.isSelected = true
            holder.tv_title!!.text = item.vchr_book_title       // selected state lets the title marquee

            Glide.with(holder.itemView.context).load("${  APIClient.BASE_URL  }${item.vchr_book_image}")
                .apply(RequestOptions().placeholder(R.drawable.ic_bookes)).into(holder.imageView!!)

            holder.itemView.setOnClickListener {
                listener.onlistclicked(item)

            }
            // With 3 copies and 2 issued the book shows green "Available"; once 3 are issued it
            // shows red "Not Available".
            if (item.issued_books_count < item.int_book_qty) {
                holder.tv_available!!.text = "Available"
                holder.tv_available.setTextColor(holder.context!!.resources.getColor(R.color.green))

            }else{
                holder.tv_available!!.text = "Not Available"
                holder.tv_available.setTextColor(holder.context!!.resources.getColor(R.color.red))
            }

        }
    }

    override fun getItemCount(): Int {
        if (hasLoading) {
            return mValues.size + 1
        } else {
            return mValues.size
        }
    }

    fun addData(items: ArrayList<LibraryBookModel>) {
        // Read before addAll, so it is the index of the first new book, e.g. 10 after ten existing
        // books.
        val positionStart = mValues.size
        mValues.addAll(items)
        notifyItemRangeChanged(positionStart, mValues.size)
    }

    // 1 = loading row after the last item, 2 = book row
    override fun getItemViewType(position: Int): Int {
        // With 10 books and hasLoading set, position 10 is the loading row and the count is 11.
        if (mValues.size == position && hasLoading) {
            return 1
        } else {
            return 2
        }
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * One holder class wraps both layouts, so every view lookup is nullable and read with !! on
     * book rows.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val imageView: ImageView? = mView.findViewById(R.id.imageView)
        val tv_title: TextView? = mView.findViewById(R.id.tv_title)

        val tv_author: TextView? = mView.findViewById(R.id.tv_author)
        val tv_acc_number: TextView? = mView.findViewById(R.id.tv_acc_number)
        val tv_available: TextView? = mView.findViewById(R.id.tv_available)
        val context: Context? = mView.context

    }


    interface OnListClickListener {
        fun onlistclicked(item: LibraryBookModel)
    }
}
