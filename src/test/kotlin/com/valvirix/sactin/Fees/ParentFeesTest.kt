/*
 * Exercises the parent's fee screens under Robolectric. The tests sign in as a parent, open
 * FeesActivity for student 1, and check the installment rows, the pending total, the Pay Now
 * guard, the payment flow through PayFeesActivity and the receipt screen. openFees() is the shared
 * entry point. It returns both the activity and its list fragment once the dues have loaded.
 * Started activities do not run on their own: each test builds the next activity from the intent
 * Robolectric recorded, and a payment result is delivered by calling the fragment's
 * onActivityResult directly.
 */
package com.valvirix.sactin.Fees

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.latestToast
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.backend.markOrderPaid

@RunWith(RobolectricTestRunner::class)
class ParentFeesTest {

    /**
     * Passes student_id 1 and a title as extras and finds the list fragment in fragmentContainer.
     * It then polls until student_fee_list is non-empty, because the dues load asynchronously.
     */
    private fun openFees(): Pair<FeesActivity, FeesListFragment> {
        val activity = Robolectric.buildActivity(FeesActivity::class.java,
            Intent().putExtra("student_id", 1).putExtra("title", "Fees")).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as FeesListFragment
        idleUntil("dues") { fragment.student_fee_list.isNotEmpty() }
        return activity to fragment
    }

    /**
     * Lays the list out first so that view holders exist. This throws if the position has no
     * holder.
     */
    private fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aParentSeesEachInstallmentWithConcessionFineAndPartialPaymentsAndTheTotalPending() {
        Backend.login("parent", "parent123")
        val (activity, _) = openFees()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows: Aarav's two terms, followed by Diya's Term 1.
        assertEquals(3, list.rowCount())
        // Term 1 of Aarav is paid
        assertEquals("Fees Paid", list.row(0).text(R.id.textViewDueDate))
        // Term 2 of Aarav: 5000 less 10% plus 100 fine, and 1000 less 200 flat
        assertEquals("Term 2", list.row(1).text(R.id.textViewFeeCategory))
        // 5000 less 10% is 4500, plus the 100 fine gives 4600. 1000 less 200 flat gives 800. 4600
        // + 800 = 5400, so the row sums every fee of the installment.
        assertEquals("₹ 5400.0", list.row(1).text(R.id.textViewAmount))
        assertEquals(View.VISIBLE, list.row(1).findViewById<Button>(R.id.buttonPay).visibility)
        // Diya's Term 1: 4000 with 1500 paid in part; no Pay on the row
        assertEquals("₹ 2500.0", list.row(2).text(R.id.textViewAmount))
        assertEquals(View.GONE, list.row(2).findViewById<Button>(R.id.buttonPay).visibility)
        // The pending total is 7900 = 5400 for Aarav's Term 2 + 2500 left on Diya's Term 1. The
        // paid Term 1 adds nothing.
        assertEquals("₹ 7900.0", activity.findViewById<TextView>(R.id.textViewAmount).text.toString())
    }

    @Test
    fun payNowIsRefusedWhilePartialPaymentsArePending() {
        Backend.login("parent", "parent123")
        val (activity, _) = openFees()
        // The label is checked before the click, so the test fails plainly if the button shows
        // another state.
        activity.findViewById<Button>(R.id.textViewPayNow).apply { assertEquals("Pay Now", text.toString()) }.performClick()
        idle()
        // The refusal is reported by a toast, and contains() matches only part of its message.
        assertTrue(latestToast()!!.contains("partial payments pending"))
        // No activity was started for a result, so the guard stops the flow before any payment
        // screen opens.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun anUnpaidPaymentLeavesTheDuesAndAPaidOneShowsAsPaidWithItsOnlineReceipt() {
        val backend = Backend.login("parent", "parent123")
        val (activity, fragment) = openFees()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.row(1).findViewById<Button>(R.id.buttonPay).performClick()
        idle()
        // The pay screen is started for a result, which is how the list learns to reload later.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PayFeesActivity::class.java.name, started.intent.component!!.className)

        // Built from the recorded intent, so it receives the amount of row 1.
        val pay = Robolectric.buildActivity(PayFeesActivity::class.java, started.intent).setup().get()
        assertEquals("₹ 5400.0", pay.findViewById<TextView>(R.id.textViewAmount).text.toString())
        pay.findViewById<Button>(R.id.buttonPay).performClick()
        val status = pay.findViewById<TextView>(R.id.textViewStatus)
        // The gateway answer arrives asynchronously, and the status view becoming visible shows
        // that it has come back.
        idleUntil("payment answer") { status.visibility == View.VISIBLE }
        assertTrue(status.text.toString().contains("dues are unchanged"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        // The order holds both fees of the installment, ids 3 and 4. Because the payment was not
        // made, fee 3 stays unpaid and the result is RESULT_CANCELED.
        val order = backend.table("fee_orders").single()
        assertEquals("3,4", order.get("fee_ids").asString)
        assertEquals(0, backend.row("student_fees", 3)!!.get("paid_status").asInt)

        // the gateway tells the school the order was paid; the list reloads on RESULT_OK
        backend.markOrderPaid(order.get("order_id").asString)
        // Delivers RESULT_OK straight to the fragment instead of finishing PayFeesActivity. The
        // request code 123 is passed as it is.
        fragment.onActivityResult(123, Activity.RESULT_OK, null)
        // After the reload, the total falls from 7900 to 2500: 7900 − 5400 leaves only Diya's
        // remainder.
        idleUntil("reload") { activity.findViewById<TextView>(R.id.textViewAmount).text.toString() == "₹ 2500.0" }
        assertEquals("Fees Paid", list.row(1).text(R.id.textViewDueDate))

        // A paid row opens the receipt as a plain start, not for a result, so nextStartedActivity
        // picks it up.
        list.row(1).performClick()
        val receiptIntent = shadowOf(activity).nextStartedActivity
        val receipt = Robolectric.buildActivity(FeesRecieptActivity::class.java, receiptIntent).setup().get()
        // The receipt fills in asynchronously. Once Online is checked, the order id and the 5400.0
        // paid are shown.
        idleUntil("receipt") { receipt.findViewById<RadioButton>(R.id.radioButtonOnline).isChecked }
        assertEquals(order.get("order_id").asString, receipt.findViewById<TextView>(R.id.textViewOrder).text.toString())
        assertEquals("5400.0", receipt.findViewById<TextView>(R.id.textViewAmount).text.toString())
    }

    @Test
    fun aParentOpensTheReceiptOfAPaidInstallmentPaidInCash() {
        Backend.login("parent", "parent123")
        val (activity, _) = openFees()
        // Row 0 is Aarav's paid Term 1, so clicking it opens a receipt.
        activity.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FeesRecieptActivity::class.java.name, intent.component!!.className)
        val receipt = Robolectric.buildActivity(FeesRecieptActivity::class.java, intent).setup().get()
        val cls = receipt.findViewById<TextView>(R.id.textViewClassNameDivision)
        // Waits on the class field, which the receipt fills only after loading.
        idleUntil("receipt") { cls.text.isNotEmpty() }
        assertEquals("Class 5 A", cls.text.toString())
        assertEquals("Term 1", receipt.findViewById<TextView>(R.id.textViewFeesType).text.toString())
        // The receipt shows the amount without the ₹ sign used in the list.
        assertEquals("6000.0", receipt.findViewById<TextView>(R.id.textViewAmount).text.toString())
        assertTrue(receipt.findViewById<RadioButton>(R.id.radioButtonCash).isChecked)
        // A cash payment has no order id, so the order field shows "-".
        assertEquals("-", receipt.findViewById<TextView>(R.id.textViewOrder).text.toString())
    }
}
