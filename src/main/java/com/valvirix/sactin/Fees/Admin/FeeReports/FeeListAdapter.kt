/*
 * Displays a list of FeeReportModel records in a RecyclerView, one list_item_fee row per record.
 * onCreateViewHolder inflates the row, and ViewHolder looks up its text views once.
 * onBindViewHolder then copies the record at that position into those views. The adapter keeps the
 * list it was given rather than a copy, so clearData also empties the caller's list before
 * redrawing.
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

class FeeListAdapter(private val mValues: ArrayList<FeeReportModel>) :
    RecyclerView.Adapter<FeeListAdapter.ViewHolder>() {

    inner class ViewHolder
        (mView: View) : RecyclerView.ViewHolder(mView) {
        // These are typed nullable, so if a row layout lacks one of these ids the field is null
        // and binding skips it through the safe calls.
        val textViewNumber: TextView? = mView.findViewById(R.id.textViewNumber)
        val textViewAdmissionNumber: TextView? = mView.findViewById(R.id.textViewAdmissionNumber)
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewClassDivision: TextView? = mView.findViewById(R.id.textViewClassDivision)
        val textViewInstallment: TextView? = mView.findViewById(R.id.textViewInstallment)
        val textViewFare: TextView? = mView.findViewById(R.id.textViewFare)
        val textViewPaymentMode: TextView? = mView.findViewById(R.id.textViewPaymentMode)
        val textViewFeePaidDate: TextView? = mView.findViewById(R.id.textViewFeePaidDate)
        val context: Context = mView.context
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_fee, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Rows are numbered from 1: the first row shows 1 and the fifth shows 5.
        holder.textViewNumber?.text = "${holder.adapterPosition + 1}"
        holder.textViewAdmissionNumber?.text = item.vchr_admission_no
        holder.textViewStudentName?.text = item.vchr_student_name
        holder.textViewClassDivision?.text = "${item.vchr_class_name} ${item.vchr_division_name}"
        holder.textViewInstallment?.text = item.vchr_fee_installment
        holder.textViewFare?.text = item.total_fee.toString()
        // A record with no paid response shows Bank; any non-null value shows Online Payment.
        holder.textViewPaymentMode?.text = if (item.vchr_fee_paid_response == null) "Bank" else "Online Payment"
        holder.textViewFeePaidDate?.text = item.date_fee_paid_date

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    interface OnListClickListener {
        fun onlistclicked(item: ClassModel)
    }

    /**
     * notifyDataSetChanged redraws every row, since no single range of removed items is reported.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }
}
