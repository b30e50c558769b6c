/*
 * Renders one card per grouped fee installment in a RecyclerView, showing the installment name,
 * total amount, unpaid remainder and student name. Each bind chooses a paid, untouched or partly
 * paid look by comparing the two totals. Card taps and Pay taps go to an OnListClickListener
 * supplied by the host, which decides what to open.
 */
package com.valvirix.sactin.Fees

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

/**
 * Keeps the host's list by reference, so later changes to it appear only after the host notifies
 * this adapter or attaches a new one.
 */
class FeesListAdapter(
    private val list: ArrayList<InstallmentModel>,
    var listener: OnListClickListener
) :
    RecyclerView.Adapter<FeesListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.list_item_fees, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.textViewFeeCategory.text = item.fee_installment
        holder.textViewDescription.text = "₹ " + item.total_amount
        holder.textViewAmount.text = "₹ " + item.total_unpaid
        holder.textViewStudentName.text = item.student_name


        // The look comes from exact double comparisons. For example, with total_amount 5000.0:
        // unpaid 0.0 shows "Fees Paid" and hides the amount and the Pay button, unpaid 5000.0
        // shows a dark green amount with Pay, and unpaid 2000.0 shows an orange amount without
        // Pay.
        if (item.total_unpaid == 0.0) {
            holder.textViewDueDate.setTextColor(
                holder.context.resources.getColor(
                    R.color.green
                )
            )
            holder.buttonPay.visibility = View.GONE
            holder.textViewAmount.visibility = View.GONE
            holder.textViewDueDate.text = "Fees Paid"
        } else {
            holder.textViewDueDate.setTextColor(
                holder.context.resources.getColor(
                    R.color.colorPrimary
                )
            )
            if (item.total_unpaid == item.total_amount) {
                holder.buttonPay.visibility = View.VISIBLE
                holder.textViewAmount.setTextColor(
                    holder.context.resources.getColor(
                        R.color.dark_green
                    )
                )
            } else {
                holder.buttonPay.visibility = View.GONE
                holder.textViewAmount.setTextColor(
                    holder.context.resources.getColor(
                        R.color.orange
                    )
                )
            }
            // Visibility is set again on the unpaid branch because a recycled holder may still
            // carry GONE from a paid row it showed earlier.
            holder.textViewAmount.visibility = View.VISIBLE
            // The date comes from the first fee row of the installment, so feeslist must not be
            // empty. The fragment's grouping adds at least one row to every installment.
            holder.textViewDueDate.text = "Last Date " + SMSUtils.changeDateFormat(
                "yyy-MM-dd",
                "dd MMM, yyyy",
                item.feeslist[0].date_fee_date
            )
        }


        // Listeners are set on every bind so that a recycled holder reports the item now at this
        // position, not the one it first showed.
        holder.itemView.setOnClickListener {
            listener.onListClick(item)
        }

        holder.buttonPay.setOnClickListener {
            listener.onPayClick(item)
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var textViewFeeCategory: TextView = itemView.findViewById(R.id.textViewFeeCategory)
        var textViewDescription: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
        var textViewAmount: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewAmount)
        var buttonPay: Button = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.buttonPay)
        var textViewStudentName: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewStudentName)
        var textViewDueDate: TextView = itemView.findViewById(R.id.textViewDueDate)
        var context: Context = itemView.context
    }


    /**
     * Implemented by the host to react to a tap on a whole card and to the Pay button. Both calls
     * receive the bound InstallmentModel.
     */
    interface OnListClickListener {
        fun onListClick(item: InstallmentModel)
        fun onPayClick(item: InstallmentModel)
    }
}
