/*
 * Hosts a WebView that loads a bundled editor page and gives that page the WebChromeClient
 * file-chooser callbacks. It also handles a picked video: the video is copied into the cache
 * directory, a stream key is requested from the backend, and the copy is uploaded to a bucket
 * through TransferUtility. Both flows come back through onActivityResult. REQUEST_SELECT_FILE and
 * FILECHOOSER_RESULTCODE answer the page's pending callback, while SELECT_VIDEO runs the size
 * check, getStreamKey and uploadtos3 in that order. Shared fields link the steps: uploadMessage
 * and mUploadMessage hold the waiting callback, stream_id keeps the key across recreation, and
 * observer, isUploading and tempVideoFile are read by UploadListener and onDestroy.
 */
package com.valvirix.sactin.Notification

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.io.use

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateNoticeFragment : Fragment() {
    /**
     * Pending multi-Uri callback set by onShowFileChooser; onActivityResult answers it and then
     * sets it to null, so a later chooser request starts with no leftover callback.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code sent with the chooser intent from onShowFileChooser and matched in
     * onActivityResult.
     */
    val REQUEST_SELECT_FILE = 100
    /**
     * Request code shared by all three openFileChooser overloads.
     */
    private val FILECHOOSER_RESULTCODE = 1

    /**
     * Single-Uri callback stored by the openFileChooser overloads; only the pre-Lollipop branches
     * of onActivityResult answer it.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null


    /**
     * A result carrying this code, with RESULT_OK, starts the copy, size check and upload path.
     */
    private val SELECT_VIDEO = 156
    /**
     * Set by uploadtos3 to the server-generated key that names the uploaded object; written to and
     * read back from the saved-state bundle.
     */
    private var stream_id: String = ""
    private var selectedVideoUri: Uri? = null
    /**
     * Built anew for each upload in uploadtos3.
     */
    private var transferUtility: TransferUtility? = null
    /**
     * True from the start of an upload until UploadListener sees COMPLETED; while true, onDestroy
     * keeps the temporary video file.
     */
    private var isUploading = false
    /**
     * Read by UploadListener for byte counts and detached from its listener in onDestroy.
     */
    private var observer: TransferObserver? = null

    /**
     * Set true on PAUSED and false on IN_PROGRESS by UploadListener.
     */
    private var ispaused = false
    /**
     * Cache-directory copy of the picked video, made by readContentToFile.
     */
    private var tempVideoFile: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Falls back to an empty key when the bundle has no saved value.
            stream_id = savedInstanceState.getString("stream_id", "")
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_create_notice, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fully transparent background lets the fragment layout show behind the page.
        requireView().findViewById<WebView>(R.id.webView).setBackgroundColor(0x00000000)
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        requireView().findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(true)
        requireView().findViewById<WebView>(R.id.webView).settings.setAppCachePath(activity?.cacheDir?.path)
        requireView().findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_DEFAULT
        requireView().findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.webView).settings.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        // Focus goes to the WebView so keyboard input reaches the editor.
        requireView().findViewById<WebView>(R.id.webView).requestFocus(View.FOCUS_DOWN)

        // The bridge comes from QuillEditorActivty, not from the nested class in this file; it is
        // built only when the fragment is attached, and otherwise null is passed on.
        val editorAppInterface = activity?.let { QuillEditorActivty.EditorAppInterface(it) }
        // Page scripts reach the bridge as AndroidInterface.
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(editorAppInterface, "AndroidInterface")
        requireView().findViewById<WebView>(R.id.webView).webViewClient = MyWebViewClient()
        //interface is used to connect web page and apps (by using js)

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = MyWebChromeClient()
        //webChromeClient is used to handle dialogs, favicons, titles, etc

        requireView().findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/quill_editor_wrap_content.html")

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("stream_id", stream_id)
    }

    /**
     * Shows the spinner, asks the backend for a stream key, and on success switches the layout to
     * the upload view and passes the key to uploadtos3. A non-successful response only hides the
     * spinner, and a network failure shows a toast.
     */
    private fun getStreamKey(file: File) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // The non-null assertion throws when the fragment has no context at call time.
        context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java).generateStreamKey()
                .enqueue(object : Callback<APIInterface.Model.GetStreamKeyResult?> {
                    override fun onResponse(call: Call<APIInterface.Model.GetStreamKeyResult?>, response: Response<APIInterface.Model.GetStreamKeyResult?>) {
                        // The callbacks use view? because the response can arrive after the
                        // fragment's view is gone.
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                        if (response.isSuccessful) {

                            view?.findViewById<ConstraintLayout>(R.id.layoutUploading)?.visibility = View.VISIBLE
                            view?.findViewById<LinearLayout>(R.id.layoutUploadPicker)?.visibility = View.GONE
                            if (view?.findViewById<ImageView>(R.id.imageViewVideoThumbnail) != null) {
                                context?.let {
                                    // Glide loads the local video file into the thumbnail view.
                                    Glide.with(it).load(file).into(requireView().findViewById<ImageView>(R.id.imageViewVideoThumbnail))
                                }
                            }
                            // The body is asserted non-null on success, and its data becomes the
                            // object name under streams/.
                            val body = response.body()!!
                            uploadtos3(context, file, body.data)

                        }
                    }

                    override fun onFailure(call: Call<APIInterface.Model.GetStreamKeyResult?>, t: Throwable) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    }
                })
    }


    /**
     * Dispatches on the request code: the two chooser codes answer the web page, and SELECT_VIDEO
     * with RESULT_OK starts the upload path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_SELECT_FILE || requestCode == FILECHOOSER_RESULTCODE) {

            // An oversized pick is reported to the page as a cancel, so the page is not left
            // waiting on its callback.
            if (checkimagesizemore(intent, resultCode)) {
                Toast.makeText(context, "Image Size must be less than 500 Kb", Toast.LENGTH_SHORT).show()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // parseResult with RESULT_CANCELED yields null, which tells the WebView that
                    // no file was chosen.
                    uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_CANCELED, null))
                } else {
                    if (mUploadMessage != null) {
                        mUploadMessage!!.onReceiveValue(null)
                    }
                }
                uploadMessage = null

            } else {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadMessage != null) {
                        // parseResult turns the returned intent into a Uri array, or null on
                        // cancel.
                        uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))

                    }
                } else {
                    // Below Lollipop a cancelled or empty result is passed on as a null Uri.
                    val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
                    if (mUploadMessage != null) {
                        mUploadMessage!!.onReceiveValue(result)
                    }
                }

                uploadMessage = null
            }
        } else if (requestCode == SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            Log.d("ddd", intent?.data.toString())
            selectedVideoUri = intent?.data

            try {
                if (selectedVideoUri == null) {
                    Log.d("ddd", "selected video path = null!")
                    context?.let { it1 -> Toasty.error(it1, "Something went wrong !", Toast.LENGTH_SHORT).show() }
                } else {
                    // With no context the copy is skipped and tempVideoFile stays null, so nothing
                    // is uploaded.
                    tempVideoFile = context?.let { readContentToFile(it, selectedVideoUri!!) }
                    val file = tempVideoFile
                    if (file != null) {

                        // The limit is on the cache copy: 314,572,800 bytes gives exactly 300.0
                        // and is accepted, while one byte more is rejected.
                        if (getSizeInMb(file) <= 300) {
                            getStreamKey(file)
                        } else {
                            context?.let { it1 -> Toasty.warning(it1, "Please upload video below 300 Mb !", Toast.LENGTH_SHORT).show() }
                        }
                    }
                }
            } catch (e: IOException) {
                // An IOException from the copy is only printed, and no upload starts.
                e.printStackTrace()
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }


    /**
     * Returns true only when the result is RESULT_OK, a Uri is present, and the measured size is
     * over 500,000 bytes. For example, 500,000 bytes passes and 500,001 is rejected. Schemes other
     * than content and file leave the size at 0, so they always pass.
     */
    fun checkimagesizemore(data: Intent?, resultcode: Int): Boolean {

        if (resultcode == Activity.RESULT_OK) {
            var fileSize: Long = 0

            // A missing intent or Uri counts as not oversized.
            val uri = data?.data ?: return false

            System.out.println("Scheme type " + uri!!.scheme)
            if (uri.scheme == "content") {
                try {
                    // For content Uris the size is taken from available() on the opened stream.
                    val inputStream = context?.contentResolver?.openInputStream(uri)
                            ?: throw NullPointerException()
                    fileSize = inputStream.available().toLong()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (uri.scheme == "file") {
                try {
                    val myFile = File(uri.path)
                    fileSize = myFile.length()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.d("data", fileSize.toString())

            if (fileSize > 500000) {

                return true
            } else {

                return false
            }
        }else{
            return false
        }


    }

    /**
     * Answers page dialogs and file-chooser requests for the WebView. The chooser methods store
     * the page's callback in a fragment field and start an activity whose result onActivityResult
     * routes back.
     */
    private inner class MyWebChromeClient : WebChromeClient() {
        /**
         * Logs the alert text and confirms at once; returning true means WebView shows no dialog
         * of its own.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            Log.d("LogTag", message)
            result.confirm()
            return true
        }

        /**
         * Opens a generic any-type picker, with its result routed by FILECHOOSER_RESULTCODE.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE)
        }


        /**
         * Any earlier pending callback is first answered with null, so only one request is open at
         * a time.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            // Double check that we don't have any existing callbacks
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback

            var intent: Intent? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The intent is built from the page's own chooser parameters, such as its accepted
                // types.
                intent = fileChooserParams!!.createIntent()
            }
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                uploadMessage = null
                Toast.makeText(context, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                return false
            }

            return true
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
        }

    }

    /**
     * After each page load it moves focus to the WebView, and on quill_editor.html it also injects
     * the stored description. The page loaded in onViewCreated has a different URL, so the
     * injection runs only if the WebView later navigates to quill_editor.html.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            if (url.equals("file:///android_asset/quill_editor.html")) {
                view.requestFocus(View.FOCUS_DOWN)
                // notice_description is joined into the script text without quoting, so it must
                // already be a valid JavaScript expression.
                view.loadUrl("javascript:setData(" + CreateNoticeActivity.notice_description + ")")
            } else {
                view.requestFocus(View.FOCUS_DOWN)
            }

        }


    }

    /**
     * Bridge for page scripts: datais stores the editor HTML in
     * CreateNoticeActivity.notice_description, then finishes mContext with RESULT_OK. mContext
     * must be a QuillEditorActivty, or the casts throw ClassCastException.
     */
    class EditorAppInterface(// Need reference to the Edit Activity for saving, etc
            internal var mContext: Context) {


        // *** Called from JS *** //
        @JavascriptInterface
        fun datais(content: String) {
            Log.d("html", content)
            val mEditNoteIntent = Intent()
            CreateNoticeActivity.notice_description = content
            (mContext as QuillEditorActivty).setResult(Activity.RESULT_OK, mEditNoteIntent)
            (mContext as QuillEditorActivty).finish()
        }

    }

    /**
     * Copies the Uri's bytes in 1 KB chunks into cacheDir under the provider's display name,
     * replacing any existing file of that name. File(name).name keeps only the last path segment.
     * The context must be an Activity, and a null stream fails on the non-null assertion.
     */
    @Throws(IOException::class)
    private fun readContentToFile(context: Context, uri: Uri): File {
        val cacheDir = context.cacheDir
        val file = File(cacheDir, File(getDisplayName(context as Activity, uri)).name)
        context.contentResolver.openInputStream(uri).use { inputStream ->
            FileOutputStream(file, false).use { outputStream ->
                val buf = ByteArray(1024)
                var len = inputStream!!.read(buf)
                while (len != -1) {
                    outputStream.write(buf, 0, len)
                    len = inputStream.read(buf)
                }
            }
        }
        return file
    }

    /**
     * Returns the DATA column of the first row from a managed query, or null when the query
     * returns no cursor; a missing column throws.
     */
    fun getPath(activity: Activity, uri: Uri?): String? {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        val cursor = activity.managedQuery(uri, projection, null, null, null)
        return if (cursor != null) {
            val column_index: Int = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else null
    }

    /**
     * Returns "Unknown" when there is no row or when any exception occurs, so two such picks map
     * to the same cache file name.
     */
    private fun getDisplayName(activity: Activity, uri: Uri): String {
        val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
        return try {
            activity.contentResolver.query(uri, projection, null, null, null).use { cursor ->
                val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index)
                }
                "Unknown"
            }
        } catch (e: Exception) {
            "Unknown"
        }
    }


    /**
     * A missing file counts as 0 bytes; sizes use 1024-based steps in the helpers below.
     */
    fun getSize(file: File): Double {
        return if (!file.exists()) {
            0.0
        } else file.length().toDouble()
    }

    fun getSizeInKb(file: File): Double {
        return getSize(file) / 1024
    }

    fun getSizeInMb(file: File): Double {
        return getSizeInKb(file) / 1024
    }

    /**
     * Builds an S3 client from APIClient's keys and endpoint, then starts a public-read upload of
     * the file as streams/<key>.mp4, with progress reported to UploadListener. A null file only
     * shows a toast.
     */
    private fun uploadtos3(applicationContext: Context?, file: File?, filenamegenerated: String) {
        if (file != null) {
            view?.findViewById<TextView>(R.id.textViewFilename)?.setText(file.name)

            val credentials = BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey)
            val s3Client = AmazonS3Client(StaticCredentialsProvider(credentials), Region.getRegion("us-east-1"))
            // The endpoint set here replaces the default one for the chosen region, so requests go
            // to APIClient.spaceregion_endpoint.
            s3Client.endpoint = APIClient.spaceregion_endpoint

            transferUtility = TransferUtility
                    .builder()
                    .context(applicationContext)
                    .s3Client(s3Client)
                    .build()

            observer = transferUtility!!.upload(APIClient.UPLOAD_BUCKET_NAME, "streams/$filenamegenerated.mp4", file, ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener())

            view?.findViewById<TextView>(R.id.textViewUploadStatus)?.setText("")
            isUploading = true
            // Storing the key lets it survive recreation through onSaveInstanceState.
            stream_id = filenamegenerated

        } else {
            Toast.makeText(applicationContext, "No File !", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Mirrors transfer events onto the upload layout. It updates the status text, the pause/resume
     * icon and the transfer-rate text, and clears isUploading when the upload completes.
     */
    inner class UploadListener : TransferListener {
        @SuppressLint("SetTextI18n")
        override fun onError(i: Int, ex: Exception) {
            // On an error the icon switches back to play.
            view?.findViewById<ImageView>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_arrow_black_24dp) })
        }

        override fun onProgressChanged(i: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            // The byte counts come from the observer field rather than the callback arguments.
            view?.findViewById<TextView>(R.id.textViewTransferRate)?.setText("${getBytesString(observer!!.bytesTransferred)}/${getBytesString(observer!!.bytesTotal)}")
        }

        @SuppressLint("SetTextI18n")
        override fun onStateChanged(i: Int, state: TransferState?) {
            // The status text shows the enum name of the new state, such as IN_PROGRESS.
            view?.findViewById<TextView>(R.id.textViewUploadStatus)?.setText(state.toString())
            if (state != null) {
                when (state) {
                    // Waiting for network leaves the UI unchanged.
                    TransferState.WAITING_FOR_NETWORK -> {
                    }
                    TransferState.FAILED -> {
                        view?.findViewById<ImageView>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_arrow_black_24dp) })

                    }
                    TransferState.PAUSED -> {
                        view?.findViewById<ImageView>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_arrow_black_24dp) })
                        ispaused = true

                    }
                    TransferState.IN_PROGRESS -> {
                        view?.findViewById<ImageView>(R.id.imageViewVideoPauseResume)?.visibility = View.VISIBLE
                        view?.findViewById<ImageView>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_pause_black_24dp) })
                        ispaused = false
                        view?.findViewById<TextView>(R.id.textViewTransferRate)?.setText("${getBytesString(observer!!.bytesTransferred)}/${getBytesString(observer!!.bytesTotal)}")
                    }
                    TransferState.COMPLETED -> {
                        view?.findViewById<ImageView>(R.id.imageViewVideoPauseResume)?.visibility = View.GONE
                        // Clearing the flag lets onDestroy delete the cache copy.
                        isUploading = false
                    }
                    else -> {

                    }
                }
            }
        }


    }


    /**
     * Detaches the listener so transfer events no longer reach this fragment. The cache copy is
     * deleted only when no upload is in progress.
     */
    override fun onDestroy() {
        super.onDestroy()
        observer?.cleanTransferListener()
        if (!isUploading) {
            tempVideoFile?.delete()
        }
    }

    /**
     * Divides by 1024 once per unit and returns the first unit whose value is below 512. For
     * example, 300,000 bytes gives 292.97 KB, 500 bytes gives 0.49 KB, and 1,048,576 bytes passes
     * 1024 KB to give 1.00 MB. Values of 512 TB or more return an empty string.
     */
    fun getBytesString(bytes: Long): String {
        var bytes = bytes.toDouble()
        val quantifiers = arrayOf("KB", "MB", "GB", "TB")
        for (i in quantifiers.indices) {
            bytes /= 1024.0
            if (bytes < 512.0) {
                // String.format uses the default locale, so the decimal separator can be a comma.
                return String.format("%.2f", bytes) +
                        " " + quantifiers[i]
            }
        }
        return ""
    }
}
