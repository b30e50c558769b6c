// Stand-in routes of the school backend for marks (exam types, mark lists, a student's results and
// progress report), test papers and the e-diary (entries, parents' replies), computed from the
// shared tables (users, classes, divisions, students, subjects) and this area's
// tables exam_types, marklists, marks, testpapers, ediaries, ediary_replies.
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Keeps marks, test papers and e-diary entries, all tied to teacher subjects that
 * allTeacherSubjects rebuilds on each call by pairing every subject with each division of its
 * class, so subject 4 in division 12 gets id 412. Writes pass ownsSubject, which admits the
 * subject's teacher, that division's class teacher, or a user whose trimmed, lowercased
 * designation is in the principal set, and parent reads pass child, which stops a parent at other
 * parents' children. Mark forms send students[id][mark] and students[id][remarks] keys, which
 * marks groups per student and checkMarks limits to blank, -1 for absent, or 0 up to the total
 * before saveMarks stores them.
 */
private val EXAM_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private const val EXAM_PER_PAGE = 10

private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        null -> add(k, null)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        else -> addProperty(k, v.toString())
    }
}

/** "dd-MM-yyyy" (as the app sends dates) or ISO, to ISO. */
private fun isoDate(s: String): String = Regex("(\\d{1,2})-(\\d{1,2})-(\\d{4})").matchEntire(s.trim())
    ?.let { m -> LocalDate.of(m.groupValues[3].toInt(), m.groupValues[2].toInt(), m.groupValues[1].toInt()).toString() }
    ?: LocalDate.parse(s.trim()).toString()

private fun <T> page(rows: List<T>, page: Int): Map<String, Any?> {
    val last = maxOf(1, (rows.size + EXAM_PER_PAGE - 1) / EXAM_PER_PAGE)
    return mapOf("current_page" to page, "data" to rows.drop((page - 1) * EXAM_PER_PAGE).take(EXAM_PER_PAGE),
        "last_page" to last, "per_page" to EXAM_PER_PAGE)
}

private fun ok(message: String, data: Any? = null) = mapOf("success" to true, "message" to message, "data" to data)

fun SchoolBackend.examRoutes(r: Router) {
    val isPrincipal = { u: JsonObject -> u.str("designation")?.trim()?.lowercase() in
        setOf("principal", "admin", "vice principal", "manager", "headmistress") }

    // ---- shapes ----------------------------------------------------------------------------
    /** Homework.SubjectModel for a teacher subject (a subject taught in one division; id = subject id * 100 + division id). */
    fun subjectJson(ts: JsonObject): Map<String, Any?> {
        val subject = row("subjects", ts.int("subject_id"))
        val division = row("divisions", ts.int("division_id"))
        val cls = row("classes", division?.int("class_id") ?: 0)
        return mapOf("id" to ts.int("subject_id"), "fk_int_class_id" to cls?.int("id"), "fk_int_division_id" to ts.int("division_id"),
            "fk_int_batch_id" to 1, "vchr_class_name" to cls?.str("name"), "vchr_subject_name" to subject?.str("name"),
            "vchr_division_name" to division?.str("name"), "teacher_subject_id" to ts.int("id"),
            "name" to row("users", ts.int("teacher_id"))?.str("name"), "class_division_id" to ts.int("division_id"),
            "int_class_numeric" to cls?.int("numeric"))
    }
    /** Student.StudentModel (the members the screens read). */
    fun studentJson(s: JsonObject): Map<String, Any?> {
        val division = row("divisions", s.int("division_id"))
        val cls = row("classes", s.int("class_id"))
        return mapOf("id" to s.int("id"), "vchr_admission_no" to s.str("admission_no"), "vchr_student_name" to s.str("name"),
            "int_class_id" to s.int("class_id"), "int_division_id" to s.int("division_id"), "fk_int_batch_id" to 1,
            "vchr_dob" to s.str("dob"), "vchr_gender" to s.str("gender"), "vchr_roll_number" to s.int("roll_no").toString(),
            "vchr_photo" to s.str("photo"), "parent_user_id" to s.int("parent_id"), "int_parent_id" to s.int("parent_id"),
            "student_id" to s.int("id"), "int_student_status" to 1, "int_class_numeric" to cls?.int("numeric"),
            "vchr_class_name" to cls?.str("name"), "vchr_division_name" to division?.str("name"))
    }
    fun examTypeJson(t: JsonObject) = mapOf("exam_id" to t.int("id"), "exam_title" to t.str("title"), "description" to t.str("description"),
        "id" to t.int("id"), "vchr_exam_title" to t.str("title"), "exam_type_id" to t.int("id").toString(),
        "longtext_description" to t.str("description"))
    /** Exam.MarksModel for a mark list (its students' marks left out). */
    fun markListJson(m: JsonObject): Map<String, Any?> {
        val ts = teacherSubject(m.int("teacher_subject_id"))
        val s = ts?.let(::subjectJson)
        val type = row("exam_types", m.int("exam_type_id"))
        return mapOf("marklist_id" to m.int("id"), "pkid" to m.int("id"), "id" to m.int("id"), "exam_name" to type?.str("title"),
            "markname" to type?.str("title"), "subject_name" to s?.get("vchr_subject_name"), "total_mark" to m.str("total"),
            "description" to type?.str("description"), "primary_mark_status" to m.int("publish_status"),
            "vchr_class_name" to s?.get("vchr_class_name"), "vchr_division_name" to s?.get("vchr_division_name"),
            "fk_int_batch_id" to 1, "vchr_batchname" to "${LocalDate.now().year}", "created_at" to m.str("created_at"))
    }
    /** Exam.MarksModel for one student's row in a mark list. */
    fun studentMarkJson(m: JsonObject, s: JsonObject): Map<String, Any?> {
        val mark = table("marks").firstOrNull { it.int("marklist_id") == m.int("id") && it.int("student_id") == s.int("id") }
        return markListJson(m) + mapOf("student_id" to s.int("id"), "id" to s.int("id"), "student_name" to s.str("name"),
            "vchr_student_name" to s.str("name"), "roll_number" to s.int("roll_no"), "vchr_roll_number" to s.int("roll_no").toString(),
            "mark" to mark?.str("mark"), "text_remarks" to mark?.str("remarks"))
    }
    fun testPaperJson(t: JsonObject): Map<String, Any?> {
        val s = teacherSubject(t.int("teacher_subject_id"))?.let(::subjectJson)
        return mapOf("id" to t.int("id"), "vchr_subject_name" to s?.get("vchr_subject_name"), "vchr_class_name" to s?.get("vchr_class_name"),
            "vchr_division_name" to s?.get("vchr_division_name"), "date_testpaper_date" to t.str("date"),
            "text_testpaper_description" to t.str("description"))
    }
    fun ediaryJson(e: JsonObject): Map<String, Any?> {
        val division = row("divisions", e.int("division_id"))
        val cls = row("classes", e.int("class_id"))
        val author = row("users", e.int("user_id"))
        val ts = teacherSubject(e.int("subject_id") * 100 + e.int("division_id"))
        return mapOf("id" to e.int("id"), "text_description" to e.str("description"), "date_e_diary_date" to e.str("date"),
            "created_at" to e.str("created_at"), "vchr_photo" to author?.str("photo"), "vchr_attachment" to e.str("attachment"),
            "fk_int_user_id" to e.int("user_id"), "fk_int_class_id" to e.int("class_id"), "fk_int_division_id" to e.int("division_id"),
            "fk_int_batch_id" to 1, "int_e_diary_seen_status" to 0, "int_e_diary_status" to 1,
            "classes" to mapOf("pk_int_class_id" to cls?.int("id"), "vchr_class_name" to cls?.str("name"),
                "int_class_numeric" to cls?.int("numeric")?.toString(), "text_class_description" to cls?.str("description")),
            "division" to mapOf("vchr_division_name" to division?.str("name")),
            "subject" to ts?.let(::subjectJson), "user" to author?.let { userJson(it) })
    }

    fun teacherSubjects(u: JsonObject) = allTeacherSubjects().filter { it.int("teacher_id") == u.int("id") }
    fun ownsSubject(u: JsonObject, tsId: Int) = teacherSubjects(u).any { it.int("id") == tsId } || isPrincipal(u) ||
        teacherSubject(tsId)?.let { ts -> row("divisions", ts.int("division_id"))?.int("class_teacher_id") == u.int("id") } == true
    fun child(q: Request, id: Int): JsonObject {
        val s = row("students", id) ?: throw HttpError(404, "No such student")
        if (q.user.int("role") == Roles.PARENT && s.int("parent_id") != q.user.int("id")) throw HttpError(403, "Not your child")
        return s
    }
    fun marks(map: Map<String, String>): Map<Int, Pair<String?, String?>> {
        // students[<id>][mark] / students[<id>][remarks], as the mark screens send them
        val out = LinkedHashMap<Int, Pair<String?, String?>>()
        for ((k, v) in map) Regex("\\w+\\[(\\d+)]\\[(\\w+)]").matchEntire(k)?.let { m ->
            val id = m.groupValues[1].toInt(); val old = out[id] ?: (null to null)
            out[id] = if (m.groupValues[2] == "mark") v to old.second else old.first to v
        }
        return out
    }
    /** A mark is empty, -1 (absent) or between 0 and the list's total. */
    fun checkMarks(total: Double?, entries: Map<Int, Pair<String?, String?>>) {
        for ((sid, mr) in entries) {
            val mark = mr.first?.trim()?.takeIf { it.isNotEmpty() } ?: continue
            val value = mark.toDoubleOrNull()
            if (value == null || (value != -1.0 && (value < 0 || (total != null && value > total))))
                throw HttpError(422, "Invalid mark $mark for student $sid")
        }
    }
    fun saveMarks(list: JsonObject, entries: Map<Int, Pair<String?, String?>>) {
        for ((sid, mr) in entries) {
            val row = table("marks").firstOrNull { it.int("marklist_id") == list.int("id") && it.int("student_id") == sid }
                ?: insert("marks", obj("marklist_id" to list.int("id"), "student_id" to sid))
            row.addProperty("mark", mr.first?.trim()?.takeIf { it.isNotEmpty() })
            if (mr.second != null) row.addProperty("remarks", mr.second)
        }
    }
    val now = { LocalDateTime.now().withNano(0).format(EXAM_STAMP) }

    // ---- subjects and children ---------------------------------------------------------------

    // ---- marks -------------------------------------------------------------------------------
    r.get("/api/auth/examination-type") { q -> q.user; ok("Exam types", table("exam_types").map(::examTypeJson)) }
    r.get("/api/auth/parent/exam-type/{id}") { q ->
        val s = child(q, q.path["id"]!!.toInt())
        val published = table("marklists").filter { m -> m.int("publish_status") == 1 &&
            teacherSubject(m.int("teacher_subject_id"))?.int("division_id") == s.int("division_id") }
        ok("Exam types", table("exam_types").filter { t -> published.any { it.int("exam_type_id") == t.int("id") } }.map(::examTypeJson))
    }
    fun results(s: JsonObject, typeId: Int) = table("marklists").filter { m -> m.int("publish_status") == 1 &&
        m.int("exam_type_id") == typeId && teacherSubject(m.int("teacher_subject_id"))?.int("division_id") == s.int("division_id") }
    r.get("/api/auth/parent/exam-result/{type_id}/{student_id}") { q ->
        val s = child(q, q.path["student_id"]!!.toInt())
        ok("Marks", results(s, q.path["type_id"]!!.toInt()).map { studentMarkJson(it, s) })
    }
    r.get("/api/auth/get-progress-report/{student_id}/{type_id}") { q ->
        val s = child(q, q.path["student_id"]!!.toInt())
        val type = row("exam_types", q.path["type_id"]!!.toInt()) ?: throw HttpError(404, "No such exam")
        val lines = listOf("Progress report: ${s.str("name")}", "Exam: ${type.str("title")}") +
            results(s, type.int("id")).map { m -> studentMarkJson(m, s).let { j ->
                "${j["subject_name"]}: " + (if (j["mark"] == "-1") "Absent" else "${j["mark"] ?: "-"} / ${j["total_mark"]}") } }
        Response(200, simplePdf(lines), "application/pdf")
    }
    r.get("/api/auth/teachersubject-marklist/{tsid}") { q ->
        val tsId = q.path["tsid"]!!.toInt()
        if (!ownsSubject(q.user, tsId)) throw HttpError(403, "Not your subject")
        ok("Mark lists", page(table("marklists").filter { it.int("teacher_subject_id") == tsId }.reversed().map(::markListJson),
            q.query["page"]?.toIntOrNull() ?: 1))
    }
    r.get("/api/auth/marks-student-list/{class_id}/{division_id}") { q ->
        q.user
        ok("Students", table("students").filter { it.int("division_id") == q.path["division_id"]!!.toInt() }
            .sortedBy { it.int("roll_no") }.map { studentJson(it) + mapOf("roll_number" to it.int("roll_no"), "student_name" to it.str("name"),
                "student_id" to it.int("id")) })
    }
    r.post("/api/auth/marklist") { q ->
        val tsId = q.int("subjectid")
        if (!ownsSubject(q.user, tsId)) throw HttpError(403, "Not your subject")
        val typeId = q.int("examtype")
        row("exam_types", typeId) ?: throw HttpError(422, "No such exam type")
        if (table("marklists").any { it.int("teacher_subject_id") == tsId && it.int("exam_type_id") == typeId })
            throw HttpError(422, "Marks for this exam are already entered")
        val totalText = q.require("totalscore").trim()
        val total = totalText.toDoubleOrNull()?.takeIf { it > 0 } ?: throw HttpError(422, "Invalid total mark")
        val entries = marks(q.form)
        checkMarks(total, entries)
        val list = insert("marklists", obj("teacher_subject_id" to tsId, "exam_type_id" to typeId, "total" to totalText,
            "publish_status" to (q.param("publish_status")?.toIntOrNull() ?: 2), "created_at" to now()))
        saveMarks(list, entries)
        mapOf("success" to true, "message" to "Marks saved", "data" to markListJson(list))
    }
    r.get("/api/auth/marklist/{id}/edit") { q ->
        val list = row("marklists", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such mark list")
        if (!ownsSubject(q.user, list.int("teacher_subject_id"))) throw HttpError(403, "Not your subject")
        val division = teacherSubject(list.int("teacher_subject_id"))?.int("division_id")
        ok("Marks", table("students").filter { it.int("division_id") == division }.sortedBy { it.int("roll_no") }.map { studentMarkJson(list, it) })
    }
    r.add("PUT", "/api/auth/marklist/{id}") { q ->
        val list = row("marklists", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such mark list")
        if (!ownsSubject(q.user, list.int("teacher_subject_id"))) throw HttpError(403, "Not your subject")
        val total = q.param("totalscore")?.trim()?.takeIf { it.isNotEmpty() } ?: list.str("total")!!
        val entries = marks(q.form)
        checkMarks(total.toDoubleOrNull()?.takeIf { it > 0 } ?: throw HttpError(422, "Invalid total mark"), entries)
        list.addProperty("total", total)
        saveMarks(list, entries)
        q.param("publish_status")?.toIntOrNull()?.let { list.addProperty("publish_status", it) }
        mapOf("success" to true, "message" to "Marks updated", "data" to "${list.int("id")}")
    }
    r.add("DELETE", "/api/auth/marklist/{id}") { q ->
        val list = row("marklists", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such mark list")
        if (!ownsSubject(q.user, list.int("teacher_subject_id"))) throw HttpError(403, "Not your subject")
        table("marklists").remove(list); table("marks").removeIf { it.int("marklist_id") == list.int("id") }
        mapOf("success" to true, "message" to "Mark list deleted", "status" to "success")
    }

    // ---- test papers -------------------------------------------------------------------------
    r.get("/api/auth/testpaper") { q ->
        val mine = teacherSubjects(q.user).map { it.int("id") }
        ok("Test papers", page(table("testpapers").filter { it.int("teacher_subject_id") in mine }
            .sortedByDescending { it.str("date") }.map(::testPaperJson), q.query["page"]?.toIntOrNull() ?: 1))
    }
    r.get("/api/auth/testpaper-details/{student_id}") { q ->
        val s = child(q, q.path["student_id"]!!.toInt())
        ok("Test papers", page(table("testpapers").filter {
            teacherSubject(it.int("teacher_subject_id"))?.int("division_id") == s.int("division_id")
        }.sortedByDescending { it.str("date") }.map(::testPaperJson), q.query["page"]?.toIntOrNull() ?: 1))
    }
    r.post("/api/auth/testpaper") { q ->
        val tsId = q.int("fk_int_teacher_subject_id")
        if (!ownsSubject(q.user, tsId)) throw HttpError(403, "Not your subject")
        insert("testpapers", obj("teacher_subject_id" to tsId, "date" to isoDate(q.require("date_testpaper_date")),
            "description" to q.require("text_testpaper_description"), "user_id" to q.user.int("id")))
        mapOf("success" to true, "message" to "Test paper added")
    }
    r.add("PUT", "/api/auth/testpaper/{id}") { q ->
        val t = row("testpapers", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such test paper")
        if (!ownsSubject(q.user, t.int("teacher_subject_id"))) throw HttpError(403, "Not your test paper")
        t.addProperty("description", q.require("text_testpaper_description"))
        t.addProperty("date", isoDate(q.require("date_testpaper_date")))
        mapOf("success" to true, "message" to "Test paper updated")
    }
    r.add("DELETE", "/api/auth/testpaper/{id}") { q ->
        val t = row("testpapers", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such test paper")
        if (!ownsSubject(q.user, t.int("teacher_subject_id"))) throw HttpError(403, "Not your test paper")
        table("testpapers").remove(t)
        mapOf("success" to true, "message" to "Test paper deleted", "status" to "success")
    }

    // ---- e-diary -----------------------------------------------------------------------------
    val byNewest = compareByDescending<JsonObject> { it.str("date") }.thenByDescending { it.str("created_at") }
    r.get("/api/auth/ediary") { q ->
        ok("E-diary", page(table("ediaries").filter { it.int("user_id") == q.user.int("id") }.sortedWith(byNewest).map(::ediaryJson),
            q.query["page"]?.toIntOrNull() ?: 1))
    }
    r.get("/api/auth/get-all-ediaries") { q ->
        if (!isPrincipal(q.user)) throw HttpError(403, "Only the principal sees every entry")
        ok("E-diary", page(table("ediaries").sortedWith(byNewest).map(::ediaryJson), q.query["page"]?.toIntOrNull() ?: 1))
    }
    r.get("/api/auth/class-communication/{id}") { q ->
        val s = child(q, q.path["id"]!!.toInt())
        ok("E-diary", page(table("ediaries").filter { it.int("division_id") == s.int("division_id") }.sortedWith(byNewest).map(::ediaryJson),
            q.query["page"]?.toIntOrNull() ?: 1))
    }
    r.post("/api/auth/ediary") { q ->
        if (q.user.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers write the e-diary")
        val attachment = q.files["attachment"]?.let { storeUpload(it) }
        val e = insert("ediaries", obj("user_id" to q.user.int("id"), "class_id" to q.int("fk_int_class_id"),
            "division_id" to q.int("fk_int_division_id"), "subject_id" to q.int("fk_int_subject_id"),
            "date" to isoDate(q.require("date_e_diary_date")), "description" to q.require("text_description"),
            "attachment" to attachment, "created_at" to now()))
        mapOf("success" to true, "message" to "E-diary entry saved", "id" to e.int("id"))
    }
    r.add("DELETE", "/api/auth/ediary/{id}") { q ->
        val e = row("ediaries", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such entry")
        if (e.int("user_id") != q.user.int("id") && !isPrincipal(q.user)) throw HttpError(403, "Not your entry")
        table("ediaries").remove(e); table("ediary_replies").removeIf { it.int("ediary_id") == e.int("id") }
        mapOf("success" to true, "message" to "E-diary entry deleted", "status" to "success")
    }
    r.get("/api/auth/ediary/{id}") { q ->
        q.user
        val e = row("ediaries", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such entry")
        mapOf("success" to true, "message" to "Replies", "data" to table("ediary_replies").filter { it.int("ediary_id") == e.int("id") }
            .map { mapOf("vchr_student_name" to row("students", it.int("student_id"))?.str("name"),
                "text_description" to it.str("description"), "created_at" to it.str("created_at")) })
    }
    r.post("/api/auth/save-diary-reply") { q ->
        val s = child(q, q.int("student_id"))
        val e = row("ediaries", q.int("ediary_id")) ?: throw HttpError(404, "No such entry")
        if (e.int("division_id") != s.int("division_id")) throw HttpError(403, "Not your child's class")
        insert("ediary_replies", obj("ediary_id" to e.int("id"), "student_id" to s.int("id"), "user_id" to q.user.int("id"),
            "date" to isoDate(q.require("date_ediary_reply_date")), "description" to q.require("text_description"), "created_at" to now()))
        mapOf("success" to true, "message" to "Reply sent")
    }
}

/** A one-page PDF with [lines] of text (Helvetica), enough for a viewer to open. */
internal fun simplePdf(lines: List<String>): ByteArray {
    val text = lines.mapIndexed { i, l -> "BT /F1 12 Tf 50 ${780 - 18 * i} Td (${l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET" }
        .joinToString("\n")
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$text\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

/** Every subject in each division of its class, as (id = subject * 100 + division, subject_id, division_id, teacher_id). */
private fun SchoolBackend.allTeacherSubjects(): List<JsonObject> = table("subjects").flatMap { sub ->
    table("divisions").filter { it.int("class_id") == sub.int("class_id") }.map { d ->
        obj("id" to sub.int("id") * 100 + d.int("id"), "subject_id" to sub.int("id"), "division_id" to d.int("id"), "teacher_id" to sub.int("teacher_id"))
    }
}

/** The teacher subject [id] (subject * 100 + division), if that subject is taught in that division. */
private fun SchoolBackend.teacherSubject(id: Int): JsonObject? = allTeacherSubjects().firstOrNull { it.int("id") == id }
