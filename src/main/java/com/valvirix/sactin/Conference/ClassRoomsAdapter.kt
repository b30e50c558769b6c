/*
 * Binds a list of SubjectModel to rows showing the class with its division and the subject name.
 * It forwards row taps and take-class taps to the OnListClickListener given by
 * ChooseClassRoomActivity. The adapter keeps the list reference it is given, so the caller's
 * changes appear after a notify call.
 */
package com.valvirix.sactin.Conference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class ClassRoomsAdapter(private var mValues: List<SubjectModel>, private val mListener: ChooseClassRoomActivity.OnListClickListener?) : RecyclerView.Adapter<ClassRoomsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_class_room, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // For example, class_name "8" and division_name "B" give "8 B".
        holder.textViewClassName.text = item.class_name + " " + item.division_name
        holder.textViewSubjectName.text = item.subject_name
        // Both click listeners are set again on every bind because holders are recycled. Each
        // closure captures the current item, so a reused row reports its new subject. With a null
        // listener, both taps are ignored.
        holder.itemView.setOnClickListener {
            if (null != mListener) {
                mListener.onListClick(item)
            }
        }
        holder.textViewTakeClass.setOnClickListener {
            if (null != mListener) {
                mListener!!.onTakeClassClicked( item)
            }
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }


    override fun getItemViewType(position: Int): Int {
        // The view type comes from each model, but onCreateViewHolder inflates the same layout for
        // every type.
        return mValues[position].viewType
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewClassName: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClassName)
        val textViewSubjectName: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubjectName)
        val textViewTakeClass: TextView = mView.findViewById(R.id.textViewTakeClass)

     }
}
