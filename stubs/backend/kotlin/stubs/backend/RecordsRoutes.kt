// Stand-in routes for the school records: students and their search, children of a
// parent, attendance (types, marking, monthly view), teachers and staff profiles and photos,
// timetable, visitors, gallery, parent feedback, school info and password change. Every answer
// is computed from the backend's tables (students, users, classes, divisions, subjects,
// attendance_types, attendance, timetable, visitors, gallery, feedbacks) in the JSON shape of
// the app's models (their @SerializedName keys).
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate

fun SchoolBackend.recordsRoutes(r: Router) {
    // ---- students ----
    r.get("/api/auth/parent/student-list") { q ->
        val parentId = q.user.int("id")
        ok(table("students").filter { it.int("parent_id") == parentId }.map { studentJson(it) })
    }
    r.get("/api/auth/reset-student-password/{userid}") { q ->
        if (!isPrincipal(q.user)) throw HttpError(403, "Only the principal can reset passwords")
        val parent = row("users", q.path["userid"]!!.toInt()) ?: throw HttpError(404, "No such user")
        // the new password is the username, as the app tells the principal
        parent.addProperty("password", parent.str("username"))
        mapOf("status" to "success", "message" to "Password reset", "username" to parent.str("username"))
    }
    r.post("/api/auth/change-student-photo/{id}") { q ->
        val student = row("students", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such student")
        if (q.user.int("role") == Roles.PARENT && student.int("parent_id") != q.user.int("id")) throw HttpError(403, "Not your child")
        val file = q.files.values.firstOrNull() ?: throw HttpError(422, "The image field is required.")
        student.addProperty("photo", storeUpload(file))
        mapOf("success" to true, "message" to "Photo updated")
    }
    r.get("/api/auth/class") { q -> q.user; ok(table("classes").map(::classJson)) }
    r.get("/api/auth/get-division/{id}") { q ->
        q.user
        val classId = q.path["id"]!!.toInt()
        ok(table("divisions").filter { it.int("class_id") == classId }.map { mapOf("pk_int_division_id" to it.int("id"), "vchr_division_name" to it.str("name")) })
    }

    // ---- attendance ----
    r.get("/api/auth/attendance-type") { q ->
        q.user
        ok(table("attendance_types").map { mapOf("attendance_type_code" to it.str("code"), "attendance_type" to it.str("name"), "total_count" to 0) })
    }
    r.get("/api/auth/monthly-attendance") { q ->
        q.user
        val prefix = "%04d-%02d-".format(q.int("year"), q.int("month"))
        val studentId = q.int("studentid")
        ok(table("attendance").filter { it.int("student_id") == studentId && it.str("date").orEmpty().startsWith(prefix) }
            .sortedBy { it.str("date") }.map { attendanceJson(it) })
    }
    // students of a class/division for a new day's marking, and the same with the day's marks
    r.get("/api/auth/attendance/create") { q -> ok(classStudents(q).map { studentJson(it) }) }
    r.get("/api/auth/attendance") { q ->
        val date = q.require("date")
        ok(classStudents(q).map { s ->
            studentJson(s, table("attendance").filter { it.int("student_id") == s.int("id") && it.str("date") == date })
        })
    }
    r.post("/api/auth/attendance") { q ->
        if (q.user.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers mark attendance")
        val date = q.require("attendance_date")
        val holiday = q.param("holiday") == "true"
        val marks = q.form.entries.mapNotNull { (k, v) -> Regex("students\\[(\\d+)]").matchEntire(k)?.let { it.groupValues[1].toInt() to v } }
        if (marks.isEmpty()) throw HttpError(422, "No students to mark")
        var last: JsonObject? = null
        for ((studentId, code) in marks) {
            row("students", studentId) ?: throw HttpError(404, "No student $studentId")
            val typeCode = if (holiday) "H" else code
            if (table("attendance_types").none { it.str("code") == typeCode }) throw HttpError(422, "Unknown attendance type $typeCode")
            table("attendance").removeIf { it.int("student_id") == studentId && it.str("date") == date }
            last = insert("attendance", JsonObject().apply {
                addProperty("student_id", studentId); addProperty("date", date); addProperty("code", typeCode)
                addProperty("remarks", q.param("remarks[$studentId]")?.takeIf { it.isNotBlank() })
            })
        }
        mapOf("success" to true, "data" to attendanceJson(last!!), "message" to "Attendance saved for ${marks.size} students")
    }

    // ---- teachers and staff ----
    r.get("/api/auth/teacher-details") { q -> mapOf("success" to true, "data" to teacherJson(q.user, null), "message" to "") }
    r.get("/api/auth/complete-teacher-list/{date}") { q ->
        q.user
        val search = q.param("search_criteria").orEmpty().trim()
        val teachers = table("users").filter { it.int("role") == Roles.TEACHER && (search.isEmpty() || it.str("name").orEmpty().contains(search, true)) }
        ok(page(teachers.map { teacherJson(it, null) }, q.param("page")?.toIntOrNull() ?: 1))
    }
    r.post("/api/auth/edit-photo") { q ->
        val file = q.files.values.firstOrNull() ?: throw HttpError(422, "The file field is required.")
        q.user.addProperty("photo", storeUpload(file))
        mapOf("success" to true, "message" to "Photo updated")
    }
    r.get("/api/auth/staff-data") { q ->
        val u = q.user
        mapOf("success" to true, "message" to "", "data" to mapOf("id" to u.int("id"), "name" to u.str("name"),
            "designation" to u.str("designation"), "user_id" to u.int("id"), "role" to u.int("role"), "email" to u.str("email"),
            "mobile" to u.str("mobile"), "photo" to u.str("photo"), "status" to u.int("status", 1)))
    }
    r.post("/api/auth/password-change") { q ->
        val u = q.user
        val new = q.require("newpassword")
        if (u.str("password") != q.param("password")) mapOf("status" to "error", "message" to "The current password is incorrect")
        else { u.addProperty("password", new); mapOf("status" to "success", "message" to "Password changed") }
    }

    // ---- timetable, visitors, gallery, school ----
    r.get("/api/auth/timetable") { q ->
        q.user
        val classId = q.int("class_id"); val divisionId = q.int("division_id")
        ok(table("timetable").filter { it.int("class_id") == classId && it.int("division_id") == divisionId }.map {
            mapOf("day" to it.str("day"), "subject_id" to it.int("subject_id"), "subject_name" to row("subjects", it.int("subject_id"))?.str("name"),
                "start_time" to it.str("start_time"), "end_time" to it.str("end_time"))
        })
    }
    r.get("/api/auth/visitor-record") { q -> q.user; ok(table("visitors").sortedByDescending { it.int("id") }.map(::visitorJson)) }
    r.post("/api/auth/visitor-record") { q ->
        q.user
        val v = JsonObject()
        for (k in listOf("vchr_source", "vchr_purpose", "vchr_email", "vchr_visitor_mobile", "int_no_of_people",
                "date_entry_date", "vchr_in_time", "vchr_out_time", "text_notes")) v.addProperty(k, q.param(k))
        v.addProperty("vchr_visitor_name", q.require("vchr_visitor_name"))
        q.files["id_proof_photo"]?.let { v.addProperty("id_proof", storeUpload(it)) }
        q.files["photo"]?.let { v.addProperty("visitor_photo", storeUpload(it)) }
        insert("visitors", v)
        mapOf("success" to true, "data" to listOf(visitorJson(v)), "message" to "Visitor recorded")
    }
    r.get("/api/api-image-gallery") { _ -> ok(table("gallery").map { mapOf("id" to it.int("id"), "title" to it.str("title"), "image" to it.str("image")) }) }
    r.get("/api/get-school-info") { _ ->
        val s = settings["school"] ?: JsonObject()
        mapOf("success" to true, "message" to "", "data" to mapOf("id" to 1, "vchr_school_name" to s.str("name"),
            "vchr_school_address" to s.str("address"), "vchr_school_phone" to s.str("phone"), "vchr_school_email" to s.str("email"),
            "vchr_school_website" to s.str("website"), "vchr_principal_name" to s.str("principal_name"),
            "vchr_academic_calendar_link" to s.str("academic_calendar")?.let { baseUrl + it }))
    }
    r.get("/school-files/{name}") { q ->
        val name = q.path["name"]!!
        val bytes = SchoolBackend::class.java.getResource("/school-files/$name")?.readBytes() ?: throw HttpError(404, "No such file")
        Response(200, bytes, if (name.endsWith(".pdf")) "application/pdf" else "application/octet-stream")
    }

    // ---- parent feedback ----
    r.post("/api/auth/parent-feedback") { q ->
        val parent = q.user
        val student = row("students", q.int("stud_id"))?.takeIf { it.int("parent_id") == parent.int("id") } ?: throw HttpError(403, "Not your child")
        val teacher = row("users", q.int("teacher_id"))?.takeIf { it.int("role") == Roles.TEACHER } ?: throw HttpError(404, "No such teacher")
        insert("feedbacks", JsonObject().apply {
            addProperty("parent_id", parent.int("id")); addProperty("student_id", student.int("id")); addProperty("teacher_id", teacher.int("id"))
            addProperty("feedback", q.require("parent_feedback")); addProperty("date", LocalDate.now().toString()); addProperty("read", 0)
        })
        mapOf("status" to "success", "message" to "Feedback sent")
    }
    r.get("/api/auth/feedback-details") { q ->
        val u = q.user
        val mine = table("feedbacks").filter { if (u.int("role") == Roles.PARENT) it.int("parent_id") == u.int("id") else it.int("teacher_id") == u.int("id") }
        ok(page(mine.sortedByDescending { it.int("id") }.map { feedbackJson(it) }, q.param("page")?.toIntOrNull() ?: 1))
    }
    r.get("/api/auth/change-feedback-read-status/{feedback_id}/0") { q ->
        val f = row("feedbacks", q.path["feedback_id"]!!.toInt())?.takeIf { it.int("teacher_id") == q.user.int("id") } ?: throw HttpError(404, "No such feedback")
        f.addProperty("read", 1)
        mapOf("status" to "success", "message" to "Marked as read")
    }
}

private const val PER_PAGE = 10

private fun ok(data: Any?) = mapOf("success" to true, "data" to data, "message" to "")

private fun page(items: List<Any>, page: Int): Map<String, Any?> {
    val last = maxOf(1, (items.size + PER_PAGE - 1) / PER_PAGE)
    return mapOf("current_page" to page, "last_page" to last, "per_page" to PER_PAGE,
        "data" to items.drop((page - 1) * PER_PAGE).take(PER_PAGE))
}

private fun isPrincipal(u: JsonObject) = u.str("designation").orEmpty().trim().lowercase() in
    setOf("principal", "administrator", "vice principal", "manager", "headmistress")

private fun SchoolBackend.classStudents(q: Request): List<JsonObject> {
    q.user
    val classId = q.int("class_id"); val divisionId = q.int("division")
    return table("students").filter { it.int("class_id") == classId && it.int("division_id") == divisionId }.sortedBy { it.int("roll_no") }
}

private fun SchoolBackend.attendanceJson(a: JsonObject) = mapOf("attendance_date" to a.str("date"),
    "attendance_type" to table("attendance_types").firstOrNull { it.str("code") == a.str("code") }?.str("name"),
    "attendance_type_code" to a.str("code"), "remarks" to a.str("remarks"))

private fun classJson(c: JsonObject) = mapOf("pk_int_class_id" to c.int("id"), "vchr_class_name" to c.str("name"),
    "int_class_numeric" to c.int("numeric").toString(), "text_class_description" to c.str("description"))

/** Student.StudentModel; [attendances] are the marks of one day (attendance list). */
fun SchoolBackend.studentJson(s: JsonObject, attendances: List<JsonObject> = emptyList()): Map<String, Any?> {
    val parent = row("users", s.int("parent_id"))
    return mapOf("id" to s.int("id"), "student_id" to s.int("id"), "int_student_id" to s.int("id"),
        "vchr_admission_no" to s.str("admission_no"), "vchr_student_name" to s.str("name"),
        "int_class_id" to s.int("class_id"), "int_division_id" to s.int("division_id"),
        "vchr_class_name" to row("classes", s.int("class_id"))?.str("name"), "vchr_division_name" to row("divisions", s.int("division_id"))?.str("name"),
        "vchr_roll_number" to s.int("roll_no").toString(), "vchr_gender" to s.str("gender")?.take(1), "vchr_dob" to s.str("dob"),
        "vchr_photo" to s.str("photo").orEmpty(), "vchr_father_name" to s.str("father_name"), "vchr_permanent_address" to s.str("address"),
        "vchr_guardian_mobile" to parent?.str("mobile"), "int_parent_id" to s.int("parent_id"), "parent_user_id" to s.int("parent_id"),
        "vchr_guardian_name" to parent?.str("name").orEmpty(), "vchr_guardian_photo" to parent?.str("photo").orEmpty(),
        "int_class_numeric" to (row("classes", s.int("class_id"))?.int("numeric") ?: 0).toString(),
        "attendances" to attendances.map { attendanceJson(it) })
}

/** Teacher.TeacherModel (its property names); [subject] for a class's teacher list. */
private fun teacherJson(u: JsonObject, subject: String?) = mapOf("employee_code" to "T%03d".format(u.int("id")),
    "name" to u.str("name"), "teacher_name" to u.str("name"), "designation" to u.str("designation"), "mobile" to u.str("mobile"),
    "photo" to u.str("photo"), "teacher_photo" to u.str("photo"), "email" to u.str("email"), "subject_name" to subject,
    "teacher_user_id" to u.int("id"), "teacher_id" to u.int("id"))

private fun visitorJson(v: JsonObject) = mapOf("id" to v.int("id"), "vchr_visitor_name" to v.str("vchr_visitor_name"),
    "vchr_visitor_mobile" to v.str("vchr_visitor_mobile"), "vchr_email" to v.str("vchr_email"), "vchr_source" to v.str("vchr_source"),
    "vchr_purpose" to v.str("vchr_purpose"), "date_entry_date" to v.str("date_entry_date"), "vchr_in_time" to v.str("vchr_in_time"),
    "vchr_out_time" to v.str("vchr_out_time"), "int_no_of_people" to v.str("int_no_of_people"), "text_notes" to v.str("text_notes"),
    "visitor_photo" to v.str("visitor_photo"), "id_proof" to v.str("id_proof"))

private fun SchoolBackend.feedbackJson(f: JsonObject) = mapOf("id" to f.int("id"), "feedback" to f.str("feedback"),
    "date" to f.str("date"), "read_status" to f.int("read"), "student_id" to f.int("student_id"),
    "student_name" to row("students", f.int("student_id"))?.str("name"), "parent_name" to row("users", f.int("parent_id"))?.str("name"),
    "teacher_name" to row("users", f.int("teacher_id"))?.str("name"))
