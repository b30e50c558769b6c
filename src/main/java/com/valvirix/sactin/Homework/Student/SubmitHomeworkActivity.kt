/*
 * Lets a student answer a homework item with text, one attachment, or both, and sends the answer
 * to the server. The attachment comes from a document picker, the gallery, the camera or a
 * scan-to-PDF screen. Each result arrives in onActivityResult and passes through setAttachment,
 * which shrinks photos and shows a preview and file name. On submit, an attachment that has not
 * been uploaded yet goes first through UploadToS3DialogFragment, whose completion callback stores
 * the remote path in uploaded_url and then calls submitHomework. Without a pending upload,
 * submitHomework runs directly. A successful submit ends the screen with RESULT_OK.
 */
package com.valvirix.sactin.Homework.Student

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.net.Uri
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.UploadToS3DialogFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.TempExam.CreatePDFActivity
import com.google.gson.Gson

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubmitHomeworkActivity : AppCompatActivity() {
    /**
     * Request code for the camera intent, matched in onActivityResult. Its value differs from the
     * other three request codes.
     */
    var CAMERA_REQUEST_CODE = 0
        private set
    /**
     * Local Uri of the current attachment, or null when there is none. For photos it points at the
     * reduced copy, not the picked original.
     */
    internal var attachmentUri: Uri? = null
    /**
     * Target Uri the camera app writes the full photo to. It is kept in the saved state because
     * the activity can be recreated while the camera is open.
     */
    private var photoTempUri: Uri? = null
    val REQ_CODE = 100
    val FILE_CHOOSE_REQ_CODE = 111
    val GALLERY_REQUEST_CODE = 1
    private var attachmentFileName = ""
    /**
     * Both ids come from the launching intent and default to -1 when the extra is missing. They
     * are passed unchanged to the submit call.
     */
    var homework_id=-1
    var student_id=-1
    /**
     * Remote path of the uploaded attachment. Empty means the current attachment has not been
     * uploaded yet, and it is sent empty when there is no attachment.
     */
    var uploaded_url=""
    val SCAN_DOC = 5233

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_homework)

        setSupportActionBar(findViewById(R.id.toolbarLayout))
        homework_id=intent.getIntExtra("homework_id",-1)
        student_id=intent.getIntExtra("student_id",-1)

        // Restore the pending camera photo Uri after recreation
        if (savedInstanceState != null) {
            photoTempUri = savedInstanceState.getParcelable("photoTempUri")
        }

        val imageDelete = findViewById<ImageView>(R.id.imageViewClose)
        imageDelete.setOnClickListener { deleteAttachment() }


        findViewById<View>(R.id.layout_attachment).setOnClickListener {
            // Tapping the attachment row opens it in an external viewer, but only when an
            // attachment is set.
            attachmentUri?.let { it1 ->
                openAttachement(
                    this,
                    it1
                )
            }
        }

        findViewById<LinearLayout>(R.id.layout_add_attachment).setOnClickListener(
            SubmitHomeworkActivityOnCreateClosure3(
                this
            )
        )


        // The button is disabled at once to block double submits. Every path that stops the flow
        // (validation failure, upload error or cancel, any server response or network failure)
        // turns it back on.
        findViewById<AppCompatButton>(R.id.buttonSubmit).setOnClickListener{
            val btn=findViewById<AppCompatButton>(R.id.buttonSubmit)
            btn.setEnabled(false)
            val answer=findViewById<EditText>(R.id.editTextAnswer).text.toString()
            // This check duplicates the one in submitHomework so that an empty answer never starts
            // an upload.
            if(answer.trim().isEmpty() && attachmentUri==null){
                Toasty.error(this,"Please Give Some Answer",Toast.LENGTH_SHORT,true).show()
                findViewById<AppCompatButton>(R.id.buttonSubmit)?.setEnabled(true)
                return@setOnClickListener
            }
            // The attachment is uploaded first; submission continues once the upload completes
            if(attachmentUri!=null && uploaded_url.isNullOrEmpty()){
                val dlistener=object :UploadToS3DialogFragment.OnDialogClickListener{
                    override fun onUploadComplete(uploaded_path:String) {
                        findViewById<AppCompatButton>(R.id.buttonSubmit)?.setEnabled(true)
                        uploaded_url=uploaded_path
                        submitHomework()
                    }

                    override fun onUploadError() {
                        findViewById<AppCompatButton>(R.id.buttonSubmit)?.setEnabled(true)
                    }

                    override fun onUploadCancelled() {
                        findViewById<AppCompatButton>(R.id.buttonSubmit)?.setEnabled(true)
                    }

                }
                val uploadDialogFragment=UploadToS3DialogFragment(dlistener)

                // Builds a unique remote name from the user id, the current time and the file's
                // extension. For example, user 42, time 1000 and a pdf give HW_42_1000.pdf, stored
                // under the school id's homework/answers folder.
                val file_name="HW_${SharedPrefManager.getInstance(this).user.id}_${System.currentTimeMillis()}.${SMSUtils.getExtensionFromUri(this,attachmentUri!!)}"
                val file_path="${SMSUtils.school_Id}/homework/answers/${file_name}"
                Log.d("file name",file_path)
                // The local Uri and the target path reach the dialog as fragment arguments under
                // the keys file_uri and upload_path.
                val args = Bundle().apply {
                    putString("file_uri", attachmentUri.toString())
                    putString("upload_path", file_path)
                }

                uploadDialogFragment.setArguments(args)
                uploadDialogFragment.show(supportFragmentManager,"UploadtoS3")

            }else
                submitHomework()

        }
    }

    private fun openAttachement(context: Context, attachment: Uri) {
        // The MIME type lets the system pick a viewer app, and the read-permission flag gives that
        // app access to a content Uri. Any exception, such as no app handling the type, shows a
        // toast instead of crashing.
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

    private fun deleteAttachment() {

        // Clearing uploaded_url makes sure the next attachment chosen is uploaded fresh rather
        // than reusing the old remote path.
        attachmentUri = null
        attachmentFileName = ""
        uploaded_url = ""
        val layoutAttachment = findViewById<View>(R.id.layout_attachment)
        layoutAttachment.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow acts as Back. The method returns true for every item.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    internal fun document() {
        // Accepts any MIME type. CATEGORY_OPENABLE limits results to files whose content can be
        // opened as a stream.
        var intent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(
            Intent.createChooser(
                intent, "Select a file"
            ), FILE_CHOOSE_REQ_CODE
        )

    }

    fun createPdf() {
        // The scan screen returns the PDF location as a string extra named pdf_uri, which
        // onActivityResult parses.
        val intent = Intent(this, CreatePDFActivity::class.java)
        startActivityForResult(intent, SCAN_DOC)
    }

    internal fun gallery() {
        val photoPickerIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE)
    }

    internal fun camera() {
        // The camera writes straight to photoTempUri through EXTRA_OUTPUT, so the result intent's
        // data is not used. onActivityResult reads photoTempUri instead.
        photoTempUri = SMSUtils.getUri(this,"Images")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoTempUri", photoTempUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored, and each branch also requires RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == Activity.RESULT_OK) {
                var doc=data?.data
                // A true result from checkFilesize with limit 10 is treated as too large: a toast
                // is shown and the document is not attached.
                val doc_size = SMSUtils.checkFilesize(doc,this.getApplicationContext(),10)
                if(doc_size){
                    Toast.makeText(this,"Document Size must be less than 10 Mb",Toast.LENGTH_SHORT).show()
                }else {

                    data?.data?.let { uri -> setAttachment(uri, false) }
                }
            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // Camera and gallery results pass isphoto=true so they are reduced before use.
                // Documents and scanned PDFs are kept as picked.
                photoTempUri?.let { uri -> setAttachment(uri, true) }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                var uri=data?.data
                uri?.let { setAttachment(it,true) }
            } else if (resultCode == Activity.RESULT_OK && requestCode == SCAN_DOC) {
                // The scan result must carry data with a pdf_uri extra.
                val pdfPath = Uri.parse(data!!.getStringExtra("pdf_uri"))
                setAttachment(pdfPath, false)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun setAttachment(uri: Uri, isphoto: Boolean) {
        // Any new attachment resets uploaded_url so it gets uploaded on the next submit.
        attachmentUri = uri
        uploaded_url = ""
        if (isphoto) {
            attachmentUri = SMSUtils.saveReducedPhotoToFile(this, attachmentUri)
        }
        val mimeTypeImage: String? = attachmentUri?.let { SMSUtils.getMimeType(this, it) }

        if (mimeTypeImage != null) {
            // The preview shows only when the top-level type is image: image/jpeg splits to image
            // and is shown, while application/pdf hides it. When the MIME type is null, the
            // preview's visibility is left unchanged.
            if (mimeTypeImage.split("/")[0].equals("image")) {
                findViewById<ImageView>(R.id.imageViewAttachment).setImageURI(
                    attachmentUri
                )
                findViewById<ImageView>(R.id.imageViewAttachment).visibility =
                    View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.imageViewAttachment).visibility =
                    View.GONE
            }
        }

        // The displayed name comes from the Uri as picked, not from the reduced photo copy.
        findViewById<TextView>(R.id.textViewAttachment).text = getFileName(uri)
        findViewById<View>(R.id.layout_attachment).visibility = View.VISIBLE
    }

    fun getFileName(uri: Uri): String {
        var result: String? = null
        // For content Uris, the name is read from the DISPLAY_NAME column of the first row, and
        // the cursor is closed in finally. Otherwise, or when no row is found, it falls back to
        // the last path segment, so /storage/x/scan.pdf gives scan.pdf. Calling this also updates
        // attachmentFileName.
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result =
                            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                } finally {
                    cursor.close()
                }
            }
        }
        if (result == null) {
            result = uri.getPath()
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        attachmentFileName = result
        return result
    }

    internal fun submitHomework(){
        // Validation runs again here because this method is also reached from the upload callback.
        // The answer is trimmed before sending.
        val answer=findViewById<EditText>(R.id.editTextAnswer).text.toString()
        if(answer.trim().isEmpty() && attachmentUri==null){
            Toasty.error(this,"Please Give Some Answer",Toast.LENGTH_SHORT,true).show()
            findViewById<AppCompatButton>(R.id.buttonSubmit)?.setEnabled(true)
            return
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility=View.VISIBLE

        val apiClient = APIClient.getInstance()!!
        val apiService: APIInterface =
            apiClient.getClient(this)!!.create(APIInterface::class.java)
        apiService.submitHomework(homework_id,student_id,answer.trim(),uploaded_url).enqueue(object :
            Callback<APIInterface.Model.CreateHomeWorkResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateHomeWorkResult>,
                response: Response<APIInterface.Model.CreateHomeWorkResult>
            ) {
                // The button and progress bar are reset for every HTTP response before the status
                // is examined.
                findViewById<AppCompatButton>(R.id.buttonSubmit)?.setEnabled(true)
                findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)

                Log.v("Upload", "success")
                // On success the caller gets RESULT_OK with create_status=success, and the screen
                // closes.
                if (response.isSuccessful) {
                    Toasty.success(
                        this@SubmitHomeworkActivity,
                        response.body()!!.message,
                        Toasty.LENGTH_SHORT, true
                    ).show()

                    // setting activity result
                    val resultIntent = Intent()
                    resultIntent.putExtra("create_status", "success")
                    setResult(RESULT_OK, resultIntent)
                    finish()
                } else if (response.code() == 500) {
                    Toasty.error(
                        this@SubmitHomeworkActivity, "Server Error! Please Try again Later",
                        Toasty.LENGTH_SHORT, true
                    ).show()
                } else {
                    // For error codes other than 500, the error body is parsed as the same result
                    // model to show the server's message. A parse failure or missing message falls
                    // back to the generic text.
                    val gson = Gson()
                    val been: APIInterface.Model.CreateHomeWorkResult? = try {
                        gson.fromJson(
                            response.errorBody()!!.charStream(),
                            APIInterface.Model.CreateHomeWorkResult::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                    val message_text = been?.message ?: "Server Error! Please Try again Later"
                    Toasty.error(
                        this@SubmitHomeworkActivity, message_text,
                        Toasty.LENGTH_LONG, true
                    ).show()
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.CreateHomeWorkResult>,
                t: Throwable
            ) {
                // Network or conversion failures show the no-network message and reset the
                // progress bar and button.
                Log.e("Upload error:", t.message)
                Toasty.error(
                    this@SubmitHomeworkActivity,
                    R.string.no_network_message,
                    Toasty.LENGTH_SHORT, true
                ).show()
                findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                findViewById<AppCompatButton>(R.id.buttonSubmit)?.setEnabled(true)
            }
        })
    }
}
