// Stand-in routes for the daily (hour) schedule and the online class links: teachers'
// subjects per class division, hour-timetable slots with their meeting link, hour attendance and
// its count report, class tokens for starting/joining a slot, and the class-link list of a teacher,
// of the school (principal) and of a child. Answers are computed from the tables (subjects,
// divisions, classes, students, users, hour_timetable, hour_attendance, online_class_links,
// zoom_rooms) in the JSON shape of the app's models.
package stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Registers handlers on the given router that read and change the backend's in-memory tables and
 * answer with maps shaped like the app's models, most of them wrapped as success, data and an
 * empty message. Writes edit the stored JsonObject rows in place, so a PUT changes the same row
 * that later GETs read. Scheduling inserts one slot per requested teacher_subject_id, looked up in
 * the list built by teacherSubjects. Saving hour attendance drops the slot's earlier marks,
 * inserts the new ones and sets attendance_status to 2. Link lists are sorted by stime, latest
 * first, and cut into pages of ten.
 */
fun SchoolBackend.scheduleLinksRoutes(r: Router) {
    // ---- every subject, one per class division (teacher_subject_id = subject * 100 + division) ----
    r.get("/api/auth/get-all-teacher-subjects") { q -> q.user; slOk(teacherSubjects()) }
    r.get("/api/auth/get-zoom-rooms") { q -> q.user; slOk(table("zoom_rooms")) }

    // ---- hour timetable ----
    r.get("/api/auth/hour-timetable") { q ->
        q.user
        val date = q.require("hour_timetable_date")
        val classId = q.param("class_id")?.toIntOrNull()
        val divisionId = q.param("division_id")?.toIntOrNull()
        val teacherId = q.param("teacher_id")?.toIntOrNull()
        slOk(table("hour_timetable").filter {
            it.str("date") == date && (classId == null || it.int("class_id") == classId) &&
                (divisionId == null || it.int("division_id") == divisionId) && (teacherId == null || it.int("user_id") == teacherId)
        }.sortedBy { it.str("start_time") }.map { slotJson(it) })
    }
    r.post("/api/auth/hour-timetable") { q ->
        val user = q.user
        if (user.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers schedule classes")
        val ids = JsonParser.parseString(q.require("teacher_subject_id")).asJsonArray.map { it.asInt }
        if (ids.isEmpty()) throw HttpError(422, "The teacher subject id field is required.")
        val date = q.require("hour_timetable_date")
        val start = slTime(q.require("start_time")); val end = slTime(q.require("end_time"))
        if (end <= start) throw HttpError(422, "The end time must be after the start time.")
        var last: JsonObject? = null
        for (id in ids) {
            val ts = teacherSubjects().firstOrNull { it["teacher_subject_id"] == id } ?: throw HttpError(404, "No teacher subject $id")
            last = insert("hour_timetable", JsonObject().apply {
                addProperty("user_id", user.int("id")); addProperty("subject_id", ts["id"] as Int)
                addProperty("teacher_subject_id", id); addProperty("class_id", ts["fk_int_class_id"] as Int)
                addProperty("division_id", ts["fk_int_division_id"] as Int); addProperty("date", date)
                addProperty("start_time", start); addProperty("end_time", end)
                addProperty("topic", q.param("subject_topic").orEmpty()); addProperty("external_link", q.param("external_link").orEmpty())
                addProperty("zoom_email", q.param("zoom_email")); addProperty("attendance_status", 1); addProperty("publish_status", 1)
                addProperty("created_at", LocalDateTime.now().format(SL_STAMP))
            })
        }
        mapOf("success" to true, "message" to "Schedule created", "id" to last!!.int("id"))
    }
    r.add("PUT", "/api/auth/hour-timetable/{id}") { q ->
        val slot = ownSlot(q)
        val start = slTime(q.require("start_time")); val end = slTime(q.require("end_time"))
        if (end <= start) throw HttpError(422, "The end time must be after the start time.")
        slot.addProperty("date", q.require("hour_timetable_date")); slot.addProperty("start_time", start); slot.addProperty("end_time", end)
        slot.addProperty("topic", q.param("subject_topic").orEmpty()); slot.addProperty("external_link", q.param("external_link").orEmpty())
        mapOf("success" to true, "message" to "Schedule updated", "id" to slot.int("id"))
    }
    r.add("DELETE", "/api/auth/hour-timetable/{id}") { q ->
        val slot = ownSlot(q)
        table("hour_timetable").remove(slot)
        table("hour_attendance").removeIf { it.int("hour_timetable_id") == slot.int("id") }
        mapOf("success" to true, "message" to "Schedule deleted", "status" to "success")
    }
    // a class token to start (teacher) or join (parent, for a child of the slot's division) the slot's meeting
    r.get("/api/auth/generate-class-token") { q ->
        val user = q.user
        val slot = row("hour_timetable", q.int("hour_timetable_id")) ?: throw HttpError(404, "No such schedule")
        q.param("student_id")?.toIntOrNull()?.let { sid ->
            val student = row("students", sid) ?: throw HttpError(404, "No such student")
            if (user.int("role") == Roles.PARENT && student.int("parent_id") != user.int("id")) throw HttpError(403, "Not your child")
            if (student.int("division_id") != slot.int("division_id")) throw HttpError(403, "Not in this class")
        } ?: run { if (user.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers start a class") }
        val token = (1..32).map { "0123456789abcdef"[(Math.random() * 16).toInt()] }.joinToString("")
        table("class_tokens").add(JsonObject().apply {
            addProperty("token", token); addProperty("user_id", user.int("id")); addProperty("hour_timetable_id", slot.int("id"))
        })
        mapOf("success" to true, "message" to "Token generated", "data" to token, "meet_url" to "$baseUrl/meet", "room" to "hour-${slot.int("id")}")
    }

    // ---- hour attendance ----
    r.get("/api/auth/hour-attendance") { q ->
        q.user
        val slot = row("hour_timetable", q.int("hour_timetable_id")) ?: throw HttpError(404, "No such schedule")
        mapOf("success" to true, "message" to "",
            "student_list" to slotStudents(slot).map { studentJson(it) },
            "attendance_data" to table("hour_attendance").filter { it.int("hour_timetable_id") == slot.int("id") }.map {
                mapOf("id" to it.int("id"), "fk_int_hour_timetable_id" to it.int("hour_timetable_id"),
                    "fk_int_student_id" to it.int("student_id"), "int_attendance_type" to it.int("type"))
            })
    }
    // student_id: JSON {studentId: 1 present | 2 absent | 3 late}
    r.post("/api/auth/hour-attendance") { q ->
        if (q.user.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers mark attendance")
        val slot = row("hour_timetable", q.int("hour_timetable_id")) ?: throw HttpError(404, "No such schedule")
        val marks = JsonParser.parseString(q.require("student_id")).asJsonObject.entrySet().map { it.key.toInt() to it.value.asInt }
        val ids = slotStudents(slot).map { it.int("id") }.toSet()
        for ((sid, type) in marks) {
            if (sid !in ids) throw HttpError(422, "Student $sid is not in this class")
            if (type !in 1..3) throw HttpError(422, "Unknown attendance type $type")
        }
        table("hour_attendance").removeIf { it.int("hour_timetable_id") == slot.int("id") }
        for ((sid, type) in marks) insert("hour_attendance", JsonObject().apply {
            addProperty("hour_timetable_id", slot.int("id")); addProperty("student_id", sid); addProperty("type", type)
        })
        slot.addProperty("attendance_status", 2)
        mapOf("success" to true, "message" to "Attendance saved", "status" to "success")
    }
    r.get("/api/auth/get-hour-attendance-count-report") { q ->
        q.user
        val from = q.require("from_date"); val to = q.require("to_date")
        val classId = q.int("class_id"); val divisionId = q.int("division_id")
        val slots = table("hour_timetable").filter {
            it.int("class_id") == classId && it.int("division_id") == divisionId && it.str("date").orEmpty() in from..to
        }.map { it.int("id") }.toSet()
        val marks = table("hour_attendance").filter { it.int("hour_timetable_id") in slots }
        slOk(table("students").filter { it.int("class_id") == classId && it.int("division_id") == divisionId }.sortedBy { it.int("roll_no") }.map { s ->
            val own = marks.filter { it.int("student_id") == s.int("id") }
            mapOf("roll_number" to s.int("roll_no").toString(), "student_name" to s.str("name"),
                "present" to own.count { it.int("type") == 1 }, "absent" to own.count { it.int("type") == 2 },
                "late" to own.count { it.int("type") == 3 }, "total_attendance" to own.size)
        })
    }

    // ---- online class links ----
    r.get("/api/auth/online-class-links") { q ->
        q.user
        slOk(slPage(table("online_class_links").sortedByDescending { it.str("stime") }.map { linkJson(it) }, q.param("page")?.toIntOrNull() ?: 1))
    }
    r.get("/api/auth/teacher-scheduled-class") { q ->
        val me = q.user.int("id")
        slOk(slPage(table("online_class_links").filter { it.int("teacher_id") == me }.sortedByDescending { it.str("stime") }.map { linkJson(it) },
            q.param("page")?.toIntOrNull() ?: 1))
    }
    r.get("/api/auth/student-scheduled-class/{id}") { q ->
        val user = q.user
        val student = row("students", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such student")
        if (user.int("role") == Roles.PARENT && student.int("parent_id") != user.int("id")) throw HttpError(403, "Not your child")
        slOk(slPage(table("online_class_links").filter {
            it.int("class_id") == student.int("class_id") && (it.int("target_type") == 0 || it.int("division_id") == student.int("division_id"))
        }.sortedByDescending { it.str("stime") }.map { linkJson(it) }, q.param("page")?.toIntOrNull() ?: 1))
    }
    r.post("/api/auth/online-class-links") { q ->
        val user = q.user
        if (user.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers add class links")
        val targetType = q.int("int_target_type")
        val link = insert("online_class_links", JsonObject().apply {
            addProperty("subject_id", q.int("subject_id")); addProperty("target_type", targetType)
            addProperty("class_id", q.int("class_id"))
            addProperty("division_id", if (targetType == 1) q.int("fk_int_division_id") else null)
            addProperty("teacher_id", user.int("id")); addProperty("title", q.require("online_class_title"))
            addProperty("link", q.param("vchr_online_class_link").orEmpty()); addProperty("stime", q.require("date_online_class_stime"))
            addProperty("duration", q.require("double_online_class_duration").toDouble())
            addProperty("description", q.param("text_online_class_description")); addProperty("video_link", q.param("vchr_online_class_video_link"))
            addProperty("status", q.int("int_online_class_status"))
        })
        mapOf("success" to true, "message" to "Class link created", "id" to link.int("id"))
    }
    r.add("PUT", "/api/auth/online-class-links/{id}") { q ->
        val link = ownLink(q)
        link.addProperty("title", q.require("vchr_online_class_title")); link.addProperty("stime", q.require("date_online_class_stime"))
        link.addProperty("video_link", q.param("vchr_online_class_video_link")); link.addProperty("link", q.param("vchr_online_class_link").orEmpty())
        link.addProperty("description", q.param("text_online_class_description"))
        link.addProperty("duration", q.require("double_online_class_duration").toDouble()); link.addProperty("status", q.int("int_online_class_status"))
        mapOf("success" to true, "message" to "Class link updated", "id" to link.int("id"))
    }
    r.add("DELETE", "/api/auth/online-class-links/{id}") { q ->
        table("online_class_links").remove(ownLink(q))
        mapOf("success" to true, "message" to "Class link deleted", "status" to "success")
    }
}

private val SL_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private const val SL_PER_PAGE = 10

private fun slOk(data: Any?) = mapOf("success" to true, "data" to data, "message" to "")

private fun slPage(items: List<Any>, page: Int): Map<String, Any?> {
    val last = maxOf(1, (items.size + SL_PER_PAGE - 1) / SL_PER_PAGE)
    return mapOf("current_page" to page, "last_page" to last, "per_page" to SL_PER_PAGE,
        "data" to items.drop((page - 1) * SL_PER_PAGE).take(SL_PER_PAGE))
}

/** "HH:mm" or "HH:mm:ss" -> "HH:mm:ss". */
private fun slTime(t: String): String = t.trim().let { if (Regex("\\d{1,2}:\\d{2}").matches(it)) "$it:00" else it }.padStart(8, '0')

private fun slIsPrincipal(u: JsonObject) = u.str("designation").orEmpty().trim().lowercase() in
    setOf("principal", "administrator", "vice principal", "manager", "headmistress")

/** Homework.SubjectModel: each subject of a class in each division of that class. */
private fun SchoolBackend.teacherSubjects(): List<Map<String, Any?>> = table("subjects").flatMap { s ->
    val cls = row("classes", s.int("class_id"))
    val teacher = row("users", s.int("teacher_id"))
    table("divisions").filter { it.int("class_id") == s.int("class_id") }.map { d ->
        mapOf("id" to s.int("id"), "fk_int_class_id" to s.int("class_id"), "fk_int_division_id" to d.int("id"), "fk_int_batch_id" to 1,
            "vchr_class_name" to cls?.str("name"), "vchr_subject_name" to s.str("name"), "vchr_division_name" to d.str("name"),
            "teacher_subject_id" to s.int("id") * 100 + d.int("id"), "name" to teacher?.str("name"), "class_division_id" to d.int("id"),
            "int_class_numeric" to (cls?.int("numeric") ?: 0), "teacher_user_id" to s.int("teacher_id"))
    }
}.sortedWith(compareBy({ it["fk_int_class_id"] as Int }, { it["fk_int_division_id"] as Int }))

private fun SchoolBackend.slotStudents(slot: JsonObject) = table("students")
    .filter { it.int("class_id") == slot.int("class_id") && it.int("division_id") == slot.int("division_id") }.sortedBy { it.int("roll_no") }

private fun SchoolBackend.ownSlot(q: Request): JsonObject {
    val slot = row("hour_timetable", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such schedule")
    if (slot.int("user_id") != q.user.int("id") && !slIsPrincipal(q.user)) throw HttpError(403, "Not your schedule")
    return slot
}

private fun SchoolBackend.ownLink(q: Request): JsonObject {
    val link = row("online_class_links", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such class link")
    if (link.int("teacher_id") != q.user.int("id") && !slIsPrincipal(q.user)) throw HttpError(403, "Not your class link")
    return link
}

private fun SchoolBackend.subjectJson(subjectId: Int, divisionId: Int?): Map<String, Any?> =
    teacherSubjects().firstOrNull { it["id"] == subjectId && (divisionId == null || it["fk_int_division_id"] == divisionId) }
        ?: mapOf("id" to subjectId, "vchr_subject_name" to row("subjects", subjectId)?.str("name"))

private fun SchoolBackend.classJsonOf(id: Int) = row("classes", id).let { c ->
    mapOf("pk_int_class_id" to id, "vchr_class_name" to c?.str("name"), "int_class_numeric" to (c?.int("numeric") ?: 0).toString(),
        "text_class_description" to c?.str("description"))
}

private fun SchoolBackend.divisionJsonOf(id: Int) = mapOf("pk_int_division_id" to id, "vchr_division_name" to row("divisions", id)?.str("name"))

/** Dailyschedule.DailyScheduleModel. */
private fun SchoolBackend.slotJson(t: JsonObject): Map<String, Any?> = mapOf("id" to t.int("id"), "fk_int_batch_id" to 1,
    "fk_int_user_id" to t.int("user_id"), "fk_int_subject_id" to t.int("subject_id"), "fk_int_class_id" to t.int("class_id"),
    "fk_int_division_id" to t.int("division_id"), "vchr_external_link" to t.str("external_link"),
    "date_hour_timetable_date" to t.str("date"), "time_start_time" to t.str("start_time"), "time_end_time" to t.str("end_time"),
    "vchr_subject_topic" to t.str("topic"), "int_attendance_status" to t.int("attendance_status"),
    "int_publish_status" to t.int("publish_status"), "int_hour_timetable_status" to 1,
    "subject" to subjectJson(t.int("subject_id"), t.int("division_id")), "class" to classJsonOf(t.int("class_id")),
    "division" to divisionJsonOf(t.int("division_id")), "user" to row("users", t.int("user_id"))?.let { userJson(it) },
    "deleted_at" to null, "created_at" to t.str("created_at").orEmpty(), "updated_at" to t.str("created_at").orEmpty())

/** OnlineClassLinks.OnlineClassLinkModel. */
private fun SchoolBackend.linkJson(l: JsonObject): Map<String, Any?> {
    val divisionId = l.get("division_id")?.takeUnless { it.isJsonNull }?.asInt
    return mapOf("id" to l.int("id"), "fk_int_subject_id" to l.int("subject_id"), "int_target_type" to l.int("target_type"),
        "fk_int_class_id" to l.int("class_id"), "fk_int_division_id" to divisionId, "fk_int_teacher_id" to l.int("teacher_id"),
        "vchr_online_class_title" to l.str("title"), "vchr_online_class_link" to l.str("link"), "date_online_class_stime" to l.str("stime"),
        "double_online_class_duration" to l.get("duration").asDouble, "text_online_class_description" to l.str("description"),
        "vchr_online_class_video_link" to l.str("video_link"), "int_online_class_status" to l.int("status"),
        "subject" to subjectJson(l.int("subject_id"), divisionId), "division" to divisionId?.let { divisionJsonOf(it) },
        "class" to classJsonOf(l.int("class_id")), "user" to row("users", l.int("teacher_id"))?.let { userJson(it) })
}
