/*
 * Groups a flat subject list by class and division for a RecyclerView. The constructor sorts the
 * items and inserts a header item before each group. Each item's viewType field then drives
 * getItemViewType, the layout chosen in onCreateViewHolder and the binding in onBindViewHolder.
 * Only subject rows report clicks to the listener.
 */
package com.valvirix.sactin.Homework.Teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import kotlin.comparisons.compareBy

class SubjectsAdapter(private var mValues: List<SubjectModel>, private val mListener: ChooseSubjectsActivity.OnListClickListener?) : RecyclerView.Adapter<SubjectsAdapter.ViewHolder>() {
    /**
     * View type codes stored in each item's viewType, returned by getItemViewType and switched on
     * when creating and binding rows.
     */
    val NORMAL_TYPE = 0
    val HEADER_TYPE = 1

    init {
        var previousClassId = -1
        var previousDivisionId = -1

        // Sorting by class_id and then division_id makes each class/division pair one contiguous
        // run, so the single pass below emits one header per group.
        mValues =  mValues.sortedWith(compareBy({ it.class_id }, { it.division_id }))
        var listWithHeader = mutableListOf<SubjectModel>()

        // Insert a header row before each new class/division group
        mValues.forEach {
            // Both ids start at -1, so the first item gets a header unless its ids are both -1.
            // Example: (1,2 Math), (1,2 Science), (1,3 Art) becomes header 1/2, Math, Science,
            // header 1/3, Art.
            if (previousClassId != it.class_id || previousDivisionId != it.division_id) {
                previousClassId = it.class_id
                previousDivisionId = it.division_id
                // The header is a copy, so the same item can still follow as a normal row; the
                // copy keeps the names used for the header text.
                listWithHeader.add(it.copy(viewType = HEADER_TYPE))
            }
            it.viewType = NORMAL_TYPE
            listWithHeader.add(it)
        }

        // Positions now index the list with headers included, so item counts and view types cover
        // header rows too; an empty input stays empty.
        mValues = listWithHeader
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            HEADER_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject_header, parent, false)
                ViewHolder(view)
            }
            NORMAL_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false)
                ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false)
                ViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        when (holder.itemViewType) {
            HEADER_TYPE -> {
                holder.textViewClass!!.text = "${item.class_name} ${item.division_name}"
                with(holder.itemView) {
                    tag = item
                    // Header rows get no click listener, so onListClick is never called for them.
                    setOnClickListener(null)
                }
            }

            NORMAL_TYPE -> {
                holder.textViewSubject!!.text = item.subject_name
                holder.imageViewIcon!!.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))

                holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))

                with(holder.itemView) {
                    tag = item
                    setOnClickListener {
                        mListener?.onListClick(item)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = mValues.size
    override fun getItemViewType(position: Int): Int = mValues[position].viewType

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * A field is null when the inflated layout lacks that id; binding only dereferences the
         * fields its view type uses.
         */
        val textViewSubject: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        val textViewClass: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClass)
        val imageViewIcon: ImageView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewIcon)
    }
}
