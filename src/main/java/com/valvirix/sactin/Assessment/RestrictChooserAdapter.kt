/*
 * Lists assessment students as rows with name, photo and checkbox, keeping each model's isChecked
 * in step with its checkbox. The init block seeds isChecked, a row tap flips the checkbox, and the
 * ViewHolder listener writes the new state back into mValues, so checkIfAnySelected and
 * getSelectedList read the models rather than the views.
 */
package com.valvirix.sactin.Assessment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R

class RestrictChooserAdapter(private var mValues:List<AssessmentStudentModel>, private val mListener: OnListClickListener?) : RecyclerView.Adapter<RestrictChooserAdapter.ViewHolder>() {

    init {
        // Students that are already restricted start out checked
        for (i in mValues!!) i.isChecked = (i.assessment_restricted!==null)
    }


    interface OnListClickListener {
        fun onlistclicked(item: AssessmentStudentModel)
        fun onCheckChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_student_chooser, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: AssessmentStudentModel = mValues!![position]
        holder.textViewName.setText(item.student_name)
        with(holder.itemView) {

            Glide.with(context)
                .load(APIClient.BASE_URL + item.photo)
                .apply(
                    RequestOptions().placeholder(R.drawable.empty_profile)
                )
                .into(holder.circleImageView)
            // Setting isChecked may fire the holder's change listener, which writes this same
            // value back to the model.
            holder.appCompatCheckBox.isChecked = item.isChecked
            tag = item

            setOnClickListener { v ->
                if (mListener != null) {
                    mListener.onlistclicked(item)
                }

                // The row tap only flips the checkbox; the model update happens in the checkbox
                // listener.
                holder.appCompatCheckBox.isChecked = !holder.appCompatCheckBox.isChecked

            }
        }

    }

    override fun getItemCount(): Int {
        return mValues!!.size
    }

    /**
     * The seeding in init does not rerun, so the new list keeps whatever isChecked values its
     * models carry.
     */
    fun setList(list: ArrayList<AssessmentStudentModel>) {
        mValues = list
        notifyDataSetChanged()
    }

    fun checkIfAnySelected(): Boolean {
        for (i in mValues!!) if(i.isChecked) return true
        return false
    }

    fun getSelectedList(): ArrayList<Int> {
        val list = ArrayList<Int>()
        for(i in mValues!!)
            // Ids come out in list order, e.g. ids 4, 9 and 12 with only 4 and 12 checked give [4,
            // 12].
            if(i.isChecked)list.add(i.id)
        return list
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName) as TextView
        val appCompatCheckBox: AppCompatCheckBox = mView.findViewById(R.id.appCompatCheckBox) as AppCompatCheckBox
        val circleImageView: CircleImageView   =mView.findViewById(R.id.circleImageView) as CircleImageView
        /**
         * adapterPosition indexes mValues, so the update goes to whichever model this holder is
         * currently bound to.
         */
        val checkchangelistner = appCompatCheckBox

            .setOnCheckedChangeListener { buttonView, isChecked ->
                mValues!![adapterPosition].isChecked = isChecked
                if(mListener!==null)mListener.onCheckChanged()
            }
        }


}
