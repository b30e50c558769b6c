/*
 * Builds fixtures for the assessment tests: a one-page PDF written to disk, assessment and answer
 * rows inserted into the SchoolBackend stub, and stored file bytes kept as Base64 rows. It also
 * has small view helpers that find the fragment under the nav host, lay out a RecyclerView so a
 * row exists, and read a TextView's text. The file from samplePdf is meant to go in as the paper
 * of addAssessment, which hands its bytes to putObject under the question key.
 */
package com.valvirix.sactin.Assessment

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

import stubs.backend.SchoolBackend

import java.io.File

// A one-page PDF, written by hand (the test's own input)
fun samplePdf(dir: File, name: String = "answer.pdf"): File {
    // The three objects are the catalog, the page tree and one page. Each object's number is its
    // index plus one, so the references "2 0 R" and "3 0 R" depend on this order.
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>"
    )
    val out = StringBuilder("%PDF-1.4\n")
    // The offset is taken before each object is appended, so it points at its "N 0 obj" line. The
    // first object starts at 9, the length of the header line.
    val offsets = objects.mapIndexed { i, body ->
        val offset = out.length
        out.append("${i + 1} 0 obj\n$body\nendobj\n")
        offset
    }
    val xref = out.length
    // The cross-reference table starts with the free entry for object 0, so it has one more entry
    // than there are objects: 4 here.
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    // Each entry is a ten-digit offset, a five-digit generation, "n", a space and a newline, which
    // makes 20 characters. For example, offset 9 gives "0000000009 00000 n ".
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    // startxref carries the offset of the "xref" keyword captured just before the table was
    // written.
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    // The text is all ASCII, so the character offsets counted above equal byte offsets in the
    // file.
    return File(dir, name).apply { writeText(out.toString(), Charsets.US_ASCII) }
}

// An assessment row as the routes store it; its question paper in the storage stand-in when [paper] is given
fun SchoolBackend.addAssessment(
    title: String, teacherId: Int = 3, classId: Int = 2, divisionId: Int = 3, subjectId: Int = 2,
    published: Int = 1, paper: File? = null
): JsonObject {
    // The key comes from the title's hashCode, so the same title always maps to the same object
    // key.
    val key = "school/assessment/questions/QUS_${title.hashCode()}.pdf"
    // Bytes are stored only when a paper is given, under the key prefixed with "sactin-files/".
    paper?.let { putObject("sactin-files/$key", it.readBytes()) }
    return insert("assessments", JsonObject().apply {
        addProperty("class_id", classId); addProperty("division_id", divisionId); addProperty("subject_id", subjectId)
        addProperty("teacher_id", teacherId); addProperty("title", title); addProperty("description", "About $title")
        addProperty("attachment", APIClient.FILE_UPLOAD_BUCKET + key); addProperty("total_mark", 20)
        addProperty("start_date", "2026-12-10 10:00:00"); addProperty("end_date", "2026-12-10 11:30:00")
        addProperty("publish_status", published)
    })
}

/**
 * With a null mark, the mark, reply and remark properties are all left out. With a mark, the reply
 * is empty and the remark is fixed.
 */
fun SchoolBackend.addAnswer(assessmentId: Int, studentId: Int, answerUrl: String, mark: Float? = null): JsonObject =
    insert("assessment_answers", JsonObject().apply {
        addProperty("assessment_id", assessmentId); addProperty("student_id", studentId)
        addProperty("answer", answerUrl); addProperty("created_at", "2026-12-10 10:45:00")
        mark?.let { addProperty("mark", it); addProperty("reply", ""); addProperty("remark", "Good work") }
    })

/**
 * The content type is always recorded as PDF whatever the bytes are, and the data is Base64 text.
 */
fun SchoolBackend.putObject(key: String, bytes: ByteArray) {
    table("stored_objects").add(JsonObject().apply {
        addProperty("key", key); addProperty("content_type", "application/pdf")
        addProperty("data", java.util.Base64.getEncoder().encodeToString(bytes))
    })
}

// the fragment shown by the activity's NavHostFragment
fun FragmentActivity.shown(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

// lays a list out so that its rows exist, then returns row [i]
fun RecyclerView.row(i: Int): View {
    // An exact 480×1600 size lets the list bind only the rows that fit. A position beyond them has
    // no holder, and the !! below throws.
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 1600)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * This throws if no view has the id or it is not a TextView.
 */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
