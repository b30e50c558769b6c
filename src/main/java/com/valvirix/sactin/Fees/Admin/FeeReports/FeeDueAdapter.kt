/*
 * Shows fee-due rows in a RecyclerView, one list_item_due row per FeeDueModel in the list passed
 * to the constructor. onBindViewHolder copies each model's admission number, name, class, father's
 * mobile, amount and installment into the row's text views. It numbers rows from one. clearData
 * empties that same list in place and tells the RecyclerView to redraw.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel

import java.util.ArrayList

class FeeDueAdapter(private val mValues: ArrayList<FeeDueModel>)
    : RecyclerView.Adapter<FeeDueAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_due, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The shown number is one-based: the holder at adapter position 0 shows "1", position 4
        // shows "5".
        holder.textViewNumber?.text = (holder.adapterPosition + 1).toString()
        holder.textViewAdmissionNumber?.text = item.studentAdno
        holder.textViewStudentName?.text = item.studentName
        holder.textViewClassDivision?.text = item.studentClass
        holder.textViewMobileNumber?.text = item.studentFatherMobile
        holder.textViewAmount?.text = item.amount.toString()
        holder.textViewInstallment?.text = item.installmentId
    }

    override fun getItemCount(): Int = mValues.size

    fun clearData() {
        // This clears the list object the caller passed in, so any other reference to it is
        // emptied too; the notify call that follows makes the RecyclerView drop rows it already
        // drew.
        mValues.clear();
        notifyDataSetChanged();
    }

    /**
     * Each view is looked up once per holder and may be null if the layout lacks that id, which is
     * why binding uses safe calls.
     */
    inner class   ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewNumber: TextView? = mView.findViewById(R.id.textViewNumber)
        val textViewAdmissionNumber: TextView? = mView.findViewById(R.id.textViewAdmissionNumber)
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewClassDivision: TextView? = mView.findViewById(R.id.textViewClassDivision)
        val textViewMobileNumber: TextView? = mView.findViewById(R.id.textViewMobileNumber)
        val textViewInstallment: TextView? = mView.findViewById(R.id.textViewInstallment)
        val textViewAmount: TextView? = mView.findViewById(R.id.textViewAmount)

        val context: Context = mView.context
    }

    interface OnListClickListener {
        fun onlistclicked(mData: ClassModel?);
    }
}
