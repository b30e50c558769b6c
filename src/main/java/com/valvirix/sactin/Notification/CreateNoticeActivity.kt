package com.valvirix.sactin.Notification

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valvirix.sactin.Notice.ActivityNotice
import com.valvirix.sactin.R

// The notice text editor (CreateNoticeFragment); Done asks the page for its Quill content, which the
// page hands to the editor bridge (QuillEditorActivty.EditorAppInterface.datais): it is kept in
// notice_description, the screen closes with RESULT_OK and the text goes on to the notice's title and
// video, audience and send pages (ActivityNotice).
class CreateNoticeActivity : AppCompatActivity() {
    /**
     * Set only by Done. Leaving by back keeps it false, so no notice page opens.
     */
    private var done = false

    companion object {
        /**
         * An empty Quill delta: a single newline insert.
         */
        const val EMPTY_NOTICE = "{\"ops\":[{\"insert\":\"\\n\"}]}"
        /**
         * Shared between screens. ActivityNotice resets it whenever the notice list is shown.
         */
        var notice_description: String = EMPTY_NOTICE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notice)
        val toolbar = findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbar.title = getString(R.string.notice_description)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<FloatingActionButton>(R.id.fabDone).setOnClickListener {
            done = true
            // getData() on the page passes the content back through the bridge, which stores it
            // and finishes this screen.
            findViewById<WebView>(R.id.webView).loadUrl("javascript:getData()")
        }
    }

    override fun finish() {
        // Carries the text on to a new ActivityNotice, which opens the title page with it.
        if (done) startActivity(Intent(this, ActivityNotice::class.java).putExtra("title", "Notice").putExtra("description", notice_description))
        super.finish()
    }
}
