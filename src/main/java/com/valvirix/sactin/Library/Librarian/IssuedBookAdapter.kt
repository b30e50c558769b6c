/*
 * Displays book issue records in a RecyclerView, with an optional loading row at the end. The
 * adapter owns its backing list, mValues: addData appends to it and clearData empties it, and each
 * notifies the view. getItemCount and getItemViewType both read hasLoading. When it is true, the
 * count grows by one and the position equal to the list size gets type 1, which inflates the
 * loading layout and is left unbound. Every other row is type 2, filled from its model with text,
 * a fixed book icon and a click that passes the item to the listener.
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
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

class IssuedBookAdapter(val listener: OnListClickListener) :
    RecyclerView.Adapter<IssuedBookAdapter.ViewHolder>() {
    /**
     * Toggling this changes getItemCount and the type at position mValues.size, but the adapter
     * sends no notification when it changes.
     */
    var hasLoading: Boolean = false
    private val mValues = ArrayList<BookIssueModel>()
    /**
     * Returns the backing list itself, so changes made through it skip the adapter's
     * notifications.
     */
    val list: ArrayList<BookIssueModel>
        get() = mValues

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // Type 1 comes from getItemViewType for the trailing loading position; every other type
        // gets the item layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_loading, parent, false)
        } else {
            view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_issued, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Loading rows are not bound. For example, with 3 items and hasLoading true, positions 0
        // to 2 are filled here and position 3 is skipped.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            holder.tvStudentName!!.text = item.vchr_student_name
            holder.tvBookTitle!!.text = item.vchr_book_title
            holder.tvIssueDate!!.text = "Issued :" + item.date_book_issue_date
            // Class and division are joined with no separator, so "10" and "A" show as "10A".
            holder.tvClassName!!.text =item.vchr_class_name+item.vchr_division_name
            holder.tvAccNumber!!.text = "No: " + item.vchr_book_acc_no

            // A value of 1 means returned; any other value shows the return date instead.
            if (item.int_is_returned == 1) {
                holder.tvReturned!!.text = "Returned"
            }else{
                holder.tvReturned!!.text = "Return :" + item.date_book_return_date
            }
            // Every row loads the same drawable, and empty_profile shows until it is ready.
            Glide.with(holder.itemView.context)
                .load(R.drawable.ic_books_library)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageView!!)

            // The listener is set again on each bind, so a recycled view reports the item it
            // currently shows.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener.onlistclicked(item)

                }
            })


        }


    }


    override fun getItemCount(): Int {
        if (hasLoading) {
            return mValues.size + 1
        } else {
            return mValues.size
        }

    }

    // 1 = trailing loading row, 2 = regular item row
    override fun getItemViewType(position: Int): Int {
        // Example: 5 items with hasLoading true give a count of 6, position 5 is type 1, and
        // positions 0 to 4 are type 2.
        if (mValues.size == position && hasLoading) {
            return 1
        } else {
            return 2
        }
    }

    /**
     * Views are looked up once per holder. The fields are nullable because the loading layout may
     * not contain these ids.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView?
        val tvStudentName: TextView?
        val tvBookTitle: TextView?
        val tvReturned: TextView?
        val tvIssueDate: TextView?
        val tvClassName: TextView?
        val tvAccNumber: TextView?

        init {

            imageView = mView.findViewById<ImageView>(R.id.imageViewProfile)
            tvStudentName = mView.findViewById<TextView>(R.id.textViewStudentName)
            tvBookTitle = mView.findViewById<TextView>(R.id.textViewBookTitle)
            tvClassName = mView.findViewById<TextView>(R.id.tv_class_name)
            tvIssueDate = mView.findViewById<TextView>(R.id.tv_issue_date)
            tvReturned = mView.findViewById<TextView>(R.id.tv_returned)
            tvAccNumber = mView.findViewById<TextView>(R.id.tv_acc_number)

        }

    }

    fun addData(listItems: ArrayList<BookIssueModel>) {
        // Read before addAll, so it marks where the new rows start: with 4 existing items, the new
        // ones begin at position 4.
        val size = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(size, mValues.size)
    }

    /**
     * hasLoading is left as it is, so a loading row can remain after the list is cleared.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    interface OnListClickListener {
        fun onlistclicked(item: BookIssueModel)
    }

}
