/*
 * Lists subjects grouped by class and division, with a header row before each group. The init
 * block rebuilds the sorted list, putting a header copy ahead of each new class_id/division_id
 * pair. getItemViewType reads each row's stored viewType, which chooses both the layout and the
 * bind branch. Only subject rows report clicks to the listener.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class SubjectsAdapter(mValues: List<SubjectModel>, private val mListener: ChooseSubjectFragment.OnListClickListener?) : RecyclerView.Adapter<SubjectsAdapter.ViewHolder>() {
    /**
     * The sort is stable, so subjects keep their input order within a class and division.
     */
    private var mValues: List<SubjectModel> = mValues.sortedWith(compareBy({ it.class_id }, { it.division_id }))

    /**
     * These must stay above the init block. Properties initialize in textual order, so an earlier
     * init would read 0 for both.
     */
    val HEADER_TYPE = 1
      val NORMAL_TYPE = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectsAdapter.ViewHolder {
        if(viewType == HEADER_TYPE){
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject_header, parent, false)
        return ViewHolder(view)
        }
        else if(viewType== NORMAL_TYPE)
        {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false)
            return ViewHolder(view)

        }
        else
        {
            // Any other view type also gets the subject layout.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false)
            return ViewHolder(view)

        }


    }

    override fun onBindViewHolder(holder: SubjectsAdapter.ViewHolder, position: Int) {
        val item = mValues[position]
        val ViewType = holder.getItemViewType()
        if(ViewType == HEADER_TYPE)
        {
            // The header shows the names taken from the first subject of its group.
            holder.textViewClass!!.text = "${item.class_name} ${item.division_name}"
            holder.itemView.tag = item
            holder.itemView.setOnClickListener(null)
        }
        else
            if(ViewType== NORMAL_TYPE)
            {
                holder.textViewSubject!!.text = item.subject_name
                holder.imageViewIcon!!.setBackgroundResource( SubjectUtils.getSubjectBackgroundResource(item.subject_name))
                holder.imageViewIcon!!.setImageResource( SubjectUtils.getSubjectIconResource(item.subject_name))

                holder.itemView.tag = item
                holder.itemView.setOnClickListener {
                    mListener?.onListClick(item)
                }
            }


    }

    override fun getItemCount() = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * These are nullable because one holder class serves both layouts, and a view missing from
         * the inflated layout is null.
         */
        val textViewSubject: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        val textViewClass: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClass)
        val imageViewIcon: ImageView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewIcon)
    }

    override fun getItemViewType(position: Int): Int {
        // Use viewType property to determine the type of the view holder.
        return mValues[position].viewType
    }
    init {
        // Insert a header item before each class/division group
        val array = ArrayList<SubjectModel>()
        // -1 makes the first item open a group unless its ids are -1. For example, (1,1 Math),
        // (1,1 English), (1,2 Math) become header, Math, English, header, Math.
        var prevClass = -1
        var prevDiv = -1

        for (value in this.mValues){
            if (prevClass != value.class_id || prevDiv != value.division_id) {
                prevClass = value.class_id
                prevDiv = value.division_id
                array.add(value.copy(viewType = HEADER_TYPE))
            }


            // This changes the caller's object itself, while the header is a separate copy.
            value.viewType = NORMAL_TYPE
            array.add(value)


        }
        this.mValues = array
    }
}
