/*
 * Binds the caller's list of LibraryBookModel items into list_item_books_manage rows and reports a
 * tapped row's book to the listener. The list is held by reference, not copied. So removeAt
 * changes the caller's basket as well as the screen, and items the caller adds appear only after
 * it notifies the adapter.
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
import com.valvirix.sactin.R

// The basket of books to issue (ManageLibrarianIssueBookActivity): shows the list it is given; a tap opens the book
class LibrarianAddBookManageAdapter(private val mValues: ArrayList<LibraryBookModel>, val listener: OnListClickListener) :
    RecyclerView.Adapter<LibrarianAddBookManageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_books_manage, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mValues[position]
        holder.textViewBookName.text = data.vchr_book_title
        holder.textViewAuthorName.text = data.vchr_book_author
        holder.textViewAccNumber.text = data.vchr_book_acc_no
        // The add control is hidden on every row; this adapter only shows and removes books.
        holder.ll_add.visibility = View.GONE
        Glide.with(holder.itemView.context)
            .load(APIClient.BASE_URL + data.vchr_book_image)
            .apply(RequestOptions().placeholder(R.drawable.ic_library_book))
            .into(holder.imageViewBook)
        // The listener gets the bound book itself, not a position, so a later removal cannot
        // change which book a tap reports.
        holder.itemView.setOnClickListener { listener.onlistclicked(data) }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Removes the book at an adapter position, such as a swiped row's. The position must be from 0
     * to size-1, and the rows after it move up one place.
     */
    fun removeAt(position: Int) {
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val ll_add: LinearLayout = mView.findViewById(R.id.ll_add)
        val imageViewBook: ImageView = mView.findViewById(R.id.imageViewBook)
        val textViewBookName: TextView = mView.findViewById(R.id.textViewBookName)
        val textViewAuthorName: TextView = mView.findViewById(R.id.textViewAuthorName)
        val textViewAccNumber: TextView = mView.findViewById(R.id.textViewAccNumber)
    }

    interface OnListClickListener {
        fun onlistclicked(item: LibraryBookModel)
    }
}
