// The S3-compatible file storage the app uploads to with the AWS SDK (APIClient.spaceregion_endpoint =
// <backend>/storage, path-style: /storage/<bucket>/<key>). PUT stores an object (plain or "aws-chunked"
// body, as the SDK's signed streaming upload sends it) and answers its MD5 as ETag, which the SDK checks;
// GET returns it. Objects live in the table "storage_objects" (reset with the other tables).
package stubs.backend

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.Base64

fun SchoolBackend.storageRoutes(r: Router) {
    // keys have several segments ({school}/assessment/answers/ANS_...pdf): one pattern per depth
    for (depth in 1..8) {
        val pattern = "/storage/{bucket}" + (1..depth).joinToString("") { "/{k$it}" }
        r.add("PUT", pattern) { q ->
            val key = storageKey(q, depth)
            val bytes = if (q.header("x-amz-decoded-content-length") != null ||
                q.header("Content-Encoding").orEmpty().contains("aws-chunked")) decodeAwsChunked(q.body) else q.body
            val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
            table("storage_objects").removeIf { it.str("key") == key }
            table("storage_objects").add(JsonObject().apply {
                addProperty("key", key)
                addProperty("content_type", q.header("Content-Type") ?: "application/octet-stream")
                addProperty("data", Base64.getEncoder().encodeToString(bytes))
            })
            q.exchange.responseHeaders.set("ETag", "\"$md5\"")
            Response(200, ByteArray(0))
        }
        r.get(pattern) { q ->
            val obj = table("storage_objects").firstOrNull { it.str("key") == storageKey(q, depth) } ?: throw HttpError(404, "NoSuchKey")
            Response(200, Base64.getDecoder().decode(obj.str("data")), obj.str("content_type")!!)
        }
    }
}

/** Bytes stored under [key] ("<bucket>/<path>"), for tests. */
fun SchoolBackend.storedObject(key: String): ByteArray? =
    table("storage_objects").firstOrNull { it.str("key") == key }?.let { Base64.getDecoder().decode(it.str("data")) }

private fun storageKey(q: Request, depth: Int) = q.path.getValue("bucket") + "/" + (1..depth).joinToString("/") { q.path.getValue("k$it") }

/** aws-chunked: "<hex size>;chunk-signature=<sig>\r\n<data>\r\n" ... ending with a 0-size chunk. */
private fun decodeAwsChunked(body: ByteArray): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    var i = 0
    while (i < body.size) {
        val lineEnd = (i until body.size - 1).firstOrNull { body[it] == '\r'.code.toByte() && body[it + 1] == '\n'.code.toByte() } ?: break
        val size = String(body, i, lineEnd - i, Charsets.US_ASCII).substringBefore(';').trim().toInt(16)
        if (size == 0) break
        out.write(body, lineEnd + 2, size)
        i = lineEnd + 2 + size + 2
    }
    return out.toByteArray()
}
