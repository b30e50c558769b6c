// Stand-in routes for fees: a parent's fee dues, the receipt of a paid installment, order ids for the
// online payment (the gateway's own answer stays with the billing stand-in; markOrderPaid is the gateway's
// notice that an order was paid, called only by a test), and the principal's collection report, installments and
// defaulters. Every answer is computed from the tables fee_installments, student_fees, fee_orders, fee_transactions,
// students, classes and divisions, in the JSON shape of the app's models (their @SerializedName keys).
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy")

fun SchoolBackend.feesRoutes(r: Router) {
    r.get("/api/auth/get-student-fees") { q ->
        val parentId = q.user.int("id")
        val children = table("students").filter { it.int("parent_id") == parentId }.map { it.int("id") }.toSet()
        val rows = table("student_fees").filter { it.int("student_id") in children }
            .sortedWith(compareBy({ it.int("student_id") }, { it.int("installment_id") }, { it.int("id") }))
        mapOf("success" to true, "data" to rows.map { feeJson(it) }, "message" to "")
    }
    r.get("/api/auth/get-transaction-details/{student_fee_id}") { q ->
        q.user
        val sfId = q.path["student_fee_id"]!!.toInt()
        val rows = table("student_fees").filter { it.int("student_fee_id") == sfId }
        if (rows.isEmpty()) throw HttpError(404, "No such fee")
        val student = row("students", rows[0].int("student_id"))
        val tx = table("fee_transactions").firstOrNull { it.int("student_fee_id") == sfId }
        mapOf("status" to "success",
            "transaction" to tx?.let { t -> mapOf("id" to t.int("id"), "fk_int_student_fees_id" to sfId,
                "vchr_order_id" to t.str("order_id"), "vchr_transaction_id" to t.str("transaction_id"),
                "vchr_payment_mode" to "Online", "vchr_payment_channel" to "gateway",
                "datetime_payment_datetime" to t.str("datetime"), "vchr_response_code" to 0,
                "vchr_response_message" to "Transaction Successful") },
            "student_fee_details" to rows.map { feeJson(it) },
            "principal_sign" to "/uploads/principal_sign.png",
            "class_name" to classDivisionName(student),
            "batch" to batchName())
    }
    r.post("/api/auth/generate-orderid") { q ->
        q.user
        val ids = q.require("categoryIds").split(",").mapNotNull { it.trim().toIntOrNull() }
        val fees = ids.map { row("student_fees", it) ?: throw HttpError(422, "Unknown fee $it") }
        val order = JsonObject().apply {
            addProperty("order_id", "ORD" + System.nanoTime())
            addProperty("customer", q.param("customerName"))
            addProperty("fee_ids", fees.joinToString(",") { it.int("id").toString() })
            addProperty("status", "unpaid")
        }
        insert("fee_orders", order)
        mapOf("status" to "success", "orderID" to order.str("order_id"), "message" to "Order created",
            "paymentIds" to order.str("fee_ids"))
    }
    r.get("/api/auth/get-installments") { q ->
        q.user
        mapOf("success" to true, "data" to table("fee_installments").map { installmentJson(it) }, "message" to "")
    }
    r.post("/api/auth/school-fee-report") { q ->
        q.user
        val from = q.param("date_from_date")?.takeIf { it.isNotBlank() }?.let { LocalDate.parse(it, DMY) }
        val to = q.param("date_to_date")?.takeIf { it.isNotBlank() }?.let { LocalDate.parse(it, DMY) }
        val mode = q.param("payment_mode")?.toIntOrNull()
        val classDivs = q.params("classdivision_id[]").mapNotNull { it.toIntOrNull() }.toSet()
        val insts = q.params("fk_int_fee_installment_id[]").mapNotNull { it.toIntOrNull() }.toSet()
        val paid = table("student_fees").filter { f ->
            val date = f.str("paid_date")?.let { LocalDate.parse(it) }
            val student = row("students", f.int("student_id"))
            f.int("paid_status") == 1 && date != null && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to)) &&
                (mode == null || f.int("payment_mode") == mode) && (insts.isEmpty() || f.int("installment_id") in insts) &&
                (classDivs.isEmpty() || student?.int("division_id") in classDivs)
        }
        mapOf("status" to "success", "message" to "",
            "datas" to paid.map { f ->
                val s = row("students", f.int("student_id"))
                val inst = row("fee_installments", f.int("installment_id"))
                mapOf("id" to f.int("id"), "vchr_class_name" to s?.let { row("classes", it.int("class_id"))?.str("name") },
                    "vchr_division_name" to s?.let { row("divisions", it.int("division_id"))?.str("name") },
                    "vchr_student_name" to s?.str("name"), "vchr_admission_no" to s?.str("admission_no"),
                    "vchr_fee_installment" to inst?.str("name"), "vchr_fee_installment_description" to inst?.str("description"),
                    "vchr_fee_category" to f.str("category"), "vchr_fee_fare" to f.get("fare").asDouble,
                    "vchr_fee_category_description" to f.str("category_description"), "vchr_fee_paid_response" to f.str("paid_response"),
                    "int_fee_paid_status" to 1, "vchr_batchname" to batchName(), "batch_id" to 1,
                    "date_fee_paid_date" to LocalDate.parse(f.str("paid_date")).format(DMY), "date_fee_date" to f.str("due_date"),
                    "fk_int_student_id" to f.int("student_id"), "fk_int_fee_installment_id" to f.int("installment_id"),
                    "fk_int_fee_category_id" to f.int("category_id"), "payment_mode" to f.int("payment_mode"))
            },
            "student_array" to paid.filter { it.has("concession_type") || it.has("fine") }.map { f ->
                mapOf("concession_type" to f.get("concession_type")?.takeUnless { it.isJsonNull }?.asInt,
                    "concession" to f.get("concession")?.takeUnless { it.isJsonNull }?.asDouble, "fare" to f.get("fare").asDouble,
                    "fine" to f.get("fine")?.takeUnless { it.isJsonNull }?.asDouble, "partial_payment" to null,
                    "payment_mode" to f.int("payment_mode").toString(), "installment_id" to f.int("installment_id"),
                    "category_id" to f.int("category_id"), "student_id" to f.int("student_id"))
            })
    }
    r.get("/api/auth/get-due-list/{class_division_id}/{installment_id}") { q ->
        q.user
        val div = q.path["class_division_id"]!!.toInt()
        val inst = q.path["installment_id"]!!.toInt()
        val dues = table("student_fees").filter { f ->
            f.int("installment_id") == inst && f.int("paid_status") != 1 && row("students", f.int("student_id"))?.int("division_id") == div
        }.groupBy { it.int("student_id") }
        mapOf("status" to "success", "message" to "", "duelist" to dues.map { (sid, fees) ->
            val s = row("students", sid)
            val parent = s?.let { row("users", it.int("parent_id")) }
            mapOf("id" to sid, "studentName" to s?.str("name"), "studentAdno" to s?.str("admission_no"),
                "studentFather" to s?.str("father_name"), "studentFatherMobile" to parent?.str("mobile"),
                "studentClass" to classDivisionName(s), "installmentId" to inst,
                "amount" to fees.sumOf { dueAmount(it) })
        })
    }
}

/** The gateway's notice that an order was paid (what a real gateway sends the school's server); tests only. */
fun SchoolBackend.markOrderPaid(orderId: String) = synchronized(this) {
    val order = table("fee_orders").first { it.str("order_id") == orderId }
    order.addProperty("status", "paid")
    val now = LocalDateTime.now()
    order.str("fee_ids")!!.split(",").map { row("student_fees", it.toInt())!! }.forEach { f ->
        f.addProperty("paid_status", 1)
        f.addProperty("paid_date", now.toLocalDate().toString())
        f.addProperty("payment_mode", 1)
        if (table("fee_transactions").none { it.int("student_fee_id") == f.int("student_fee_id") })
            insert("fee_transactions", JsonObject().apply {
                addProperty("student_fee_id", f.int("student_fee_id")); addProperty("order_id", orderId)
                addProperty("transaction_id", "TXN" + System.nanoTime()); addProperty("datetime", now.toString())
            })
    }
}

private fun SchoolBackend.dueAmount(f: JsonObject): Double {
    var fare = f.get("fare").asDouble
    val concession = f.get("concession")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
    when (f.int("concession_type")) { 1 -> fare -= concession; 2 -> fare -= fare * concession / 100 }
    fare += f.get("fine")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
    return fare - (f.get("partial_payment")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0)
}

private fun SchoolBackend.classDivisionName(s: JsonObject?): String =
    s?.let { (row("classes", it.int("class_id"))?.str("name") ?: "") + " " + (row("divisions", it.int("division_id"))?.str("name") ?: "") }.orEmpty()

private fun batchName(): String = LocalDate.now().let { d -> val y = if (d.monthValue >= 6) d.year else d.year - 1; "$y-${y + 1}" }

private fun installmentJson(i: JsonObject) = mapOf("id" to i.int("id"), "vchr_fee_installment" to i.str("name"),
    "vchr_fee_installment_description" to i.str("description"), "int_fee_installment_status" to 1,
    "deleted_at" to null, "created_at" to null, "updated_at" to null)

private fun SchoolBackend.feeJson(f: JsonObject): Map<String, Any?> {
    val s = row("students", f.int("student_id"))
    val parent = s?.let { row("users", it.int("parent_id")) }
    val inst = row("fee_installments", f.int("installment_id"))
    fun dbl(k: String) = f.get(k)?.takeUnless { it.isJsonNull }?.asDouble
    return mapOf("id" to f.int("id"), "vchr_fee_fare" to f.get("fare").asDouble, "fk_int_batch_id" to 1,
        "fk_int_installment_id" to f.int("installment_id"), "student_id" to f.int("student_id"),
        "student_fee_id" to f.int("student_fee_id"), "student_fee_paid_response" to f.str("paid_response"),
        "created_at" to f.str("due_date"), "date_fee_paid_date" to f.str("paid_date"),
        "int_fee_paid_status" to f.int("paid_status"), "int_student_fee_status" to 1,
        "vchr_email" to parent?.str("email").orEmpty(), "vchr_father_name" to s?.str("father_name").orEmpty(),
        "vchr_fee_category" to f.str("category"), "fk_int_vendor_id" to 0,
        "vchr_fee_category_description" to f.str("category_description").orEmpty(),
        "vchr_fee_paid_response" to f.str("paid_response").orEmpty(), "vchr_permanent_address" to s?.str("address").orEmpty(),
        "vchr_student_name" to s?.str("name"), "date_fee_date" to f.str("due_date"),
        "vchr_father_mobile" to parent?.str("mobile").orEmpty(),
        "int_fee_concession_type" to f.get("concession_type")?.takeUnless { it.isJsonNull }?.asInt,
        "date_fee_fine" to null, "double_fee_fine" to dbl("fine"), "double_fee_concession_amount" to dbl("concession"),
        "partial_payment_amount" to dbl("partial_payment"),
        "installment" to mapOf("id" to f.int("installment_id"), "vchr_fee_installment" to inst?.str("name")),
        "vendors" to null)
}
