/*
 * Shows one checkbox per ListItemModel and keeps each item's selected flag in step with its box,
 * so getSelectedList and checkIfAnySelected read the ticks straight from the models. Every tick
 * change also calls the listener's onCheckChanged. A tap on the row itself goes to onListClick.
 */
package com.valvirix.sactin.VoiceMessage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// A list of classes, divisions or groups to tick
class ListChooserAdapter(
    private var mValues: ArrayList<ListItemModel>,
    private val listener: SelectUserFragment.OnListClickListener
) : RecyclerView.Adapter<ListChooserAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
    }

    /**
     * Replaces the list reference rather than copying the list, then redraws every row.
     */
    fun setList(list: ArrayList<ListItemModel>) {
        mValues = list
        notifyDataSetChanged()
    }

    /**
     * Returns the ids of ticked items in list order, or an empty list when nothing is ticked.
     */
    fun getSelectedList(): ArrayList<Int> = ArrayList(mValues.filter { it.selected }.map { it.id })

    fun checkIfAnySelected(): Boolean = mValues.any { it.selected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_chooser, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Without clearing the old listener first, setting isChecked below would fire the listener
        // left from the previously bound item, writing into that item and calling onCheckChanged.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.title
        holder.checkBox.isChecked = item.selected
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            item.selected = checked
            listener.onCheckChanged()
        }
        holder.itemView.setOnClickListener { listener.onListClick(item) }
    }

    override fun getItemCount() = mValues.size
}
