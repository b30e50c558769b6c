/*
 * Shows a fee receipt for a single installment passed in the launching intent. onCreate stores the
 * InstallmentModel from the "installment" extra, then getTransactionDetails requests details for
 * the student_fee_id of its first fee entry. On a successful response, while the activity is still
 * alive, setValues reveals the receipt layout and fills it from both the installment and the
 * response. selected_Installment must be assigned before either method runs, because both read it.
 */
package com.valvirix.sactin.Fees

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class FeesRecieptActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate; as a lateinit property, reading it before that assignment throws.
     */
    lateinit var selected_Installment:InstallmentModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees_receipt)

        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)

        // A missing extra makes this cast throw, because the target type is non-null.
        selected_Installment = intent.getSerializableExtra("installment") as InstallmentModel
        // Called only after selected_Installment is set, since the request is built from its first
        // fee entry.
        getTransactionDetails()


    }


    /**
     * The toolbar's home button acts as back; every other item gets the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getTransactionDetails() {


        Log.d("transactdetails", selected_Installment.feeslist.toString())
        val retrofit: Retrofit = APIClient.getInstance()!!.getClient(this)!!
        val apii: APIInterface = retrofit.create(APIInterface::class.java)


        // Only feeslist[0] is used, so an empty list throws here before any request is sent.
        apii.getTransactionDetails(selected_Installment.feeslist[0].student_fee_id)
                .enqueue(object : Callback<APIInterface.Model.GetTransactionDetails> {
                    override fun onResponse(call: Call<APIInterface.Model.GetTransactionDetails>, response: Response<APIInterface.Model.GetTransactionDetails>) {

                        // Skipping a destroyed activity keeps setValues away from dead views; a
                        // non-successful HTTP response is dropped with no message, so setValues is
                        // never called.
                        if (response.isSuccessful && !this@FeesRecieptActivity.isDestroyed) {
                            // Throws if a successful response carries no body.
                            val details = response.body()!!
                            setValues(details)

                        }
                    }

                    // Reached on transport errors such as no connection, not on HTTP error codes;
                    // the user sees a network error toast and the receipt is never filled.
                    override fun onFailure(call: Call<APIInterface.Model.GetTransactionDetails>, t: Throwable) {
                        t.printStackTrace()
                        Log.d("dddd", "${Unit}n   ${t.message}")
                        Toasty.error(this@FeesRecieptActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                        call.cancel()

                    }
                })
    }

    /**
     * Names, amount and fee type come from the installment, while class, batch, signature and
     * transaction fields come from the response.
     */
    fun setValues(transactionDetails: APIInterface.Model.GetTransactionDetails){

        findViewById<ConstraintLayout>(R.id.layoutReceipt)?.apply {
            visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.textViewStudentName)?.apply {
            text = selected_Installment.feeslist[0].student_name
        }
        findViewById<TextView>(R.id.textViewFatherName)?.apply {
            text = selected_Installment.feeslist[0].father_name
        }
        findViewById<TextView>(R.id.textViewClassNameDivision)?.apply {
            text = transactionDetails.class_name
        }
        findViewById<TextView>(R.id.textViewAmount).apply {
            text = selected_Installment.total_amount.toString()
        }
        findViewById<TextView>(R.id.textViewFeesType).apply {
            text = selected_Installment.fee_installment
        }

        findViewById<TextView>(R.id.textViewAcademicYear)?.apply {
            text = transactionDetails.batch
        }

        // The image URL is BASE_URL joined directly to principal_sign, so principal_sign must be a
        // path relative to that base; the placeholder shows until loading finishes.
        findViewById<ImageView>(R.id.imageViewFooterSignature).apply {
        Glide.with(this@FeesRecieptActivity).load(APIClient.BASE_URL+transactionDetails.principal_sign)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(this)
        }

        // Inside apply, this is the nullable transaction; the check picks real values or "-"
        // placeholders.
        transactionDetails.transaction.apply {
            if(this!=null){
                findViewById<TextView>(R.id.textViewRemarks)?.apply {
                    text = response_message
                }

                findViewById<TextView>(R.id.textViewTransaction)?.apply {
                    text = transaction_id
                }

                findViewById<TextView>(R.id.textViewOrder)?.apply {
                    text = order_id
                }

                findViewById<TextView>(R.id.textViewTransactionStatus)?.apply {
                    text = response_message
                }

                findViewById<TextView>(R.id.textViewTransactionDate)?.apply {
                    text = payment_datetime
                }
            }else{
                findViewById<TextView>(R.id.textViewRemarks)?.apply {
                    text = "-"
                }

                findViewById<TextView>(R.id.textViewTransaction)?.apply {
                    text = "-"
                }

                findViewById<TextView>(R.id.textViewOrder)?.apply {
                    text = "-"
                }

                findViewById<TextView>(R.id.textViewTransactionStatus)?.apply {
                    text = "-"
                }

            }

        }

        // Online when a transaction exists; otherwise bank if a paid response is recorded, else cash
        if(transactionDetails.transaction==null){
            // For example, with no transaction and a null student_fee_paid_response, Cash is
            // checked; with a recorded response, Bank is checked.
            if(selected_Installment.feeslist[0].student_fee_paid_response==null){
                findViewById<RadioButton>(R.id.radioButtonCash).apply {
                    isChecked = true
                }
            }else{
                findViewById<RadioButton>(R.id.radioButtonBank).apply {
                    isChecked = true
                }
            }
        }else{
            findViewById<RadioButton>(R.id.radioButtonOnline).apply {
                isChecked = true
            }
        }
    }


}
