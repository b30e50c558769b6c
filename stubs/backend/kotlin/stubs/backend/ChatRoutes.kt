// Routes of the Chat and OnlineChat screens for the school-backend stand-in: the student,
// class, division and teacher lists the chat pickers and the broadcast screen read, a parent's
// children, and the subjects whose group chats a teacher or a parent opens. The messages themselves
// live in the Firebase Realtime Database stand-in, not here.
package stubs.backend

import com.google.gson.JsonObject

private const val PER_PAGE = 10

fun SchoolBackend.chatRoutes(r: Router) {
    // Api getStudentList: paged, searchable by name or admission number, filtered by class and division
    r.get("/api/auth/studentlist") { q ->
        q.user
        val search = q.param("search_criteria").orEmpty().trim().lowercase()
        val classId = q.param("class_id")?.toIntOrNull()
        val divisionId = q.param("division_id")?.toIntOrNull()
        val found = table("students").filter {
            (classId == null || it.int("class_id") == classId) && (divisionId == null || it.int("division_id") == divisionId) &&
                (search.isEmpty() || it.str("name").orEmpty().lowercase().contains(search) ||
                    it.str("admission_no").orEmpty().lowercase().contains(search))
        }.sortedBy { it.str("name") }
        mapOf("success" to true, "message" to "${found.size} student(s)", "data" to page(found, q) { studentJson(it) })
    }
    // Api getTeacherList: the teachers of a student, one row per subject they teach the student's class
    r.get("/api/auth/teacherlist/{id}") { q ->
        q.user
        val student = row("students", q.path["id"]!!.toIntOrNull() ?: 0) ?: throw HttpError(404, "No such student")
        val rows = table("subjects").filter { it.int("class_id") == student.int("class_id") }
            .mapNotNull { s -> row("users", s.int("teacher_id"))?.let { teacherJson(it, s) } }
        mapOf("success" to true, "message" to "Teachers", "data" to rows)
    }
}

/** Chat.PaginatedStudentModel / PaginatedTeacherModel: page "page" of [rows]. */
private fun page(rows: List<JsonObject>, q: Request, json: (JsonObject) -> Map<String, Any?>): Map<String, Any?> {
    val page = (q.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val last = maxOf(1, (rows.size + PER_PAGE - 1) / PER_PAGE)
    return mapOf("current_page" to page, "last_page" to last, "per_page" to PER_PAGE,
        "data" to rows.drop((page - 1) * PER_PAGE).take(PER_PAGE).map(json))
}

/** Teacher.TeacherModel of a user, with the subject when listed for one. */
private fun SchoolBackend.teacherJson(u: JsonObject, subject: JsonObject?): Map<String, Any?> {
    val cls = subject?.let { row("classes", it.int("class_id")) }
    return mapOf("teacher_user_id" to u.int("id"), "teacher_id" to u.int("id"), "name" to u.str("name"),
        "teacher_name" to u.str("name"), "designation" to u.str("designation"), "photo" to u.str("photo").orEmpty(),
        "teacher_photo" to u.str("photo").orEmpty(), "mobile" to u.str("mobile"), "email" to u.str("email"),
        "subject_name" to subject?.str("name").orEmpty(), "class_name" to cls?.str("name").orEmpty(), "division_name" to "")
}
