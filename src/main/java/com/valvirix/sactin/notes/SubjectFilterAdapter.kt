/*
 * Shows subjects as tappable rows and leaves only the tapped subject marked selected. Each row is
 * bound from the shared mValues list. A tap first reports the item to the listener, then clears
 * is_selected on every model and sets it on the tapped one. It then rebinds all rows, so
 * backgrounds and text colours follow the new flags. The user's role decides how much text a row
 * shows.
 */
package com.valvirix.sactin.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class SubjectFilterAdapter(val listener: OnListClickListener,

                          private val mValues: List<SubjectModel>,
                           val user: SharedPrefManager.User
): RecyclerView.Adapter<SubjectFilterAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_subject_filter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]

        // Teachers also see class and division on a second line: subject Maths, class 8, division
        // A gives "Maths\n8 A". Any other role sees only the subject name.
        if(user.role == SMSUtils.TEACHER_CODE){
            holder.tv_subject!!.text = item.subject_name + "\n" + item.class_name + " " + item.division_name
        }else {
            holder.tv_subject!!.text = item.subject_name
        }


        // Both branches set the background and the text colour, because a recycled holder would
        // otherwise keep the styling of the row it showed before.
        if(item.is_selected){
            holder.ll_subject!!.setBackgroundResource(R.drawable.bg_rect_white_rounded)
            holder.tv_subject.setTextColor(holder.context!!.resources.getColor(R.color.black))

        }else{
            holder.ll_subject!!.setBackgroundResource(R.drawable.bg_rect_grey_rounded2)
            holder.tv_subject.setTextColor(holder.context!!.resources.getColor(R.color.white))
        }


        holder. ll_subject.setOnClickListener {

            // The listener runs before the flags change, so during the callback item.is_selected
            // still holds its previous value.
            listener.onlistclicked(item)

            for(model in mValues){
                model.is_selected = false
            }
            item.is_selected = true
            notifyDataSetChanged()

        }

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tv_subject: TextView?
        val ll_subject: LinearLayout?
        val context = mView.context




        init {
            tv_subject = mView.findViewById(R.id.tv_subject)
            ll_subject = mView.findViewById(R.id.ll_subject)

        }

    }

    interface OnListClickListener {
        fun onlistclicked(item: SubjectModel)

    }


}
