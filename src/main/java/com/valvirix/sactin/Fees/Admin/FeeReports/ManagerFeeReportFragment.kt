/*
 * Shows a manager's fee report screen that animates a circular progress bar, opens two detail
 * screens from its cards, and displays today's total fee collection. getTodayFeeCollection
 * requests the report for today's date through Retrofit. Its callback computes a payable total for
 * each fee item from a matching student entry, sums these totals, and animates the bar while
 * showing the sum. Two worker threads share pStatus and post every view change through handler to
 * the thread that owns the views. The startup thread and the response thread both advance pStatus,
 * so whichever runs later continues from the other's value.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManagerFeeReportFragment : Fragment() {

    lateinit var circularProgressbar: ProgressBar
    lateinit var layoutShortFeeReport: ConstraintLayout
    lateinit var layoutFeeDueReport: ConstraintLayout
    lateinit var textViewTodayCollection: TextView
    @Volatile
    var pStatus = 0
    /**
     * Created with no Looper argument, so posts run on the looper of the thread that constructs
     * the fragment.
     */
    val handler = Handler()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_manager_fee_report, container, false)
        circularProgressbar = view.findViewById(R.id.circularProgressbar)

        layoutShortFeeReport = view.findViewById(R.id.layoutShortFeeReport)
        layoutFeeDueReport = view.findViewById(R.id.layoutFeeDueReport)
        textViewTodayCollection = view.findViewById(R.id.textViewTodayCollection)
        // Raises pStatus by one every 50 ms until it reaches 100, which takes about five seconds,
        // and posts each value so the progress bar is only touched on its own thread.
        Thread(Runnable {
            while (pStatus < 100) {
                pStatus +=1

                handler.post(Runnable {
                    circularProgressbar.progress = pStatus

                })
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }).start()
        layoutShortFeeReport.setOnClickListener {
            findNavController().navigate(R.id.action_managerFeeReportFragment_to_managerFeeDetailFragment)
        }
        layoutFeeDueReport.setOnClickListener {
            findNavController().navigate(R.id.action_managerFeeReportFragment_to_feeDueDetailFragment)
        }
        // The request is asynchronous, so the bar setup below finishes before any response is
        // handled.
        getTodayFeeCollection()
        val res: Resources = resources
        val drawable = res.getDrawable(R.drawable.circular)
        circularProgressbar.progress = 0
        circularProgressbar.secondaryProgress = 100
        // ProgressBar clamps progress to max, so with max 50 the bar is already full once pStatus
        // reaches 50; at 25 it shows half.
        circularProgressbar.max = 50
        circularProgressbar.progressDrawable=drawable
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view exists by this point, so requireView does not throw.
        val toolbar: Toolbar = requireView().findViewById(R.id.toolBarLayout)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }
    /**
     * Formats the current time as dd-MM-yyyy in the default locale and passes that string as both
     * of the first two arguments of getFeeReport, with the other four set to null. If the fragment
     * has no activity, no request is built.
     */
    fun getTodayFeeCollection(){
        val current = Calendar.getInstance().time
        println("Current time => $current")

        val df = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val formattedDate: String = df.format(current)
        val call = activity?.let {
            val apiService = APIClient.getInstance()!!.getClient(it)!!
                .create(APIInterface::class.java)
            apiService.getFeeReport(
                formattedDate,
                formattedDate,
                null,
                null,
                null,
                null
            )
        }
        call?.enqueue(object :
            Callback<APIInterface.Model.SubmitFeeResult> {
            override fun onFailure(
                call: Call<APIInterface.Model.SubmitFeeResult>,
                t: Throwable
            ) {
                activity?.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
                // Cancels the failed call after the error toast is shown.
                call.cancel()
            }

            override fun onResponse(
                call: Call<APIInterface.Model.SubmitFeeResult>,
                response: Response<APIInterface.Model.SubmitFeeResult>
            ) {
                // Unsuccessful responses, and responses with a null datas list, change nothing on
                // screen.
                if (response.isSuccessful) {
                    val totalFeeCollection = response.body()?.datas
                    val studentArrayList = response.body()?.student_array
                    if (totalFeeCollection != null) {
                        // Matches each fee item to the first student entry that has both the same
                        // category id and the same student id.
                        for ( item in totalFeeCollection) {
                            val objFound =
                                studentArrayList!!.firstOrNull { it -> it.category_id == item.fk_int_fee_category_id && it.student_id == item.fk_int_student_id }
                            if (objFound == null) {
                                // With no matching entry, the base fare counts as the item's
                                // total.
                                item.total_fee = item.vchr_fee_fare

                            } else {
                                var fare = objFound.fare
                                // Type 1 subtracts a flat amount, so a fare of 1000 with a
                                // concession of 100 becomes 900.
                                if (objFound.concession_type == 1) {
                                    fare = fare - objFound.concession!!
                                }
                                // Type 2 treats concession as a percentage of the fare, and any
                                // other type leaves the fare unchanged.
                                if (objFound.concession_type == 2) {
                                    fare =
                                        fare - (fare * (objFound.concession!! / 100))

                                }else{
                                    fare =fare
                                }

                                // The fine is added after the concession, so 1000 with a flat
                                // concession of 100 and a fine of 50 gives 950.
                                if (objFound.fine != null) {
                                    fare += objFound.fine!!

                                }
                                item.total_fee = fare

                            }

                        }
                        // An empty list gives 0.0.
                        var totalFee=0.0
                        for (i in totalFeeCollection.indices)
                        {
                            totalFee+=totalFeeCollection[i].total_fee

                        }
                        // Continues from the current pStatus in 20 ms steps. If the startup thread
                        // has already reached 100, the loop is skipped and only the final post
                        // below sets the text.
                        Thread(Runnable {
                            while (pStatus < 100) {
                                pStatus +=1
                                handler.post(Runnable {
                                    circularProgressbar.progress = pStatus
                                    // Prefixes a space and the rupee sign to the Double's string
                                    // form, so 950.0 shows as " ₹950.0".
                                    textViewTodayCollection.text=" \u20b9"+totalFee.toString()

                                })
                                try {
                                    Thread.sleep(20)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }
                            }
                            handler.post(Runnable {
                                textViewTodayCollection.text=" \u20b9"+totalFee.toString()
                            })
                        }).start()
                    }


                }
            }

        })
    }

    companion object {
        /**
         * Factory method creating a new instance of this fragment
         * with empty arguments; the parameters are not used.
         *
         * @return A new instance of fragment ManagerFeeReportFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ManagerFeeReportFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
