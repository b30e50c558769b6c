package com.valvirix.sactin.E_Diary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class TeacherSubjectsAdapter(mValues: List<SubjectModel>, private val mListener: ChooseSubjectFragment.OnListClickListener?) : RecyclerView.Adapter<TeacherSubjectsAdapter.ViewHolder>() {

    private var mValues: List<SubjectModel> = mValues.sortedBy { it.class_id }
    val HEADER_TYPE = 1
    val NORMAL_TYPE = 0
    init {
        // Insert a header item before each class group
        val array = ArrayList<SubjectModel>()
        var prevClass = -1

        for (value in this.mValues){
            if (prevClass != value.class_id) {
                prevClass = value.class_id
                array.add(value.copy(viewType = HEADER_TYPE))
            }
            value.viewType = NORMAL_TYPE
            array.add(value)
        }
        this.mValues = array
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherSubjectsAdapter.ViewHolder {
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
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false)
            return ViewHolder(view)

        }

    }

    override fun onBindViewHolder(holder: TeacherSubjectsAdapter.ViewHolder, position: Int) {
        val item = mValues[position]
        val ViewType = holder.getItemViewType()
        if(ViewType == HEADER_TYPE)
        {
            holder.textViewClass!!.text = "${item.class_name} ${item.division_name}"
            holder.itemView.tag = item
            holder.itemView.setOnClickListener(null)
        }
        else if(ViewType== NORMAL_TYPE)
        {
            holder.textViewSubject!!.text = item.subject_name
            holder.itemView.tag = item
            holder.itemView.setOnClickListener {
                mListener?.onListClick(item)
            }
        }

    }

    override fun getItemCount() = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        val textViewClass: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClass)
    }

    override fun getItemViewType(position: Int): Int {
        // Use viewType property to determine the type of the view holder.
        return mValues[position].viewType
    }


}
