// Assessments, their answers and restrictions, and the temporary exam papers (Assessment, pdfeditor,
// TempExam), on the backend stand-in's tables: "assessments", "assessment_answers", "assessment_restrictions",
// "temp_exams" (seeded), with the shared "classes", "divisions", "subjects", "students", "users".
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

fun SchoolBackend.assessmentRoutes(r: Router) {
    // assessments: a teacher's own, all of them (filtered by class/division), a class's published ones
    r.get("/api/auth/assessment") { q ->
        val teacherId = q.user.int("id")
        assessmentList(table("assessments").filter { it.int("teacher_id") == teacherId })
    }
    r.get("/api/auth/get-all-assessments") { q ->
        q.user
        val classId = q.param("classid")?.toIntOrNull()
        val divisionId = q.param("divid")?.toIntOrNull()
        assessmentList(table("assessments").filter {
            (classId == null || it.int("class_id") == classId) && (divisionId == null || it.int("division_id") == divisionId)
        })
    }
    r.get("/api/auth/assessment-list/{class_id}/{division_id}") { q ->
        q.user
        val classId = q.path.getValue("class_id").toInt()
        val divisionId = q.path.getValue("division_id").toInt()
        assessmentList(table("assessments").filter {
            it.int("publish_status") == 1 && it.int("class_id") == classId && it.int("division_id") == divisionId
        })
    }
    r.post("/api/auth/assessment") { q ->
        val user = q.user
        val subject = row("subjects", q.int("fk_int_subject_id")) ?: throw HttpError(422, "The selected subject is invalid.")
        val a = insert("assessments", JsonObject().apply {
            addProperty("class_id", q.int("fk_int_class_id"))
            addProperty("division_id", q.param("fk_int_division_id")?.toIntOrNull() ?: 0)
            addProperty("subject_id", subject.int("id"))
            addProperty("teacher_id", user.int("id"))
            addProperty("title", q.require("vchr_assessment_title"))
            addProperty("description", q.param("vchr_assessment_description").orEmpty())
            addProperty("attachment", q.require("vchr_assessment_attachment"))
            addProperty("total_mark", q.int("int_exam_total_mark"))
            addProperty("start_date", q.require("date_start_date"))
            addProperty("end_date", q.require("date_end_date"))
            addProperty("publish_status", 0)
        })
        mapOf("success" to true, "message" to "Assessment created", "id" to a.int("id"))
    }
    // publish / unpublish (int_publish_status) or edit (title, mark, description, dates)
    r.add("PUT", "/api/auth/assessment/{id}") { q ->
        val a = ownAssessment(q)
        q.param("int_publish_status")?.let { a.addProperty("publish_status", it.toInt()) }
        q.param("vchr_assessment_title")?.let { a.addProperty("title", it) }
        q.param("int_exam_total_mark")?.let { a.addProperty("total_mark", it.trim().toIntOrNull() ?: throw HttpError(422, "The mark must be an integer.")) }
        q.param("vchr_assessment_description")?.let { a.addProperty("description", it) }
        q.param("date_start_date")?.let { a.addProperty("start_date", it) }
        q.param("date_end_date")?.let { a.addProperty("end_date", it) }
        mapOf("success" to true, "message" to "Assessment updated", "id" to a.int("id"))
    }
    r.add("DELETE", "/api/auth/assessment/{id}") { q ->
        val a = ownAssessment(q)
        table("assessments").remove(a)
        table("assessment_answers").removeIf { it.int("assessment_id") == a.int("id") }
        table("assessment_restrictions").removeIf { it.int("assessment_id") == a.int("id") }
        mapOf("success" to true, "message" to "Deleted", "status" to "success")
    }
    // a copy of the assessment for another class-division
    r.post("/api/auth/share-assessment") { q ->
        val a = row("assessments", q.int("assessment_id")) ?: throw HttpError(404, "No such assessment")
        if (a.int("teacher_id") != q.user.int("id")) throw HttpError(403, "Not your assessment")
        val copy = insert("assessments", a.deepCopy().apply {
            remove("id")
            addProperty("class_id", q.int("fk_int_class_id"))
            addProperty("division_id", q.int("fk_int_division_id"))
            addProperty("publish_status", 0)
        })
        mapOf("success" to true, "message" to "Assessment shared", "id" to copy.int("id"))
    }

    // restrictions: the students of the class-division, ticked when barred from the assessment
    r.get("/api/auth/restricted-students-list/{class_id}/{division_id}/{assessemnt_id}") { q ->
        q.user
        val assessmentId = q.path.getValue("assessemnt_id").toInt()
        mapOf("success" to true, "message" to "Students", "data" to table("students").filter {
            it.int("class_id") == q.path.getValue("class_id").toInt() && it.int("division_id") == q.path.getValue("division_id").toInt()
        }.map { s ->
            val restriction = restrictionOf(assessmentId, s.int("id"))
            mapOf("id" to s.int("id"), "vchr_admission_no" to s.str("admission_no"), "vchr_student_name" to s.str("name"),
                "vchr_roll_number" to s.str("roll_no"), "vchr_photo" to s.str("photo"),
                "assessment_restricted" to restriction?.let(::restrictionJson), "isChecked" to (restriction != null))
        })
    }
    r.post("/api/auth/restrict-students/{id}") { q ->
        val a = ownAssessment(q)
        val ids = try {
            JsonParser.parseString(q.require("studentids")).asJsonArray.map { it.asInt }
        } catch (e: RuntimeException) {
            throw HttpError(422, "The studentids must be a JSON array of ids.")
        }
        table("assessment_restrictions").removeIf { it.int("assessment_id") == a.int("id") }
        ids.forEach { id ->
            insert("assessment_restrictions", JsonObject().apply {
                addProperty("assessment_id", a.int("id")); addProperty("student_id", id); addProperty("status", "1")
            })
        }
        mapOf("success" to true, "message" to "${ids.size} student(s) restricted")
    }

    // a parent: the assessment for one child (with its restriction, if any), answering, the child's results
    r.get("/api/auth/view-assessment/{assessmentid}/{student_id}") { q ->
        val student = parentsStudent(q, q.path.getValue("student_id").toInt())
        val a = row("assessments", q.path.getValue("assessmentid").toInt()) ?: throw HttpError(404, "No such assessment")
        mapOf("success" to true, "message" to "Assessment", "data" to assessmentJson(a, student.int("id")))
    }
    r.post("/api/auth/submit-assessment-answer") { q ->
        val student = parentsStudent(q, q.int("fk_int_student_id"))
        val a = row("assessments", q.int("fk_int_assessment_id")) ?: throw HttpError(404, "No such assessment")
        if (a.int("publish_status") != 1 || a.int("class_id") != student.int("class_id") || a.int("division_id") != student.int("division_id"))
            throw HttpError(403, "This assessment is not open to this student")
        if (restrictionOf(a.int("id"), student.int("id")) != null) throw HttpError(403, "This student cannot attend this assessment")
        if (table("assessment_answers").any { it.int("assessment_id") == a.int("id") && it.int("student_id") == student.int("id") })
            return@post mapOf("success" to false, "message" to "Already attempted", "id" to 0)
        val answer = insert("assessment_answers", JsonObject().apply {
            addProperty("assessment_id", a.int("id")); addProperty("student_id", student.int("id"))
            addProperty("answer", q.require("vchr_assessment_answer"))
            addProperty("created_at", LocalDateTime.now().withNano(0).format(STAMP))
        })
        mapOf("success" to true, "message" to "Answer submitted", "id" to answer.int("id"))
    }
    r.get("/api/auth/assessment-result-student/{student_id}") { q ->
        val student = parentsStudent(q, q.path.getValue("student_id").toInt())
        mapOf("success" to true, "message" to "Results", "data" to table("assessment_answers")
            .filter { it.int("student_id") == student.int("id") && it.has("mark") }.map(::answerJson))
    }

    // a teacher: the answers to an assessment, and marking one
    r.get("/api/auth/assessment-answer-list/{id}") { q ->
        q.user
        val id = q.path.getValue("id").toInt()
        mapOf("success" to true, "message" to "Answers", "data" to table("assessment_answers").filter { it.int("assessment_id") == id }.map(::answerJson))
    }
    r.post("/api/auth/evaluate-assessment-answer/{id}") { q ->
        val user = q.user
        if (user.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers mark answers")
        val answer = row("assessment_answers", q.path.getValue("id").toInt()) ?: throw HttpError(404, "No such answer")
        val mark = q.require("float_mark").trim().toFloatOrNull() ?: throw HttpError(422, "The mark must be a number.")
        val total = row("assessments", answer.int("assessment_id"))?.int("total_mark") ?: 0
        if (mark < 0 || mark > total) return@post mapOf("success" to false, "message" to "The mark must be between 0 and $total")
        answer.addProperty("mark", mark)
        answer.addProperty("reply", q.param("vchr_assessment_answer_reply").orEmpty())
        answer.addProperty("remark", q.param("text_assessment_answer_description").orEmpty())
        mapOf("success" to true, "message" to "Mark saved")
    }

    // temporary exam papers of a class (TempExam.TempExamModel)
    r.get("/api/auth/temporary-exam-list/{id}") { q ->
        q.user
        val classId = q.path.getValue("id").toInt()
        mapOf("success" to true, "message" to "Exams", "data" to table("temp_exams").filter { it.int("class_id") == classId }.map { e ->
            mapOf("subject_name" to row("subjects", e.int("subject_id"))?.str("name"),
                "vchr_class_name" to row("classes", classId)?.str("name"), "exam_description" to e.str("description"),
                "exam_submit_date" to e.str("submit_date"), "exam_question_paper" to e.str("question_paper"))
        })
    }
}

private fun SchoolBackend.assessmentList(rows: List<JsonObject>) =
    mapOf("success" to true, "message" to "${rows.size} assessment(s)", "data" to rows.map { assessmentJson(it, null) })

/** Assessment.AssessmentModel; [studentId]: whose restriction goes in "restricted". */
private fun SchoolBackend.assessmentJson(a: JsonObject, studentId: Int?): Map<String, Any?> {
    val subject = row("subjects", a.int("subject_id"))
    val division = row("divisions", a.int("division_id"))
    val cls = row("classes", a.int("class_id"))
    val teacher = row("users", a.int("teacher_id"))
    return mapOf("id" to a.int("id"), "fk_int_class_id" to a.int("class_id"), "fk_int_division_id" to a.int("division_id"),
        "fk_int_subject_id" to a.int("subject_id"), "fk_int_teacher_id" to a.int("teacher_id"),
        "vchr_assessment_description" to a.str("description"), "vchr_assessment_attachment" to a.str("attachment"),
        "int_exam_total_mark" to a.int("total_mark"), "date_start_date" to a.str("start_date"), "date_end_date" to a.str("end_date"),
        "int_publish_status" to a.int("publish_status"), "int_assessment_status" to 1, "vchr_assessment_title" to a.str("title"),
        "teacher_name" to teacher?.str("name"),
        "subject" to (if (subject != null && division != null) subjectJson(subject, division) else null),
        "classes" to cls?.let { mapOf("pk_int_class_id" to it.int("id"), "vchr_class_name" to it.str("name"),
            "int_class_numeric" to it.int("numeric").toString(), "text_class_description" to it.str("description")) },
        "division" to division?.let { mapOf("vchr_division_name" to it.str("name")) },
        "teachers" to teacher?.let { mapOf("name" to it.str("name"), "designation" to it.str("designation"), "mobile" to it.str("mobile")) },
        "restricted" to studentId?.let { restrictionOf(a.int("id"), it) }?.let(::restrictionJson))
}

/** Assessment.AssessmentAnswerModel, with its student and assessment. */
private fun SchoolBackend.answerJson(ans: JsonObject): Map<String, Any?> {
    val s = row("students", ans.int("student_id"))
    return mapOf("id" to ans.int("id"), "vchr_assessment_answer" to ans.str("answer"),
        "vchr_assessment_answer_reply" to ans.str("reply"), "text_assessment_answer_description" to ans.str("remark"),
        "float_mark" to ans.get("mark")?.asFloat, "created_at" to ans.str("created_at"),
        "student" to s?.let { mapOf("id" to it.int("id"), "vchr_admission_no" to it.str("admission_no"), "vchr_student_name" to it.str("name"),
            "int_class_id" to it.int("class_id"), "int_division_id" to it.int("division_id"), "vchr_roll_number" to it.str("roll_no")) },
        "assessment" to row("assessments", ans.int("assessment_id"))?.let { assessmentJson(it, null) })
}

private fun SchoolBackend.restrictionOf(assessmentId: Int, studentId: Int) =
    table("assessment_restrictions").firstOrNull { it.int("assessment_id") == assessmentId && it.int("student_id") == studentId }

private fun restrictionJson(r: JsonObject) = mapOf("id" to r.int("id"), "int_assessment_restrict_status" to r.str("status"))

private fun SchoolBackend.ownAssessment(q: Request): JsonObject {
    val a = row("assessments", q.path.getValue("id").toInt()) ?: throw HttpError(404, "No such assessment")
    if (a.int("teacher_id") != q.user.int("id") && q.user.str("designation") != "Principal") throw HttpError(403, "Not your assessment")
    return a
}

/** The student, when the signed-in user is that student's parent (or a teacher). */
private fun SchoolBackend.parentsStudent(q: Request, studentId: Int): JsonObject {
    val s = row("students", studentId) ?: throw HttpError(404, "No such student")
    if (q.user.int("role") == Roles.PARENT && s.int("parent_id") != q.user.int("id")) throw HttpError(403, "Not your child")
    return s
}
