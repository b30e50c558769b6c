/*
 * Lets a teacher create a new homework entry or edit an existing one: subject and class, homework
 * and submission dates, a rich-text description shown in a WebView, and an optional attachment.
 * onCreate picks the mode from the intent and fills the form. Tapping the description opens
 * QuillEditorActivty, and the document, gallery, camera and scan pickers return through
 * onActivityResult into setAttachment. The done action uploads any new local file through
 * UploadToS3DialogFragment first, then saveHomeWork posts a create or update call with Retrofit.
 * The description lives in the companion field homework_description, which is shared across
 * instances and reset in onDestroy.
 */
package com.valvirix.sactin.Homework.Teacher

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Homework.UploadToS3DialogFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.TempExam.CreatePDFActivity

import es.dmoral.toasty.Toasty

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

import kotlinx.android.synthetic.main.activity_add_homework.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the form state in fields. attachmentUri is a newly picked local file, and uploaded_url is
 * the remote location that is sent to the server.
 */
class AddHomeworkActivity : AppCompatActivity() {
    /**
     * Request code for CreatePDFActivity, whose result carries a "pdf_uri" string extra.
     */
    val SCAN_DOC = 5233
    /**
     * Set by getFileName and cleared by deleteAttachment.
     */
    private var attachmentFileName: String = ""
    /**
     * Request code for the description editor activity.
     */
    val REQ_CODE = 100
    /**
     * Read from the intent with a default of 0 and sent only by createHomework, never by
     * updateHomework.
     */
    private var online_class_id: Int = 0
    /**
     * Assigned in both branches of onCreate before any other method reads it.
     */
    lateinit var homework: HomeWorkModel
    /**
     * True when the intent has no "selected_subject" extra; saveHomeWork then calls updateHomework
     * instead of createHomework.
     */
    var isupdate: Boolean = false
    /**
     * Hidden while a save or upload is running so the action cannot be triggered twice; every
     * callback shows it again.
     */
    var doneMenu: MenuItem? = null
    /**
     * Null when no file has been picked in this screen; an attachment already stored on the server
     * is then opened from its URL instead.
     */
    private var attachmentUri: Uri? = null

    /**
     * The camera and gallery codes (0 and 1) must differ from 100, 111 and 5233 so
     * onActivityResult can tell the results apart.
     */
    val CAMERA_REQUEST_CODE = 0
    val FILE_CHOOSE_REQ_CODE = 111
    val GALLERY_REQUEST_CODE = 1
    /**
     * File the camera app writes into; it is kept in the saved state because the activity may be
     * recreated while the camera is open.
     */
    private var photoTempUri: Uri? = null
    /**
     * Empty means no remote attachment. In edit mode it starts as the homework's bucket link, so
     * saving without changes keeps that link.
     */
    var uploaded_url: String = ""

    /**
     * Quill delta JSON. The value with a single newline insert stands for an empty description.
     * Being static, it outlives one activity instance, so onDestroy resets it.
     */
    companion object {
        var homework_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
    }

    /**
     * Runs in this order: restore saved state, set default dates, then in edit mode overwrite the
     * dates and the description from the model. Last, it loads the WebView and applies the
     * description.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_homework)
        setSupportActionBar(toolbarLayout)
        online_class_id = intent.getIntExtra("online_class_id", 0)

        // Restores the camera target and the description after recreation. In edit mode, setValues
        // below still replaces the description with the model's own.
        if (savedInstanceState != null) {
            photoTempUri = savedInstanceState.getParcelable("photoTempUri")
            homework_description = savedInstanceState.getString("homework_description", "{\"ops\":[{\"insert\":\"\\n\"}]}")
        }

        // Must run before setValues so that in edit mode the stored dates overwrite today and
        // tomorrow.
        setDates()
        if (intent.hasExtra("selected_subject")) {
            var selected_subject = intent.getSerializableExtra("selected_subject") as SubjectModel
            // A new entry gets id 0. The class, division and subject come from the chosen subject,
            // and the remaining text fields start empty.
            homework = HomeWorkModel(0, selected_subject.class_id, selected_subject.division_id, "", "", selected_subject.id, "", "", "", "", selected_subject.class_numeric.toString(), selected_subject.division_name, selected_subject.subject_name, selected_subject.class_name, "", "", "")
        } else {
            isupdate = true
            toolbarLayout.title = "Edit"
            homework = intent.getSerializableExtra("homework") as HomeWorkModel
            setValues()
        }
        textViewSubject.text = homework.subject_name
        textViewClass.text = homework.class_name + " " + homework.division_name
        ImageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(homework.subject_name))
        ImageViewIcon.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(homework.subject_name))

        webViewHomework.setBackgroundColor(Color.TRANSPARENT)
        // JavaScript is required because setDescription calls the page's setData function.
        webViewHomework.settings.javaScriptEnabled = true
        webViewHomework.settings.setAppCacheEnabled(true)
        webViewHomework.settings.setAppCachePath(cacheDir?.path)
        webViewHomework.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webViewHomework.settings.allowFileAccess = true
        webViewHomework.settings.allowContentAccess = true
        webViewHomework.settings.domStorageEnabled = true
        webViewHomework.webViewClient = MyWebViewClient()
        webViewHomework.webChromeClient = WebChromeClient()
        // The asset page loads asynchronously. If setData is not yet defined when the call below
        // runs, MyWebViewClient.onPageFinished applies the description again once loading ends.
        webViewHomework.loadUrl("file:///android_asset/quill_view.html")
        val quill_gesture_detector = GestureDetector(this, GestureListener())
        // Single taps on the description go through GestureListener, which opens the editor.
        webViewHomework.setOnTouchListener(DescriptionTouchListener(quill_gesture_detector))
        setDescription(homework_description)

        // The close icon drops both the local file and the remote link.
        imageViewClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                deleteAttachment()
            }
        })
        layout_attachment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // With no local file, it opens the server copy. A relative homework_attachment is
                // prefixed with APIClient.BASE_URL; otherwise the full bucket link is used, or ""
                // when that is null.
                if (attachmentUri == null) {
                    openAttachement(if (!homework.homework_attachment.isNullOrEmpty()) APIClient.BASE_URL + homework.homework_attachment else homework.homework_bucket_link ?: "")
                } else {
                    attachmentUri?.let {
                        openAttachement(this@AddHomeworkActivity, it)
                    }

                }
            }
        })
    }


    /**
     * Fills the form from an existing homework. Server dates come as yyyy-MM-dd and are shown as
     * "dd MMM, yyyy"; for example, 2-digit day 05 of month 03 becomes "05 Mar, <year>".
     */
    private fun setValues() {
        if (homework.homework_bucket_link != null) {
            uploaded_url = homework.homework_bucket_link!!
        }
        editTextHomeworkDate.setText(SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", homework.homework_date))
        editTextSubmissionDate.setText(SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", homework.homework_submit_date))
        textViewSubject.text = homework.subject_name
        textViewClass.text = homework.class_name + " " + homework.division_name

        // A null or empty stored description becomes the empty delta, so setDescription shows its
        // placeholder.
        if (homework.homework_description.isNullOrEmpty()) {
            homework_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
        } else {
            homework_description = homework.homework_description!!
        }

        // homework_attachment, a path relative to BASE_URL, takes precedence over the bucket link.
        // With neither, the attachment row is hidden.
        if (!homework.homework_attachment.isNullOrEmpty()) {
            textViewAttachment.text = URLUtil.guessFileName(homework.homework_attachment, null, null)
            showAttachment(APIClient.BASE_URL + homework.homework_attachment)

        } else if (!homework.homework_bucket_link.isNullOrEmpty()) {
            textViewAttachment.text = URLUtil.guessFileName(homework.homework_bucket_link, null, null)
            showAttachment(homework.homework_bucket_link!!)

        } else {
            layout_attachment.visibility = View.GONE
        }

    }


    /**
     * Shows an attachment known only by URL. The MIME major type decides whether a thumbnail is
     * loaded: for example, "image/png" splits to "image", so Glide loads it, while
     * "application/pdf" hides the image view.
     */
    fun showAttachment(url: String) {


        val type = SMSUtils.getMimeType(url).split("/")[0]
        if (type == "image") {
            Glide.with(this)
                    .load(url).into(imageViewAttachment)

            imageViewAttachment.visibility = View.VISIBLE
        } else {
            imageViewAttachment.visibility = View.GONE
        }
        layout_attachment.visibility = View.VISIBLE
    }


    /**
     * Opens a locally picked file. The intent's data is the attachmentUri field, which the only
     * caller passes as the attachment. The read grant lets the receiving app open a content URI.
     */
    private fun openAttachement(context: Context, attachment: Uri) {
        val mimeType = SMSUtils.getMimeType(context, attachment)
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(attachmentUri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens a remote URL through a chooser. If starting the chooser throws, it retries with the
     * bare VIEW intent, and that retry is not caught.
     */
    private fun openAttachement(url: String) {


        val intentOpen = Intent(Intent.ACTION_VIEW)
        intentOpen.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url));
        try {
            val chooser = Intent.createChooser(intentOpen, "open");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        } catch (e: Exception) {
            startActivity(intentOpen)
        }
    }

    /**
     * Clearing uploaded_url as well means the next save sends an empty attachment link.
     */
    private fun deleteAttachment() {
        uploaded_url = ""
        attachmentUri = null
        attachmentFileName = ""
        layout_attachment.visibility = View.GONE
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_create_homework, menu)
        // Kept so the done action can be hidden and shown again from the save and upload
        // callbacks.
        doneMenu = menu?.findItem(R.id.action_done)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        val context = this
        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_attachment -> {
                // The attachment choices appear only when both camera and storage permissions are
                // already granted. Otherwise execution falls through to return false.
                if (PermissionUtil.hasPermission(this@AddHomeworkActivity, Manifest.permission.CAMERA)
                        && PermissionUtil.hasPermission(
                                this@AddHomeworkActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                ) {
                    val chooseType =
                            ChooseAttachmentTypeBottomSheet.newInstance(object : ChooseAttachmentTypeBottomSheet.Listener {
                                override fun onDocumentClicked() {
                                    document()
                                }

                                override fun onGalleryClicked() {
                                    gallery()
                                }

                                override fun onCameraClicked() {
                                    camera()
                                }

                                override fun onScanClicked() {
                                    createPdf()
                                }
                            })

                    chooseType.show(supportFragmentManager, "dialog")
                    return true
                }

            }
            R.id.action_done -> {
                // Hidden until a callback below or in saveHomeWork shows it again.
                doneMenu?.setVisible(false)


                // setAttachment clears uploaded_url, so a local file with a non-empty URL has
                // already been uploaded, for example before a save that failed. It is saved
                // without uploading again.
                if (attachmentUri != null && uploaded_url.length > 0) {
                    saveHomeWork()

                } else if (attachmentUri != null) {
                    // A new local file is uploaded first, and the homework is saved only from
                    // onUploadComplete with the returned path.
                    val uploadToS3DialogFragment = UploadToS3DialogFragment(object : UploadToS3DialogFragment.OnDialogClickListener {
                        override fun onUploadComplete(uploaded_path: String) {
                            doneMenu?.setVisible(true)
                            uploaded_url = uploaded_path
                            saveHomeWork()

                        }

                        override fun onUploadError() {
                            doneMenu?.setVisible(true)


                        }

                        override fun onUploadCancelled() {
                            doneMenu?.setVisible(true)
                        }


                    })

                    // Builds a name like "HW_<user id>_<epoch millis>.<extension>", with the
                    // extension taken from the local URI. The millisecond timestamp keeps names
                    // from the same user apart.
                    var fileName = "HW_" + SharedPrefManager.getInstance(context).user.id + "_" + System.currentTimeMillis() + "." + SMSUtils.getExtensionFromUri(this, attachmentUri!!)

                    val uploadPath = SMSUtils.school_Id + "/homework/questions/" + fileName
                    Log.d("file name", uploadPath)

                    val arguments = Bundle()
                    arguments?.putString("file_uri", attachmentUri.toString()) // uri of the local file to upload
                    arguments?.putString("upload_path", uploadPath) // path on s3 where the file need to be uploaded
                    uploadToS3DialogFragment.setArguments(arguments)

                    uploadToS3DialogFragment.show(supportFragmentManager, "UploadtoS3")
                } else {
                    // No local file: saves with uploaded_url as it stands, which is the existing
                    // bucket link, or empty if none exists or it was removed.
                    saveHomeWork()

                }
                return true
            }
        }
        return false
    }


    private fun document() {
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits results to content that can be
        // opened as a stream.
        var intent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, "Select a file"), FILE_CHOOSE_REQ_CODE)
    }

    fun createPdf() {
        var intent = Intent(this, CreatePDFActivity::class.java)
        startActivityForResult(intent, SCAN_DOC)
    }

    private fun gallery() {
        val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    private fun camera() {
        // The photo is written to this URI, so onActivityResult uses photoTempUri rather than the
        // returned intent data.
        photoTempUri = SMSUtils.getUri(this, "Images")

        val intent = Intent(
                MediaStore.ACTION_IMAGE_CAPTURE
        ).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        }
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1; for example, index 0 becomes month 1. The
     * strings are built day-month-year without zero padding and then reformatted for display. Both
     * click listeners receive the same tomorrow calendar instance, with arguments in year, day,
     * month order.
     */
    fun setDates() {
        // homework date defaults to today, submission date to tomorrow
        val calendar = Calendar.getInstance() as Calendar
        val cal = Calendar.getInstance() as Calendar
        cal.add(Calendar.DAY_OF_MONTH, 1)

        var mYear = calendar[Calendar.YEAR]
        var mMonth = calendar[Calendar.MONTH] + 1
        var mDay = calendar[Calendar.DAY_OF_MONTH]

        var mYear1 = cal[Calendar.YEAR]
        var mMonth1 = cal[Calendar.MONTH] + 1
        var mDay1 = cal[Calendar.DAY_OF_MONTH]


        var date = "$mDay-$mMonth-$mYear"
        var date1 = "$mDay1-$mMonth1-$mYear1"

        editTextHomeworkDate.setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", date))
        editTextSubmissionDate.setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", date1))

        editTextHomeworkDate.setOnClickListener(
                HomeworkDateClickListener(
                        this,
                        mYear,
                        mDay,
                        mMonth,
                        cal
                )
        )
        editTextSubmissionDate.setOnClickListener(
                SubmissionDateClickListener(
                        this,
                        mYear1,
                        mDay1,
                        mMonth1,
                        cal
                )
        )
    }

    /**
     * The empty delta or an empty string shows a grey italic placeholder through a javascript:
     * URL. Other text is re-serialized by toDeltaLiteral and passed to setData; if it is not valid
     * JSON, the view is left unchanged.
     */
    fun setDescription(description: String) {

        // an empty description shows a greyed "Add description" placeholder
        if (description.isEmpty() || description == "{\"ops\":[{\"insert\":\"\\n\"}]}") {
            webViewHomework?.loadUrl("javascript:setData(" + "{\"ops\":[{\"attributes\":{\"color\":\"#bbbbbb\",\"italic\":true},\"insert\":\"Add description\"},{\"insert\":\"\\n\\n\"}]}" + ")")
        } else {
            val delta = toDeltaLiteral(description) ?: return
            webViewHomework?.evaluateJavascript("setData(" + delta + ")", null)
        }

    }

    /**
     * Parses and re-serializes the description so that only a well-formed JSON object is placed
     * into the script text. It returns null on any JSONException.
     */
    private fun toDeltaLiteral(description: String): String? {
        return try {
            JSONObject(description).toString()
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * Saves the pending camera target, when there is one, and the current description, to be
     * restored in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        photoTempUri?.let {
            outState.putParcelable("photoTempUri", it)
        }
        outState.putString("homework_description", homework_description)

    }

    /**
     * Re-applies the description once the editor page has loaded and setData exists.
     */
    private inner class MyWebViewClient : WebViewClient() {


        override fun onPageFinished(webView: WebView, url: String) {
            setDescription(homework_description)
        }
    }

    /**
     * A single tap starts QuillEditorActivty with no extras. The description is passed only
     * through the static homework_description field. overridePendingTransition(0, 0) turns off the
     * transition animation.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            val quillEditorIntent = Intent(this@AddHomeworkActivity, QuillEditorActivty::class.java)
            Log.d("description", homework_description)
            startActivityForResult(quillEditorIntent, REQ_CODE)
            overridePendingTransition(0, 0)
            return super.onSingleTapUp(e)
        }
    }

    /**
     * Cancelled results are ignored for every request. A RESULT_OK from the editor re-renders the
     * now current static description.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == REQ_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    setDescription(homework_description)
                }
            } else if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == Activity.RESULT_OK) {


                // A true result means the file exceeds the 300 limit given here, so the file is
                // rejected with a toast.
                var Limit = SMSUtils.checkFilesize(data?.data, applicationContext, 300)
                if (Limit)
                    Toast.makeText(this, "Document Size must be less than 300 Mb", Toast.LENGTH_SHORT).show()
                else
                    data?.data?.let { setAttachment(it, false) }

            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

                photoTempUri?.let {

                    setAttachment(it, true)

                }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

                data?.data?.let { setAttachment(it, true) }
            } else if (resultCode == Activity.RESULT_OK && requestCode == SCAN_DOC) {
                // Assumes the scan activity always returns data holding a "pdf_uri" string.
                val uri: Uri = Uri.parse(data!!.getStringExtra("pdf_uri"))

                setAttachment(uri, false)
            }
        }

        // Called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A new file makes any earlier upload stale, so uploaded_url is cleared and the done action
     * will upload again. Photos are replaced by the reduced copy from saveReducedPhotoToFile. The
     * shown name, however, comes from the original uri.
     */
    fun setAttachment(uri: Uri, isphoto: Boolean) {
        attachmentUri = uri
        uploaded_url = ""

        if (isphoto)
            attachmentUri = SMSUtils.saveReducedPhotoToFile(this, attachmentUri)

        val type = attachmentUri?.let { SMSUtils.getMimeType(this, it) }
        if (type != null) {
            if (type.split("/")[0] == "image") {
                imageViewAttachment.setImageURI(attachmentUri)
                imageViewAttachment.visibility = View.VISIBLE
            } else {
                imageViewAttachment.visibility = View.GONE
            }
        }

        textViewAttachment.text = getFileName(uri)
        layout_attachment.visibility = View.VISIBLE
    }

    /**
     * For content URIs it reads the provider's DISPLAY_NAME and closes the cursor in finally even
     * if reading throws. Otherwise, or when no name is found, it keeps the last path segment; for
     * example, "/storage/docs/scan.pdf" gives "scan.pdf".
     */
    fun getFileName(uri: Uri): String {


        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        attachmentFileName = result
        return result

    }

    /**
     * Converts the displayed dates back to dd-MM-yyyy and sends either updateHomework, which
     * includes the homework id, or createHomework, which includes online_class_id. Both send the
     * description delta and uploaded_url.
     */
    private fun saveHomeWork() {
        val user_id = SharedPrefManager.getInstance(this).user.id.toString()
        val division_id = homework.division_id
        val subject_id = homework.subject_id
        val class_id = homework.class_id
        val homework_date = SMSUtils.changeDateFormat("dd MMM, yyyy", "dd-MM-yyyy", editTextHomeworkDate.text.toString())
        val submission_date = SMSUtils.changeDateFormat("dd MMM, yyyy", "dd-MM-yyyy", editTextSubmissionDate.text.toString())

        val et_description = homework_description

        progressBar.visibility = View.VISIBLE
        if (isupdate) {
            val apiInterface = APIClient.getInstance()!!.getClient(this@AddHomeworkActivity)!!.create(APIInterface::class.java)

            val call = apiInterface.updateHomework(homework.id, class_id, division_id, homework_date, submission_date, subject_id, et_description, SharedPrefManager.getInstance(this@AddHomeworkActivity).user.id.toString(), uploaded_url)
            call.enqueue(object : Callback<APIInterface.Model.CreateHomeWorkResult> {
                override fun onResponse(call: Call<APIInterface.Model.CreateHomeWorkResult>, response: Response<APIInterface.Model.CreateHomeWorkResult>) {
                    doneMenu?.setVisible(true)
                    progressBar?.visibility = View.GONE

                    Log.v("Upload", "success")
                    // On success it returns RESULT_OK with "create_status" = "success" to the
                    // caller and finishes. A 500 gets a server error toast, and any other error
                    // code gets the file-type message.
                    if (response.isSuccessful) {
                        Toasty.success(
                                this@AddHomeworkActivity,
                                response.body()!!.message,
                                Toast.LENGTH_SHORT,
                                true
                        ).show()
                        val intent = Intent()
                        intent.putExtra("create_status", "success")
                        setResult(RESULT_OK, intent)
                        finish()
                    } else if (response.code() == 500) {
                        Toasty.error(
                                this@AddHomeworkActivity,
                                "Server Error! Please Try again Later",
                                Toast.LENGTH_SHORT,
                                true
                        ).show()
                    } else {
                        Toasty.error(
                                this@AddHomeworkActivity,
                                "Failed to Update Homework ! File must be of type png, jpg, jpeg, doc, pdf, docx, zip.",
                                Toast.LENGTH_LONG,
                                true
                        ).show()
                    }
                }

                // Network or conversion failures land here. The progress bar is hidden and the
                // done action is restored so the user can retry.
                override fun onFailure(call: Call<APIInterface.Model.CreateHomeWorkResult>, t: Throwable) {
                    Log.e("Upload error:", t.message)
                    Toasty.error(
                            this@AddHomeworkActivity,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                    ).show()
                    progressBar?.visibility = View.GONE
                    doneMenu?.setVisible(true)

                }


            })
        } else {
            val apiInterface = APIClient.getInstance()!!.getClient(this@AddHomeworkActivity)!!.create(APIInterface::class.java)

            // Unlike the update call, the creator is sent as user_id read at the start, and
            // online_class_id is included.
            val call = apiInterface.createHomework(class_id, division_id, homework_date, submission_date, subject_id, et_description, user_id, online_class_id, uploaded_url)
            call.enqueue(object : Callback<APIInterface.Model.CreateHomeWorkResult> {
                override fun onResponse(call: Call<APIInterface.Model.CreateHomeWorkResult>, response: Response<APIInterface.Model.CreateHomeWorkResult>) {
                    doneMenu?.setVisible(true)
                    progressBar?.visibility = View.GONE

                    Log.v("Upload", "success")
                    if (response.isSuccessful) {
                        Toasty.success(
                                this@AddHomeworkActivity,
                                response.body()!!.message,
                                Toast.LENGTH_SHORT,
                                true
                        ).show()
                        val intent = Intent()
                        intent.putExtra("create_status", "success")
                        setResult(RESULT_OK, intent)
                        finish()
                    } else if (response.code() == 500) {
                        Toasty.error(
                                this@AddHomeworkActivity,
                                "Server Error! Please Try again Later",
                                Toast.LENGTH_SHORT,
                                true
                        ).show()
                    } else {
                        Toasty.error(
                                this@AddHomeworkActivity,
                                "Failed to Create Homework ! File must be of type png, jpg, jpeg, doc, pdf, docx, zip.",
                                Toast.LENGTH_LONG,
                                true
                        ).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.CreateHomeWorkResult>, t: Throwable) {
                    Log.e("Upload error:", t.message)
                    Toasty.error(
                            this@AddHomeworkActivity,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                    ).show()
                    progressBar?.visibility = View.GONE
                    doneMenu?.setVisible(true)

                }


            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared static description so the next instance does not start with this one's
        // text.
        homework_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
    }

}
