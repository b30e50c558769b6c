/*
 * Binds a shared, mutable list of OptionModel to rows that each hold a radio button and a remove
 * icon, and edits that same list in place. Choosing a row sets isChecked on that option and clears
 * it on all others. The remove icon and addOption change the list and notify the RecyclerView.
 * getOptions reads the texts back in list order. The constructor keeps the caller's list, so the
 * caller sees every change.
 */
package com.valvirix.sactin.OnlineExam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.util.ArrayList

// The options of an objective question. While the paper is written (isRemovable) each can be
// removed; a student who has not answered yet (isSelectable) chooses one of them.
class OptionsAdapter(
    private val mValues: ArrayList<OptionModel>,
    private val isRemovable: Boolean = true,
    private val isSelectable: Boolean = false,
    private val listener: OnSelectionChangeListener? = null
) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    interface OnSelectionChangeListener {
        fun onSelectionChange(selectedposition: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_exam_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.radioButtonOption.text = item.option
        // The old listener is cleared before isChecked is set, so restoring a recycled row's state
        // does not fire the previous binding's listener and rewrite the selection.
        holder.radioButtonOption.setOnCheckedChangeListener(null)
        holder.radioButtonOption.isChecked = item.isChecked
        holder.radioButtonOption.isEnabled = isSelectable
        // Only a change to checked acts here, so the unchecking that the loop causes on other rows
        // is ignored. Example: with three options and row 2 chosen, the loop leaves only index 2
        // checked, and notifyDataSetChanged rebinds every row.
        holder.radioButtonOption.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                val pos = holder.adapterPosition
                for ((i, option) in mValues.withIndex()) option.isChecked = i == pos
                notifyDataSetChanged()
                listener?.onSelectionChange(pos)
            }
        }
        holder.imageViewRemove.visibility = if (isRemovable) View.VISIBLE else View.GONE
        holder.imageViewRemove.setOnClickListener {
            val pos = holder.adapterPosition
            // A tap on a row that is being removed or is not laid out reports NO_POSITION, and
            // removeAt(-1) would throw.
            if (pos != RecyclerView.NO_POSITION) {
                mValues.removeAt(pos)
                notifyItemRemoved(pos)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    fun addOption(option: OptionModel) {
        mValues.add(option)
        // The new item is last, so its index after the add is size - 1.
        notifyItemInserted(mValues.size - 1)
    }

    // the option texts, as the question's options JSON holds them
    fun getOptions(): ArrayList<String> {
        val options = ArrayList<String>()
        for (item in mValues) options.add(item.option)
        return options
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val radioButtonOption: RadioButton = mView.findViewById(R.id.radioButtonOption)
        val imageViewRemove: ImageView = mView.findViewById(R.id.imageViewRemove)
    }
}
