// Stand-in for the online payment gateway (no payment SDK is imported by the app): a plain billing service.
// It answers every checkout unpaid; only a test's own call (markPaid) may make an order count as paid.
package stubs.payment

object PaymentGateway {
    private val paidOrders = HashSet<String>()

    fun interface ResultListener {
        fun onPaymentResult(orderId: String, paid: Boolean)
    }

    fun checkout(orderId: String, amount: Double, listener: ResultListener) {
        listener.onPaymentResult(orderId, paidOrders.contains(orderId))
    }

    fun markPaid(orderId: String) { paidOrders.add(orderId) }

    fun reset() { paidOrders.clear() }
}
