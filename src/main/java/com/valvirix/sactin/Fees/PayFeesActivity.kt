/*
 * Reads the fees passed in, shows their summed amount, and when Pay is tapped asks the server for
 * an order id covering those fee ids. It then starts checkout with the payment gateway for the
 * same total. The gateway answers through onPaymentResult, which finishes the screen only for a
 * paid result. Otherwise the screen stays open with RESULT_CANCELED set, so another tap on Pay
 * requests a new order id and starts over. orderId holds the most recent id the server returned.
 */
package com.valvirix.sactin.Fees

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import stubs.payment.PaymentGateway

// Online payment of the fees in extra "fees": gets an order id (generateOrderID) and hands it to the payment
// service; RESULT_OK only when the service answers paid, so FeesListFragment reloads the dues
class PayFeesActivity : AppCompatActivity() {
    var fees = ArrayList<FeesModel>()
    var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_fees)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.title = "Pay Fees"
        toolbar.setNavigationOnClickListener { onBackPressed() }
        @Suppress("UNCHECKED_CAST")
        fees = (intent.getSerializableExtra("fees") as? ArrayList<FeesModel>) ?: ArrayList()
        // Example: fees of 1500.0 and 250.5 sum to 1750.5, shown as "₹ 1750.5"; because
        // Double.toString is used, 2000 shows as "2000.0".
        val total = fees.sumOf { it.fee_amount }
        findViewById<TextView>(R.id.textViewAmount).text = "₹ " + total.toString()
        findViewById<Button>(R.id.buttonPay).setOnClickListener { generateOrderId(total) }
    }

    fun generateOrderId(total: Double) {
        val customerName = SharedPrefManager.getInstance(this).user.name
        // Fee ids joined by commas, so ids 4, 9 and 12 are sent as "4,9,12".
        val categoryIds = fees.joinToString(",") { it.id.toString() }
        val apiCall = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
            .generateOrderID(customerName, categoryIds)
        apiCall.enqueue(object : Callback<APIInterface.Model.GenerateOrderIDResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GenerateOrderIDResult>,
                response: Response<APIInterface.Model.GenerateOrderIDResult>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    // The body was checked for null just above; orderId!! on the next line
                    // requires the body's orderID itself to be non-null.
                    orderId = response.body()!!.orderID
                    PaymentGateway.checkout(orderId!!, total) { id, paid -> onPaymentResult(id, paid) }
                } else {
                    Toasty.error(this@PayFeesActivity, "Could not start the payment", Toast.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GenerateOrderIDResult>, t: Throwable) {
                Toasty.error(this@PayFeesActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * The orderId parameter shadows the field, so the status text shows the id the gateway
     * reports.
     */
    fun onPaymentResult(orderId: String, paid: Boolean) {
        val status = findViewById<TextView>(R.id.textViewStatus)
        status.visibility = View.VISIBLE
        if (paid) {
            status.text = "Payment successful (order $orderId)"
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            status.text = "Payment not completed (order $orderId). Your dues are unchanged."
            Toasty.warning(this, "Payment not completed. Your dues are unchanged.", Toast.LENGTH_LONG).show()
            // The activity is not finished here, so the user can retry; if the user backs out
            // instead, the caller receives RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED)
        }
    }
}
