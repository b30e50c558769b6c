package com.valvirix.sactin.Homework

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

// Helpers of the homework and notes tests: start what the app started, tap list rows, pick a file
// as the document chooser would return it.

fun <T : Activity> started(from: Activity, cls: Class<T>): T {
    // nextStartedActivity removes each start as it is read, so the loop keeps the first start it
    // finds; the check then fails if that start was some other screen.
    var intent: Intent? = null
    idleUntil("${cls.simpleName} started") { intent = shadowOf(from).nextStartedActivity; intent != null }
    check(intent!!.component!!.className == cls.name) { "started ${intent!!.component!!.className}, not ${cls.name}" }
    // setup() runs create, start and resume, so the returned screen is ready for taps.
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The list's row [position] once it is shown (laid out here as the screen would). */
fun RecyclerView.row(position: Int): View {
    // Gives up after 10 seconds; the check after the loop then reports what the list held.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        idle()
        // The list is measured and laid out on a fixed 1080 by 4000 pixel area; a row below that
        // height is never bound, so position must fit on it.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        // A row exists only once the adapter counts it and a layout pass has bound its holder.
        if ((adapter?.itemCount ?: 0) > position && findViewHolderForAdapterPosition(position) != null) break
        Thread.sleep(10)
    }
    check(findViewHolderForAdapterPosition(position) != null) { "no row $position: adapter ${adapter?.javaClass?.simpleName} items ${adapter?.itemCount} children $childCount lm $layoutManager" }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Zero while no adapter is set.
 */
fun rows(rv: RecyclerView): Int = rv.adapter?.itemCount ?: 0

/** A device's permissions granted and its mime types known (Robolectric's map is empty). */
fun deviceReady() {
    // Granted up front so camera and storage permission prompts never stop a test.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val mimes = shadowOf(MimeTypeMap.getSingleton())
    // Without these mappings a picked file's type cannot be told from its extension.
    mimes.addExtensionMimeTypeMapping("pdf", "application/pdf")
    mimes.addExtensionMimeTypeMapping("txt", "text/plain")
}

/**
 * Written to the app's cache directory as a file uri; the same name overwrites an earlier file.
 */
fun tempFile(name: String, text: String): Uri =
    Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(text) })

/** Taps "Document" in the attachment sheet the screen shows, then answers its chooser with [file]. */
fun AppCompatActivity.pickDocument(file: Uri) {
    idle()
    // Throws if no fragment tagged "dialog" is shown, that is, if the attachment sheet was not
    // opened first.
    val sheet = supportFragmentManager.findFragmentByTag("dialog")!!
    sheet.requireView().findViewById<LinearLayout>(R.id.layout_document).performClick()
    idle()
    val chooser = shadowOf(this).nextStartedActivityForResult
    // Answered with the chooser's own intent so the request code matches what the screen waits
    // for.
    shadowOf(this).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
    idle()
}

/** A homework row as the teacher's app would have stored it (Mathematics, Class 5 A, by the teacher). */
fun stubs.backend.SchoolBackend.addHomework(description: String, link: String = "", onlineClass: Int = 0, by: Int = 3): Int =
    insert("homeworks", com.google.gson.JsonObject().apply {
        // The ids are fixed to the class, division and subject the doc comment names; tests that
        // check the subject text rely on them.
        addProperty("class_id", 2); addProperty("division_id", 3); addProperty("subject_id", 2)
        addProperty("homework_date", java.time.LocalDate.now().toString())
        addProperty("submit_date", java.time.LocalDate.now().plusDays(1).toString())
        // Stored as an ops list with one insert ending in a newline; description must hold no
        // quote or backslash, or the JSON breaks.
        addProperty("description", "{\"ops\":[{\"insert\":\"$description\\n\"}]}")
        addProperty("bucket_link", link); addProperty("created_by", by); addProperty("online_class_id", onlineClass)
        addProperty("created_at", "2026-01-05 10:00:00"); addProperty("updated_at", "2026-01-05 10:00:00")
    }).get("id").asInt

/** A file in the storage stand-in under [key]; returns its public link. */
fun stubs.backend.SchoolBackend.addStoredFile(key: String, text: String): String {
    insert("stored_objects", com.google.gson.JsonObject().apply {
        // Stored keys carry a "sactin-files/" prefix that the public link lacks.
        addProperty("key", "sactin-files/$key"); addProperty("content_type", "text/plain")
        addProperty("data", java.util.Base64.getEncoder().encodeToString(text.toByteArray()))
    })
    return com.valvirix.sactin.Api.APIClient.FILE_UPLOAD_BUCKET + key
}

fun stubs.backend.SchoolBackend.storedText(link: String): String {
    // Reverses addStoredFile: link minus the bucket prefix, plus the key prefix; single() throws
    // unless exactly one object matches.
    val key = "sactin-files/" + link.removePrefix(com.valvirix.sactin.Api.APIClient.FILE_UPLOAD_BUCKET)
    return String(java.util.Base64.getDecoder().decode(table("stored_objects").single { it.get("key").asString == key }.get("data").asString))
}

/** Signs [username] in as LoginFragment does, keeping the backend's tables (Backend.login resets them). */

