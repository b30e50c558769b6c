// The school backend stand-in's library endpoints (Library screens): the catalogue ("books", seeded), its
// members (the students, member_id = student id, type "Student") and the issues of books to members
// ("book_issues": book_id, member_id, member_type, issue_date, return_date, returned, returned_date).
package stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

private const val LIBRARY_PAGE = 10

fun SchoolBackend.libraryRoutes(r: Router) {
    r.get("/api/auth/library-books") { q ->
        q.user
        val search = q.param("search_criteria").orEmpty().trim()
        val books = table("books").filter { b ->
            search.isEmpty() || listOf("vchr_book_title", "vchr_book_author", "vchr_book_acc_no", "vchr_book_isbn_no")
                .any { b.str(it).orEmpty().contains(search, true) }
        }
        libraryOk(libraryPage(books.map(::libraryBookJson), q.param("page")), "${books.size} book(s)")
    }
    r.get("/api/auth/get-book-by-isbn") { q ->
        q.user
        val isbn = q.require("isbn").trim()
        val book = table("books").firstOrNull { it.str("vchr_book_isbn_no") == isbn || it.str("vchr_book_acc_no") == isbn }
            ?: throw HttpError(404, "No book with ISBN $isbn")
        libraryOk(libraryBookJson(book), "Book found")
    }
    r.get("/api/auth/library-members") { q ->
        q.user
        val search = q.param("search_criteria").orEmpty().trim()
        val members = table("students").filter {
            search.isEmpty() || it.str("name").orEmpty().contains(search, true) || it.str("admission_no").orEmpty().contains(search, true)
        }
        libraryOk(libraryPage(members.map(::libraryMemberJson), q.param("page")), "${members.size} member(s)") +
            ("number_of_records" to members.size)
    }
    r.post("/api/auth/book-issue") { q ->
        q.user
        val member = row("students", q.int("fk_int_member_id")) ?: throw HttpError(422, "No such member")
        val raw = q.require("fk_int_book_id").trim()
        val bookIds = if (raw.startsWith("[")) JsonParser.parseString(raw).asJsonArray.map { it.asString.trim().toInt() } else listOf(raw.toInt())
        if (bookIds.isEmpty()) throw HttpError(422, "No book chosen")
        for ((id, wanted) in bookIds.groupingBy { it }.eachCount()) {
            val book = row("books", id) ?: throw HttpError(422, "No book with id $id")
            if (book.int("int_book_qty") - libraryIssuedCount(id) < wanted) throw HttpError(422, "${book.str("vchr_book_title")} is not available")
        }
        for (id in bookIds) insert("book_issues", JsonObject().apply {
            addProperty("book_id", id); addProperty("member_id", member.int("id"))
            addProperty("member_type", q.param("vchr_member_type") ?: "Student")
            addProperty("issue_date", q.require("date_book_issue_date")); addProperty("return_date", q.require("date_book_return_date"))
            addProperty("returned", q.param("int_is_returned")?.toIntOrNull() ?: 0); addProperty("returned_date", "")
        })
        mapOf("success" to true, "message" to "${bookIds.size} book(s) issued to ${member.str("name")}")
    }
    r.get("/api/auth/book-issue") { q ->
        q.user
        val search = q.param("search_criteria").orEmpty().trim()
        val issues = table("book_issues").reversed().map(::libraryIssueJson).filter {
            search.isEmpty() || (it["vchr_book_title"] as String).contains(search, true) || (it["vchr_student_name"] as String).contains(search, true)
        }
        libraryOk(libraryPage(issues, q.param("page")), "${issues.size} issue(s)")
    }
    r.add("PUT", "/api/auth/book-issue/{id}") { q ->
        q.user
        val issue = row("book_issues", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such issue")
        val returned = q.int("int_is_returned")
        issue.addProperty("returned", returned)
        issue.addProperty("returned_date", if (returned == 1) q.require("date_book_returned_date") else "")
        mapOf("success" to true, "message" to if (returned == 1) "Book returned" else "Book marked not returned")
    }
    // a member's books not returned / returned; the parent's screens pass their child's student id (= member id)
    r.get("/api/auth/not-return-booklist/{id}") { q -> libraryMemberIssues(q, 0) }
    r.get("/api/auth/return-booklist/{id}") { q -> libraryMemberIssues(q, 1) }
    r.get("/api/auth/book-issue-details/{bookid}") { q ->
        q.user
        val id = q.path["bookid"]!!.toInt()
        libraryOk(table("book_issues").filter { it.int("book_id") == id }.reversed().map(::libraryIssueJson), "Issue history")
    }
    r.get("/api/auth/member-issue-details/{memberid}") { q ->
        q.user
        val id = q.path["memberid"]!!.toInt()
        libraryOk(table("book_issues").filter { it.int("member_id") == id }.reversed().map(::libraryIssueJson), "Issue history")
    }
}

private fun SchoolBackend.libraryMemberIssues(q: Request, returned: Int): Map<String, Any?> {
    val user = q.user
    val id = q.path["id"]!!.toInt()
    if (user.int("role") == Roles.PARENT && row("students", id)?.int("parent_id") != user.int("id")) throw HttpError(403, "Not your child")
    val issues = table("book_issues").filter { it.int("member_id") == id && it.int("returned") == returned }.reversed()
    return libraryOk(libraryPage(issues.map(::libraryIssueJson), q.param("page")), "${issues.size} book(s)")
}

private fun libraryOk(data: Any?, message: String) = mapOf("success" to true, "data" to data, "message" to message)

private fun libraryPage(items: List<Any?>, pageParam: String?): Map<String, Any?> {
    val lastPage = maxOf(1, (items.size + LIBRARY_PAGE - 1) / LIBRARY_PAGE)
    val page = (pageParam?.toIntOrNull() ?: 1).coerceIn(1, lastPage)
    return mapOf("current_page" to page, "data" to items.drop((page - 1) * LIBRARY_PAGE).take(LIBRARY_PAGE),
        "last_page" to lastPage, "per_page" to LIBRARY_PAGE)
}

private fun SchoolBackend.libraryIssuedCount(bookId: Int) = table("book_issues").count { it.int("book_id") == bookId && it.int("returned") == 0 }

/** Library.Librarian.LibraryBookModel: the seeded book (its keys are the model's) and the copies out now. */
private fun SchoolBackend.libraryBookJson(b: JsonObject): JsonObject =
    b.deepCopy().apply { addProperty("issued_books_count", libraryIssuedCount(b.int("id"))) }

/** Library.Librarian.LibraryMemberModel of a student. */
private fun SchoolBackend.libraryMemberJson(s: JsonObject): Map<String, Any?> {
    val division = row("divisions", s.int("division_id"))
    return mapOf("member_id" to s.int("id"), "vchr_class_name" to row("classes", s.int("class_id"))?.str("name").orEmpty(),
        "vchr_division_name" to division?.str("name").orEmpty(), "vchr_student_name" to s.str("name"),
        "vchr_admission_no" to s.str("admission_no").orEmpty(), "name" to s.str("name"), "vchr_member_type" to "Student",
        "student_photo" to s.str("photo").orEmpty(), "teacher_photo" to "",
        "issued_books_count" to table("book_issues").count { it.int("member_id") == s.int("id") && it.int("returned") == 0 })
}

/** Library.BookIssueModel: an issue with its book and member. */
private fun SchoolBackend.libraryIssueJson(i: JsonObject): Map<String, Any?> {
    val book = row("books", i.int("book_id")) ?: JsonObject()
    val member = row("students", i.int("member_id")) ?: JsonObject()
    return mapOf("id" to i.int("id"), "vchr_class_name" to row("classes", member.int("class_id"))?.str("name").orEmpty(),
        "vchr_division_name" to row("divisions", member.int("division_id"))?.str("name").orEmpty(),
        "vchr_student_name" to member.str("name").orEmpty(), "name" to member.str("name").orEmpty(),
        "date_book_issue_date" to i.str("issue_date"), "date_book_return_date" to i.str("return_date"),
        "date_book_returned_date" to i.str("returned_date").orEmpty(), "int_is_returned" to i.int("returned"),
        "vchr_book_title" to book.str("vchr_book_title").orEmpty(), "vchr_book_no" to book.str("vchr_book_acc_no").orEmpty(),
        "vchr_book_isbn_no" to book.str("vchr_book_isbn_no").orEmpty(), "vchr_book_author" to book.str("vchr_book_author").orEmpty(),
        "vchr_book_publisher" to book.str("vchr_book_publisher").orEmpty(), "student_user_id" to member.int("parent_id"),
        "book_id" to i.int("book_id"), "member_id" to i.int("member_id"), "vchr_member_type" to i.str("member_type").orEmpty(),
        "vchr_book_acc_no" to book.str("vchr_book_acc_no").orEmpty(), "vchr_book_image" to book.str("vchr_book_image").orEmpty(),
        "vchr_photo" to member.str("photo").orEmpty())
}
