/*
 * Binds a RecyclerView in which each row is one inner list of TimeTableModel periods. Each period
 * becomes its own inflated subject view inside the row's LinearLayout, with its name capitalised
 * by SMSUtils and its colour taken from SubjectUtils by subject name. Rows alternate background
 * colours, and a click reports the row's position to the optional listener.
 */
package com.valvirix.sactin.Timetable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

class TableViewTimeTableAdapter(
        private val mValues: ArrayList<ArrayList<TimeTableModel>> ,
        private val mListener: TableViewTimeTableFragment.OnListClickListener?)
        : RecyclerView.Adapter<TableViewTimeTableAdapter.ViewHolder>() {

            override fun onCreateViewHolder( parent: ViewGroup, viewType: Int)
                    : TableViewTimeTableAdapter.ViewHolder {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_timetable_table, parent, false)
                    return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int)
            {
                val item = mValues[position]

                // Recycled holders still hold the previous row's subject views, which would pile
                // up without this clear.
                holder.layout_subjects.removeAllViews()
                for (period in item) {
                    val view: View = LayoutInflater.from(holder.context).inflate(R.layout.list_item_timetable_subject,
                        holder.layout_subjects, false)

                    val textViewSubject=view.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewSubject)

                    textViewSubject.setText(SMSUtils.CapitaliseFirst(period.subject_name ))
                    // The colour is chosen from the subject name, so periods with the same name
                    // share a colour.
                    textViewSubject.setTextColor(ContextCompat.getColor(holder.context, SubjectUtils.getSubjectColor(period.subject_name )))
                    holder.layout_subjects.addView(view)
                }

                // Alternate row backgrounds
                if (holder.adapterPosition%2==0)
                    // Even positions are white and odd ones blue_grey, so position 0 is white and
                    // position 1 is blue_grey.
                    holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.white))
                else
                    holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.blue_grey))

                with(holder.itemView) {
                    // The tag holds this row's list of periods.
                    tag = item
                    this.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(v: View?) {
                            // adapterPosition is read at click time, so it gives the row's current
                            // position rather than the one it had when bound.
                            mListener?.onListClick(   holder.adapterPosition)
                        }
                    })

                }

            }
            override fun getItemCount(): Int = mValues.size

            /**
             * The context comes from itemView and is used both to inflate the subject views and to
             * look up colours.
             */
            inner class ViewHolder(mView: View): RecyclerView.ViewHolder(mView) {
                val layout_subjects: LinearLayout
                val context: Context

                init {
                    layout_subjects = mView.findViewById<LinearLayout>(R.id.layout_subjects)

                    context=this.itemView.context
                }

            }
    }
