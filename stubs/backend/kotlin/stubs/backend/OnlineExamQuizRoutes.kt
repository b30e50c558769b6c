// Stand-in routes for the online exams and quizzes (app: OnlineExam/, Quiz/), on the shared tables
// (users, classes, divisions, subjects, students) and this area's own: online_exams,
// online_exam_shares, online_questions, online_answers, quizzes, quiz_shares, quiz_questions, quiz_results.
// Every answer is computed from the tables, in the JSON shape of the app's models.
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private const val PER_PAGE = 10

private fun now() = LocalDateTime.now().withNano(0).format(STAMP)

private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().also { o ->
    for ((k, v) in pairs) when (v) {
        null -> o.add(k, com.google.gson.JsonNull.INSTANCE)
        is Number -> o.addProperty(k, v)
        is Boolean -> o.addProperty(k, v)
        else -> o.addProperty(k, v.toString())
    }
}

private fun JsonObject.intOrNull(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt
private fun JsonObject.dbl(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

private fun Request.teacher(): JsonObject = user.also { if (it.int("role") != Roles.TEACHER) throw HttpError(403, "Only teachers may do this") }
private fun Request.isPrincipal(): Boolean = user.str("designation").orEmpty().contains("principal", true)

private fun page(q: Request, rows: List<Map<String, Any?>>): Map<String, Any?> {
    val page = (q.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val last = ((rows.size + PER_PAGE - 1) / PER_PAGE).coerceAtLeast(1)
    // Unlike a Laravel paginate() page, which also gives total, from, to, path, links and the
    // first, last, next and previous page URLs, this page has only current_page, data, last_page
    // and per_page, and puts the row count into message instead.
    return mapOf("success" to true, "message" to "${rows.size} found", "data" to mapOf("current_page" to page,
        "data" to rows.drop((page - 1) * PER_PAGE).take(PER_PAGE), "last_page" to last, "per_page" to PER_PAGE))
}

fun SchoolBackend.onlineExamQuizRoutes(r: Router) {
    fun student(q: Request, id: Int): JsonObject {
        val s = row("students", id) ?: throw HttpError(404, "No such student")
        val u = q.user
        if (u.int("role") == Roles.PARENT && s.int("parent_id") != u.int("id")) throw HttpError(403, "Not your child")
        return s
    }
    fun className(id: Int?) = id?.let { row("classes", it)?.str("name") }
    fun divisionName(id: Int?) = id?.let { row("divisions", it)?.str("name") }


    // ---- online exams ------------------------------------------------------------------------
    fun examJson(e: JsonObject) = mapOf("id" to e.int("id"), "fk_int_user_id" to e.int("user_id"),
        "fk_int_class_id" to e.int("class_id"), "fk_int_division_id" to e.intOrNull("division_id"),
        "fk_int_subject_id" to e.int("subject_id"), "fk_int_batch_id" to e.int("batch_id"),
        "vchr_total_marks" to e.str("total_marks"), "vchr_online_exam_title" to e.str("title"),
        "date_online_exam_date" to e.str("date"), "date_online_exam_submit_date" to e.str("submit_date"),
        "int_publish_status" to e.int("publish_status"), "vchr_subject_name" to row("subjects", e.int("subject_id"))?.str("name"),
        "int_exam_status" to e.intOrNull("exam_status"), "created_at" to e.str("created_at"),
        "vchr_class_name" to className(e.int("class_id")), "vchr_division_name" to divisionName(e.intOrNull("division_id")).orEmpty(),
        "updated_at" to e.str("updated_at"), "deleted_at" to null)
    fun exam(id: Int) = row("online_exams", id) ?: throw HttpError(404, "No such exam")
    fun ownExam(q: Request, id: Int) = exam(id).also {
        val t = q.teacher()
        if (it.int("user_id") != t.int("id") && !q.isPrincipal()) throw HttpError(403, "Not your exam")
    }
    fun reaches(classId: Int, divisionId: Int?, s: JsonObject) = classId == s.int("class_id") && (divisionId == null || divisionId == s.int("division_id"))
    fun examFor(e: JsonObject, s: JsonObject) = reaches(e.int("class_id"), e.intOrNull("division_id"), s) ||
        table("online_exam_shares").any { it.int("exam_id") == e.int("id") && reaches(it.int("class_id"), it.intOrNull("division_id"), s) }

    r.post("/api/auth/online-question-paper") { q ->
        val t = q.teacher()
        val e = insert("online_exams", obj("user_id" to t.int("id"), "class_id" to q.int("fk_int_class_id"),
            "division_id" to q.param("fk_int_division_id")?.toIntOrNull(), "subject_id" to q.int("fk_int_subject_id"),
            "batch_id" to (q.param("fk_int_batch_id")?.toIntOrNull() ?: 1), "title" to q.require("vchr_online_exam_title"),
            "total_marks" to q.require("vchr_total_marks"), "date" to q.require("date_online_exam_date"),
            "submit_date" to q.require("date_online_exam_submit_date"), "publish_status" to (q.param("int_publish_status")?.toIntOrNull() ?: 0),
            "exam_status" to 0, "created_at" to now(), "updated_at" to now()))
        mapOf("success" to true, "message" to "Online exam created", "id" to e.int("id"))
    }
    r.get("/api/auth/online-question-paper") { q ->
        q.teacher()
        page(q, table("online_exams").sortedByDescending { it.int("id") }.map(::examJson))
    }
    r.get("/api/auth/get-question-paper-by-user") { q ->
        val t = q.teacher()
        page(q, table("online_exams").filter { it.int("user_id") == t.int("id") }.sortedByDescending { it.int("id") }.map(::examJson))
    }
    r.add("PUT", "/api/auth/online-question-paper/{id}") { q ->
        val e = ownExam(q, q.path["id"]!!.toInt())
        e.addProperty("title", q.require("vchr_online_exam_title"))
        e.addProperty("total_marks", q.require("vchr_total_marks"))
        e.addProperty("date", q.require("date_online_exam_date"))
        e.addProperty("submit_date", q.require("date_online_exam_submit_date"))
        e.addProperty("publish_status", q.int("int_publish_status"))
        q.param("int_exam_status")?.toIntOrNull()?.let { e.addProperty("exam_status", it) }
        e.addProperty("updated_at", now())
        mapOf("success" to true, "message" to "Online exam updated")
    }
    r.add("DELETE", "/api/auth/online-question-paper/{id}") { q ->
        val e = ownExam(q, q.path["id"]!!.toInt())
        val questions = table("online_questions").filter { it.int("exam_id") == e.int("id") }.map { it.int("id") }.toSet()
        table("online_answers").removeIf { it.int("question_id") in questions }
        table("online_questions").removeIf { it.int("exam_id") == e.int("id") }
        table("online_exam_shares").removeIf { it.int("exam_id") == e.int("id") }
        table("online_exams").remove(e)
        mapOf("success" to true, "message" to "Online exam deleted")
    }
    r.post("/api/auth/share-question-paper") { q ->
        val e = ownExam(q, q.int("question_paper_id"))
        val share = insert("online_exam_shares", obj("exam_id" to e.int("id"), "class_id" to q.int("fk_int_class_id"),
            "division_id" to q.int("fk_int_division_id"), "user_id" to q.user.int("id"), "created_at" to now()))
        mapOf("success" to true, "message" to "Shared with ${className(share.int("class_id"))} ${divisionName(share.int("division_id"))}", "id" to share.int("id"))
    }

    // questions, joined with one answer when there is one
    fun questionJson(qn: JsonObject, a: JsonObject?) = mapOf("id" to (a?.int("id") ?: qn.int("id")),
        "int_question_number" to qn.int("number"), "text_online_exam_question" to qn.str("question"),
        "int_answer_type" to qn.int("answer_type"), "text_answer_options" to qn.str("options").orEmpty(),
        "double_mark" to qn.dbl("mark"), "attachment" to qn.str("attachment"),
        "answer_id" to a?.int("id"), "online_exam_answer" to a?.str("answer"),
        "answer_attachemnt" to a?.str("attachment"), "answer_attachemnt1" to a?.str("attachment1"), "answer_attachemnt2" to a?.str("attachment2"),
        "online_exam_mark" to (a?.dbl("mark") ?: 0.0), "int_online_exam_answer_status" to a?.intOrNull("status"),
        "text_online_exam_answer_remark" to a?.str("remark"),
        "student_name" to a?.let { row("students", it.int("student_id"))?.str("name") }, "student_photo" to null,
        "class_name" to a?.let { className(row("students", it.int("student_id"))?.int("class_id")) },
        "division_name" to a?.let { divisionName(row("students", it.int("student_id"))?.int("division_id")) },
        "created_at" to (a?.str("created_at") ?: qn.str("created_at")))
    fun questionsOf(examId: Int) = table("online_questions").filter { it.int("exam_id") == examId }.sortedBy { it.int("number") }

    r.get("/api/auth/get-questions/{id}") { q ->
        val e = ownExam(q, q.path["id"]!!.toInt())
        val data = questionsOf(e.int("id")).map { questionJson(it, null) }
        mapOf("success" to true, "data" to data, "message" to "${data.size} questions")
    }
    r.post("/api/auth/online-questions") { q ->
        val e = ownExam(q, q.int("fk_int_online_exam_question_paper_id"))
        val type = q.int("int_answer_type")
        val options = q.param("text_answer_options").orEmpty()
        if (type == 1 && (options.isBlank() || com.google.gson.JsonParser.parseString(options).asJsonArray.size() == 0))
            throw HttpError(422, "An objective question needs options")
        if (q.param("text_online_exam_question").isNullOrBlank() && q.files["attachment"] == null)
            throw HttpError(422, "The question is empty")
        val qn = insert("online_questions", obj("exam_id" to e.int("id"), "number" to q.int("int_question_number"),
            "question" to q.param("text_online_exam_question").orEmpty(), "answer_type" to type, "options" to options,
            "mark" to (q.require("double_mark").toDoubleOrNull() ?: throw HttpError(422, "The double_mark must be a number.")),
            "attachment" to q.files["attachment"]?.let { storeUpload(it) }, "created_at" to now()))
        mapOf("success" to true, "message" to "Question added", "id" to qn.int("id"))
    }
    r.add("DELETE", "/api/auth/online-questions/{id}") { q ->
        val qn = row("online_questions", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such question")
        ownExam(q, qn.int("exam_id"))
        table("online_answers").removeIf { it.int("question_id") == qn.int("id") }
        table("online_questions").remove(qn)
        mapOf("success" to true, "message" to "Question deleted")
    }

    // the student's side
    r.get("/api/auth/student-question-paper/{studid}") { q ->
        val s = student(q, q.path["studid"]!!.toInt())
        page(q, table("online_exams").filter { it.int("publish_status") == 1 && examFor(it, s) }.sortedByDescending { it.int("id") }.map(::examJson))
    }
    r.get("/api/auth/question-with-answers-list/{studid}/{qpaperid}") { q ->
        val s = student(q, q.path["studid"]!!.toInt())
        val e = exam(q.path["qpaperid"]!!.toInt())
        if (e.int("publish_status") != 1 || !examFor(e, s)) throw HttpError(403, "This exam is not open to this student")
        val data = questionsOf(e.int("id")).map { qn ->
            val a = table("online_answers").firstOrNull { it.int("question_id") == qn.int("id") && it.int("student_id") == s.int("id") }
            questionJson(qn, a).plus("id" to qn.int("id"))
        }
        mapOf("success" to true, "data" to data, "message" to "${data.size} questions")
    }
    r.post("/api/auth/online-answers") { q ->
        val s = student(q, q.int("fk_int_student_id"))
        val qn = row("online_questions", q.int("fk_int_online_question_id")) ?: throw HttpError(404, "No such question")
        val e = exam(qn.int("exam_id"))
        when {
            e.int("publish_status") != 1 || !examFor(e, s) -> throw HttpError(403, "This exam is not open to this student")
            e.int("exam_status") != 0 -> return@post mapOf("status" to false, "message" to "The exam is over", "id" to 0, "data" to null)
            table("online_answers").any { it.int("question_id") == qn.int("id") && it.int("student_id") == s.int("id") } ->
                return@post mapOf("status" to false, "message" to "Already answered", "id" to 0, "data" to null)
        }
        val text = q.param("text_online_exam_answer").orEmpty()
        if (text.isBlank() && q.files.isEmpty()) throw HttpError(422, "The answer is empty")
        val images = q.files.values.map { storeUpload(it) }
        val a = insert("online_answers", obj("question_id" to qn.int("id"), "student_id" to s.int("id"), "answer" to text,
            "attachment" to images.getOrNull(0), "attachment1" to images.getOrNull(1), "attachment2" to images.getOrNull(2),
            "mark" to 0.0, "status" to null, "remark" to null, "created_at" to now()))
        mapOf("status" to true, "message" to "Answer submitted", "id" to a.int("id"), "data" to questionJson(qn, a))
    }

    // evaluation and marks
    r.get("/api/auth/question-answers-list/{questionid}") { q ->
        val qn = row("online_questions", q.path["questionid"]!!.toInt()) ?: throw HttpError(404, "No such question")
        ownExam(q, qn.int("exam_id"))
        val data = table("online_answers").filter { it.int("question_id") == qn.int("id") }.map { questionJson(qn, it) }
        mapOf("success" to true, "data" to data, "message" to "${data.size} answers")
    }
    r.add("PUT", "/api/auth/online-answers/{id}") { q ->
        val a = row("online_answers", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such answer")
        val qn = row("online_questions", a.int("question_id"))!!
        ownExam(q, qn.int("exam_id"))
        val mark = q.require("double_online_exam_mark").toDoubleOrNull() ?: throw HttpError(422, "The mark must be a number.")
        if (mark < 0 || mark > qn.dbl("mark")) throw HttpError(422, "The mark must be between 0 and ${qn.dbl("mark")}")
        a.addProperty("mark", mark)
        q.param("int_online_exam_answer_status")?.toIntOrNull()?.let { a.addProperty("status", it) }
        q.param("text_online_exam_answer_remark")?.let { a.addProperty("remark", it) }
        mapOf("success" to true, "message" to "Answer evaluated", "id" to a.int("id"))
    }
    r.get("/api/auth/get-online-exam-mark-list/{id}") { q ->
        val e = ownExam(q, q.path["id"]!!.toInt())
        val questions = questionsOf(e.int("id")).map { it.int("id") }.toSet()
        val data = table("online_answers").filter { it.int("question_id") in questions }.groupBy { it.int("student_id") }
            .mapNotNull { (sid, answers) -> row("students", sid)?.let { s -> s to answers.sumOf { it.dbl("mark") } } }
            .sortedBy { it.first.int("roll_no") }
            .map { (s, mark) -> mapOf("rollnumber" to s.int("roll_no").toString(), "student_name" to s.str("name"),
                "class_name" to className(s.int("class_id")), "division_name" to divisionName(s.int("division_id")), "mark" to mark) }
        mapOf("success" to true, "data" to data, "message" to "${data.size} students")
    }

    // ---- quizzes ---------------------------------------------------------------------------
    fun quiz(id: Int) = row("quizzes", id) ?: throw HttpError(404, "No such quiz")
    fun ownQuiz(q: Request, id: Int) = quiz(id).also {
        val t = q.teacher()
        if (it.int("user_id") != t.int("id") && !q.isPrincipal()) throw HttpError(403, "Not your quiz")
    }
    fun quizFor(z: JsonObject, s: JsonObject) = reaches(z.int("class_id"), z.int("division_id"), s) ||
        table("quiz_shares").any { it.int("quiz_id") == z.int("id") && reaches(it.int("class_id"), it.int("division_id"), s) }
    fun quizQuestions(id: Int) = table("quiz_questions").filter { it.int("quiz_id") == id }.sortedBy { it.int("number") }
    fun result(quizId: Int, studentId: Int) = table("quiz_results").firstOrNull { it.int("quiz_id") == quizId && it.int("student_id") == studentId }
    fun quizJson(z: JsonObject, studentId: Int? = null): Map<String, Any?> {
        val res = studentId?.let { result(z.int("id"), it) }
        return mapOf("id" to z.int("id"), "vchr_online_quiz_title" to z.str("title"),
            "quiz_subject" to row("subjects", z.int("subject_id"))?.str("name"), "teacher_name" to row("users", z.int("user_id"))?.str("name"),
            "class_name" to className(z.int("class_id")), "division_name" to divisionName(z.int("division_id")),
            "quiz_total_mark" to quizQuestions(z.int("id")).size.toString(),
            "quiz_scored_mark" to res?.intOrNull("scored_mark")?.toString(),
            "int_online_question_publish_status" to z.int("publish_status"), "quiz_status" to (if (res?.intOrNull("scored_mark") != null) 1 else 0),
            "fk_int_division_id" to z.int("division_id"), "fk_int_subject_id" to z.int("subject_id"), "fk_int_batch_id" to z.int("batch_id"),
            "created_at" to z.str("created_at"))
    }

    r.post("/api/auth/online-quiz-title") { q ->
        val t = q.teacher()
        val z = insert("quizzes", obj("user_id" to t.int("id"), "class_id" to q.int("fk_int_class_id"), "division_id" to q.int("fk_int_division_id"),
            "subject_id" to q.int("fk_int_subject_id"), "batch_id" to (q.param("fk_int_batch_id")?.toIntOrNull() ?: 1),
            "title" to q.require("vchr_online_quiz_title"), "publish_status" to (q.param("int_online_question_publish_status")?.toIntOrNull() ?: 0),
            "created_at" to now()))
        mapOf("success" to true, "message" to "Quiz created", "id" to z.int("id"))
    }
    r.get("/api/auth/online-user-quiz-title") { q ->
        val t = q.teacher()
        page(q, table("quizzes").filter { q.isPrincipal() || it.int("user_id") == t.int("id") }.sortedByDescending { it.int("id") }.map { quizJson(it) })
    }
    r.add("DELETE", "/api/auth/online-quiz-title-delete/{id}") { q ->
        val z = ownQuiz(q, q.path["id"]!!.toInt())
        listOf("quiz_questions", "quiz_results", "quiz_shares").forEach { name -> table(name).removeIf { it.int("quiz_id") == z.int("id") } }
        table("quizzes").remove(z)
        mapOf("status" to "success", "message" to "Quiz deleted")
    }
    r.post("/api/auth/online-quiz-title-update/{id}") { q ->
        val z = ownQuiz(q, q.path["id"]!!.toInt())
        val publish = q.int("int_online_question_publish_status")
        if (publish == 1 && quizQuestions(z.int("id")).isEmpty()) throw HttpError(422, "A quiz needs questions to be published")
        q.param("vchr_online_quiz_title")?.takeIf { it.isNotBlank() }?.let { z.addProperty("title", it) }
        z.addProperty("publish_status", publish)
        mapOf("success" to true, "message" to if (publish == 1) "Published" else "Unpublished")
    }
    r.post("/api/auth/share-online-quiz") { q ->
        val z = ownQuiz(q, q.int("fk_int_online_quiz_question_paper_id"))
        val share = insert("quiz_shares", obj("quiz_id" to z.int("id"), "class_id" to q.int("fk_int_class_id"),
            "division_id" to q.int("fk_int_division_id"), "created_at" to now()))
        mapOf("success" to true, "message" to "Shared with ${className(share.int("class_id"))} ${divisionName(share.int("division_id"))}", "id" to share.int("id"))
    }
    r.post("/api/auth/online-quiz-questions") { q ->
        val z = ownQuiz(q, q.int("fk_int_online_quiz_question_paper_id"))
        val options = runCatching { com.google.gson.JsonParser.parseString(q.require("text_answer_options")).asJsonArray.map { it.asString } }
            .getOrElse { throw HttpError(422, "The options must be a JSON list") }
        if (options.isEmpty()) throw HttpError(422, "A question needs options")
        val correct = q.require("text_correct_answer_option")
        if (correct !in options) throw HttpError(422, "The correct option must be one of the options")
        val qn = insert("quiz_questions", obj("quiz_id" to z.int("id"), "number" to q.int("int_online_quiz_question_number"),
            "question" to q.require("text_online_quiz_question"), "options" to q.require("text_answer_options"), "correct" to correct,
            "created_at" to now()))
        mapOf("success" to true, "message" to "Question added", "id" to qn.int("id"))
    }
    r.get("/api/auth/view-quiz-questios/{id}") { q ->
        val z = quiz(q.path["id"]!!.toInt())
        if (q.user.int("role") != Roles.TEACHER) q.user.let { u ->
            if (table("students").none { it.int("parent_id") == u.int("id") && quizFor(z, it) }) throw HttpError(403, "Not your quiz")
        }
        val data = quizQuestions(z.int("id")).map { mapOf("id" to it.int("id"), "int_online_quiz_question_number" to it.int("number").toString(),
            "text_online_quiz_question" to it.str("question"), "text_answer_options" to it.str("options"), "text_correct_answer_option" to it.str("correct")) }
        mapOf("success" to true, "data" to data, "message" to "${data.size} questions")
    }
    r.add("DELETE", "/api/auth/online-quiz-questions-delete/{id}") { q ->
        val qn = row("quiz_questions", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such question")
        ownQuiz(q, qn.int("quiz_id"))
        table("quiz_questions").remove(qn)
        mapOf("status" to "success", "message" to "Question deleted")
    }
    r.get("/api/auth/view-quiz-question-title/{id}") { q ->
        val s = student(q, q.path["id"]!!.toInt())
        // unpublished ones too: the app refuses to start those (QuizHomeFragment)
        val data = table("quizzes").filter { quizFor(it, s) }.sortedByDescending { it.int("id") }
            .map { quizJson(it, s.int("id")) }
        mapOf("success" to true, "data" to data, "message" to "${data.size} quizzes")
    }
    r.get("/api/auth/set-quiz-timer/{ques_id}/{stud_id}") { q ->
        val s = student(q, q.path["stud_id"]!!.toInt())
        val z = quiz(q.path["ques_id"]!!.toInt())
        if (z.int("publish_status") != 1 || !quizFor(z, s)) throw HttpError(403, "This quiz is not open to this student")
        val res = result(z.int("id"), s.int("id"))
        if (res?.intOrNull("scored_mark") != null) throw HttpError(422, "Already attempted")
        if (res == null) insert("quiz_results", obj("quiz_id" to z.int("id"), "student_id" to s.int("id"), "started_at" to now(),
            "total_mark" to null, "scored_mark" to null))
        else res.addProperty("started_at", now())
        mapOf("success" to true, "message" to "Quiz started")
    }
    r.get("/api/auth/submit-quiz-answers/{ques_id}/{stud_id}/{total_mark}/{scored_mark}") { q ->
        val s = student(q, q.path["stud_id"]!!.toInt())
        val z = quiz(q.path["ques_id"]!!.toInt())
        val res = result(z.int("id"), s.int("id")) ?: throw HttpError(422, "The quiz was not started")
        if (res.intOrNull("scored_mark") != null) throw HttpError(422, "Already attempted")
        val total = q.path["total_mark"]!!.toInt()
        val scored = q.path["scored_mark"]!!.toInt()
        if (scored < 0 || scored > total) throw HttpError(422, "The mark must be between 0 and $total")
        res.addProperty("total_mark", total)
        res.addProperty("scored_mark", scored)
        res.addProperty("submitted_at", now())
        mapOf("success" to true, "message" to "Mark saved")
    }
    r.get("/api/auth/quiz-result/{id}") { q ->
        val z = ownQuiz(q, q.path["id"]!!.toInt())
        val data = table("quiz_results").filter { it.int("quiz_id") == z.int("id") && it.intOrNull("scored_mark") != null }
            .mapNotNull { res -> row("students", res.int("student_id"))?.let { s -> res to s } }
            .sortedBy { it.second.int("roll_no") }
            .map { (res, s) -> mapOf("id" to res.int("id"), "fk_int_student_id" to s.int("id"), "vchr_roll_number" to s.int("roll_no").toString(),
                "vchr_student_name" to s.str("name"), "vchr_class_name" to className(s.int("class_id")),
                "vchr_division_name" to divisionName(s.int("division_id")), "int_online_quiz_scored_mark" to res.int("scored_mark")) }
        mapOf("success" to true, "data" to data, "message" to "${data.size} results")
    }
    r.get("/api/auth/delete-quiz-result/{id}") { q ->
        val res = row("quiz_results", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such result")
        ownQuiz(q, res.int("quiz_id"))
        table("quiz_results").remove(res)
        mapOf("success" to true, "message" to "Result deleted", "status" to "success")
    }
}
