/*
 * Displays a list of library books in a RecyclerView, with an optional loading row after the last
 * book. The caller appends pages with addData, empties the list with clearData, and sets
 * hasLoading; getItemCount and getItemViewType work out from hasLoading and the list size whether
 * the footer row exists. Tapping a book row's add area passes that book to the listener given to
 * the constructor.
 */
package com.valvirix.sactin.Library.Librarian

import android.content.Context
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
import com.valvirix.sactin.R

class LibrarianBookListManageAdapter (val listener: OnListClickListener) : RecyclerView.Adapter<LibrarianBookListManageAdapter.ViewHolder>() {
    private val mValues = ArrayList<LibraryBookModel>()
    /**
     * When true, getItemCount reports one extra row, and getItemViewType puts the footer at that
     * row.
     */
    var hasLoading = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View
        if (viewType == 1) {
            itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_loading, parent, false)
        } else
            itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_books_manage, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only book rows read mValues, because the footer's position equals mValues.size and would
        // be out of range.
        if (holder.itemViewType == 2) {
val data =
                mValues[position]
            holder.textViewBookName!!.text = data.vchr_book_title
            holder.textViewAuthorName!!.text = data.vchr_book_author
            holder.textViewAccNumber!!.text = data.vchr_book_acc_no

            // The image URL is BASE_URL joined to the book's image path, and the placeholder shows
            // until it loads.
            Glide.with(holder.itemView.context)
                .load(APIClient.BASE_URL+data.vchr_book_image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_library_book)
                )
                .into(holder.imageViewBook!!)
            // The click handler is set on every bind, so a recycled holder reports the book it
            // currently shows.
            holder.ll_add!!.setOnClickListener {
                listener.onlistclicked(data)
            }
        }
    }

    override fun getItemCount() = if (hasLoading) mValues.size + 1 else mValues.size


    // 1 = loading footer after the last book, 2 = book row
    override fun getItemViewType(position: Int): Int {
        // Example: with 10 books and hasLoading true, there are 11 rows, and position 10 is the
        // footer.
        return if (mValues.size == position && hasLoading) {
            1
        } else 2
    }

    fun addData(list: ArrayList<LibraryBookModel>) {
        // The old size is the index of the first appended book.
        val pos = mValues.size
        mValues.addAll(list)
        notifyItemRangeChanged(pos, mValues.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * The loading layout uses this holder class too, so the lookups are nullable and book rows
         * use !! on them.
         */
        val ll_add: LinearLayout? = mView.findViewById(R.id.ll_add)
        val context: Context = mView.context
        val imageViewBook: ImageView? = mView.findViewById(R.id.imageViewBook)
        val textViewBookName: TextView? = mView.findViewById(R.id.textViewBookName)
        val textViewAuthorName: TextView? = mView.findViewById(R.id.textViewAuthorName)
        val textViewAccNumber: TextView? = mView.findViewById(R.id.textViewAccNumber)
    }
interface OnListClickListener {
        fun onlistclicked(item: LibraryBookModel)

    }}
