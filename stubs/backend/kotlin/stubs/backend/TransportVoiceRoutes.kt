// Stand-in routes (see SchoolBackend.kt) for bus tracking and bulk voice calls: the school's transport
// endpoints, the GPS-tracking host's /VTS/webservice (positions held in the vehicles table) and the
// bulk-voice host's /VoiceApi/rest/send (each call recorded in voice_calls, its audio kept as an upload).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun SchoolBackend.transportVoiceRoutes(r: Router) {
    r.get("/api/auth/transport-details") { q ->
        val children = table("students").filter { it.int("parent_id") == q.user.int("id") }
        val buses = table("bus_routes").mapNotNull { route ->
            val riding = children.filter { it.int("route_id") == route.int("id") }
            if (riding.isEmpty()) null else busJson(route, riding, riding[0].int("id"))
        }
        mapOf("success" to true, "data" to buses, "message" to "${buses.size} bus(es)")
    }
    // every bus; "studentid" carries the route's id, the key of student-routes/{id}
    r.get("/api/auth/vehicle-list") { q ->
        q.user
        val buses = table("bus_routes").map { route ->
            busJson(route, table("students").filter { it.int("route_id") == route.int("id") }, route.int("id"))
        }
        mapOf("success" to true, "data" to buses, "message" to "${buses.size} bus(es)")
    }
    r.get("/api/auth/student-routes/{id}") { q ->
        q.user
        val id = q.path["id"]!!.toInt()
        val students = table("students").filter { it.int("route_id") == id }.map(::studentJson)
        mapOf("success" to true, "data" to students, "message" to "${students.size} student(s)")
    }
    r.get("/VTS/webservice") { q ->
        if (q.param("token") != "getLiveData") throw HttpError(400, "Unknown request")
        mapOf("root" to mapOf("vehicleData" to table("vehicles").map(::vehicleJson)))
    }

    r.get("/api/auth/get-group-list") { q ->
        q.user
        mapOf("success" to true, "message" to "", "data" to table("groups").map { mapOf("id" to it.int("id"), "title" to it.str("title")) })
    }
    // type 1: roles (6 = non-teaching staff), 2: classes, 3: divisions, 4: groups
    r.post("/api/auth/get-bulk-voice-numbers") { q ->
        q.user
        val ids = q.params("list[]").map { it.toInt() }
        val parentsOf = { pick: (JsonObject) -> Boolean -> table("students").filter(pick).mapNotNull { row("users", it.int("parent_id")) } }
        val users = when (q.int("type")) {
            1 -> table("users").filter { u -> ids.any { it == u.int("role") || it == 6 && u.int("role") in listOf(Roles.STAFF, Roles.LIBRARIAN) } }
            2 -> parentsOf { it.int("class_id") in ids }
            3 -> parentsOf { it.int("division_id") in ids }
            4 -> table("groups").filter { it.int("id") in ids }.flatMap { g -> g.getAsJsonArray("user_ids").mapNotNull { row("users", it.asInt) } }
            else -> throw HttpError(422, "Unknown type")
        }
        val numbers = users.mapNotNull { it.str("mobile") }.distinct()
        if (numbers.isEmpty()) throw HttpError(404, "No numbers found")
        mapOf("success" to true, "data" to numbers, "message" to "${numbers.size} number(s)")
    }
    // Only the presence of userId and password is required and any values are accepted, whereas
    // the bulk-voice host itself would authenticate them.
    r.post("/VoiceApi/rest/send") { q ->
        q.require("userId"); q.require("password")
        val audio = q.files["audioTrack"] ?: throw HttpError(422, "audioTrack is required")
        val list = q.files["phoneList"] ?: throw HttpError(422, "phoneList is required")
        val numbers = String(list.bytes).lines().drop(1).map { it.trim().trim('"').trim() }.filter { it.isNotEmpty() }
        val (valid, invalid) = numbers.partition { n -> n.filter(Char::isDigit).length in 10..12 && n.all { it.isDigit() || it == '+' } }
        if (valid.isEmpty()) return@post mapOf("status" to "error", "mobile" to "", "invalidMobile" to invalid.joinToString(","),
            "transactionId" to "", "statusCode" to "400", "reason" to "No valid mobile number")
        val call = insert("voice_calls", JsonObject().apply {
            add("numbers", JsonArray().apply { valid.forEach(::add) })
            addProperty("audio", storeUpload(audio)); addProperty("send_method", q.param("sendMethod"))
        })
        mapOf("status" to "success", "mobile" to valid.joinToString(","), "invalidMobile" to invalid.joinToString(","),
            "transactionId" to call.int("id").toString(), "statusCode" to "200", "reason" to "")
    }
}

/** BusTrack.BusModel: the route's bus, its driver, the [riding] children and its latest position. */
private fun SchoolBackend.busJson(route: JsonObject, riding: List<JsonObject>, studentid: Int): Map<String, Any?> {
    val v = row("vehicles", route.int("vehicle_id"))!!
    return mapOf("imeino" to v.str("imeino"), "vehicle_slno" to v.str("slno"), "vehicle_no" to v.str("vehicle_no"),
        "route_title" to route.str("title"), "children_names" to riding.joinToString(", ") { it.str("name").orEmpty() },
        "staff_name" to v.str("driver_name"), "staff_mobile" to v.str("driver_mobile"), "staff_photo" to v.str("driver_photo"),
        "studentid" to studentid, "vehicle_details" to vehicleJson(v))
}

/** BusTrack.VehicleModel */
private fun vehicleJson(v: JsonObject) = mapOf("imeino" to v.str("imeino"), "latitude" to v.get("latitude").asDouble,
    "longitude" to v.get("longitude").asDouble, "location" to v.str("location"), "status" to v.str("status"), "speed" to v.str("speed"))

