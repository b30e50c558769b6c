/*
 * Shows religions as tappable rows: the selected row is white with black text, and every other row
 * is grey with white text. The selection lives in each StudentReligionModel's is_selected flag,
 * which the adapter changes in place on the list it was given. A tap first reports the item to the
 * OnListClickListener, then moves the flag to that item and redraws the whole list.
 */
package com.valvirix.sactin.OnlineAdmission

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

class StudentReligionAdapter(val listener: OnListClickListener,private val mValues: List<StudentReligionModel>) :
    RecyclerView.Adapter<StudentReligionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_religion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item:StudentReligionModel = mValues[position]
        holder.tvReligion!!.text = item.religion
        // Both branches set background and text color because a recycled holder keeps the colors
        // of the row it last showed.
        if(item.is_selected) {
            holder.llReligion!!.setBackgroundResource(R.drawable.bg_rect_white_rounded)
            holder.tvReligion.setTextColor(holder.context!!.getResources().getColor(R.color.black))

        }
        else {
            holder.llReligion!!.setBackgroundResource(R.drawable.bg_rect_grey_rounded2)
            holder.tvReligion.setTextColor(holder.context!!.getResources().getColor(R.color.white))
        }
        holder.llReligion!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The listener gets the item before the flags change, so item.is_selected may
                // still be false at this point.
                listener.onlistclicked(item)
                // Only the clicked religion stays selected
                for (religion: StudentReligionModel in mValues) {
                    religion.is_selected=false
                }
                item.is_selected=true
                // A full refresh is needed because the row that was selected before can be
                // anywhere in the list and must repaint grey.
                notifyDataSetChanged()
            }

        })
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvReligion:TextView?=mView.findViewById(R.id.tv_religion)
        val llReligion:LinearLayout?=mView.findViewById(R.id.ll_religion)
        val context: Context? = mView.context

    }

interface OnListClickListener{
    fun onlistclicked(item:StudentReligionModel)
}
}
