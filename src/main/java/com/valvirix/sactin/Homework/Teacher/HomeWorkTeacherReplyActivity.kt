/*
 * Shows a student's homework answer to a teacher and sends the teacher's text reply, optionally
 * with a file attached. onCreate reads a HomeWorkAnswerModel from the launching intent and wires
 * the listeners. Files come back through onActivityResult from the file picker, gallery, camera,
 * PDF creator or annotation screen, and showAttachment records each one in attachmentUri. Saving
 * goes through uploadFile, which uploads a new file with UploadToS3DialogFragment and then calls
 * saveReply; without a new file it calls saveReply directly. attachmentUri and uploaded_url are
 * the shared state, and an empty uploaded_url means the current file has not been uploaded yet.
 */
package com.valvirix.sactin.Homework.Teacher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.UploadToS3DialogFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.TempExam.CreatePDFActivity
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.valvirix.sactin.pdfeditor.activity.AnnotationActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class HomeWorkTeacherReplyActivity : AppCompatActivity() {
    /**
     * Request codes let onActivityResult tell which screen returned; the annotation screen uses
     * the literal 123 instead of a named field.
     */
    val FILE_CHOOSE_REQ_CODE = 111
    val SCAN_DOC = 5233
    lateinit var toolbarLayout: Toolbar
    lateinit var fabEdit: FloatingActionButton
    lateinit var buttonAttachment: AppCompatButton
    lateinit var imageViewClose: ImageView
    lateinit var imageViewDownload: ImageView
    lateinit var textViewAnswer: TextView
    lateinit var editTextReply: EditText
    lateinit var layout_answer_attachment: ConstraintLayout
    lateinit var layout_reply_attachment: LinearLayout
    lateinit var homeworkdetails: HomeWorkAnswerModel
    /**
     * Local reply file picked in this session and not yet saved; null means the reply keeps
     * whatever uploaded_url already holds.
     */
    internal var attachmentUri: Uri? = null
    /**
     * Target Uri for the camera's full-size photo; the camera result intent carries no data, so
     * onActivityResult reads this field instead.
     */
    private var photoTempUri: Uri? = null
    /**
     * Server path sent with the reply. setValues seeds it with the existing reply link, and it is
     * reset to empty whenever a new file is picked or removed.
     */
    var uploaded_url: String = ""
    val GALLERY_REQUEST_CODE = 1
    var CAMERA_REQUEST_CODE = 0
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_teacher_reply)
        toolbarLayout = findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        fabEdit = findViewById(com.valvirix.sactin.depaulnh.R.id.fabEdit)
        buttonAttachment = findViewById(R.id.buttonAttachment)
        imageViewClose = findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewClose)
        imageViewDownload = findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewDownload)
        textViewAnswer = findViewById(com.valvirix.sactin.depaulnh.R.id.textViewAnswer)
        editTextReply = findViewById(R.id.editTextReply)
        layout_answer_attachment = findViewById(com.valvirix.sactin.depaulnh.R.id.layout_answer_attachment)
        layout_reply_attachment = findViewById(com.valvirix.sactin.depaulnh.R.id.layout_reply_attachment)
        toolbarLayout.setNavigationOnClickListener { onBackPressed() }
        // The launching intent must carry a HomeWorkAnswerModel under "homework"; every listener
        // below reads it.
        homeworkdetails = this.intent.getSerializableExtra("homework") as HomeWorkAnswerModel

        // Any toolbar menu item saves. A new local file is uploaded first; otherwise the reply is
        // saved with the current uploaded_url, which may be the old link or empty.
        toolbarLayout.setOnMenuItemClickListener {
            if (attachmentUri != null) {
                uploadFile()
            } else {
                saveReply()
            }
            true
        }
        // Opens the student's answer for annotation. The server-relative answer_attachment is
        // preferred and prefixed with BASE_URL, while the bucket link is already a full URL. The
        // edited file returns under request 123.
        fabEdit.setOnClickListener {
            if (!homeworkdetails.answer_attachment.isNullOrEmpty()) {
                val i=Intent(applicationContext,AnnotationActivity::class.java)
                i.putExtra("pdf_url",APIClient.BASE_URL + homeworkdetails.answer_attachment)
                startActivityForResult(i,123)
            } else if (!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()) {
                val i=Intent(applicationContext,AnnotationActivity::class.java)
                i.putExtra("pdf_url",homeworkdetails.homework_answer_attachment_bucket_link)
                startActivityForResult(i,123)
            }
        }

        textViewAnswer.text = homeworkdetails.homework_answer
        editTextReply.setText(homeworkdetails.homework_answer_reply)
        // The answer row is shown when either source of the student's file is present.
        if (!homeworkdetails.answer_attachment.isNullOrEmpty()) {
            layout_answer_attachment.visibility = View.VISIBLE
        } else {
            if (!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()) {
                layout_answer_attachment.visibility = View.VISIBLE
            }
        }
        if (!homeworkdetails.homework_answer_reply_bucket_link.isNullOrEmpty()) {
            layout_reply_attachment.visibility = View.VISIBLE
        }
        layout_answer_attachment.setOnClickListener {
            if (!homeworkdetails.answer_attachment.isNullOrEmpty()) {
                openAttachement(APIClient.BASE_URL + homeworkdetails.answer_attachment)
            } else if (!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()) {
                openAttachement(homeworkdetails.homework_answer_attachment_bucket_link!!)
            }
            Log.d("hiii", "hhh")
        }
        layout_reply_attachment.setOnClickListener {
            // With no new local file, the row opens the saved reply link. Otherwise it opens the
            // local Uri.
            if (attachmentUri == null) {
                if (!homeworkdetails.homework_answer_reply_bucket_link.isNullOrEmpty()) {
                    openAttachement(homeworkdetails.homework_answer_reply_bucket_link!!)
                }
            } else {
                attachmentUri?.let { it1 -> openAttachement(this, it1) }
            }
        }
        imageViewDownload.setOnClickListener {
            if (!homeworkdetails.answer_attachment.isNullOrEmpty()) {
                downloadAttachment(
                    APIClient.BASE_URL + homeworkdetails.answer_attachment,
                    homeworkdetails.student_name
                )
            } else if (!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()) {
                homeworkdetails.homework_answer_attachment_bucket_link?.let {
                    downloadAttachment(
                        it,
                        homeworkdetails.student_name
                    )
                }
            }
        }
        buttonAttachment.setOnClickListener(HomeWorkTeacherReplyActivityOnCreateClosure7(this))
        imageViewClose.setOnClickListener { deleteAttachment() }
        // Runs after the listeners are set, so saving without touching the attachment resends the
        // existing reply link.
        setValues()
    }

    private fun setValues() {
        homeworkdetails.homework_answer_reply_bucket_link?.let {
            uploaded_url = it
        }
    }

    /**
     * Clearing both fields makes saveReply send an empty path, so the reply goes out without the
     * earlier attachment.
     */
    private fun deleteAttachment() {
        uploaded_url = ""
        attachmentUri = null
        layout_reply_attachment.visibility = View.GONE
    }

    /**
     * The MIME type is resolved from the content Uri. The read-permission flag lets the viewer app
     * open it, and a missing viewer is caught and reported with a toast.
     */
    private fun openAttachement(
        context: Context,
        attachment: Uri
    ) {
        val mimeType = SMSUtils.getMimeType(context, attachment)
        try {
            val openFile = Intent()
            openFile.action = Intent.ACTION_VIEW
            openFile.setDataAndType(attachmentUri, mimeType)
            openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(openFile)
        } catch (e: java.lang.Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Accepts any MIME type but only openable documents, and the result arrives under
     * FILE_CHOOSE_REQ_CODE.
     */
    internal fun document() {
        var intent = Intent().setType("*/*")
            .setAction((Intent.ACTION_GET_CONTENT))
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent = Intent.createChooser(intent, "Select a file")
        startActivityForResult(intent, FILE_CHOOSE_REQ_CODE)
    }

    /**
     * CreatePDFActivity returns the built file as a "pdf_uri" string extra under SCAN_DOC.
     */
    fun createPdf() {
        val editIntent = Intent(this, CreatePDFActivity::class.java)
        startActivityForResult(editIntent, SCAN_DOC)
    }

    internal fun gallery() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE)
    }

    internal fun camera() {
        // The output Uri is created before launch so the photo is written there and can be found
        // when the result returns.
        photoTempUri = SMSUtils.getUri(this, "Images")
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
    }

    private fun downloadAttachment(
        link: String,
        studentname: String
    ) {
        val downloadIntent = Intent(this, DownloadActivity::class.java)
        var fileExtension = ""
        //Check if the returned path from server contains the file extension
        if (link.contains(".")) {
            val dotIndex = link.lastIndexOf(".") + 1
            fileExtension = link.substring(dotIndex)
        }
        downloadIntent.putExtra("url", link)
        downloadIntent.putExtra(
            "filename",
            studentname + "_" + System.currentTimeMillis() + "." + fileExtension
        )
        startActivity(downloadIntent)
    }

    /**
     * Remote links open through a chooser started in a new task. If starting the chooser throws,
     * the plain view intent is started instead.
     */
    private fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            var chooser = Intent.createChooser(intent, "open")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        } catch (e: Exception) {
            startActivity(intent)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Cancelled results are ignored, and each branch also requires RESULT_OK before it accepts
        // a file.
        if (resultCode != RESULT_CANCELED) {
            val homeworkAttachment: Uri?
            if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == RESULT_OK) {
                homeworkAttachment = data?.data
                // A true result from checkFilesize is treated as over the limit of 300, which the
                // toast gives in Mb. An oversized file is rejected and leaves the current
                // attachment unchanged.
                if (SMSUtils.checkFilesize(
                        homeworkAttachment,
                        applicationContext,
                        300
                    )
                ) {
                    Toast.makeText(
                        this,
                        "Document Size must be less than 300 Mb", Toast.LENGTH_SHORT
                    ).show()
                } else {
                    data?.data?.let { showAttachment(it) }
                }
            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
                // The camera branch uses the Uri prepared in camera(), not the result intent.
                photoTempUri?.let { showAttachment(it) }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
                homeworkAttachment = data?.data
                homeworkAttachment?.let { showAttachment(it) }
            } else if (resultCode == RESULT_OK && requestCode == SCAN_DOC) {
                homeworkAttachment = Uri.parse(data!!.getStringExtra("pdf_uri"))
                showAttachment(homeworkAttachment!!)
            } else if (resultCode == RESULT_OK && requestCode == 123) {
                homeworkAttachment = Uri.parse(data!!.getStringExtra("edited_uri"))
                showAttachment(homeworkAttachment!!)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clearing uploaded_url forces uploadFile to upload this file instead of reusing an older
     * server path.
     */
    fun showAttachment(uri: Uri) {
        attachmentUri = uri
        uploaded_url = ""
        layout_reply_attachment.visibility = View.VISIBLE
    }

    fun uploadFile() {
        if (attachmentUri == null) {
            return
        }
        // A non-empty path means this file was already uploaded, for example when the upload
        // finished but the reply request failed. In that case it skips straight to saveReply.
        if (uploaded_url.length <= 0) {
            val uploadDialog = UploadToS3DialogFragment(object :
                UploadToS3DialogFragment.OnDialogClickListener {
                // Errors and cancels leave uploaded_url empty, so the next save tries the upload
                // again.
                override fun onUploadError() {
                }

                override fun onUploadCancelled() {
                }

                override fun onUploadComplete(uploaded_path: String) {
                    uploaded_url = uploaded_path
                    saveReply()
                }
            })
            val args = Bundle()
            // Builds a unique object name, "HW_<user id>_<millis>.<ext>", under
            // school_Id/homework/answer_replies/. For example, user 42 sending a pdf gets
            // "HW_42_<millis>.pdf".
            val file_name = "HW" + "_" + SharedPrefManager.getInstance(this).user.id + "_" +
                System.currentTimeMillis() + "." + SMSUtils.getExtensionFromUri(
                this,
                attachmentUri!!
            )
            val upload_path =
                SMSUtils.school_Id + "/homework/answer_replies/" + file_name
            Log.d("file name", upload_path)
            // The dialog receives the local Uri and the destination path as string arguments.
            args.putString("file_uri", attachmentUri.toString())
            args.putString("upload_path", upload_path)
            uploadDialog.arguments = args
            uploadDialog.show(this.supportFragmentManager, "UploadtoS3")
        } else {
            saveReply()
        }
    }

    /**
     * Sends the trimmed reply text, the answer id and uploaded_url, which may be empty, in a
     * single asynchronous request.
     */
    fun saveReply() {
        val reply = editTextReply.text.toString()
        val tr=reply.trim()
        val apiClient = APIClient.getInstance()
        val retrofit: Retrofit? = apiClient!!.getClient(this)
        val api: APIInterface = retrofit!!.create(APIInterface::class.java)
        api.getTeacherReply(homeworkdetails.id,tr,1,uploaded_url).enqueue(object : Callback<APIInterface.Model.TeacherReplyResult?> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherReplyResult?>, response: Response<APIInterface.Model.TeacherReplyResult?>) {
                // Success shows the server's message and closes the screen. A non-2xx response
                // only shows a toast and keeps the screen open so the teacher can retry.
                if (response.isSuccessful) {
                    val mess = response.body()!!.message
                    Toast.makeText(applicationContext, mess, Toast.LENGTH_SHORT).show()
                    this@HomeWorkTeacherReplyActivity.finish();
                } else {
                    Toast.makeText(applicationContext, "Something went wrong", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // A network failure shows an error toast and cancels the call. The entered text and
            // attachment state stay as they were.
            override fun onFailure(call: Call<APIInterface.Model.TeacherReplyResult?>, t: Throwable) {
                Toasty.error(this@HomeWorkTeacherReplyActivity,R.string.no_network_message, Toasty.LENGTH_SHORT, true).show();
                call.cancel()
            }
        })
    }
}
