/*
 * Hosts a rich-text editor page in a WebView for editing a homework description. The text lives in
 * the static AddHomeworkActivity.homework_description: onCreate copies it in, onPageFinished
 * pushes it into the page through setData, and the done button evaluates getData() in the page.
 * The datais method, which the page can reach as AndroidInterface, stores the returned content and
 * finishes with RESULT_OK. File inputs in the page go through MyWebChromeClient, which keeps the
 * WebView's callback in a field and starts a picker; onActivityResult answers that callback and
 * treats files over 500000 bytes as a cancel.
 */
package com.valvirix.sactin.Homework.Teacher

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
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R
import kotlinx.android.synthetic.main.activity_text_editor.*
import org.json.JSONObject
import java.io.File

class QuillEditorActivty: AppCompatActivity() {
    /**
     * Single-Uri callback, stored by the openFileChooser overloads and answered in
     * onActivityResult below Lollipop.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri callback from onShowFileChooser, held until onActivityResult answers it and then
     * cleared to null.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Both request codes get the same handling in onActivityResult.
     */
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 1
    /**
     * JSON with one op that inserts a newline. onCreate replaces it before the page loads.
     */
    var homework_description:String="{\"ops\":[{\"insert\":\"\\n\"}]}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_editor)
        // This must run before loadUrl, because onPageFinished reads the field when it injects the
        // text.
        homework_description=AddHomeworkActivity.homework_description
        webView.setBackgroundColor(Color.TRANSPARENT)

        // JavaScript is needed for the javascript: URLs used for setData/getData and for the
        // bridge object.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.setAppCachePath(cacheDir.getPath())
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowFileAccess=true
        webView.settings.allowContentAccess=true
        webView.settings.domStorageEnabled=true
        webView.requestFocus(View.FOCUS_DOWN)


        val eai = EditorAppInterface(this)
        // The page can call the bridge only through this name.
        webView.addJavascriptInterface(eai, "AndroidInterface")

        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = MyWebChromeClient()
        webView.loadUrl("file:///android_asset/quill_editor.html")


        fabDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The javascript: URL runs in the current page without navigating away.
                webView.loadUrl("javascript:getData()")

            }
        })


        imageViewClose.setOnClickListener{

            onBackPressed()

        }


    }

    fun showKeyBoard() {

        var imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // SHOW_FORCED with a toggle: calling this while the keyboard is showing hides it.
        imm?.toggleSoftInputFromWindow(webView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

    }
    /**
     * mContext must be a QuillEditorActivty, because datais casts it; onCreate passes the activity
     * itself.
     */
    class EditorAppInterface(internal var mContext: Context) {

        @JavascriptInterface
        fun datais(content: String) {
            Log.d("html", content)
            val intent = Intent()

            // The content is returned through the static field, and the result Intent carries no
            // extras, so the caller must read AddHomeworkActivity.homework_description.
            AddHomeworkActivity.homework_description=content
            (mContext as QuillEditorActivty).setResult(Activity.RESULT_OK, intent)
            (mContext as QuillEditorActivty).finish()
        }
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            // Only the editor asset gets the stored text; any other loaded URL only gets focus
            // back.
            if (url == "file:///android_asset/quill_editor.html") {
                view.requestFocus(View.FOCUS_DOWN);
                // JSONObject.quote turns the text into a quoted JS string literal with quotes and
                // backslashes escaped, so JSON.parse in the page gets the original JSON text.
                view.loadUrl("javascript:setData(JSON.parse(" + JSONObject.quote(homework_description) + "))")

            }else{
                view.requestFocus(View.FOCUS_DOWN);
            }
        }

    }

    private inner class MyWebChromeClient : WebChromeClient() {
        /**
         * Alerts are only logged and auto-confirmed, so no dialog appears; returning true marks
         * the alert as handled.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            Log.d("LogTag", message)
            result.confirm()
            return true
        }

        // Legacy file chooser callbacks invoked by older WebViews
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // An earlier callback that is still pending is answered with null first, so that
            // request is closed before the new one replaces it.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback
            var intent:Intent?=null

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // createIntent builds the picker from the page's input attributes. Below Lollipop,
                // intent stays null.
                intent = fileChooserParams!!.createIntent()
            }
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                // When no picker app exists, the stored callback is dropped. Returning false tells
                // WebView the chooser was not shown.
                uploadMessage = null
                Toast.makeText(applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG)
                    .show()
                return false
            }
            return true
        }

    }

    /**
     * Overridden so that every finish, including the one in datais, disables the exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0);
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_SELECT_FILE || requestCode == FILECHOOSER_RESULTCODE ) {
            // The size check runs first. A cancelled or non-OK result returns false and falls
            // through to the normal branch, where parseResult reports the cancel.
            if (checkimagesizemore(intent,resultCode)) {

                Toast.makeText(this, "Image Size must be less than 500 Kb", Toast.LENGTH_SHORT).show()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // WebView expects the callback to be answered, so an oversized file is
                    // reported as a cancel instead of being left pending.
                    uploadMessage!!.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            Activity.RESULT_CANCELED,
                            null
                        )
                    )
                } else {
                    mUploadMessage?.onReceiveValue(null)
                }
                uploadMessage = null
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMessage?.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            resultCode,
                            intent
                        )
                    )
                } else {
                    // Below Lollipop, only a single Uri is delivered, and only for an OK result
                    // with data.
                    mUploadMessage?.onReceiveValue(if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data)
                }
                uploadMessage = null
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)

    }

    /**
     * Returns true only for an OK result whose file is larger than 500000 bytes. The size comes
     * from the content or file scheme; any other scheme leaves it at 0 and passes.
     */
    fun checkimagesizemore(data: Intent?, resultcode: Int):Boolean {

        if (resultcode == RESULT_OK) {
            var fileSize = 0L
            // With no returned Uri, there is nothing to measure, so the file is accepted.
            val returnUri = data?.data ?: return false
            println("Scheme type ${returnUri!!.scheme}")
            if (returnUri!!.scheme == ContentResolver.SCHEME_CONTENT) {
                try {

                    val inputStream = applicationContext.contentResolver.openInputStream(returnUri)
                    // Content URIs do not always report a length, so the whole stream is read in
                    // 8192-byte chunks and the counts are summed. A read failure keeps the bytes
                    // counted so far.
                    inputStream!!.use {
                        val buf = ByteArray(8192)
                        var n = it.read(buf)
                        while (n != -1) {
                            fileSize += n
                            n = it.read(buf)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (returnUri!!.scheme == ContentResolver.SCHEME_FILE) {
                val myFile = returnUri!!.path

                try {
                    // A file URI's path is measured directly with File.length.
                    fileSize = File(myFile!!).length()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            Log.d("data", fileSize.toString())


            // The limit is strict: 500000 bytes passes, 500001 is rejected.
            if (fileSize > 500000) {
                return true
            } else {
                return false
            }
        }else{
            return false
        }
    }
}
