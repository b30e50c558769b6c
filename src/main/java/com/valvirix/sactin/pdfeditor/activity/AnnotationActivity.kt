package com.valvirix.sactin.pdfeditor.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

import java.io.File
import java.net.URL

// Written for HomeWorkTeacherReplyActivity (issue 14) in its plainest form, until the pdfeditor area
// brings the annotation screen: takes extra "pdf_url", and on Done returns a local copy of the
// document as extra "edited_uri" (no drawing tools here).
class AnnotationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_annotation)
        val pdfUrl = intent.getStringExtra("pdf_url")
        findViewById<TextView>(R.id.textViewFileName).text = pdfUrl
        findViewById<Button>(R.id.buttonDone).setOnClickListener {
            val handler = Handler(Looper.getMainLooper())
            Thread {
                val copy = try {
                    File(cacheDir, "edited_" + System.currentTimeMillis() + "_" + Uri.parse(pdfUrl).lastPathSegment).also { file ->
                        URL(pdfUrl).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    }
                } catch (e: Exception) {
                    null
                }
                handler.post {
                    if (copy == null) {
                        Toast.makeText(this, "Failed To Download", Toast.LENGTH_SHORT).show()
                    } else {
                        setResult(Activity.RESULT_OK, Intent().putExtra("edited_uri", Uri.fromFile(copy).toString()))
                        finish()
                    }
                }
            }.start()
        }
    }
}
