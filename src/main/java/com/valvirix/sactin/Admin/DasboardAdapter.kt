/*
 * Shows each DashboardModel as a card with its title and three counts, in list order. A tap on a
 * card passes its model to the listener. onCreateViewHolder inflates list_item_dashboard, and the
 * ViewHolder caches the four text views that onBindViewHolder fills.
 */
package com.valvirix.sactin.Admin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// The principal's dashboard cards (students, teachers): total, absent and present today; a card opens
class DasboardAdapter(
    private val mValues: ArrayList<DashboardModel>,
    private val mListener: PrincipalHomeFragment.OnListClickListener?
) : RecyclerView.Adapter<DasboardAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_dashboard, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.title
        // The counts are Ints, so toString is needed here: passing an Int straight to setText
        // would be read as a string resource id.
        holder.textViewTotal.text = item.total.toString()
        holder.textViewAbsent.text = item.absent.toString()
        holder.textViewPresent.text = item.present.toString()
        // With a null listener the tap is ignored. Each card reports the model it was last bound
        // to.
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewTotal: TextView = mView.findViewById(R.id.textViewTotal)
        val textViewAbsent: TextView = mView.findViewById(R.id.textViewAbsent)
        val textViewPresent: TextView = mView.findViewById(R.id.textViewPresent)
    }
}
