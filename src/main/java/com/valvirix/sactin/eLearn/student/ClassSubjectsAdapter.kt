/*
 * Turns a fixed list of SubjectModel entries into tiles, each showing the subject name, its
 * teacher and an icon that SubjectUtils picks from the subject name. A tap on a tile hands that
 * SubjectModel to the optional listener. With a null listener, the tiles still show but taps do
 * nothing.
 */
package com.valvirix.sactin.eLearn.student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

// The subjects of a child's class, as tiles.
class ClassSubjectsAdapter(
    private val mValues: ArrayList<SubjectModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<ClassSubjectsAdapter.ViewHolder>() {

    /**
     * Implemented by the screen that opens a subject; it receives the tapped SubjectModel.
     */
    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_class_subject, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewSubject.text = item.subject_name
        holder.textViewTeacher.text = item.teacher_name
        // The icon is looked up from the name text, so subjects are matched by their name.
        holder.imageViewSubject.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
        // The listener is set again on every bind, so a recycled tile reports its current item.
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewTeacher: TextView = mView.findViewById(R.id.textViewTeacher)
        val imageViewSubject: ImageView = mView.findViewById(R.id.imageViewSubject)
    }
}
