// Homework, e-notes and the S3-style file storage of the school-backend stand-in (see SchoolBackend.kt).
// Homework rows live in "homeworks", a student's answer (and the teacher's reply) in "homework_answers",
// a parent's view of a homework in "homework_views", note folders in "e_notes" and their links/files in
// "e_note_contents". Uploaded objects are kept in "stored_objects" under "<bucket>/<key>" and served
// back at the storage endpoint (APIClient.spaceregion_endpoint = <base>/storage).
package stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val HW_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private fun hwNow() = LocalDateTime.now().withNano(0).format(HW_STAMP)

/** "dd-MM-yyyy" (as the app sends it) or ISO -> ISO date; 422 otherwise. */
private fun isoDate(field: String, value: String): String = try {
    if (Regex("\\d{4}-\\d{2}-\\d{2}").matches(value)) LocalDate.parse(value).toString()
    else LocalDate.parse(value, DateTimeFormatter.ofPattern("d-M-yyyy")).toString()
} catch (e: Exception) { throw HttpError(422, "The $field is not a valid date.") }

/** The text of a rich-text (Quill delta) description, or the raw text when it is not a delta. */
private fun descriptionText(description: String): String = try {
    JsonParser.parseString(description).asJsonObject.getAsJsonArray("ops")
        .joinToString("") { op -> op.asJsonObject.get("insert")?.takeIf { it.isJsonPrimitive }?.asString ?: "" }
} catch (e: Exception) { description }

fun SchoolBackend.homeworkRoutes(r: Router) {

    // ---- subjects, classes, children ----------------------------------------------------
    r.get("/api/auth/teacher/subject-list") { q ->
        val user = q.user
        mapOf("success" to true, "message" to "Subjects",
            "data" to table("subjects").filter { it.int("teacher_id") == user.int("id") }.flatMap { s ->
                table("divisions").filter { it.int("class_id") == s.int("class_id") }.map { d -> subjectJson(s, d) }
            })
    }
    r.get("/api/auth/class-subject-list/{class_id}/{division_id}") { q ->
        q.user
        val division = row("divisions", q.path["division_id"]!!.toInt()) ?: throw HttpError(404, "No such division")
        mapOf("success" to true, "message" to "Subjects",
            "data" to table("subjects").filter { it.int("class_id") == q.path["class_id"]!!.toInt() }.map { subjectJson(it, division) })
    }
    r.get("/api/auth/class-division") { q ->
        q.user
        mapOf("success" to true, "message" to "Class divisions", "data" to table("divisions").map { d ->
            mapOf("id" to d.int("id"), "fk_int_class_id" to d.int("class_id"), "fk_int_division_id" to d.int("id"),
                "vchr_class_name" to row("classes", d.int("class_id"))?.str("name"), "vchr_division_name" to d.str("name"))
        })
    }

    // ---- homework -----------------------------------------------------------------------
    r.post("/api/auth/homework") { q ->
        val user = q.user
        val hw = JsonObject()
        fillHomework(hw, q)
        hw.addProperty("created_by", user.int("id"))
        hw.addProperty("online_class_id", q.param("online_class_id")?.toIntOrNull() ?: 0)
        hw.addProperty("created_at", hwNow())
        insert("homeworks", hw)
        mapOf("success" to true, "message" to "Homework created successfully")
    }
    r.add("PUT", "/api/auth/homework/{id}") { q ->
        q.user
        fillHomework(homework(q.path["id"]!!.toInt()), q)
        mapOf("success" to true, "message" to "Homework updated successfully")
    }
    r.add("DELETE", "/api/auth/homework/{id}") { q ->
        val user = q.user
        val hw = homework(q.path["id"]!!.toInt())
        table("homeworks").remove(hw)
        table("homework_answers").removeIf { it.int("homework_id") == hw.int("id") }
        table("homework_views").removeIf { it.int("homework_id") == hw.int("id") }
        mapOf("success" to true, "message" to "Homework deleted successfully",
            "data" to table("homeworks").filter { it.int("created_by") == user.int("id") }.map { homeworkJson(it, null) })
    }
    r.get("/api/auth/homework") { q ->
        val user = q.user
        homeworkList(table("homeworks").filter { it.int("created_by") == user.int("id") }, null)
    }
    r.get("/api/auth/classdiv-homework/{class_division_id}") { q ->
        q.user
        homeworkList(table("homeworks").filter { it.int("division_id") == q.path["class_division_id"]!!.toInt() }, null)
    }
    r.get("/api/auth/class-homeworks/{class_division_id}/{subject_id}") { q ->
        q.user
        homeworkList(table("homeworks").filter {
            it.int("division_id") == q.path["class_division_id"]!!.toInt() && it.int("subject_id") == q.path["subject_id"]!!.toInt()
        }, null)
    }
    r.get("/api/auth/online-class-homeworks/{id}") { q ->
        q.user
        homeworkList(table("homeworks").filter { it.int("online_class_id") == q.path["id"]!!.toInt() }, null)
    }
    r.get("/api/auth/homeworklist/{id}") { q ->
        val student = childOf(q.user, q.path["id"]!!.toInt())
        homeworkList(table("homeworks").filter {
            it.int("class_id") == student.int("class_id") && it.int("division_id") == student.int("division_id")
        }, student.int("id"))
    }
    r.post("/api/auth/view-homework-status/{homework_id}/{student_id}") { q ->
        val user = q.user
        val student = childOf(user, q.path["student_id"]!!.toInt())
        val hw = homework(q.path["homework_id"]!!.toInt())
        if (table("homework_views").none { it.int("homework_id") == hw.int("id") && it.int("student_id") == student.int("id") }) {
            insert("homework_views", JsonObject().apply {
                addProperty("homework_id", hw.int("id")); addProperty("student_id", student.int("id"))
                addProperty("parent_id", user.int("id")); addProperty("viewed_at", hwNow())
            })
        }
        mapOf("success" to true, "message" to "Homework viewed", "data" to homeworkJson(hw, student.int("id")))
    }
    r.get("/api/auth/view-parent-homework/{id}") { q ->
        q.user
        val hw = homework(q.path["id"]!!.toInt())
        mapOf("success" to true, "message" to "Viewed by",
            "data" to table("homework_views").filter { it.int("homework_id") == hw.int("id") }.map { v ->
                mapOf("id" to v.int("id"), "fk_int_student_id" to v.int("student_id"),
                    "vchr_student_name" to row("students", v.int("student_id"))?.str("name"),
                    "name" to row("users", v.int("parent_id"))?.str("name"), "created_at" to v.str("viewed_at"))
            })
    }
    r.post("/api/auth/submit-homework") { q ->
        val student = childOf(q.user, q.int("student_id"))
        val hw = homework(q.int("homework_id"))
        val answer = table("homework_answers").firstOrNull { it.int("homework_id") == hw.int("id") && it.int("student_id") == student.int("id") }
            ?: insert("homework_answers", JsonObject().apply {
                addProperty("homework_id", hw.int("id")); addProperty("student_id", student.int("id"))
                addProperty("status", 0); addProperty("evaluation_status", 0)
            })
        val link = q.param("vchr_homework_answer_attachment_bucket_link").orEmpty()
        if (q.param("homework_answer").isNullOrBlank() && link.isBlank()) throw HttpError(422, "The homework answer field is required.")
        answer.addProperty("answer", q.param("homework_answer").orEmpty())
        answer.addProperty("bucket_link", link)
        answer.addProperty("created_at", hwNow())
        mapOf("success" to true, "message" to "Homework submitted successfully")
    }
    r.get("/api/auth/get-homework-answers/{id}") { q ->
        q.user
        val hw = homework(q.path["id"]!!.toInt())
        mapOf("success" to true, "message" to "Answers",
            "data" to table("homework_answers").filter { it.int("homework_id") == hw.int("id") }.map { answerJson(it) })
    }
    r.post("/api/auth/evaluate-homework/{id}") { q ->
        q.user
        val answer = row("homework_answers", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such answer")
        answer.addProperty("reply", q.param("homework_answer_reply").orEmpty())
        answer.addProperty("status", q.param("homework_anwser_status")?.toIntOrNull() ?: 1)
        answer.addProperty("reply_bucket_link", q.param("vchr_homework_answer_reply_bucket_link").orEmpty())
        answer.addProperty("evaluation_status", 1)
        mapOf("success" to true, "message" to "Reply sent successfully", "id" to answer.int("id"))
    }

    // ---- e-notes --------------------------------------------------------------------------
    r.get("/api/auth/e-note") { q ->
        q.user
        fun filter(name: String) = q.param(name)?.toIntOrNull()
        val notes = table("e_notes").filter { n ->
            (filter("class_id")?.let { n.int("class_id") == it } ?: true) &&
                (filter("division_id")?.let { n.int("division_id") == it } ?: true) &&
                (filter("user_id")?.let { n.int("user_id") == it } ?: true) &&
                (filter("subject_id")?.takeIf { it != 0 }?.let { n.int("subject_id") == it } ?: true)  // 0: the app's "All"
        }.sortedByDescending { it.int("id") }
        val perPage = 10
        val page = (filter("page") ?: 1).coerceAtLeast(1)
        val lastPage = maxOf(1, (notes.size + perPage - 1) / perPage)
        mapOf("success" to true, "message" to "Notes", "data" to mapOf("current_page" to page, "last_page" to lastPage,
            "per_page" to perPage, "total" to notes.size,
            "data" to notes.drop((page - 1) * perPage).take(perPage).map { noteJson(it, false) }))
    }
    r.post("/api/auth/e-note") { q ->
        q.user
        val subject = row("subjects", q.int("subject_id")) ?: throw HttpError(422, "The selected subject is invalid.")
        val topic = q.require("topic")
        val note = insert("e_notes", JsonObject().apply {
            addProperty("user_id", q.int("user_id")); addProperty("subject_id", subject.int("id"))
            addProperty("class_id", q.int("class_id")); addProperty("division_id", q.int("division_id"))
            addProperty("topic", topic); addProperty("publish_status", q.param("publish_status")?.toIntOrNull() ?: 1)
            addProperty("date", LocalDate.now().toString()); addProperty("created_at", hwNow()); addProperty("updated_at", hwNow())
        })
        mapOf("success" to true, "message" to "Folder created successfully", "data" to noteJson(note, false))
    }
    r.add("PUT", "/api/auth/e-note/{id}") { q ->
        q.user
        val note = note(q.path["id"]!!.toInt())
        note.addProperty("topic", q.require("topic"))
        note.addProperty("publish_status", q.param("publish_status")?.toIntOrNull() ?: note.int("publish_status"))
        note.addProperty("updated_at", hwNow())
        mapOf("success" to true, "message" to "Folder updated successfully", "id" to note.int("id"))
    }
    r.add("DELETE", "/api/auth/e-note/{id}") { q ->
        q.user
        val note = note(q.path["id"]!!.toInt())
        table("e_notes").remove(note)
        table("e_note_contents").removeIf { it.int("e_note_id") == note.int("id") }
        mapOf("success" to true, "message" to "Folder deleted successfully", "status" to "deleted")
    }
    r.get("/api/auth/e-note/{id}") { q ->
        q.user
        mapOf("success" to true, "message" to "Files", "data" to noteJson(note(q.path["id"]!!.toInt()), true))
    }
    r.post("/api/auth/upload-enote-content") { q ->
        q.user
        val note = note(q.int("e_note_id"))
        val content = insert("e_note_contents", JsonObject().apply {
            addProperty("e_note_id", note.int("id")); addProperty("content", q.require("content"))
            addProperty("title", q.param("content_title").orEmpty())
        })
        mapOf("success" to true, "message" to "Content saved successfully", "data" to contentJson(content))
    }
    r.get("/api/auth/delete-enote-content/{id}") { q ->
        q.user
        val content = row("e_note_contents", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such content")
        table("e_note_contents").remove(content)
        mapOf("success" to true, "message" to "Content deleted successfully", "status" to "deleted")
    }
}




private fun SchoolBackend.homework(id: Int): JsonObject = row("homeworks", id) ?: throw HttpError(404, "No such homework")
private fun SchoolBackend.note(id: Int): JsonObject = row("e_notes", id) ?: throw HttpError(404, "No such folder")

/** The parent's own child (404 for another's). */
private fun SchoolBackend.childOf(user: JsonObject, studentId: Int): JsonObject =
    row("students", studentId)?.takeIf { it.int("parent_id") == user.int("id") } ?: throw HttpError(404, "No such student")

private fun SchoolBackend.fillHomework(hw: JsonObject, q: Request) {
    val description = q.param("text_homework_description").orEmpty()
    if (descriptionText(description).isBlank()) throw HttpError(422, "The homework description field is required.")
    val subject = row("subjects", q.int("fk_int_subject_id")) ?: throw HttpError(422, "The selected subject is invalid.")
    val division = row("divisions", q.int("fk_int_division_id"))?.takeIf { it.int("class_id") == q.int("fk_int_class_id") }
        ?: throw HttpError(422, "The selected division is invalid.")
    hw.addProperty("class_id", division.int("class_id"))
    hw.addProperty("division_id", division.int("id"))
    hw.addProperty("subject_id", subject.int("id"))
    hw.addProperty("homework_date", isoDate("homework date", q.require("date_homework_date")))
    hw.addProperty("submit_date", isoDate("submission date", q.require("date_homework_submit_date")))
    hw.addProperty("description", description)
    hw.addProperty("bucket_link", q.param("vchr_homework_bucket_link").orEmpty())
    hw.addProperty("updated_at", hwNow())
}

private fun SchoolBackend.homeworkList(rows: List<JsonObject>, studentId: Int?) = mapOf("success" to true, "message" to "Homeworks",
    "data" to rows.sortedWith(compareByDescending<JsonObject> { it.str("homework_date") }.thenByDescending { it.int("id") })
        .map { homeworkJson(it, studentId) })

/** Homework.HomeWorkModel; homework_evaluation is [studentId]'s answer, if any. */
private fun SchoolBackend.homeworkJson(hw: JsonObject, studentId: Int?): Map<String, Any?> {
    val cls = row("classes", hw.int("class_id"))
    val answer = studentId?.let { s -> table("homework_answers").firstOrNull { it.int("homework_id") == hw.int("id") && it.int("student_id") == s } }
    return mapOf("id" to hw.int("id"), "fk_int_class_id" to hw.int("class_id"), "fk_int_division_id" to hw.int("division_id"),
        "date_homework_date" to hw.str("homework_date"), "date_homework_submit_date" to hw.str("submit_date"),
        "fk_int_subject_id" to hw.int("subject_id"), "text_homework_description" to hw.str("description"),
        "vchr_homework_attachment" to null, "int_homework_created_by" to hw.int("created_by").toString(),
        "int_homework_evaluated_by" to null, "int_class_numeric" to cls?.int("numeric")?.toString(),
        "vchr_division_name" to row("divisions", hw.int("division_id"))?.str("name"),
        "vchr_subject_name" to row("subjects", hw.int("subject_id"))?.str("name"), "vchr_class_name" to cls?.str("name"),
        "name" to row("users", hw.int("created_by"))?.str("name"), "created_at" to hw.str("created_at"),
        "updated_at" to hw.str("updated_at"), "vchr_homework_bucket_link" to hw.str("bucket_link"),
        "homework_evaluation" to answer?.let { answerJson(it) })
}

/** Homework.Teacher.HomeWorkAnswerModel; the reply is null until the teacher replies. */
private fun SchoolBackend.answerJson(a: JsonObject): Map<String, Any?> = mapOf("id" to a.int("id"),
    "fk_int_homework_id" to a.int("homework_id"), "text_homework_answer" to a.str("answer"),
    "vchr_homework_answer_attachment" to null, "text_homework_answer_reply" to a.str("reply"),
    "int_homework_anwser_status" to a.int("status"), "fk_int_student_id" to a.int("student_id"),
    "int_homework_evaluation_status" to a.int("evaluation_status"), "created_at" to a.str("created_at"),
    "vchr_student_name" to row("students", a.int("student_id"))?.str("name"), "vchr_photo" to "",
    "vchr_homework_answer_attachment_bucket_link" to a.str("bucket_link"),
    "vchr_homework_answer_reply_bucket_link" to a.str("reply_bucket_link"))

/** Homework.SubjectModel: subject [s] taught in [division]; teacher_subject_id = subject id * 100 + division id. */
fun SchoolBackend.subjectJson(s: JsonObject, division: JsonObject): Map<String, Any?> {
    val cls = row("classes", s.int("class_id"))
    return mapOf("id" to s.int("id"), "fk_int_class_id" to s.int("class_id"), "fk_int_division_id" to division.int("id"),
        "fk_int_batch_id" to 1, "vchr_class_name" to cls?.str("name"), "vchr_subject_name" to s.str("name"),
        "vchr_division_name" to division.str("name"), "teacher_subject_id" to s.int("id") * 100 + division.int("id"),
        "name" to row("users", s.int("teacher_id"))?.str("name"), "class_division_id" to division.int("id"),
        "int_class_numeric" to (cls?.int("numeric") ?: 0), "is_selected" to false)
}

/** notes.NotesModel; [withContents] adds its links/files. */
private fun SchoolBackend.noteJson(n: JsonObject, withContents: Boolean): Map<String, Any?> {
    val subject = row("subjects", n.int("subject_id"))
    val division = row("divisions", n.int("division_id"))
    val contents = table("e_note_contents").filter { it.int("e_note_id") == n.int("id") }
    val cls = row("classes", n.int("class_id"))
    return mapOf("id" to n.int("id"), "fk_int_user_id" to n.int("user_id"), "fk_int_subject_id" to n.int("subject_id"),
        "fk_int_class_id" to n.int("class_id"), "fk_int_division_id" to n.int("division_id"), "date_e_note_date" to n.str("date"),
        "vchr_e_note_topic" to n.str("topic"), "int_publish_status" to n.int("publish_status"),
        "updated_at" to n.str("updated_at"), "created_at" to n.str("created_at"), "contents_count" to contents.size,
        "user" to row("users", n.int("user_id"))?.let { mapOf("id" to it.int("id"), "name" to it.str("name"), "role" to it.int("role")) },
        "subject" to if (subject != null && division != null) subjectJson(subject, division) else null,
        "class" to cls?.let { mapOf("pk_int_class_id" to it.int("id"), "vchr_class_name" to it.str("name"), "int_class_numeric" to it.int("numeric").toString()) },
        "division" to division?.let { mapOf("id" to it.int("id"), "vchr_division_name" to it.str("name")) },
        "contents" to if (withContents) contents.map { contentJson(it) } else null, "viewType" to 0)
}

private fun contentJson(c: JsonObject) = mapOf("id" to c.int("id"), "fk_int_e_note_id" to c.int("e_note_id"),
    "vchr_content" to c.str("content"), "vchr_content_title" to c.str("title"))
