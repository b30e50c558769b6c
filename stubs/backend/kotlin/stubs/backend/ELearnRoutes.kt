// E-learning, live classes and classroom conference routes of the backend stand-in:
// online classes (table online_classes), their study material (online_class_materials), who watched
// them (online_class_views), and the reads these screens need from the shared tables (students,
// subjects, divisions, classes, users). A teacher subject is a subject of a class taught in one of its
// divisions: its id is subject id * 100 + division id.
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private const val PER_PAGE = 10

fun SchoolBackend.elearnRoutes(r: Router) {
    // ---- online classes ----
    r.get("/api/auth/online-class-list") { q ->
        val list = table("online_classes").filter { it.int("teacher_id") == q.user.int("id") }.sortedByDescending { it.int("id") }
        mapOf("success" to true, "data" to list.map { onlineClassJson(it) }, "message" to "${list.size} class(es)")
    }
    r.get("/api/auth/teacher-subject-online-class/{teacher_subject_id}") { q ->
        q.user
        val ts = q.path["teacher_subject_id"]!!.toInt()
        page(table("online_classes").filter { it.int("teacher_subject_id") == ts }, q)
    }
    r.get("/api/auth/subject-online-class/{teacher_subject_id}/{student_id}") { q ->
        val ts = q.path["teacher_subject_id"]!!.toInt()
        val student = ownStudent(q, q.path["student_id"]!!.toInt())
        page(classesFor(student).filter { it.int("teacher_subject_id") == ts }, q)
    }
    r.get("/api/auth/student-online-class/{id}") { q ->
        val list = classesFor(ownStudent(q, q.path["id"]!!.toInt()))
        mapOf("success" to true, "data" to list.map { onlineClassJson(it) }, "message" to "${list.size} class(es)")
    }
    r.get("/api/auth/today-online-class/{id}") { q ->
        val today = LocalDate.now().toString()
        val list = classesFor(ownStudent(q, q.path["id"]!!.toInt())).filter {
            it.str("stime").orEmpty().startsWith(today) || it.str("created_at").orEmpty().startsWith(today)
        }
        mapOf("success" to true, "data" to list.map { onlineClassJson(it) }, "message" to "${list.size} class(es) today")
    }
    r.post("/api/auth/online-class") { q ->
        val user = q.user
        val topic = q.param("vchr_online_class_topic")?.trim()
        if (topic.isNullOrEmpty()) throw HttpError(422, "The vchr_online_class_topic field is required.")
        val ts = q.int("teacher_subject_id")
        val row = JsonObject().apply {
            addProperty("code", q.param("stream_id")?.takeIf { it.isNotBlank() } ?: ("c" + System.nanoTime().toString(36)))
            addProperty("teacher_subject_id", ts)
            addProperty("target_id", q.int("class_division_id"))
            addProperty("target_type", q.param("int_target_type")?.toIntOrNull() ?: 0)
            addProperty("video_type", q.param("int_video_type")?.toIntOrNull() ?: 0)
            addProperty("is_published", q.param("int_is_published")?.toIntOrNull() ?: 1)
            addProperty("status", q.param("online_class_status")?.toIntOrNull() ?: 0)
            addProperty("topic", topic)
            addProperty("description", q.param("text_online_class_description").orEmpty())
            addProperty("link", q.param("online_class_link")?.takeIf { it.isNotBlank() })
            addProperty("stime", q.param("date_online_class_stime"))
            addProperty("etime", q.param("date_online_class_etime"))
            addProperty("teacher_id", user.int("id"))
            addProperty("created_at", LocalDateTime.now().format(STAMP))
        }
        insert("online_classes", row)
        mapOf("success" to true, "message" to row.str("code"), "id" to row.int("id"))
    }
    r.add("PUT", "/api/auth/online-class-list/{id}") { q ->
        q.user
        val row = onlineClass(q.path["id"]!!.toInt())
        q.param("online_class_link")?.let { row.addProperty("link", it.takeIf { l -> l.isNotBlank() }) }
        q.param("date_online_class_stime")?.let { row.addProperty("stime", it) }
        q.param("date_online_class_etime")?.let { row.addProperty("etime", it) }
        q.param("vchr_online_class_topic")?.let { row.addProperty("topic", it) }
        q.param("text_online_class_description")?.let { row.addProperty("description", it) }
        q.param("int_is_published")?.toIntOrNull()?.let { row.addProperty("is_published", it) }
        q.param("teacher_subject_id")?.toIntOrNull()?.let { row.addProperty("teacher_subject_id", it) }
        q.param("class_division_id")?.toIntOrNull()?.let { row.addProperty("target_id", it) }
        mapOf("success" to true, "message" to row.str("code"), "id" to row.int("id"))
    }
    r.post("/api/auth/online-class-status/{id}") { q ->
        q.user
        val row = onlineClass(q.path["id"]!!.toInt())
        row.addProperty("status", q.int("status"))
        mapOf("status" to "success", "message" to "Online class status changed")
    }
    r.get("/api/auth/delete-video/{id}") { q ->
        val row = onlineClass(q.path["id"]!!.toInt())
        if (row.int("teacher_id") != q.user.int("id")) throw HttpError(403, "Not your class")
        table("online_classes").remove(row)
        table("online_class_materials").removeIf { it.int("online_class_id") == row.int("id") }
        mapOf("success" to true, "message" to "Class deleted")
    }
    r.post("/api/auth/share-online-class") { q ->
        val user = q.user
        val ts = q.int("teacher_subject_id")
        val code = q.require("vchr_online_class_code")
        val source = table("online_classes").firstOrNull { it.str("code") == code }
        val row = JsonObject().apply {
            addProperty("code", code)
            addProperty("teacher_subject_id", ts)
            addProperty("target_id", q.int("class_division_id"))
            addProperty("target_type", 0)
            addProperty("video_type", source?.int("video_type") ?: 1)
            addProperty("is_published", source?.int("is_published", 1) ?: 1)
            addProperty("status", source?.int("status") ?: 0)
            addProperty("topic", q.param("vchr_online_class_topic").orEmpty())
            addProperty("description", q.param("text_online_class_description").orEmpty())
            addProperty("link", q.param("online_class_link")?.takeIf { it.isNotBlank() })
            addProperty("stime", q.param("date_online_class_stime")?.takeIf { it.isNotBlank() })
            addProperty("etime", q.param("date_online_class_etime")?.takeIf { it.isNotBlank() })
            addProperty("teacher_id", user.int("id"))
            addProperty("created_at", LocalDateTime.now().format(STAMP))
        }
        insert("online_classes", row)
        mapOf("success" to true, "message" to "Class shared", "id" to row.int("id"))
    }
    r.post("/api/auth/online-class-seen-status/{onlineclass_id}/{student_id}") { q ->
        val oc = onlineClass(q.path["onlineclass_id"]!!.toInt())
        val student = ownStudent(q, q.path["student_id"]!!.toInt())
        val views = table("online_class_views")
        if (views.none { it.int("online_class_id") == oc.int("id") && it.int("student_id") == student.int("id") }) {
            insert("online_class_views", JsonObject().apply {
                addProperty("online_class_id", oc.int("id")); addProperty("student_id", student.int("id"))
                addProperty("seen_at", LocalDateTime.now().format(STAMP))
            })
        }
        val seen = views.filter { it.int("online_class_id") == oc.int("id") }
        mapOf("success" to true, "data" to seen.map { emptyMap<String, Any>() }, "message" to "${seen.size} viewer(s)")
    }

    // ---- study material ----
    r.get("/api/auth/study-material-list") { q ->
        q.user
        val id = q.int("online_class_id")
        val docs = table("online_class_materials").filter { it.int("online_class_id") == id }
        mapOf("success" to true, "data" to docs.map { mapOf("id" to it.int("id"), "material" to it.str("material")) },
            "message" to "${docs.size} document(s)")
    }
    r.post("/api/auth/online-study-material") { q ->
        q.user
        val oc = onlineClass(q.int("online_class_id"))
        val file = q.files.values.firstOrNull() ?: throw HttpError(422, "The material field is required.")
        insert("online_class_materials", JsonObject().apply {
            addProperty("online_class_id", oc.int("id"))
            addProperty("material", storeUpload(file))
            addProperty("description", q.param("text_material_description").orEmpty())
        })
        mapOf("success" to true, "message" to "Document added")
    }
    r.add("DELETE", "/api/auth/online-study-material/{id}") { q ->
        q.user
        val id = q.path["id"]!!.toInt()
        if (!table("online_class_materials").removeIf { it.int("id") == id }) throw HttpError(404, "No such document")
        mapOf("success" to true, "message" to "Document deleted", "status" to "success")
    }

    // ---- classroom conference: the room of a class division and its students ----
    r.get("/api/auth/conference-room/{class_id}/{division_id}") { q ->
        q.user
        val c = q.path["class_id"]!!.toInt(); val d = q.path["division_id"]!!.toInt()
        row("divisions", d)?.takeIf { it.int("class_id") == c } ?: throw HttpError(404, "No Room Found")
        val students = table("students").filter { it.int("class_id") == c && it.int("division_id") == d }
        mapOf("success" to true, "conference" to mapOf("memebers" to emptyList<Any>(), "room_id" to "classroom_${c}_$d"),
            "students" to students.map { studentJson(it) }, "message" to "Room found")
    }
}

private fun SchoolBackend.onlineClass(id: Int): JsonObject =
    row("online_classes", id) ?: throw HttpError(404, "No such online class")

/** The student [id], if it is a child of the calling parent (teachers may look at any student). */
private fun SchoolBackend.ownStudent(q: Request, id: Int): JsonObject {
    val s = row("students", id) ?: throw HttpError(404, "No such student")
    if (q.user.int("role") == Roles.PARENT && s.int("parent_id") != q.user.int("id")) throw HttpError(403, "Not your child")
    return s
}

/** Published classes for a student's division (target type 0) or whole class (1), newest first. */
private fun SchoolBackend.classesFor(student: JsonObject): List<JsonObject> =
    table("online_classes").filter {
        it.int("is_published", 1) == 1 && when (it.int("target_type")) {
            1 -> it.int("target_id") == student.int("class_id")
            else -> it.int("target_id") == student.int("division_id")
        }
    }.sortedByDescending { it.int("id") }

private fun SchoolBackend.page(list: List<JsonObject>, q: Request): Map<String, Any?> {
    val sorted = list.sortedByDescending { it.int("id") }
    val page = q.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val last = maxOf(1, (sorted.size + PER_PAGE - 1) / PER_PAGE)
    val items = sorted.drop((page - 1) * PER_PAGE).take(PER_PAGE)
    return mapOf("success" to true, "message" to "${items.size} class(es)", "data" to mapOf(
        "current_page" to page, "last_page" to last, "per_page" to PER_PAGE, "data" to items.map { onlineClassJson(it) }))
}

/** LiveClass.liveVideoBroadcaster.OnlineClassModel (its field names). */
private fun SchoolBackend.onlineClassJson(o: JsonObject): Map<String, Any?> {
    val ts = o.int("teacher_subject_id")
    val subject = row("subjects", ts / 100)
    val div = row("divisions", if (o.int("target_type") == 0) o.int("target_id") else ts % 100)
    val cls = row("classes", if (o.int("target_type") == 1) o.int("target_id") else div?.int("class_id") ?: 0)
    val teacher = row("users", o.int("teacher_id"))
    return mapOf("id" to o.int("id"), "online_class_code" to o.str("code"),
        "int_class_division_id" to o.int("target_id"), "int_teacher_subject_id" to ts,
        "online_class_topic" to o.str("topic"), "online_class_link" to o.str("link"),
        "online_class_stime" to o.str("stime"), "online_class_etime" to o.str("etime"),
        "online_class_description" to o.str("description").orEmpty(), "online_class_status" to o.int("status"),
        "class_name" to cls?.str("name").orEmpty(), "division_name" to (if (o.int("target_type") == 0) div?.str("name") else "").orEmpty(),
        "subject_name" to subject?.str("name").orEmpty(), "photo" to teacher?.str("photo"),
        "teacher_user_id" to o.int("teacher_id"), "name" to teacher?.str("name"), "target_type" to o.int("target_type"),
        "video_type" to o.int("video_type"), "view_count" to table("online_class_views").count { it.int("online_class_id") == o.int("id") },
        "is_published" to o.int("is_published", 1), "is_viewed" to 0, "created_at" to o.str("created_at"))
}
