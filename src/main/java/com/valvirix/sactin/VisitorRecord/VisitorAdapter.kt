/*
 * Binds VisitorModel entries into list_item_visitor rows and calls the given lambda with the
 * tapped visitor.
 */
package com.valvirix.sactin.VisitorRecord

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// The visitor log: name, purpose, date and times
class VisitorAdapter(
    private val mValues: ArrayList<VisitorModel>,
    private val mListener: (VisitorModel) -> Unit
) : RecyclerView.Adapter<VisitorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_visitor, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The name and purpose may be null, which leaves their TextViews empty.
        holder.textViewName.text = item.visitor_name
        holder.textViewPurpose.text = item.purpose
        // Shows the entry date, two spaces, then the in and out times joined by a dash. Kotlin
        // renders any null field in this template as the text null.
        holder.textViewDate.text = "${item.entry_date}  ${item.in_time} - ${item.out_time}"
        // The lambda is required, so every row tap reaches it with the model captured at bind
        // time.
        holder.itemView.setOnClickListener { mListener(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewPurpose: TextView = mView.findViewById(R.id.textViewPurpose)
        val textViewDate: TextView = mView.findViewById(R.id.textViewDate)
    }
}
