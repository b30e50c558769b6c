/*
 * Shows class entries in a RecyclerView, colouring each row by its is_selected flag. A click
 * reports the item to the listener, clears the flag on every item in the shared list, sets it on
 * the clicked one and rebinds all rows, so exactly the clicked row ends up highlighted. The
 * adapter changes the caller's ClassModel objects directly.
 */
package com.valvirix.sactin.OnlineAdmission

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel

class StudentClassAdapter(val listener: OnListClickListener,
                          private val mValues: List<ClassModel>)
    : RecyclerView.Adapter<StudentClassAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_student_class, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.tvClass!!.text = item.class_name

        // Both branches set background and text colour, because a recycled holder keeps the look
        // of the row it showed before.
        if (item.is_selected) {
            holder.llClass!!.setBackgroundResource(R.drawable.bg_rect_white_rounded)
            holder.tvClass!!.setTextColor(holder.context!!.resources.getColor(R.color.black))
        } else {
            holder.llClass!!.setBackgroundResource(R.drawable.bg_rect_grey_rounded2)
            holder.tvClass!!.setTextColor(holder.context!!.resources.getColor(R.color.white))
        }

        // Only the clicked class stays selected
        holder.llClass!!.setOnClickListener {
            // The listener runs before the flags are reset, so during this call the list still
            // holds the old selection.
            listener.onlistclicked(item)
            for (model in mValues){
                model.is_selected = false
            }
            item.is_selected = true
            // A full rebind is needed because both the old and the new selected rows change
            // colour.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvClass: TextView? = mView.findViewById(R.id.tv_class)
        val llClass: LinearLayout? = mView.findViewById(R.id.ll_class)
        val context: Context? = mView.context
    }

    interface OnListClickListener {
        fun onlistclicked(item: ClassModel)
    }
}
