/*
 * Hosts a Quill rich-text editor, loaded from a bundled HTML asset in a WebView, and passes a
 * notice description between it and CreateNoticeActivity.notice_description as Quill Delta JSON.
 * onCreate configures the WebView and exposes EditorAppInterface to page script as
 * "AndroidInterface". Once the page loads, MyWebViewClient injects the stored JSON with setData.
 * The done button calls getData, and the content comes back through datais, which saves it and
 * closes the screen. File picks from the page go through MyWebChromeClient, which holds the
 * pending callback in uploadMessage or mUploadMessage until onActivityResult answers it, or
 * cancels it when checkimagesizemore finds the file too large.
 */
package com.valvirix.sactin.Notification

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File

class QuillEditorActivty : AppCompatActivity() {

    /**
     * Pending callback from onShowFileChooser. Only one is kept at a time, and onActivityResult
     * sets it back to null after answering.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Single-Uri callback stored by the openFileChooser overloads. onActivityResult answers it
     * only on API levels below 21.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Both request codes lead to the same handling in onActivityResult.
     */
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 1
    /**
     * A Delta with one newline insert, which is an empty document. onCreate replaces it before the
     * page loads.
     */
    var notice_description: String = "{\"ops\":[{\"insert\":\"\\n\"}]}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_editor)
        findViewById<TextView>(R.id.textViewTitle).text = "Notice Description"
        notice_description = CreateNoticeActivity.notice_description

        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)

        // JavaScript must be on for the editor script and for the AndroidInterface bridge to run.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.webView).settings.setAppCachePath(cacheDir.path)
        findViewById<WebView>(R.id.webView).settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webView).settings.setAllowContentAccess(true)
        findViewById<WebView>(R.id.webView).settings.setDomStorageEnabled(true)
        findViewById<WebView>(R.id.webView).requestFocus(View.FOCUS_DOWN);

        // Page script reaches datais under the name "AndroidInterface". Only methods marked
        // @JavascriptInterface are callable from there.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(
            EditorAppInterface(this), "AndroidInterface"
        )
        findViewById<WebView>(R.id.webView).webViewClient = MyWebViewClient()
        findViewById<WebView>(R.id.webView).webChromeClient = MyWebChromeClient()
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/quill_editor.html")

        findViewById<FloatingActionButton>(R.id.fabDone).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Runs the page's getData function. Any edited content comes back later,
                // asynchronously, through datais rather than as a return value here.
                findViewById<WebView>(R.id.webView).loadUrl("javascript:getData()")
            }

        })
        findViewById<ImageView>(R.id.imageViewClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed()
                }
            })
    }


    /**
     * mContext must be an Activity, because datais casts it in order to set the result and finish.
     */
    class EditorAppInterface(internal var mContext: Context) {

        /**
         * JavascriptInterface methods run on a WebView thread, not the UI thread. The content goes
         * only into the shared static field, and the result Intent carries no extras, so the
         * caller has to read CreateNoticeActivity.notice_description itself.
         */
        @JavascriptInterface
        fun datais(content: String) {

            Log.d("html", content)
            val resultIntent = Intent()
            CreateNoticeActivity.notice_description = content
            (mContext as Activity).setResult(Activity.RESULT_OK, resultIntent)


            (mContext as Activity).finish()


        }
    }


    private inner class MyWebViewClient : WebViewClient() {


        override fun onPageFinished(view: WebView, url: String) {
            // The stored description is injected only when the editor asset finishes loading; any
            // other URL just gets focus.
            if (url == "file:///android_asset/quill_editor.html") {


                view.requestFocus(View.FOCUS_DOWN)
                // The JSON is concatenated without quotes, so JavaScript reads it as an object
                // literal. For the default value this runs
                // javascript:setData({"ops":[{"insert":"\n"}]}).
                view.loadUrl("javascript:setData(" + notice_description + ")")


            } else {
                view.requestFocus(View.FOCUS_DOWN)

            }
        }
    }


    private inner class MyWebChromeClient : WebChromeClient() {


        /**
         * Logs the message and confirms it at once. Returning true tells the WebView the alert was
         * handled, so no dialog is shown.
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            Log.d("LogTag", message)
            result.confirm()
            return true

        }


        /**
         * Every openFileChooser overload stores the callback and opens a chooser for any openable
         * content of any MIME type. acceptType and capture are ignored.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.setType("*/*")
            startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String,
            capture: String
        ) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.setType("*/*")
            startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }


        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.setType("*/*")
            startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE
            )
        }

        /**
         * Any earlier pending callback is first given null so the page is not left waiting.
         * Returning true commits onActivityResult to answering filePathCallback. If no chooser
         * activity exists, the stored callback is cleared and false is returned.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {


            // Double check that we don't have any existing callbacks
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback

            var intent: Intent? = null

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                intent = fileChooserParams!!.createIntent()
            }
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                uploadMessage = null

                Toast.makeText(applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG)
                    .show()
                return false
            }

            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Both chooser request codes share this path; other request codes go straight to super.
        if (requestCode == REQUEST_SELECT_FILE || requestCode == FILECHOOSER_RESULTCODE) {

            if (checkimagesizemore(intent, resultCode)) {

                Toast.makeText(this, "Image Size must be less than 500 Kb", Toast.LENGTH_SHORT)
                    .show()
                // An oversized pick is reported to the page as a cancellation. parseResult with
                // RESULT_CANCELED and null data yields null.
                if (Build.VERSION.SDK_INT >= 21) {

                    val results = WebChromeClient.FileChooserParams.parseResult(
                        Activity.RESULT_CANCELED,
                        null
                    )
                    uploadMessage!!.onReceiveValue(results)
                } else {
                    mUploadMessage?.onReceiveValue(null)
                }
                uploadMessage = null

            } else {

                if (Build.VERSION.SDK_INT >= 21) {
                    // parseResult turns a successful result Intent into an array of Uris, and
                    // gives null when the pick was cancelled.
                    val results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                    uploadMessage?.onReceiveValue(results)
                } else {
                    // On older API levels, only a RESULT_OK Intent with data yields a Uri;
                    // anything else passes null.
                    var result: Uri? = if (intent == null || resultCode != Activity.RESULT_OK) {
                        null
                    } else {
                        intent.getData()
                    }
                    mUploadMessage?.onReceiveValue(result)
                }
                uploadMessage = null
            }

        }
        super.onActivityResult(requestCode, resultCode, intent)
    }


    /**
     * Passing 0, 0 turns off the exit animation, so both the close button and datais leave without
     * a transition.
     */
    override fun finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Returns true only for a RESULT_OK pick whose size exceeds 500000 bytes. For example, 600000
     * gives true, while exactly 500000 gives false. Content Uris are sized with available() on an
     * opened stream, and file Uris with File.length(). Any other scheme, or an exception, leaves
     * total at 0 and returns false.
     */
    fun checkimagesizemore(data: Intent?, resultcode: Int): Boolean {

        var total = 0L;
        if (resultcode == Activity.RESULT_OK) {

            // With no data Uri there is nothing to measure, so the pick counts as not too large.
            val uri = data?.data ?: return false
            val scheme = uri.getScheme()
            println("Scheme type " + scheme)
            if (scheme == ContentResolver.SCHEME_CONTENT) {
                try {
                    total = applicationContext.contentResolver.openInputStream(uri)!!.available()
                        .toLong()


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (scheme == ContentResolver.SCHEME_FILE) {
                val path = uri.getPath()

                try {
                    total = File(path).length()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            Log.d("data", total.toString())

            if (total > 500000) {

                return true;
            } else {

                return false;
            }


        } else {
            return false;
        }
    }
}
