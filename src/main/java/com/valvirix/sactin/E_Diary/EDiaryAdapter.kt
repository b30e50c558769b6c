/*
 * Feeds a RecyclerView with diary entries grouped under date headers, with an optional loading row
 * at the end. addData walks each incoming batch and adds a header copy of an entry whenever its
 * e_diary_date differs from the last date seen; the entries themselves become normal rows.
 * temp_date keeps that last date between calls, so a batch that continues the same date adds no
 * second header. getItemViewType reads the viewType stored on each row, and onCreateViewHolder and
 * onBindViewHolder use it to pick the header, entry or loading layout.
 */
package com.valvirix.sactin.E_Diary

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class EDiaryAdapter(private val mListener: OnListClickListener?) :
    RecyclerView.Adapter<EDiaryAdapter.ViewHolder>() {

    /**
     * These values are stored on each EdiaryModel as its viewType; any other value, such as the 5
     * used for the loading row, inflates the loading layout.
     */
    var NORMAL_TYPE: Int = 0
    val HEADER_TYPE: Int = 1

    /**
     * When true, one extra row past the last stored item is reported and drawn as a loading
     * indicator.
     */
    var hasLoading: Boolean = false
    /**
     * Date of the last header added, compared with each new entry in addData and kept across
     * calls.
     */
    var temp_date="";
    private val mValues: ArrayList<EdiaryModel> = arrayListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        if (viewType == HEADER_TYPE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_ediary_header, parent, false)
            return ViewHolder(view)
        } else if (viewType == NORMAL_TYPE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_student_ediary, parent, false)
            return ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_loading, parent, false)
            return ViewHolder(view)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        when (holder.itemViewType) {
            HEADER_TYPE -> {
                val item = mValues[position]
                // A header row is a copy of the first entry for its date, so that entry's
                // created_at supplies the day number, short month name, full weekday and
                // four-digit year.
                holder.textViewDate!!.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","dd",item.created_at)
                holder.textViewMonth!!.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","MMM",item.created_at)
                holder.textViewDay!!.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","EEEE",item.created_at)
                holder.textViewYear!!.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","yyyy",item.created_at)
            }
            NORMAL_TYPE -> {
                val item = mValues[position]
                holder.textViewName!!.text = item.user.name
                holder.textViewDesignation!!.text = item.user.designation
                holder.textViewTime!!.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","hh:mm a",item.created_at)
                holder.textViewDetails!!.text = item.description
                holder.textViewDesignation!!.text = item.user.designation
                // The photo path is appended to the API base URL, and the placeholder is shown
                // while the image loads.
                Glide.with(holder.context)
                    .load(APIClient.BASE_URL + item.vchr_photo)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.empty_profile)
                    )
                    .into(holder.imageViewProfile!!)
                // The item is stored as the row's tag, and the click reports
                // holder.adapterPosition, which is read when the click happens rather than when
                // the row was bound.
                with(holder.itemView) {
                    tag = item
                    setOnClickListener {
                        mListener?.onListClick(item, holder.adapterPosition)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A position equal to mValues.size exists only when hasLoading adds the extra row; for
        // example, with 3 stored rows and hasLoading set, position 3 gets type 5.
        return if (mValues.size == position && hasLoading) 5 else mValues[position].viewType
    }

    override fun getItemCount(): Int {
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    interface OnListClickListener {
        fun onListClick(item: EdiaryModel, pos: Int)
    }

    /**
     * Counts stored rows, headers included, but never the loading row.
     */
    fun getCount(): Int {
        return mValues.size
    }

    /**
     * Each lookup can return null because every layout holds only some of these ids; the binder
     * uses !! only on the fields that belong to the layout of that row's type.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDate: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDate)
        val textViewMonth: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMonth)
        val textViewDay: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDay)
        val textViewYear: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewYear)
        val imageViewProfile: CircleImageView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
        val textViewName: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        val textViewDesignation: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDesignation)
        val textViewTime: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        val textViewDetails: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDetails)
        val context: Context = itemView.context
    }


    fun addData(listItems: ArrayList<EdiaryModel>) {
        val last = mValues.size
        for (item in listItems) {
            // Insert a date header row whenever the diary date changes
            if (temp_date != item.e_diary_date){
                // Only viewType changes in the copy, so the header keeps the entry's dates for
                // binding; for example, entries dated A, A, B become the rows header A, A, A,
                // header B, B.
                val temp=item.copy(viewType = HEADER_TYPE)
                mValues.add(temp)
                temp_date=item.e_diary_date
            }
            // Sets viewType on the incoming object itself, so the caller's list items are changed
            // as well.
            item.viewType=NORMAL_TYPE
            mValues.add(item)
        }
        // last is the index of the first row added by this call.
        notifyItemRangeChanged(last, mValues.size)
    }
    fun clearData(){
        // Removes every row, headers included, but leaves hasLoading as it is.
        mValues.clear()
        notifyDataSetChanged()
    }
}
