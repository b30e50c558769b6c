// Stand-in routes of the school backend for notices (notice board), the user's notifications and
// newsletters: tables "notices", "notifications", "newsletters".
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

private val NOTICE_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy")
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private const val PER_PAGE = 10

fun SchoolBackend.noticeRoutes(r: Router) {
    // every notice, newest first (the principal's notice list)
    r.get("/api/auth/notice-board") { q ->
        q.user
        mapOf("success" to true, "message" to "", "data" to table("notices").sortedByDescending { it.int("id") }.map(::noticeJson))
    }
    // the latest notices this user is addressed by (the notice board tab)
    r.get("/api/auth/get-notce-board-latest") { q ->
        val user = q.user
        mapOf("success" to true, "message" to "", "data" to table("notices").filter { addresses(it, user) }
            .sortedByDescending { it.int("id") }.take(PER_PAGE).map(::noticeJson))
    }
    r.get("/api/auth/notice-board/{id}") { q ->
        q.user
        val notice = row("notices", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such notice")
        mapOf("success" to true, "message" to "", "data" to noticeJson(notice))
    }
    // vchr_target_type 1: vchr_target is role codes ("5,3,"), 2: class-division ids; each addressed user is notified (type 1)
    r.post("/api/auth/notice-board") { q ->
        val sender = q.user
        val notice = insert("notices", JsonObject().apply {
            addProperty("title", q.require("vchr_title"))
            addProperty("description", q.param("longtext_description"))
            addProperty("target_type", q.require("vchr_target_type"))
            addProperty("target", q.require("vchr_target"))
            addProperty("notice_date", q.param("vchr_notice_date") ?: LocalDate.now().format(NOTICE_DATE))
            addProperty("video_link", q.param("vchr_video_link")?.takeIf { it.isNotBlank() && it != "null" })
            addProperty("created_by", sender.int("id"))
        })
        table("users").filter { it.int("id") != sender.int("id") && addresses(notice, it) }.forEach { u ->
            insert("notifications", JsonObject().apply {
                addProperty("type", 1); addProperty("priority", 3); addProperty("user_id", u.int("id"))
                addProperty("title", notice.str("title")); addProperty("content", "New notice: " + notice.str("title"))
                addProperty("data", notice.int("id")); addProperty("sender_id", sender.int("id"))
                addProperty("created_at", LocalDateTime.now().format(STAMP))
            })
        }
        mapOf("success" to true, "message" to "Notice created")
    }
    // a stream key names the uploaded notice video ("streams/<key>.mp4")
    r.get("/api/generate-stream-id") { q ->
        q.user
        mapOf("success" to true, "message" to "", "data" to UUID.randomUUID().toString().replace("-", ""))
    }
    // the user's notifications, paged; filters priority, type; sorts sortbydate / sortbypriority (ASC|DESC)
    r.get("/api/auth/notification") { q ->
        val user = q.user
        var rows = table("notifications").filter { it.int("user_id") == user.int("id") }
        q.param("type")?.toIntOrNull()?.let { t -> rows = rows.filter { it.int("type") == t } }
        q.param("priority")?.toIntOrNull()?.let { p -> rows = rows.filter { it.int("priority") == p } }
        rows = rows.sortedByDescending { it.int("id") }
        (q.param("sortbydate ") ?: q.param("sortbydate"))?.let { if (it == "ASC") rows = rows.sortedBy { r -> r.int("id") } }
        q.param("sortbypriority")?.let { s -> rows = if (s == "ASC") rows.sortedBy { it.int("priority") } else rows.sortedByDescending { it.int("priority") } }
        page(rows, q.param("page")?.toIntOrNull() ?: 1, ::notificationJson)
    }
    // the principal's newsletters, newest first, paged
    r.get("/api/auth/newsletter") { q ->
        q.user
        val rows = table("newsletters").sortedByDescending { it.int("id") }
        page(rows, q.param("page")?.toIntOrNull() ?: 1, ::newsletterRowJson)
    }
    r.post("/api/auth/newsletter") { q ->
        q.user
        val news = insert("newsletters", JsonObject().apply {
            addProperty("type", q.int("int_newsletter_type"))
            addProperty("class_id", q.param("fk_int_class_id")?.toIntOrNull() ?: 0)
            addProperty("division_id", q.param("fk_int_division_id")?.toIntOrNull() ?: 0)
            addProperty("image", q.files["vchr_newsletter_image"]?.let { storeUpload(it) })
            addProperty("content", q.require("text_newsletter_content"))
            addProperty("video_url", q.param("vchr_video_url")?.takeIf { it.isNotBlank() })
            addProperty("start_date", q.require("date_newsletter_start_date"))
            addProperty("end_date", q.require("date_newsletter_end_date"))
            addProperty("publish_status", q.int("int_newsletter_publish_status"))
        })
        mapOf("success" to true, "message" to "Newsletter created", "id" to news.int("id"))
    }
    // publish (1) or unpublish (0)
    r.get("/api/auth/newsletter/{id}") { q ->
        q.user
        val news = row("newsletters", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such newsletter")
        news.addProperty("publish_status", q.int("int_newsletter_publish_status"))
        mapOf("success" to true, "message" to "Newsletter updated", "id" to news.int("id"))
    }
    r.add("DELETE", "/api/auth/newsletter/{id}") { q ->
        q.user
        val news = row("newsletters", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such newsletter")
        table("newsletters").remove(news)
        mapOf("success" to true, "message" to "Newsletter deleted", "status" to "success")
    }
}

/** Whether [notice] is addressed to [user]: by role code, or by a class-division of the user's children (teachers see class notices). */
private fun SchoolBackend.addresses(notice: JsonObject, user: JsonObject): Boolean {
    val ids = notice.str("target").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
    if (notice.int("created_by") == user.int("id")) return true
    return when (notice.str("target_type")) {
        "1" -> user.int("role") in ids
        "2" -> user.int("role") == Roles.TEACHER ||
            table("students").any { it.int("parent_id") == user.int("id") && it.int("division_id") in ids }
        else -> false
    }
}

/** Notification.NotificationModel; notice_date as "dd/MM/yyyy" (seed dates are ISO) */
private fun noticeJson(n: JsonObject): Map<String, Any?> {
    val date = n.str("notice_date").orEmpty()
    val shown = if (Regex("\\d{4}-\\d{2}-\\d{2}").matches(date)) LocalDate.parse(date).format(NOTICE_DATE) else date
    return mapOf("id" to n.int("id"), "vchr_title" to n.str("title"), "longtext_description" to n.str("description"),
        "vchr_notice_date" to shown, "vchr_video_link" to n.str("video_link"))
}

/** Notification.Notifications.MyNotificationModel */
private fun notificationJson(n: JsonObject) = mapOf("id" to n.int("id"), "int_notification_type" to n.int("type"),
    "int_notification_priority" to n.int("priority"), "fk_int_user_id" to n.int("user_id"),
    "fk_int_student_id" to n.int("student_id"), "vchr_notification_title" to n.str("title"),
    "text_notification_content" to n.str("content"), "int_notification_data" to n.int("data"),
    "int_sender_user_id" to n.int("sender_id"), "int_notification_seen_status" to n.int("seen"),
    "int_notification_status" to 1, "deleted_at" to null, "created_at" to n.str("created_at"), "updated_at" to n.str("created_at"))

/** newsletter.NewsLettersModel */
private fun newsletterRowJson(n: JsonObject) = mapOf("id" to n.int("id"), "int_newsletter_type" to n.int("type"),
    "fk_int_class_id" to n.int("class_id"), "fk_int_division_id" to n.int("division_id"),
    "vchr_newsletter_image" to n.str("image"), "text_newsletter_content" to n.str("content"), "vchr_video_url" to n.str("video_url"),
    "date_newsletter_start_date" to n.str("start_date"), "date_newsletter_end_date" to n.str("end_date"),
    "int_newsletter_publish_status" to n.int("publish_status"))

/** A Laravel-style page (current_page, data, last_page, per_page, total) inside {success, data, message} */
private fun page(rows: List<JsonObject>, page: Int, json: (JsonObject) -> Map<String, Any?>, perPage: Int = PER_PAGE): Map<String, Any?> {
    val last = maxOf(1, (rows.size + perPage - 1) / perPage)
    return mapOf("success" to true, "message" to "", "data" to mapOf("current_page" to page,
        "data" to rows.drop((page - 1) * perPage).take(perPage).map(json), "last_page" to last,
        "per_page" to perPage, "total" to rows.size))
}
