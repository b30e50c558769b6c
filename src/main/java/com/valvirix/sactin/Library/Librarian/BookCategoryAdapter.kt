/*
 * Shows book categories as rows and keeps a single selection inside the models themselves. A
 * tapped row clears every model's is_selected flag, sets its own, and redraws all rows. Selected
 * rows get a white rounded background with black text, and the others get grey with white text.
 */
package com.valvirix.sactin.Library.Librarian

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import android.view.View

class BookCategoryAdapter(private val mValues: List<BookCategoryModel>) : RecyclerView.Adapter<BookCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate( R.layout.list_item_book_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click listener below captures this item, so each row's listener keeps pointing at
        // the model that was bound last to that holder.
        var item = mValues[position];
        holder.tvTitle!!.text=item.title
        // Both branches set the background and the text colour, so a recycled holder never keeps
        // the look of the row it showed before.
        if (item.is_selected) {
            holder.ll_title!!.setBackgroundResource(R.drawable.bg_rect_white_rounded)
            holder.tvTitle.setTextColor(holder.context!!.resources.getColor(R.color.black))
        } else {
            holder.ll_title!!.setBackgroundResource(R.drawable.bg_rect_grey_rounded2)
            holder.tvTitle.setTextColor(holder.context!!.resources.getColor(R.color.white))
        }
        // Clearing every flag before setting one keeps at most one category selected. For example,
        // with three categories where the first is selected, tapping the third leaves only the
        // third flagged.
        holder.ll_title!!.setOnClickListener {

            for(model in mValues){
                model.is_selected=false
            }
            item.is_selected=true
            // A full refresh is needed because the previously selected row, wherever it is, must
            // be rebound to lose its white style.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val tvTitle: TextView? = mView.findViewById(R.id.tv_book_title)
        val ll_title: LinearLayout? = mView.findViewById(R.id.ll_title)
        val context:Context?=mView.context
    }
}
