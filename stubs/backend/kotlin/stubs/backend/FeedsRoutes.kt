// Stand-in routes (see SchoolBackend.kt) for the school feed: posts (feeds; a principal's are published at
// once, others' wait for review), likes (feed_likes) and comments (feed_comments), per user or per child.
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private const val FEEDS_PER_PAGE = 10

fun SchoolBackend.feedsRoutes(r: Router) {
    r.get("/api/auth/sactin-feed-users") { q ->
        val studentId = q.param("int_student_id")?.toIntOrNull()
        feedPage(q, table("feeds").filter { it.int("publish_status") == 1 }, studentId)
    }
    r.get("/api/auth/sactin-feed") { q -> feedPage(q, table("feeds"), null) }
    r.get("/api/auth/sactin-my-feeds") { q -> feedPage(q, table("feeds").filter { it.int("user_id") == q.user.int("id") }, null) }
    r.post("/api/auth/sactin-feed") { q ->
        q.user
        val feed = insert("feeds", JsonObject().apply {
            addProperty("user_id", q.int("fk_int_user_id")); addProperty("student_id", q.int("fk_int_student_id"))
            addProperty("content", q.param("vchr_feed_content")); addProperty("image_path", q.param("vchr_feed_image_path"))
            addProperty("video_path", q.param("vchr_feed_video_path")); addProperty("live_stream", q.param("vchr_feed_live_stream"))
            addProperty("width", q.int("int_feed_width")); addProperty("height", q.int("int_feed_height"))
            addProperty("source_type", q.int("int_feed_source_type")); addProperty("live_status", q.param("int_live_status")?.toIntOrNull() ?: 0)
            addProperty("publish_status", q.int("int_published_status"))
            addProperty("created_at", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        })
        mapOf("success" to true, "message" to "Feed created", "data" to feed.int("id"))
    }
    r.add("DELETE", "/api/auth/sactin-feed/{id}") { q ->
        val feed = row("feeds", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such post")
        if (feed.int("user_id") != q.user.int("id")) throw HttpError(403, "Not your post")
        table("feeds").remove(feed)
        table("feed_likes").removeIf { it.int("feed_id") == feed.int("id") }
        table("feed_comments").removeIf { it.int("feed_id") == feed.int("id") }
        mapOf("success" to true, "message" to "Deleted")
    }
    r.add("PUT", "/api/auth/sactin-feed/{id}") { q ->
        q.user
        val feed = row("feeds", q.path["id"]!!.toInt()) ?: throw HttpError(404, "No such post")
        feed.addProperty("publish_status", q.int("status"))
        q.param("vchr_feed_content")?.let { feed.addProperty("content", it) }
        q.param("int_live_status")?.let { feed.addProperty("live_status", it.toInt()) }
        mapOf("success" to true, "message" to "Updated")
    }
    // status is the post's state before the tap: 0 = not liked yet (like it), 1 = liked (unlike it)
    r.post("/api/auth/sactin-feed-update-like/{status}") { q ->
        val feedId = q.int("fk_int_feed_id")
        val studentId = q.param("fk_int_student_id")?.toIntOrNull() ?: 0
        row("feeds", feedId) ?: throw HttpError(404, "No such post")
        val userId = q.user.int("id")
        val mine = { l: JsonObject -> l.int("feed_id") == feedId && l.int("user_id") == userId && l.int("student_id") == studentId }
        table("feed_likes").removeIf(mine)
        if (q.path["status"] == "0") insert("feed_likes", JsonObject().apply {
            addProperty("feed_id", feedId); addProperty("user_id", userId); addProperty("student_id", studentId)
        })
        mapOf("success" to true, "message" to "Updated")
    }
    r.get("/api/auth/sactin-feed-get-like-users/{id}") { q ->
        q.user
        val likes = table("feed_likes").filter { it.int("feed_id") == q.path["id"]!!.toInt() }
        mapOf("success" to true, "message" to "", "data" to likes.map { l ->
            val user = row("users", l.int("user_id"))!!
            mapOf("id" to l.int("id"), "user" to userJson(user), "photo" to user.str("photo"),
                "student" to row("students", l.int("student_id"))?.let { studentJson(it) })
        })
    }
    r.get("/api/auth/sactin-feed-get-comments/{id}") { q ->
        q.user
        val comments = table("feed_comments").filter { it.int("feed_id") == q.path["id"]!!.toInt() }
        mapOf("success" to true, "message" to "", "data" to comments.map { c ->
            val user = row("users", c.int("user_id"))!!
            mapOf("text_feed_comment" to c.str("comment"), "teacher_photo" to user.str("photo"), "user" to userJson(user),
                "student" to row("students", c.int("student_id"))?.let { studentJson(it) })
        })
    }
    r.post("/api/auth/sactin-feed-comment") { q ->
        val feedId = q.int("fk_int_feed_id")
        row("feeds", feedId) ?: throw HttpError(404, "No such post")
        insert("feed_comments", JsonObject().apply {
            addProperty("feed_id", feedId); addProperty("user_id", q.user.int("id"))
            addProperty("student_id", q.param("fk_int_student_id")?.toIntOrNull() ?: 0); addProperty("comment", q.require("text_feed_comment"))
        })
        mapOf("success" to true, "message" to "Commented")
    }
}

/** A page of [feeds], newest first, as PaginatedFeedsModel; like_status is the caller's (or the child's). */
private fun SchoolBackend.feedPage(q: Request, feeds: List<JsonObject>, studentId: Int?): Map<String, Any?> {
    val userId = q.user.int("id")
    val page = q.param("page")?.toIntOrNull() ?: 1
    val sorted = feeds.sortedByDescending { it.int("id") }
    val items = sorted.drop((page - 1) * FEEDS_PER_PAGE).take(FEEDS_PER_PAGE).map { f ->
        val likes = table("feed_likes").filter { it.int("feed_id") == f.int("id") }
        val user = row("users", f.int("user_id"))!!
        mapOf("id" to f.int("id"), "vchr_feed_content" to f.str("content"), "vchr_feed_image_path" to f.str("image_path"),
            "vchr_feed_video_path" to f.str("video_path"), "vchr_feed_live_stream" to f.str("live_stream"),
            "int_feed_width" to f.int("width"), "int_feed_height" to f.int("height"), "int_feed_source_type" to f.int("source_type"),
            "int_live_status" to f.int("live_status"), "int_published_status" to f.int("publish_status"),
            "feed_like_count" to likes.size, "feed_view_count" to f.int("view_count"),
            "like_status" to if (likes.any { it.int("user_id") == userId && it.int("student_id") == (studentId ?: 0) }) 1 else 0,
            "photo" to user.str("photo"), "created_at" to f.str("created_at"), "user" to userJson(user),
            "student" to row("students", f.int("student_id"))?.let { studentJson(it) })
    }
    return mapOf("success" to true, "message" to "", "data" to mapOf("current_page" to page,
        "last_page" to maxOf(1, (sorted.size + FEEDS_PER_PAGE - 1) / FEEDS_PER_PAGE), "per_page" to FEEDS_PER_PAGE, "data" to items))
}
