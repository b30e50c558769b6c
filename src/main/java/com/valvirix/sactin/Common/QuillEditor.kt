/*
 * Provides a transparent WebView that loads a bundled HTML editor page, exposes a JavaScript
 * bridge to it, and passes file picks between the page and the hosting activity. When the page
 * asks for a file, a chooser activity is started from the activity captured in onAttachedToWindow.
 * The page's callback is held in uploadMessage or mUploadMessage until the host forwards the
 * result to onActivityResult. That method cancels the callback for picks over 500000 bytes and
 * otherwise hands over the chosen URI. The bridge's datais call passes the editor content to
 * CreateNoticeActivity and closes the hosting QuillEditorActivty.
 */
package com.valvirix.sactin.Common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.Notification.QuillEditorActivty

import java.io.File

import org.json.JSONObject

class QuillEditor : WebView {

    /**
     * Set when the view is attached. Every chooser launch dereferences it, so pickers must not be
     * opened before attachment.
     */
    private var activity: Activity? = null
    /**
     * Pending single-URI callback from the openFileChooser path. It is completed in
     * onActivityResult below API 21.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending multi-URI callback from onShowFileChooser. It is cleared once a result has been
     * delivered.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code for onShowFileChooser launches. onActivityResult accepts only this code and
     * FILECHOOSER_RESULTCODE.
     */
    val REQUEST_SELECT_FILE = 100
    /**
     * Request code used by the openFileChooser variants.
     */
    private val FILECHOOSER_RESULTCODE = 1

    /**
     * Each constructor runs the same setup. It enables JavaScript, DOM storage and file and
     * content access, installs both clients, registers EditorAppInterface under the name
     * AndroidInterface for page script to call, then loads the bundled page.
     */
    constructor(context: Context?) : super(context) {
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath( this@QuillEditor.context.cacheDir.path )
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.domStorageEnabled = true

        webViewClient = (MyWebViewClient())
        webChromeClient = MyWebChromeClient()
        addJavascriptInterface(EditorAppInterface(this@QuillEditor.context), "AndroidInterface")
        loadUrl("file:///android_asset/quill_editor_wrap_content.html")
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath( this@QuillEditor.context.cacheDir.path )
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.domStorageEnabled = true

        webViewClient = (MyWebViewClient())
        webChromeClient = MyWebChromeClient()
        addJavascriptInterface(EditorAppInterface(this@QuillEditor.context), "AndroidInterface")
        loadUrl("file:///android_asset/quill_editor_wrap_content.html")
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath( this@QuillEditor.context.cacheDir.path )
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.domStorageEnabled = true

        webViewClient = (MyWebViewClient())
        webChromeClient = MyWebChromeClient()
        addJavascriptInterface(EditorAppInterface(this@QuillEditor.context), "AndroidInterface")
        loadUrl("file:///android_asset/quill_editor_wrap_content.html")
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            // Moves focus into the view once the page has finished loading.
            requestFocus(View.FOCUS_DOWN)
        }
    }

    private inner class MyWebChromeClient : WebChromeClient() {

        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Alerts from the page are only logged. Confirming the result and returning true
            // suppresses the default dialog and lets the script continue.
            Log.d("LogTag", message)
            result.confirm()
            return true
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {

            // A callback still pending from an earlier chooser is first completed with null, so
            // the page is not left waiting on it when the new one replaces it.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }

            uploadMessage = filePathCallback

            var intent: Intent? = null

            if (Build.VERSION.SDK_INT >= 21) {
                intent = fileChooserParams!!.createIntent()
            }
            try {
                activity!!.startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                // If no activity can handle the intent, the callback is dropped and false is
                // returned, which tells the WebView that this code will not invoke it.
                uploadMessage = null
                Toast.makeText(activity!!, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                return false
            }

            return true
        }

        /**
         * Stores the single-URI callback and opens a system chooser for any openable content. The
         * result comes back with FILECHOOSER_RESULTCODE.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            mUploadMessage = uploadMsg
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            (activity!!).startActivityForResult(
                Intent.createChooser(intent, "File Chooser"),
                FILECHOOSER_RESULTCODE
            )
        }

        /**
         * Same launch as the one-argument form. acceptType is not used, so every type stays
         * selectable.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            mUploadMessage = uploadMsg
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            activity!!.startActivityForResult(
                Intent.createChooser(intent, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        /**
         * Same launch again, with acceptType and capture ignored.
         */
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            mUploadMessage = uploadMsg
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            activity!!.startActivityForResult(
                Intent.createChooser(intent, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Captures the hosting activity for launching choosers. The cast throws ClassCastException
        // if the view's context is not an Activity.
        activity = context as Activity
    }

    fun format() {

        // Posted so the script runs on the UI thread after pending view work. It calls the page's
        // setFormat function through evaluateJavascript from KitKat on, and through a javascript:
        // URL before that.
        post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                evaluateJavascript("setFormat()", null)
            else
                loadUrl("javascript:setFormat()")
        }
    }

    /**
     * The hosting activity must call this from its own onActivityResult, or the page's file
     * callback is never completed. Results for other request codes are ignored.
     */
    fun onActivityResult(context : Context, requestCode: Int, resultCode: Int, intent: Intent?) {

        if (requestCode != REQUEST_SELECT_FILE && requestCode != FILECHOOSER_RESULTCODE)
            return

        // Example: a pick measured at 600000 bytes exceeds 500000, so a toast is shown and the
        // page receives a cancelled result instead of the file.
        if(checkimagesizemore(context, intent, resultCode))
        {
            Toast.makeText(context,"Image Size must be less than 500 Kb",Toast.LENGTH_SHORT).show()
            // Cancel the pending chooser so the page is not left waiting

            if (Build.VERSION.SDK_INT >= 21) {
                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        Activity.RESULT_CANCELED,
                        null
                    )
                )
            } else {
                if (mUploadMessage != null) {
                    mUploadMessage!!.onReceiveValue(null)
                }
            }
            uploadMessage = null
        }else {

            // On API 21+ parseResult turns the result code and intent into the URI array, or null
            // on cancel. Older versions get intent.data only when the result is RESULT_OK.
            if (Build.VERSION.SDK_INT >= 21) {
                if (uploadMessage != null)
                    uploadMessage!!.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            resultCode,
                            intent
                        )
                    )
            } else {


                val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
                if (mUploadMessage != null) {
                    mUploadMessage!!.onReceiveValue(result)
                }

            }

            uploadMessage = null
        }
    }

    // True when the picked file is larger than 500000 bytes
    fun checkimagesizemore(context: Context, data: Intent?, resultcode: Int): Boolean {
        var ret = false
        // The size stays 0 and the result false when the pick was not RESULT_OK, the intent has no
        // data, the scheme is neither content nor file, or reading the size throws.
        if (resultcode == Activity.RESULT_OK) {
            var fileSize = 0L
            val uri = data?.data ?: return ret
            val scheme = uri.scheme
            println("Scheme type $scheme")
            if (scheme == ContentResolver.SCHEME_CONTENT) {
                try {
                    // For content URIs the size is the available() count of a newly opened stream.
                    fileSize = context.contentResolver.openInputStream(uri)!!.available().toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (scheme == ContentResolver.SCHEME_FILE) {
                val path = uri.path
                try {
                    // For file URIs the size is the file length on disk, and a missing file gives
                    // 0.
                    fileSize = File(path!!).length()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            Log.d("data", fileSize.toString())
            // Example: 500000 bytes passes, while 500001 bytes is reported as too large.
            if (fileSize > 500000) {
                ret = true
            }
        }
        return ret
    }

    class EditorAppInterface(internal var mContext: Context) {

        /**
         * Stores the page's content in CreateNoticeActivity.notice_description, then ends the
         * editor activity with RESULT_OK and an empty intent. mContext must be a
         * QuillEditorActivty, or the cast throws.
         */
        @JavascriptInterface
        fun datais(content: String) {
            Log.d("html", content)
            val returnIntent = Intent()
            CreateNoticeActivity.notice_description = content
            (mContext as QuillEditorActivty).setResult(Activity.RESULT_OK, returnIntent)
            (mContext as QuillEditorActivty).finish()
        }

        @JavascriptInterface
        fun onSelectionChange(index: Int, length: Int, oldIndex: Int, oldLength: Int, source: String?) {
        }

        @JavascriptInterface
        fun onTextChange(delta: JSONObject?, oldDelta: JSONObject?, source: String?) {
        }
    }

}
