/*
 * Feeds a RecyclerView with a teacher's diary entries grouped under date header rows, with an
 * optional loading row at the end. addData walks incoming entries in order and inserts a header
 * copy each time the diary date changes. It remembers the last date in temp_date so later pages
 * continue the same group, and clearData resets both the list and that date. getItemViewType reads
 * each model's viewType, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills header or entry views. Taps and long presses on entries go to the optional listener, and
 * removeEDiary keeps a header from being left with no entries.
 */
package com.valvirix.sactin.E_Diary

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

import java.util.ArrayList

class EDiaryTeacherAdapter(private val mListener: OnListClickListener?) : RecyclerView.Adapter<EDiaryTeacherAdapter.ViewHolder>() {

    /**
     * When true, getItemCount reports one extra row past the data, and getItemViewType gives that
     * row the loading type.
     */
    var hasLoading = false
    val NORMAL_TYPE = 0
    val HEADER_TYPE = 1
    private val mValues = ArrayList<EdiaryModel>()
    /**
     * Date of the last header added. It is kept across addData calls, so a page whose first entry
     * shares the previous page's date gets no duplicate header; clearData resets it to empty.
     */
    var temp_date: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val holder: ViewHolder

        when (viewType) {
            HEADER_TYPE -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_ediary_header, parent, false
                    )
                holder = ViewHolder(view)
            }
            NORMAL_TYPE -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_ediary_teacher, parent, false
                    )
                holder = ViewHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_loading, parent, false
                    )
                holder = ViewHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val holderType = holder.itemViewType

        if (holderType == HEADER_TYPE) {
            // A header row is a copy of the first entry of its date, so the day, month name,
            // weekday and year all come from that entry's created_at.
            val model = mValues[position]
            holder.textViewDate!!.text = SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "dd", model.created_at
            )
            holder.textViewMonth!!.text = SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "MMM", model.created_at
            )
            holder.textViewDay!!.text = SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "EEEE", model.created_at
            )
            holder.textViewYear!!.text = SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "yyyy", model.created_at
            )

        } else if (holderType == NORMAL_TYPE) {

            val model = mValues[position]
            holder.textViewName!!.text = model.subject?.subject_name
            holder.textViewClass!!.text = model.classes.class_name + " " + model.division.division_name
            holder.textViewTime!!.text = SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "HH:mm a", model.created_at
            )
            holder.textViewDetails!!.text = model.description

            // The subject icon and its background are looked up by subject name and set only when
            // a subject is present.
            if (model.subject != null) {
                holder.imageViewIcon!!.setBackgroundResource(
                    SubjectUtils.getSubjectBackgroundResource(
                        model.subject.subject_name
                    )
                )
                holder.imageViewIcon!!.setImageResource(SubjectUtils.getSubjectIconResource(model.subject.subject_name))
            }

            with(holder.itemView) {
                tag = model
                setOnClickListener {
                    // adapterPosition is read at click time, so the position reflects any removals
                    // made since this row was bound.
                    mListener?.onListClick(model, holder.adapterPosition)
                }
                setOnLongClickListener {
                    mListener?.onListLongPress(model, holder.adapterPosition)
                    // Returning true consumes the long press so it does not also fire the click.
                    true
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    override fun getItemViewType(position: Int): Int {
        // The extra last row shows the loading indicator
        if (mValues.size == position && hasLoading)
            return 5
        // Otherwise the type comes from the stored model, which addData sets to HEADER_TYPE or
        // NORMAL_TYPE.
        return mValues[position].viewType

    }

    fun removeEDiary(pos: Int) {
        mValues.removeAt(pos)
        notifyItemRemoved(pos)

        // Drop a date header that no longer has any entries below it
        if (pos > 0 && pos < mValues.size)
            // Two adjacent headers mean the removed row was the only entry of the earlier date, so
            // that header goes too. Example: in rows [H1, E1, H2, E2], removing pos 1 leaves [H1,
            // H2, E2]; both neighbours are headers, so H1 at pos 0 is removed.
            if (mValues[pos - 1].viewType == HEADER_TYPE && mValues[pos].viewType == HEADER_TYPE) {
                mValues.removeAt(pos - 1)
                notifyItemRemoved(pos - 1)
            }
    }

    fun getCount(): Int {
        return mValues.size
    }

    fun addData(listItems: ArrayList<EdiaryModel>) {
        val size = mValues.size

        for (model in listItems) {
            // Insert a header row whenever the diary date changes
            if (temp_date != model.e_diary_date) {
                // Example: entries dated A, A, B become the rows header A, A, A, header B, B,
                // which is five rows from three entries.
                val headerModel = model.copy(viewType = HEADER_TYPE)
                mValues.add(headerModel)
                temp_date = model.e_diary_date
            }
            // Set explicitly because an incoming model may carry any viewType.
            model.viewType = NORMAL_TYPE
            mValues.add(model)
        }
        notifyItemRangeChanged(size, mValues.size)
    }

    fun clearData() {
        mValues.clear()
        temp_date = ""
        notifyDataSetChanged()
    }

    /**
     * One holder class serves all three layouts. findViewById yields null for ids a layout lacks,
     * so each field is nullable, and onBindViewHolder dereferences only the fields its row type
     * uses.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDate: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDate)
        val textViewMonth: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMonth)
        val textViewDay: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDay)
        val textViewYear: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewYear)
        val imageViewIcon: ImageView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewIcon)
        val textViewName: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        val textViewClass: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClass)
        val textViewTime: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        val textViewDetails: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDetails)
        val context: Context = itemView.context
    }

    /**
     * Only onDeleteClick must be implemented. By default a long press forwards the entry's id and
     * position to it, and a plain click does nothing unless overridden.
     */
    interface OnListClickListener {
        fun onListClick(item: EdiaryModel, pos: Int) {}
        fun onListLongPress(item: EdiaryModel, pos: Int) = onDeleteClick(item.id, pos)
        fun onDeleteClick(id: Int, pos: Int)
    }
}
