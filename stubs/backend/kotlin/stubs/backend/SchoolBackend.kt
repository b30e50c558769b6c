// Stand-in for the school's REST backend (the server behind APIInterface), for running and
// testing the Sactin app on this machine. It keeps in-memory tables seeded from
// school-seed.json and computes every answer from them, in the JSON shape the app parses.
// No database, no SMS (OTPs are printed and readable via lastOtp), no push notifications.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors

object Roles { const val ADMIN = 1; const val TEACHER = 3; const val STAFF = 4; const val PARENT = 5; const val LIBRARIAN = 8 }

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.int(key: String, default: Int = 0): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: default

class SchoolBackend private constructor(requestedPort: Int, private val seed: String?) {
    private class Token(val userId: Int, val fcmKey: String?, val expiresAt: LocalDateTime)
    private class Otp(val userId: Int, val mobile: String, val code: String, val accessKey: String, val expiresAt: LocalDateTime)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Seeded tables (every top-level array of the seed: users, classes, divisions, subjects, students, newsletters, ...). */
    val tables = LinkedHashMap<String, MutableList<JsonObject>>()
    /** Top-level objects of the seed (school, ...). */
    val settings = LinkedHashMap<String, JsonObject>()
    private val tokens = HashMap<String, Token>()
    private val otps = HashMap<String, Otp>()            // by accessKey
    private val lastOtps = HashMap<String, String>()     // by mobile
    private val uploads = HashMap<String, Upload>()      // by stored name
    private val router = Router()
    private val random = SecureRandom()

    init {
        routes(router)
        // each request on a thread of its own, its body read in full before the tables are locked,
        // so one slow or stalled client holds up no other
        server.executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
        server.createContext("/") { ex ->
            ex.setStreams(ex.requestBody.readBytes().inputStream(), null)
            val response = synchronized(this) { router.dispatch(ex) { token -> userForToken(token) } }
            println("[backend] ${ex.requestMethod} ${ex.requestURI} -> ${response.status}")
            router.send(ex, response)
        }
    }

    // ---- endpoints -------------------------------------------------------------------------

    private fun routes(r: Router) {
        // each area's routes, from its own file beside this one
        // Notification, Notice, newsletter
        noticeRoutes(r)
        // Chat, OnlineChat
        chatRoutes(r)
        // Feeds
        feedsRoutes(r)
        // Fees, OnlineAdmission
        feesRoutes(r)
        admissionRoutes(r)
        // Dailyschedule, OnlineClassLinks
        scheduleLinksRoutes(r)
        // eLearn, LiveClass, Conference
        elearnRoutes(r)
        // Assessment, pdfeditor, TempExam
        assessmentRoutes(r)
        storageRoutes(r)
        // OnlineExam, Quiz
        onlineExamQuizRoutes(r)
        // Library
        libraryRoutes(r)
        // Homework, notes
        homeworkRoutes(r)
        // Exam, TestPaper, E_Diary
        examRoutes(r)
        // school records
        recordsRoutes(r)
        // BusTrack, VoiceMessage
        transportVoiceRoutes(r)
        // principal home
        principalHomeRoutes(r)
        r.post("/api/auth/login") { q ->
            val login = q.require("email").trim()
            val user = table("users").firstOrNull { login.equals(it.str("username"), true) || login.equals(it.str("email"), true) }
            if (user == null || user.str("password") != q.require("password")) throw HttpError(401, "Unauthorized")
            if (user.int("status", 1) != 1) throw HttpError(403, "This account is inactive")
            issueToken(user, q.param("fcm_key"), "Successfully logged in")
        }
        r.get("/api/auth/user") { q -> userJson(q.user) }
        r.get("/api/auth/logout") { q ->
            q.user
            tokens.remove(q.bearer ?: "")
            mapOf("access_token" to "", "token_type" to "Bearer", "expires_at" to "", "message" to "Successfully logged out")
        }
        r.post("/api/auth/get-otp") { q ->
            val mobile = q.require("mobile")
            val role = q.int("role")
            val user = table("users").firstOrNull { it.int("role") == role && sameMobile(it.str("mobile"), mobile) }
                ?: throw HttpError(404, "No account with this mobile number")
            otps.values.removeIf { it.userId == user.int("id") }
            val otp = Otp(user.int("id"), mobile, (0..5).map { random.nextInt(10) }.joinToString(""), randomHex(16),
                LocalDateTime.now().plusMinutes(10).withNano(0))
            otps[otp.accessKey] = otp
            lastOtps[mobile] = otp.code
            println("[sms] OTP for $mobile (user ${otp.userId}): ${otp.code}")
            mapOf("accessKey" to otp.accessKey, "userId" to otp.userId, "expires_at" to otp.expiresAt.format(STAMP),
                "message" to "OTP sent to $mobile")
        }
        r.post("/api/auth/verify-otp") { q ->
            val otp = otps[q.require("accessKey")]
            if (otp == null || otp.userId != q.int("userId") || otp.code != q.require("otp").trim() ||
                otp.expiresAt.isBefore(LocalDateTime.now())) throw HttpError(401, "Invalid or expired OTP")
            otps.remove(otp.accessKey)
            issueToken(row("users", otp.userId) ?: throw HttpError(401, "Unknown user"), q.param("fcm_key"), "OTP verified")
        }
        r.get("/api/auth/today-newsletter") { q ->
            val user = q.user
            val today = LocalDate.now().toString()
            // the class-divisions the user's newsletters may name: the children's, or the teacher's class
            val mine = table("students").filter { it.int("parent_id") == user.int("id") }.map { it.int("class_id") to it.int("division_id") } +
                table("divisions").filter { it.int("class_teacher_id") == user.int("id") }.map { it.int("class_id") to it.int("id") }
            val current = table("newsletters").filter {
                it.int("publish_status") == 1 && it.str("start_date").orEmpty() <= today && today <= it.str("end_date").orEmpty() &&
                    (it.int("class_id") == 0 || (it.int("class_id") to it.int("division_id")) in mine)
            }
            mapOf("success" to true, "message" to "${current.size} newsletter(s) for today",
                "data" to current.map(::newsletterJson), "today_notice" to emptyList<Any>())
        }
        r.get("/uploads/{name}") { q ->
            val upload = uploads[q.path["name"]] ?: throw HttpError(404, "No such file")
            Response(200, upload.bytes, upload.contentType)
        }
    }

    // ---- JSON shapes of the app's result classes ----------------------------------------------

    /** SharedPrefManager.User; class_* describe the division this user is class teacher of (0/null otherwise). */
    internal fun userJson(u: JsonObject): Map<String, Any?> {
        val division = table("divisions").firstOrNull { it.int("class_teacher_id") == u.int("id") }
        val cls = division?.let { row("classes", it.int("class_id")) }
        return mapOf("id" to u.int("id"), "role" to u.int("role"), "name" to u.str("name"), "username" to u.str("username"),
            "email" to u.str("email"), "number" to u.str("mobile"), "photo" to u.str("photo"),
            "vchr_designation" to u.str("designation"), "class_teacher_id" to (if (division != null) u.int("id") else 0),
            "class_name" to cls?.str("name"), "divname_name" to division?.str("name"),
            "class_id" to (cls?.int("id") ?: 0), "div_id" to (division?.int("id") ?: 0), "status" to u.int("status", 1))
    }

    /** newsletter.NewsLetterModel (its @SerializedName keys; numbers as strings like the model). */
    private fun newsletterJson(n: JsonObject) = mapOf("id" to n.int("id"), "int_newsletter_type" to n.str("type"),
        "fk_int_class_id" to n.str("class_id"), "fk_int_division_id" to n.str("division_id"),
        "vchr_newsletter_image" to n.str("image"), "vchr_video_url" to n.str("video_url"),
        "text_newsletter_content" to n.str("content"), "date_newsletter_start_date" to n.str("start_date"),
        "date_newsletter_end_date" to n.str("end_date"), "int_newsletter_publish_status" to n.str("publish_status"))

    // ---- tables, tokens, uploads ----------------------------------------------------------

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }
    fun row(name: String, id: Int): JsonObject? = table(name).firstOrNull { it.int("id") == id }
    fun insert(name: String, row: JsonObject): JsonObject = row.also {
        it.addProperty("id", (table(name).maxOfOrNull { r -> r.int("id") } ?: 0) + 1); table(name).add(it)
    }

    /** Keeps an uploaded file in memory; returns the path it is served under ("/uploads/<name>"). */
    fun storeUpload(upload: Upload): String {
        val name = "${uploads.size + 1}-" + upload.filename.replace(Regex("[^A-Za-z0-9._-]"), "_")
        uploads[name] = upload
        return "/uploads/$name"
    }

    private fun issueToken(user: JsonObject, fcmKey: String?, message: String): Map<String, Any?> {
        val token = randomHex(32)
        val expires = LocalDateTime.now().plusYears(1).withNano(0)
        tokens[token] = Token(user.int("id"), fcmKey, expires)
        if (!fcmKey.isNullOrBlank()) user.addProperty("fcm_key", fcmKey)
        return mapOf("access_token" to token, "token_type" to "Bearer", "expires_at" to expires.format(STAMP), "message" to message)
    }

    private fun userForToken(token: String?): JsonObject? =
        token?.let { tokens[it] }?.takeIf { it.expiresAt.isAfter(LocalDateTime.now()) }?.let { row("users", it.userId) }

    private fun sameMobile(a: String?, b: String) = a != null && a.filter(Char::isDigit).takeLast(10) == b.filter(Char::isDigit).takeLast(10)
    private fun randomHex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    /** The last OTP "sent" to [mobile] (as typed in get-otp), for tests. */
    @Synchronized fun lastOtp(mobile: String): String? = lastOtps[mobile] ?: lastOtps.entries.firstOrNull { sameMobile(it.key, mobile) }?.value

    /** Reloads the seed into the tables and forgets tokens, OTPs and uploads. */
    @Synchronized fun reset() {
        val root = resolveDates(JsonParser.parseString(readSeed())).asJsonObject
        tables.clear(); settings.clear(); tokens.clear(); otps.clear(); lastOtps.clear(); uploads.clear()
        for ((key, value) in root.entrySet()) when {
            value.isJsonArray -> tables[key] = value.asJsonArray.map { it.asJsonObject }.toMutableList()
            value.isJsonObject -> settings[key] = value.asJsonObject
        }
    }

    fun stop() = server.stop(0)

    /** [seed]: a file path, a classpath resource, or JSON text; null = resource /school-seed.json. */
    private fun readSeed(): String {
        seed?.let { s ->
            File(s).takeIf { it.isFile }?.let { return it.readText() }
            if (s.trimStart().startsWith("{")) return s
        }
        val resource = (seed ?: "school-seed.json").let { if (it.startsWith("/")) it else "/$it" }
        SchoolBackend::class.java.getResource(resource)?.let { return it.readText() }
        File("stubs/backend/data/school-seed.json").takeIf { seed == null && it.isFile }?.let { return it.readText() }
        throw IllegalArgumentException("Seed not found: ${seed ?: "classpath /school-seed.json"}")
    }

    /** Seed strings "today", "today+N", "today-N" become ISO dates relative to now. */
    private fun resolveDates(e: JsonElement): JsonElement = when {
        e.isJsonObject -> e.asJsonObject.also { o -> o.entrySet().toList().forEach { (k, v) -> o.add(k, resolveDates(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(resolveDates(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString -> Regex("today([+-]\\d+)?").matchEntire(e.asString)
            ?.let { m -> JsonPrimitive(LocalDate.now().plusDays(m.groupValues[1].ifEmpty { "0" }.toLong()).toString()) } ?: e
        else -> e
    }

    companion object {
        private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun start(port: Int = 0, seed: String? = null): SchoolBackend =
            SchoolBackend(port, seed).also { it.reset(); it.server.start() }

        /** Usage: SchoolBackend [port (default 8000)] [seed file]. */
        @JvmStatic fun main(args: Array<String>) {
            val backend = start(args.getOrNull(0)?.toInt() ?: 8000, args.getOrNull(1))
            println("School backend stand-in listening on ${backend.baseUrl}")
        }
    }
}
