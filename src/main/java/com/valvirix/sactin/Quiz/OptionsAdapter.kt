/*
 * Lists a shared, mutable list of OptionModel as rows with the option text and a remove icon, and
 * edits that list in place: the icon removes a row, and addOption appends one. A tap on a row
 * hands its OptionModel to the OnListClickListener. This adapter never sets isChecked itself.
 * getOptions returns the texts in list order.
 */
package com.valvirix.sactin.Quiz

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.OnlineExam.OptionModel
import com.valvirix.sactin.R

import java.util.ArrayList

// The options of a quiz question being written: tap one to make it the correct option, remove one with its cross
class OptionsAdapter(private val mValues: ArrayList<OptionModel>, private val listener: OnListClickListener) :
    RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onClicked(item: OptionModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewOption.text = item.option
        // The item captured at bind time is passed, so the listener receives the same instance
        // that the list holds.
        holder.itemView.setOnClickListener { listener.onClicked(item) }
        holder.imageViewRemove.visibility = View.VISIBLE
        holder.imageViewRemove.setOnClickListener {
            val pos = holder.adapterPosition
            // A row that is being animated out reports NO_POSITION, and skipping it avoids
            // removeAt(-1).
            if (pos != RecyclerView.NO_POSITION) {
                mValues.removeAt(pos)
                notifyItemRemoved(pos)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    fun addOption(option: OptionModel) {
        mValues.add(option)
        // The option is appended last, so its index after the add is size - 1; with two options
        // already present, the new one goes in at index 2.
        notifyItemInserted(mValues.size - 1)
    }

    // the option texts, as the question's options JSON holds them
    fun getOptions(): ArrayList<String> {
        val options = ArrayList<String>()
        for (item in mValues) options.add(item.option)
        return options
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewOption: TextView = mView.findViewById(R.id.textViewOption)
        val imageViewRemove: ImageView = mView.findViewById(R.id.imageViewRemove)
    }
}
