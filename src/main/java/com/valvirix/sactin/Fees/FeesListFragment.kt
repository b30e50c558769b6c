/*
 * Loads fee rows from the student fees endpoint, folds the flat rows into per-installment totals
 * and shows them through FeesListAdapter along with a grand pending amount. getFees enqueues the
 * request, and its callback stores the rows in mValues and calls setList. setList rebuilds
 * student_fee_list and unpaid_fees from scratch and attaches a new adapter. Payments open
 * PayFeesActivity with request code 123, either for all unpaid rows or for one installment, and a
 * successful result triggers another getFees. All of this work uses requireView, so it must run
 * only after onCreateView has produced the layout.
 */
package com.valvirix.sactin.Fees

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.Serializable
import java.util.ArrayList

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeesListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
            FeesListFragment()
    }

    /**
     * Raw fee rows from the last successful response. setList rewrites their fee_amount in place,
     * so each fetched list must be folded only once.
     */
    var mValues = ArrayList<FeesModel>()
    /**
     * Installment groups shown by the adapter. setList clears and refills this list, and the
     * adapter holds this same instance.
     */
    var student_fee_list = ArrayList<InstallmentModel>()
    /**
     * Rows still owed after the last setList. The Pay Now button sends this whole list to
     * PayFeesActivity.
     */
    var unpaid_fees = ArrayList<FeesModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fee_list_student, container, false)
    }

    /**
     * Runs after the view exists, so requireView finds the layout here. It sets the host toolbar
     * title, wires pull-to-refresh, starts the first load and sets up the Pay Now button.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar: Toolbar? = activity?.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout) as Toolbar?
        toolbar?.title = "Fees"
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                getFees()
            }


        getFees()

        // Pay Now checks online payment availability first, then pending partial payments. Only
        // when both pass does it open PayFeesActivity with every unpaid row.
        requireView().findViewById<Button>(R.id.textViewPayNow).setOnClickListener {
            // An empty payment key means online payment is disabled
            if ("PAYMENT_KEY_PLACEHOLDER".length == 0) {
                context?.let { it1 ->
                    Toasty.warning(
                        it1,
                        "Online Payment Not Available !",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else if (haspartialpayment()) {
                context?.let { it1 ->
                    Toasty.warning(
                        it1,
                        "Cannot Pay Online! You have partial payments pending. Please contact school",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                val intent = Intent(activity, PayFeesActivity::class.java)
                intent.putExtra("fees", unpaid_fees as Serializable)
                // onActivityResult matches this same request code to reload the fees after a
                // successful payment.
                startActivityForResult(intent, 123)
            }

        }
    }

    /**
     * Returns true as soon as any row in unpaid_fees is not marked paid (status other than 1) and
     * carries a partial payment above zero. An empty list returns false. The result blocks paying
     * everything at once.
     */
    fun haspartialpayment(): Boolean {
        for (unpaid_fee in unpaid_fees) {
            if ((unpaid_fee.fee_paid_status == null || unpaid_fee.fee_paid_status != 1) && unpaid_fee.partial_payment_amount != null && unpaid_fee.partial_payment_amount > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Shows the refresh spinner and hides the no-data text before the call, and the callbacks
     * reset both. The request runs asynchronously, so setList happens later, inside the callback.
     */
    fun getFees() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        if (requireView().findViewById<TextView>(R.id.textViewNoData) != null)
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apiCall: Call<APIInterface.Model.GetFeesResult?> =
            retrofit!!.create(APIInterface::class.java).getStudentFees()
        apiCall.enqueue(object :
            Callback<APIInterface.Model.GetFeesResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetFeesResult?>,
                response: Response<APIInterface.Model.GetFeesResult?>
            ) {
                // The response can arrive after the fragment's view is destroyed, and returning
                // here keeps requireView from throwing.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                    false
                if (response.isSuccessful) {
                    // The body is taken as non-null on success. The old rows are replaced before
                    // setList folds the new ones.
                    mValues = response.body()!!.data
                    setList()
                } else {
                    // An error status shows the no-data text but leaves the previously built list
                    // on screen.
                    if (requireView().findViewById<TextView>(R.id.textViewNoData) != null)
                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                            View.VISIBLE
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetFeesResult?>,
                t: Throwable
            ) {
                // Uses the nullable view because a failure can also arrive after the view is gone.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                    false
                Log.d("ffffff", t.message.toString())
                context?.let { it1 ->
                    Toasty.error(
                        it1,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT, true
                    ).show()
                }
            }
        })
    }

    /**
     * Walks mValues once and starts a new InstallmentModel whenever the installment id or student
     * id differs from the previous row. Rows must therefore arrive with each student's installment
     * adjacent, because a repeat further down opens a second group. Each row's fee_amount is
     * rewritten to its net amount and added to the group totals.
     */
    fun setList() {
        var prevInstallmentId = -1;
        var prev_student_id = -1;
        var total_pending_amount = 0.0
        student_fee_list.clear()
        unpaid_fees = ArrayList()
        for (item in mValues) {
            if (prevInstallmentId != item.installment_id || prev_student_id != item.student_id) {
                student_fee_list.add(
                    InstallmentModel(
                        item.installment.id,
                        item.installment.fee_installment,
                        item.student_id,
                        item.student_name,
                        ArrayList()
                    )
                )
                prevInstallmentId = item.installment.id
                prev_student_id = item.student_id
            }
            // Concession type 1 subtracts a flat amount and type 2 subtracts a percentage. A fee
            // of 1000.0 with type 1 and 100.0 gives 900.0, and with type 2 and 10.0 gives 1000.0 -
            // 1000.0 * 0.1 = 900.0. Either type needs a non-null concession amount.
            if (item.fee_concession_type != null && item.fee_concession_type == 1)
                item.fee_amount =item.fee_amount - item.fee_concession_amount!!
            if (item.fee_concession_type == null || item.fee_concession_type != 2)
                item.fee_amount = item.fee_amount
            else
                item.fee_amount =
                    item.fee_amount - item.fee_amount * (item.fee_concession_amount!! / 100)
            // Any fine is added after the concession, and that sum is what total_amount counts.
            if (item.fee_fine != null)
                item.fee_amount = item.fee_amount + item.fee_fine
            student_fee_list[student_fee_list.size - 1].total_amount += item.fee_amount
            // A row counts as unpaid unless its status is exactly 1, and its partial payment is
            // then deducted. For example, 950.0 with 400.0 already paid leaves 550.0 in
            // fee_amount, total_unpaid, unpaid_fees and the grand total, while total_amount keeps
            // 950.0.
            if (item.fee_paid_status == null || item.fee_paid_status != 1) {
                if (item.partial_payment_amount != null)
                    item.fee_amount = item.fee_amount - item.partial_payment_amount
                student_fee_list[student_fee_list.size - 1].total_unpaid += item.fee_amount
                unpaid_fees.add(item)
                total_pending_amount += item.fee_amount
            }
            // Every row, paid or not, joins the current group, so each group has at least one row
            // for feeslist[0].
            student_fee_list[student_fee_list.size - 1].feeslist.add(item)
        }
        // Pay Now is shown only when some row is still owed.
        if (unpaid_fees.size == 0)
            requireView().findViewById<Button>(R.id.textViewPayNow).visibility = View.GONE
        else
            requireView().findViewById<Button>(R.id.textViewPayNow).visibility = View.VISIBLE

        // Shows the raw Double text, so 550.0 appears as "₹ 550.0".
        requireView().findViewById<TextView>(R.id.textViewAmount).text =
            "₹ " + total_pending_amount.toString()
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Built again on each setList and handed to a new adapter, so taps always see the latest
        // groups.
        val itemListener: FeesListAdapter.OnListClickListener =
            object : FeesListAdapter.OnListClickListener {
                override fun onListClick(item: InstallmentModel) {
                    // A receipt opens only when the group's first row is marked paid. A tap on any
                    // other card does nothing.
                    if (item.feeslist[0].fee_paid_status != null && item.feeslist[0].fee_paid_status == 1) {
                        val intent = Intent(activity, FeesRecieptActivity::class.java)
                        intent.putExtra("installment", item as Serializable)
                        startActivity(intent)
                    }
                }

                // Paying from a card sends the group's whole feeslist, including any rows already
                // paid, rather than unpaid_fees.
                override fun onPayClick(item: InstallmentModel) {
                    // An empty payment key means online payment is disabled
                    if ("PAYMENT_KEY_PLACEHOLDER".length == 0) {
                        context?.let { it1 ->
                            Toasty.warning(
                                it1,
                                "Online Payment Not Available !",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        val intent = Intent(activity, PayFeesActivity::class.java)
                        intent.putExtra("fees", item.feeslist as Serializable)
                        startActivityForResult(intent, 123)
                    }
                }
            }
        val adapter = FeesListAdapter(student_fee_list, itemListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }

    /**
     * Both payment paths use request code 123. Only a RESULT_OK return reloads, so a cancelled
     * payment keeps the current list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            getFees()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
