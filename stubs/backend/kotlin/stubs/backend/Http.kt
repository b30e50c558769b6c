// HTTP plumbing for the school-backend stand-in (see SchoolBackend.kt): a route table of
// (method, path pattern with {params}) -> handler, and request parsing (query string,
// form-urlencoded and multipart bodies, bearer token). Only JDK httpserver + Gson.
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** Thrown by handlers; becomes an HTTP [status] with JSON body {"message": ...}. */
class HttpError(val status: Int, message: String) : RuntimeException(message)

/** A handler may return this for a non-200 status or a non-JSON body (ByteArray). */
class Response(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8",
               val headers: Map<String, String> = emptyMap())

class Upload(val filename: String, val contentType: String, val bytes: ByteArray)

val gson = GsonBuilder().serializeNulls().create()!!

fun parseUrlEncoded(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

class Request(val exchange: HttpExchange, val path: Map<String, String>, private val currentUser: (String?) -> JsonObject?) {
    val method: String = exchange.requestMethod
    val body: ByteArray = exchange.requestBody.readBytes()
    val query = parseUrlEncoded(exchange.requestURI.rawQuery)
    val form = LinkedHashMap<String, String>()
    val files = LinkedHashMap<String, Upload>()

    init {
        val type = header("Content-Type").orEmpty()
        when {
            type.startsWith("application/x-www-form-urlencoded") -> form.putAll(parseUrlEncoded(String(body, Charsets.UTF_8)))
            type.startsWith("multipart/form-data") -> parseMultipart(type)
        }
    }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The token from `Authorization: Bearer <token>`, if any. */
    val bearer: String? = header("Authorization")?.let { Regex("(?i)^Bearer\\s+(\\S+)").find(it.trim())?.groupValues?.get(1) }

    /** The user owning the bearer token; 401 when missing or unknown. */
    val user: JsonObject by lazy { currentUser(bearer) ?: throw HttpError(401, "Unauthenticated.") }

    /** A form field, falling back to the query string. */
    fun param(name: String): String? = form[name] ?: query[name]
    fun require(name: String): String = param(name)?.takeIf { it.isNotBlank() } ?: throw HttpError(422, "The $name field is required.")
    /** Every value of a repeated field (e.g. "list[]"): the form's, else the query string's. */
    fun params(name: String): List<String> = listOf(String(body, Charsets.UTF_8), exchange.requestURI.rawQuery.orEmpty())
        .map { raw -> raw.split('&').map { it.split('=', limit = 2) }.filter { URLDecoder.decode(it[0], "UTF-8") == name }
            .map { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") } }.firstOrNull { it.isNotEmpty() }.orEmpty()
    fun int(name: String): Int = require(name).trim().toIntOrNull() ?: throw HttpError(422, "The $name must be an integer.")

    private fun parseMultipart(type: String) {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return
        // ISO-8859-1 maps bytes 1:1 to chars, so binary parts survive the split.
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val sep = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val headers = part.substring(0, sep)
            val bytes = part.substring(sep + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex(";\\s*name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val filename = Regex(";\\s*filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (filename == null) form[name] = String(bytes, Charsets.UTF_8)
            else files[name] = Upload(filename, Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1)
                ?: "application/octet-stream", bytes)
        }
    }
}

class Router {
    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Request) -> Any?)
    private val routes = mutableListOf<Route>()
    private val paramRe = Regex("\\{(\\w+)(\\.\\.\\.)?}")

    /** Adds a route; [pattern] like "/api/auth/student/{id}" ({key...} takes the rest of the path). The handler returns a JSON-able value or a [Response]. */
    fun add(method: String, pattern: String, handler: (Request) -> Any?) {
        val tails = paramRe.findAll(pattern).map { if (it.groupValues[2].isEmpty()) "([^/]+)" else "(.+)" }.toList()
        val regex = Regex(pattern.split(paramRe).mapIndexed { i, part -> Regex.escape(part) + tails.getOrElse(i) { "" } }.joinToString(""))
        routes += Route(method, regex, paramRe.findAll(pattern).map { it.groupValues[1] }.toList(), handler)
    }
    fun get(pattern: String, handler: (Request) -> Any?) = add("GET", pattern, handler)
    fun post(pattern: String, handler: (Request) -> Any?) = add("POST", pattern, handler)

    fun dispatch(ex: HttpExchange, currentUser: (String?) -> JsonObject?): Response = try {
        val path = ex.requestURI.path.replace(Regex("/+"), "/").trimEnd('/').ifEmpty { "/" }
        val matching = routes.filter { it.regex.matches(path) }
        val route = matching.firstOrNull { it.method == ex.requestMethod }
            ?: throw if (matching.isEmpty()) HttpError(404, "Not Found: $path") else HttpError(405, "Method Not Allowed")
        val values = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
        val result = route.handler(Request(ex, route.names.zip(values).toMap(), currentUser))
        result as? Response ?: Response(200, result)
    } catch (e: HttpError) {
        Response(e.status, mapOf("message" to e.message))
    } catch (e: Exception) {
        e.printStackTrace()
        Response(500, mapOf("message" to "Server Error: $e"))
    }

    fun send(ex: HttpExchange, r: Response) {
        val bytes = r.body as? ByteArray ?: gson.toJson(r.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", r.contentType)
        // no keep-alive: the JDK server drops idle connections that OkHttp would otherwise reuse
        ex.responseHeaders.set("Connection", "close")
        r.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(r.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
