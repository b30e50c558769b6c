/*
 * Shows a fee report filtered by date range, class ids, installment ids and payment mode, all read
 * from the fragment's arguments. getFeeReport turns the payment mode text into a number, requests
 * the report and works out each fee's total from matching concession records. The rows go into a
 * RecyclerView and their totals are summed into the header. The info button opens
 * FeeReportBottomSheet on the same arguments bundle. Its callback writes the new filters into both
 * the bundle and the fields, then reloads.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.SubmitFeeResult
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 * Use the [ManagerFeeListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ManagerFeeListFragment : Fragment() {


    var firstDate: String? = null
    var secondDate: String? = null
    var classId: ArrayList<String>? = null
    var installmentId: ArrayList<String>? = null
    var paymentMode: String? = null
    /**
     * Numeric form of paymentMode sent to the API, recomputed on every getFeeReport call.
     */
    var payment_mode: Int? = null

    lateinit var imageViewBack: ImageView
    lateinit var imageViewInfo: ImageView
    lateinit var toolBarLayout: Toolbar
    lateinit var recyclerview:RecyclerView
    lateinit var textViewTotalFee:TextView
    /**
     * Stays null until the first report with data arrives; getFeeReport uses it to clear the
     * previous rows.
     */
    var feeListAdapter: FeeListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fee_list, container, false)

        imageViewBack = view.findViewById(R.id.imageViewBack)
        imageViewInfo = view.findViewById(R.id.imageViewInfo)
        recyclerview=view.findViewById(R.id.recyclerview)
        textViewTotalFee = view.findViewById(R.id.textViewTotalFee)

        imageViewBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }

        })
        // The fragment must have arguments; newInstance always sets an empty bundle, so every
        // filter read below is then null.
        val bundle = arguments!!
        firstDate=bundle.getString("firstDate")
        secondDate=bundle.getString("secondDate")
        classId=bundle.getStringArrayList("class_id")
        installmentId=bundle.getStringArrayList("installment_id")
        paymentMode=bundle.getString("payment_mode")



        imageViewInfo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val filterSheet = FeeReportBottomSheet.newInstance(object : FeeReportBottomSheet.FilterListener {
                    override fun getFeeReports(rangeFirstDate: String, rangeSecondDate: String, selectedClassDivIds: ArrayList<String>, selectedInstallmentIds:ArrayList<String>,paymentmode:String) {
                        // Writing into the shared bundle keeps the fragment's arguments, and any
                        // later opening of the sheet, in step with the latest filters.
                        bundle.putString("firstDate", rangeFirstDate)
                        bundle.putString("secondDate", rangeSecondDate)
                        bundle.putStringArrayList("class_id", selectedClassDivIds)
                        bundle.putStringArrayList("installment_id", selectedInstallmentIds)
                        bundle.putString("payment_mode", paymentmode)

                        firstDate = rangeFirstDate
                        secondDate = rangeSecondDate
                        classId = selectedClassDivIds
                        installmentId = selectedInstallmentIds
                        paymentMode=paymentmode

                        getFeeReport()

                    }
                })
                // The sheet gets the same bundle object, not a copy made here.
                filterSheet.arguments = bundle
                filterSheet.show(childFragmentManager, FeeReportBottomSheet.TAG)
            }

        })

        // Initial load uses whatever filters came in the arguments.
        getFeeReport()

        return view;

    }

    fun getFeeReport(){

        // "Cash" maps to 0 and "Bank" to 1; any other text, or null, sends no payment mode.
        if (paymentMode.equals("Cash")) {
            payment_mode = 0
        }
        else if(paymentMode.equals("Bank")){
            payment_mode=1
        }
        else payment_mode = null

        // Old rows are cleared before the new request, so stale data is not shown while it is
        // pending.
        if (feeListAdapter != null) {
            feeListAdapter!!.clearData()
        }
        
        // The call is null when the fragment has no activity, and then no request is made.
        val call: Call<SubmitFeeResult>? = activity?.let {
            APIClient.getInstance()!!
                    .getClient(it)!!.create(APIInterface::class.java)
                    .getFeeReport(firstDate,secondDate,null,payment_mode,classId,installmentId)
        }

        if (call != null){
            call.enqueue(object : Callback<SubmitFeeResult>{
                override fun onResponse(call: Call<SubmitFeeResult>, response: Response<SubmitFeeResult>) {
                    if (response.isSuccessful){
                        var fees = response.body()?.datas
                        var student_array = response.body()?.student_array
                        if(fees != null){
                            for(i in fees){
                                // A fee's concession record is the first student_array entry with
                                // the same fee category and student.
                                val concession = student_array!!.filter{ s -> s.category_id == i.fk_int_fee_category_id && s.student_id == i.fk_int_student_id}.firstOrNull()
                                if(concession == null) {
                                    // With no concession record, the total is the plain
                                    // vchr_fee_fare.
                                    i.total_fee = i.vchr_fee_fare
                                    continue
                                }
                                var fare = concession.fare
                                // Type 1 is a flat reduction, e.g. fare 1000 with concession 100
                                // gives 900.
                                if(concession.concession_type != null && concession.concession_type == 1){
                                    fare = fare - concession.concession!!
                                }

                                // Type 2 treats concession as a percentage of the fare.
                                if(concession.concession_type != null && concession.concession_type == 2){
                                    fare = fare - (fare * (concession.concession!!/100))
                                }
                                else{
                                    concession.fare = concession.fare
                                }

                                // A fine is added after any concession, e.g. 900 plus fine 50
                                // gives 950.
                                if(concession.fine != null){
                                    fare = fare + concession.fine!!
                                }

                                i.total_fee = fare


                            }

                            activity?.let {
                                // The list is set up only while attached to an activity; the rows
                                // below are still assigned either way.
                                recyclerview.layoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
                                val dividerItemDecoration = DividerItemDecoration(it, DividerItemDecoration.VERTICAL)
                                dividerItemDecoration.setDrawable(it.resources.getDrawable(R.drawable.table_divider))
                                recyclerview.addItemDecoration(dividerItemDecoration)
                            }
                            // The header total sums every row's total_fee, e.g. 950 and 1200 show
                            // as " ₹2150.0".
                            var total: Double = 0.0
                            fees.indices.forEach { total += fees[it].total_fee }

                            // A fresh adapter replaces the old one for each response; keeping it
                            // lets the next getFeeReport clear it.
                            feeListAdapter = FeeListAdapter(fees)
                            recyclerview.adapter = feeListAdapter
                            textViewTotalFee.text = " \u20B9"+total.toString()
                        }
                    }

                }

                override fun onFailure(call: Call<SubmitFeeResult>, t: Throwable) {
                    // On failure the previous rows are already cleared, so the list stays empty
                    // apart from the toast.
                    activity?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()}
                    call.cancel()
                }

            })
        }



    }

    companion object {
        /**
         * Creates a new instance of this fragment with an empty arguments bundle.
         * The parameters are not used.
         *
         * @return A new instance of fragment ManagerFeeListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ManagerFeeListFragment().apply {
                    // No parameters are stored, so a caller must fill the bundle with the filter
                    // keys that onCreateView reads.
                    arguments = Bundle().apply {
                    }
                }
    }
}
