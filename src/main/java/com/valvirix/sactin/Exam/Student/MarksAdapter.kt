/*
 * Binds a fixed list of MarksModel rows to the list_item_mark layout, showing the subject, a mark
 * badge and the text remark. Row backgrounds alternate between white and blue-grey.
 */
package com.valvirix.sactin.Exam.Student

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class MarksAdapter(
    private val mValues: List<MarksModel>,
    private val mListener: MarkDetailsActivity.OnListClickListener?
) : RecyclerView.Adapter<MarksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_mark, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]
        holder.textViewSubject.text = item.subject_name


        // The mark badge has three cases. A null mark gives an empty yellow badge, and a mark
        // whose string form is exactly "-1" shows "Absent" in red. Any other value shows the mark
        // over the total in green, so 45 and 50 give "45 / 50".
        when {
            item.mark == null -> {
                holder.textViewMark.text = ""
                holder.textViewMark.setBackgroundResource(R.drawable.yellow_rounded_rect)
            }
            item.mark.toString() == "-1" -> {
                holder.textViewMark.text = "Absent"
                holder.textViewMark.setBackgroundResource(R.drawable.red_rounded_rect_4dp)
            }
            else -> {
                holder.textViewMark.text = "${item.mark} / ${item.total_mark}"
                holder.textViewMark.setBackgroundResource(R.drawable.rect_green)
            }
        }

        holder.textViewRemark.text = item.text_remarks

        holder.textViewRemark.text = item.text_remarks

        // Each row is tagged with its item, and a tap reaches the listener only when one was
        // supplied.
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
        // Even positions are white and odd ones blue-grey, so positions 0, 1 and 2 go white,
        // blue-grey, white. Both branches set a colour because a recycled view keeps its last one.
        if (holder.adapterPosition % 2 == 0) {
            holder.itemView.setBackgroundColor(
                holder.context.resources.getColor(
                    R.color.white
                )
            );
        } else {
            holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.blue_grey));
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewMark: TextView = mView.findViewById(R.id.textViewMark)
        val textViewRemark: TextView = mView.findViewById(R.id.textViewRemark)
        /**
         * Kept so that binding can look up colour resources.
         */
        val context: Context = mView.context
    }
}
