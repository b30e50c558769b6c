// Stand-in routes of the school backend for the principal's home: the day's dashboard
// counts, the students whose birthday is today, the home banners, and a birthday wish sent to a
// student's parent. Tables: students, users, attendance (a student's mark has "student_id", a
// teacher's absence "user_id"), classes, divisions, banners, notifications.
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private const val ABSENT = "A"
private const val BIRTHDAY_NOTIFICATION = 15

fun SchoolBackend.principalHomeRoutes(r: Router) {
    // Admin.CountsModel: students and teachers, and how many of each are marked absent on the date (yyyy-MM-dd)
    r.get("/api/auth/attendance-count") { q ->
        q.user
        val date = q.require("date")
        val teachers = table("users").filter { it.int("role") == Roles.TEACHER && it.int("status", 1) == 1 }
        val absences = table("attendance").filter { it.str("date") == date && it.str("code") == ABSENT }
        val studentAbsent = absences.map { it.int("student_id") }.filter { id -> row("students", id) != null }.toSet().size
        val teacherAbsent = absences.map { it.int("user_id") }.filter { id -> teachers.any { it.int("id") == id } }.toSet().size
        mapOf("success" to true, "message" to "", "data" to mapOf("totalTeachers" to teachers.size,
            "totalStudents" to table("students").size, "studentAbsent" to studentAbsent, "teacherAbsent" to teacherAbsent))
    }
    // Admin.BirthdayModel: the students born on today's month and day
    r.get("/api/auth/birthday-details") { q ->
        q.user
        val today = LocalDate.now()
        val students = table("students").filter { s ->
            s.str("dob")?.let { LocalDate.parse(it) }?.let { it.monthValue == today.monthValue && it.dayOfMonth == today.dayOfMonth } == true
        }
        mapOf("success" to true, "message" to "${students.size} birthday(s) today", "data" to students.map { s ->
            mapOf("studname" to s.str("name"), "classname" to row("classes", s.int("class_id"))?.str("name").orEmpty(),
                "divname" to row("divisions", s.int("division_id"))?.str("name").orEmpty(), "photo" to s.str("photo").orEmpty(),
                "studentid" to s.int("id"), "parentid" to s.int("parent_id"))
        })
    }
    // Common.BannerModel: the home sliders' images, as full URLs
    r.get("/api/banner-image") { _ ->
        mapOf("success" to true, "message" to "", "data" to table("banners").map { b ->
            mapOf("image" to b.str("image")?.let { if (it.startsWith("/")) baseUrl + it else it })
        })
    }
    // a push to the parent (user_id) about the student: kept as the parent's birthday notification
    r.get("/api/auth/fcm-push-notification") { q ->
        val sender = q.user
        val parent = row("users", q.int("user_id")) ?: throw HttpError(404, "No such user")
        val student = row("students", q.int("student_id"))?.takeIf { it.int("parent_id") == parent.int("id") }
            ?: throw HttpError(404, "No such student of this parent")
        val notification = insert("notifications", JsonObject().apply {
            addProperty("type", BIRTHDAY_NOTIFICATION); addProperty("priority", 2); addProperty("user_id", parent.int("id"))
            addProperty("student_id", student.int("id")); addProperty("title", q.require("fcm_title"))
            addProperty("content", q.require("fcm_body")); addProperty("data", 0); addProperty("sender_id", sender.int("id"))
            addProperty("seen", 0); addProperty("created_at", LocalDateTime.now().format(STAMP))
        })
        mapOf("success" to true, "message" to "Wish sent to ${parent.str("name")}", "id" to notification.int("id"))
    }
}
