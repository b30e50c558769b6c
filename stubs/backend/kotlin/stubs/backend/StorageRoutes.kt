// The S3-compatible file storage the app uploads to with the AWS SDK (APIClient.spaceregion_endpoint =
// <backend>/storage, path-style: /storage/<bucket>/<key>): PUT and GET objects (plain or "aws-chunked"
// bodies, as the SDK's signed streaming upload sends them, answered with the MD5 ETag the SDK checks),
// and multipart uploads. Objects live in the table "stored_objects" (reset with the other tables).
package stubs.backend

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

fun SchoolBackend.storageRoutes(r: Router) {
    r.add("PUT", "/storage/{bucket}/{key...}") { q ->
        val key = q.path["bucket"] + "/" + q.path["key"]
        val uploadId = q.query["uploadId"]
        if (uploadId != null) {     // a part of a multipart upload
            val body = s3Body(q)
            insert("stored_parts", JsonObject().apply {
                addProperty("upload_id", uploadId); addProperty("part", q.query["partNumber"]?.toIntOrNull() ?: 1)
                addProperty("data", Base64.getEncoder().encodeToString(body))
            })
            return@add Response(200, ByteArray(0), headers = mapOf("ETag" to "\"${md5Hex(body)}\""))
        }
        val body = s3Body(q)
        storeObject(key, q.header("Content-Type") ?: "application/octet-stream", body)
        Response(200, ByteArray(0), headers = mapOf("ETag" to "\"${md5Hex(body)}\""))
    }
    r.post("/storage/{bucket}/{key...}") { q ->
        val key = q.path["bucket"] + "/" + q.path["key"]
        val uploadId = q.query["uploadId"]
        if (q.query.containsKey("uploads")) {
            val id = UUID.randomUUID().toString()
            insert("stored_uploads", JsonObject().apply {
                addProperty("upload_id", id); addProperty("key", key)
                addProperty("content_type", q.header("Content-Type") ?: "application/octet-stream")
            })
            Response(200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult><Bucket>${q.path["bucket"]}</Bucket>" +
                "<Key>${q.path["key"]}</Key><UploadId>$id</UploadId></InitiateMultipartUploadResult>").toByteArray(), "application/xml")
        } else if (uploadId != null) {
            val upload = table("stored_uploads").firstOrNull { it.str("upload_id") == uploadId } ?: throw HttpError(404, "NoSuchUpload")
            val parts = table("stored_parts").filter { it.str("upload_id") == uploadId }.sortedBy { it.int("part") }
            // Completion joins every stored part of the upload in part-number order and ignores
            // the part list in the request body, unlike S3, which builds the object only from the
            // parts and ETags that list names.
            val bytes = parts.fold(ByteArray(0)) { acc, p -> acc + Base64.getDecoder().decode(p.str("data")) }
            storeObject(key, upload.str("content_type")!!, bytes)
            table("stored_parts").removeAll(parts); table("stored_uploads").remove(upload)
            // The ETag here is the MD5 of the whole object, while S3 gives a completed multipart
            // object an MD5 of its parts' digests with a "-<part count>" suffix.
            Response(200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult><Bucket>${q.path["bucket"]}</Bucket>" +
                "<Key>${q.path["key"]}</Key><ETag>\"${md5Hex(bytes)}\"</ETag></CompleteMultipartUploadResult>").toByteArray(), "application/xml")
        } else throw HttpError(400, "Unsupported storage request")
    }
    r.add("DELETE", "/storage/{bucket}/{key...}") { q ->
        val uploadId = q.query["uploadId"] ?: throw HttpError(400, "Unsupported storage request")
        table("stored_parts").removeIf { it.str("upload_id") == uploadId }
        table("stored_uploads").removeIf { it.str("upload_id") == uploadId }
        Response(204, ByteArray(0))
    }
    r.get("/storage/{bucket}/{key...}") { q ->
        val o = table("stored_objects").firstOrNull { it.str("key") == q.path["bucket"] + "/" + q.path["key"] }
            ?: throw HttpError(404, "NoSuchKey")
        Response(200, Base64.getDecoder().decode(o.str("data")), o.str("content_type")!!)
    }
}

/** Bytes stored under [key] ("<bucket>/<path>"), for tests. */
fun SchoolBackend.storedObject(key: String): ByteArray? =
    table("stored_objects").firstOrNull { it.str("key") == key }?.let { Base64.getDecoder().decode(it.str("data")) }

private fun SchoolBackend.storeObject(key: String, contentType: String, bytes: ByteArray) {
    table("stored_objects").removeIf { it.str("key") == key }
    insert("stored_objects", JsonObject().apply {
        addProperty("key", key); addProperty("content_type", contentType)
        addProperty("data", Base64.getEncoder().encodeToString(bytes))
    })
}

/** The object's bytes; the SDK's aws-chunked (signed streaming) body is decoded to its payload. */
private fun s3Body(q: Request): ByteArray {
    val streaming = q.header("Content-Encoding").orEmpty().contains("aws-chunked") ||
        q.header("x-amz-content-sha256").orEmpty().startsWith("STREAMING-")
    if (!streaming) return q.body
    val out = java.io.ByteArrayOutputStream()
    var i = 0
    // Chunk signatures are skipped and never checked, whereas S3 rejects a chunk whose signature
    // does not match.
    while (i < q.body.size) {
        val lineEnd = (i until q.body.size - 1).first { q.body[it] == '\r'.code.toByte() && q.body[it + 1] == '\n'.code.toByte() }
        val size = String(q.body, i, lineEnd - i, Charsets.ISO_8859_1).substringBefore(';').trim().toInt(16)
        if (size == 0) break
        out.write(q.body, lineEnd + 2, size)
        i = lineEnd + 2 + size + 2
    }
    return out.toByteArray()
}

private fun md5Hex(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
