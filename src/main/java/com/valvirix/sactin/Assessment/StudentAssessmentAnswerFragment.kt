/*
 * Shows one student's answer to an assessment and lets a mark be submitted for it.
 * onActivityCreated fills the title, remarks, date and mark from the AssessmentAnswerModel in the
 * arguments, then DownloadTask copies either the reply file or, when there is none, the original
 * answer file into the cache directory and renders it in a PDFView. showAddMarkDialog collects a
 * mark and remark, and saveMark sends them with attachment_url through evaluateAssessment. A PDF
 * picked for that dialog is copied to a cache file, uploaded with TransferUtility, and tracked by
 * UploadListener, which updates the dialog's views. attachment_url is kept across recreation
 * through the saved instance state, onDestroyView cancels the download, and onDestroy detaches the
 * upload listener and deletes the temp file.
 */
package com.valvirix.sactin.Assessment

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentialsProvider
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
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.snackbar.Snackbar

import es.dmoral.toasty.Toasty

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Keeps the viewer state and the evaluation dialog's views in fields, so the Retrofit callback,
 * the transfer listener and the download task all reach them through the fragment instance.
 */
class StudentAssessmentAnswerFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAnswer: AssessmentAnswerModel
    /**
     * True when the document being shown is mAnswer.assessment_answer, false when it is the reply.
     */
    var isOriginal:Boolean=false
    /**
     * Bound in onCreateView; saveMark shows it while the evaluation request is running.
     */
    var progressBar: ProgressBar? = null
    /**
     * Cache copy of the PDF picked for the dialog; onDestroy deletes it.
     */
    private var tempFile: File? = null
    /**
     * The running download; onDestroyView cancels and clears it.
     */
    private var downloadTask: DownloadTask? = null
    var handler = Handler()
    var tsIntent: Intent? = null
    var status: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {

        }
    }

    /**
     * Only inflates the layout and binds progressBar; every other view is looked up later through
     * requireView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_student_assessment_answer, container, false)
           progressBar = v.findViewById<ProgressBar>(R.id.progressBar)
        return v
    }

    /**
     * Runs once the view exists, so the requireView lookups below succeed. The steps are: restore
     * the attachment, read the model, fill the texts, wire the buttons, then start the download.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the URL of an already uploaded attachment so a save after recreation still
            // sends it; the default "" means there is no attachment.
            attachment_url = savedInstanceState.getString("attachment_url", "")
        }
        // requireArguments throws when there are no arguments, and the cast fails with an
        // exception when the key is missing or holds another type.
        mAnswer = requireArguments().getSerializable("assessment_answer") as AssessmentAnswerModel
        requireView().findViewById<TextView>(R.id.textViewTitle)!!.text = mAnswer.assessment?.vchr_assessment_title
        requireView().findViewById<TextView>(R.id.textViewRemarks)!!.text = mAnswer.assessment_answer_description
         requireView().findViewById<TextView>(R.id.textViewDate)!!.text = SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:ss:mm",
                "dd MMM, hh:ss a", mAnswer.created_at)
        // A null mark shows "not added"; otherwise the float is printed as is, so 7.5 shows "7.5".
        if(mAnswer.float_mark==null) {
            requireView().findViewById<TextView>(R.id.textViewMark).text="not added"
        }else {
            requireView().findViewById<TextView>(R.id.textViewMark).text = mAnswer.float_mark.toString()
        }
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<ImageView>(R.id.imageViewMore).setOnClickListener(StudentAssessmentAnswerFragmentOnActivityCreatedClosure3(this))
        // Hands the reply URL to DownloadActivity; the button does nothing when there is no reply.
        requireView().findViewById<ImageView>(R.id.imageViewDownlaod).setOnClickListener{
            val att = mAnswer.assessment_answer_reply
            if(!att.isNullOrEmpty()){
                downloadAttachment(att, mAnswer.student?.student_name)
            }
        }
        // Chooses the document to display: the reply when it is non-empty, otherwise the original
        // answer. Both go through the same cached DownloadTask.
        val att = mAnswer.assessment_answer_reply
        if(!att.isNullOrEmpty()){
            isOriginal=false
            downloadTask = DownloadTask().apply { execute(mAnswer.assessment_answer_reply) }
        }
        else {
            isOriginal=true
            downloadTask = DownloadTask().apply { execute(mAnswer.assessment_answer) }
        }
    }

    /**
     * cancel(true) also interrupts the background thread. onPostExecute and onProgressUpdate
     * additionally return early when the view is gone.
     */
    override fun onDestroyView() {
        downloadTask?.cancel(true)
        downloadTask = null
        super.onDestroyView()
    }

    /**
     * cleanTransferListener detaches the listeners from the upload handle, so no callback reaches
     * the fragment after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        observer?.cleanTransferListener()
        tempFile?.delete()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("attachment_url", attachment_url)
    }

    /**
     * Wraps an ACTION_VIEW intent, typed with SMSUtils.getMimeType, in a chooser.
     */
    private fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            val clintent = Intent.createChooser(intent, "open")
            clintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(clintent)

        } catch (e: Exception) {
            // Falls back to the bare intent when starting the chooser throws.
            startActivity(intent)
        }
    }

    private fun downloadAttachment(url: String, studentname: String?) {
        val downloadIntent = Intent(context, DownloadActivity::class.java)
        var ext = ""
        // The extension is the text after the last dot; with no dot, ext stays "" and the name
        // ends in a bare dot.
        if (url.contains(".")) {
            ext = url.substring(url.lastIndexOf(".") + 1)
        }
        downloadIntent.putExtra("url", url)
        // A null studentname is concatenated as the text "null".
        downloadIntent.putExtra("filename", studentname + "_" + System.currentTimeMillis() + "." + ext)
        startActivity(downloadIntent)
    }

    /**
     * Rebound each time showAddMarkDialog runs, so UploadListener and onActivityResult always
     * touch the most recently built dialog.
     */
    var dialogEvaluvate: AlertDialog? = null
    var editTextMarks: AppCompatEditText? = null
    var editTextRemark: AppCompatEditText? = null
    var layoutAttachment: LinearLayout? = null
    var textViewAddAttachment: TextView? = null
    var progressBarSaving: ProgressBar? = null

    /**
     * Builds a fresh dialog on each call and stores its views in the fields above. Its buttons
     * drive saveMark and the PDF picker.
     */
    fun showAddMarkDialog(context: Context) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_assessment_evaluate, null)
        val builder = AlertDialog.Builder(context).setView(view)
        editTextMarks = view.findViewById(R.id.editTextMarks)
        editTextRemark = view.findViewById(R.id.editTextRemark)
        textViewAddAttachment = view.findViewById<TextView>(R.id.textViewAddAttachment)
        val buttonSave = view.findViewById<TextView>(R.id.buttonSave)
        val buttonCancel = view.findViewById<TextView>(R.id.buttonCancel)
        layoutAttachment = view.findViewById<LinearLayout>(R.id.layoutAttachment)
        progressBarSaving = view.findViewById<ProgressBar>(R.id.progressBarSaving)

        val imageViewClose = view.findViewById<ImageView>(R.id.imageViewClose)
        // Discards the attachment: hides the preview row, shows the add link again, and empties
        // attachment_url so saveMark sends "".
        imageViewClose.setOnClickListener {
            layoutAttachment?.visibility = View.GONE
            textViewAddAttachment?.visibility = View.VISIBLE
            attachment_url = ""
        }
        buttonCancel.setOnClickListener {
            dialogEvaluvate?.dismiss()
        }
        // Only the mark is required; an empty remark is sent as "". The mark travels as a trimmed
        // string with no numeric check here.
        buttonSave.setOnClickListener {
            val mark = editTextMarks!!.text.toString().trim()
            val remark = editTextRemark!!.text.toString().trim()
            if (mark.isEmpty()) {
                editTextMarks!!.error = "Please Enter Mark"
                editTextMarks!!.requestFocus()
                return@setOnClickListener
            }
            saveMark(mark, remark)
        }
        // The result arrives in this fragment's onActivityResult under the SELECT_PDF request
        // code.
        textViewAddAttachment!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/pdf"
            startActivityForResult(intent, SELECT_PDF)
        }
        dialogEvaluvate = builder.create()
        // Neither a back press nor an outside tap closes the dialog; only the cancel button or a
        // response in saveMark dismisses it.
        dialogEvaluvate!!.setCanceledOnTouchOutside(false)
        dialogEvaluvate!!.setCancelable(false)
        dialogEvaluvate?.show()
    }

    /**
     * Sends mAnswer.id, the mark, attachment_url and the remark. A success flag of true shows
     * "Mark Submitted"; false shows "Submitted Already". Both cases hide progressBar and dismiss
     * the dialog.
     */
    private fun saveMark(mark: String, remark: String) {
        progressBar?.visibility = View.VISIBLE
        val context = activity
        var retrofit: Retrofit? = null
        if (context != null) {
            // The Retrofit client is built from the hosting activity's context.
            retrofit = APIClient.getInstance()!!.getClient(context)
        }
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        val call =
            apiInterface.evaluateAssessment(mAnswer.id, mark, attachment_url, remark)
        call.enqueue(object :
            Callback<APIInterface.Model.EvaluateAssessmentResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.EvaluateAssessmentResult?>,
                response: Response<APIInterface.Model.EvaluateAssessmentResult?>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.success) {
                        progressBar?.visibility = View.GONE
                        val context = this@StudentAssessmentAnswerFragment.context
                        if (context != null) Toasty.success(context, "Mark Submitted", Toasty.LENGTH_SHORT).show()
                        dialogEvaluvate?.dismiss()
                    } else {
                        val context = this@StudentAssessmentAnswerFragment.context
                        if (context != null) Toasty.warning(context, "Submitted Already", Toasty.LENGTH_SHORT).show()
                        progressBar?.visibility = View.GONE
                        dialogEvaluvate?.dismiss()
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.EvaluateAssessmentResult?>,
                t: Throwable
            ) {
                // On a network failure the dialog stays open so the mark can be saved again; the
                // toast is shown only while the fragment is attached.
                if (this@StudentAssessmentAnswerFragment.activity != null) {
                    val context = this@StudentAssessmentAnswerFragment.context
                    if (context != null) Toasty.error(context, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                    call.cancel()
                }
            }
        })
    }


    /**
     * Handle of the current upload, kept so onDestroy can detach its listener.
     */
    private var observer: TransferObserver? = null
    private var transferUtility: TransferUtility? = null
    /**
     * Public URL of the uploaded attachment, formed as FILE_UPLOAD_BUCKET plus the object key. ""
     * means there is none, and that is what saveMark then sends.
     */
    private var attachment_url: String = ""
    /**
     * Request code matched in onActivityResult to recognise the picker's result.
     */
    private val SELECT_PDF = 156
    private var selectedPdf: Uri? = null

    /**
     * Uploads the cache file under the given key using static credentials from APIClient, with
     * public-read access. A null file only shows the "No File !" toast.
     */
    private fun uploadtos3(context: Context?, PA: File?, filepath: String) {
           if (PA != null) {
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.connectionTimeout = 30000  // 30 seconds
            clientConfiguration.socketTimeout = 300000     // 5 minutes
            val provider: AWSCredentialsProvider = StaticCredentialsProvider(
                BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey)
            )
            var s3: AmazonS3Client =
                AmazonS3Client(
                    provider,
                    Region.getRegion("us-east-1"),
                    clientConfiguration
                )
            // Requests go to APIClient.spaceregion_endpoint instead of the endpoint derived from
            // the region.
            s3.setEndpoint(APIClient.spaceregion_endpoint)
            transferUtility =
                TransferUtility.builder().context(context).s3Client(s3).build()
            observer = transferUtility?.upload(
                APIClient.FILE_UPLOAD_BUCKET_NAME, filepath,
                PA, ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener()
            )
            isUploading = true;
            // attachment_url is set as soon as the upload is queued, not when it completes; FAILED
            // and onError reset it to "".
            attachment_url = APIClient.FILE_UPLOAD_BUCKET + filepath
           }else {
            Toast.makeText(context, "No File !", Toast.LENGTH_LONG).show()
        }
    }

     /**
      * True from the moment an upload is queued until it reaches COMPLETED, FAILED or onError.
      */
     private var isUploading = false

    /**
     * Inner class, so TransferUtility's callbacks can write the fragment's attachment_url and
     * dialog views directly.
     */
    inner class UploadListener : TransferListener {
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            // Integer percentage, for example 512 of 2048 bytes gives 25; an unknown or zero total
            // gives 0 and avoids a division by zero.
            val progress: Long = if (bytesTotal > 0) bytesCurrent * 100 / bytesTotal else 0
        }

        /**
         * IN_PROGRESS shows the saving spinner, and COMPLETED swaps the add link for the
         * attachment row. Any other state, such as waiting or paused, leaves the views as they
         * are.
         */
        override fun onStateChanged(id: Int, state: TransferState?) {
            when (state) {
                TransferState.IN_PROGRESS -> {
                    progressBarSaving?.visibility = View.VISIBLE
                }
                TransferState.COMPLETED -> {
                    layoutAttachment?.visibility = View.VISIBLE
                    isUploading=false
                    progressBarSaving?.visibility = View.GONE
                    textViewAddAttachment?.visibility = View.GONE
                }
                TransferState.FAILED -> {
                    isUploading=false
                    attachment_url=""
                    progressBarSaving?.visibility = View.GONE
                }

                else -> {
                }
            }
        }

        /**
         * Treated like FAILED: the spinner is hidden and the attachment is dropped.
         */
        override fun onError(id: Int, ex: Exception) {
            progressBarSaving?.visibility = View.GONE
            attachment_url=""
            isUploading=false
        }
    }

    /**
     * For a picked PDF, copies the content to the cache and uploads it. Any exception, including a
     * null data intent hitting selectedPdf!!, ends in the "Error" toast. super is called for every
     * request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_PDF && resultCode == Activity.RESULT_OK) {
            Log.d("ddd", data?.getData().toString())
            selectedPdf = data?.getData()
            try {
                tempFile = context?.let { readContentToFile(it, selectedPdf!!) }
                if (tempFile != null && context != null) {
                    // The key is "<school_Id>/assessment/questions/ANS_<userId>_<millis>.pdf"; for
                    // example, school 7 and user 42 give
                    // "7/assessment/questions/ANS_42_1700000000000.pdf".
                    val filename = "ANS_" + SharedPrefManager.getInstance(requireContext())!!.user
                        .id + "_" + System.currentTimeMillis() + ".pdf"
                    val filepath = SMSUtils.school_Id + "/assessment/questions/" + filename
                    Log.d("file name", filepath)
                    uploadtos3(activity, tempFile, filepath)
                } else {
                    context?.let {
                        Toasty.error(it, "Something Went Wrong !", Toasty.LENGTH_SHORT).show()
                    }
                }
            } catch (ex: Exception) {
                context?.let {
                    Toasty.error(it, "Error", Toasty.LENGTH_SHORT).show()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Copies the content behind uri into the cache directory and returns that file, overwriting
     * any earlier file with the same display name.
     */
    @Throws(IOException::class)
    private fun readContentToFile(context: Context, uri: Uri): File {
        val resolver: ContentResolver = context.contentResolver
        val outputDir = context.cacheDir
        // File(...).name keeps only the last path segment of the display name, so the copy stays
        // directly inside cacheDir.
        val outputFile = File(outputDir, File(getDisplayName(uri)).name)
        resolver.openInputStream(uri).use { stream ->
            FileOutputStream(outputFile, false).use { out ->
                // Transfer bytes from in to out
                val buf = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream. A null stream from openInputStream throws at
                // stream!! and propagates to the caller.
                while (stream!!.read(buf).also { len = it } != -1) {
                    out.write(buf, 0, len)
                }
            }
        }
        return outputFile
    }

    /**
     * Reads the provider's display name. It returns "Unknown" when the cursor is null or empty, or
     * when any exception occurs, such as a missing column from getColumnIndexOrThrow; use closes
     * the cursor.
     */
    private fun getDisplayName(uri: Uri): String {
        return try {
            val cr: ContentResolver = requireContext().contentResolver
            val cursor: Cursor? = cr.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            cursor?.use {
                val nameIndex = it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                if (it.moveToFirst()) {
                    it.getString(nameIndex)
                } else {
                    "Unknown"
                }
            } ?: "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }


    /**
     * Downloads the URL given to execute into cacheDir on a background thread and reports
     * percentages as strings. The result is the file, or null on failure.
     */
    inner class DownloadTask : AsyncTask<String, String, File?>() {
        /**
         * Lets the first progress update switch the bar from indeterminate to determinate exactly
         * once.
         */
        var hasdownloadstarted = false
        val BUFFER_SIZE = 1024 * 8
        override fun doInBackground(vararg params: String): File? {
            val inputStream: InputStream
            val outputStream: FileOutputStream
           // With no disposition or MIME type the name comes from the URL's path, so two URLs
           // ending in the same name share one cache file.
           val filename = URLUtil.guessFileName(params[0],null,null)
            val target = File(context!!.cacheDir, filename!!)
            // Downloads only when the file is missing or empty; an existing non-empty file is
            // returned without any network access.
            if(!target.exists()||(target.exists()&&target.length()<=0)) {
                val url = URL(params[0])
                try {
                    // The first connection supplies contentLength, while the bytes themselves are
                    // read through a second stream from url.openStream().
                    val connection = url.openConnection()
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()
                    // this will be useful so that you can show a typical 0-100% progress bar
                    val fileLength = connection.contentLength
                    // download the file
                    inputStream = BufferedInputStream(url.openStream(), BUFFER_SIZE)
                    outputStream = FileOutputStream(target)
                    val data = ByteArray(BUFFER_SIZE)
                    var total: Long = 0
                    var count: Int
                    // Copies in 8 KiB chunks until read returns -1.
                    do {
                        count = inputStream.read(data)
                        total += count
                        // Percentage of fileLength, for example 4096 of 16384 bytes gives "25".
                        publishProgress((total * 100 / fileLength).toInt().toString())
                        if (count != -1) {
                            outputStream.write(data, 0, count)
                        }
                    } while (count != -1)

                    // flushing output
                    outputStream.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("error",e.toString())
                    // Removes a partial file; otherwise it would be non-empty, pass the cache
                    // check next time, and be shown as if complete.
                    if (target.exists()) {
                        target.delete()
                    }
                    return null
                }
                return target
            }else {
                return target
            }
        }

        /**
         * Runs on the main thread, and only while the fragment still has a view.
         */
        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            if (view == null) return
            if (!hasdownloadstarted) {
                requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.isIndeterminate = false
                hasdownloadstarted = true
            }
            // Each value is the decimal string produced in doInBackground.
            val progress = values[0]!!.toInt()
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.setProgress(progress)
        }

        /**
         * Not called after a cancel, because AsyncTask calls onCancelled instead. A null result
         * shows a snackbar when root_layout exists, otherwise the file is rendered; the loading
         * bar is hidden either way.
         */
        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            if (view == null) return
            if (result == null) {
                if (requireView().findViewById<CoordinatorLayout>(R.id.root_layout) != null) {
                    Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.root_layout), "Failed To Load", Snackbar.LENGTH_LONG).show()
                }
            } else {
                val fileuri = Uri.fromFile(result)
                initializePdfViewer(fileuri)
            }
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.visibility = View.GONE
        }

        /**
         * Runs on the main thread before doInBackground and resets the loading bar to 0 of 100.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).max = 100
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).progress = 0
        }
    }

    /**
     * Shows the local file with vertical swiping, double tap and pages fitted to width, starting
     * at the first page with 8 units of spacing. Exceptions from the lookup or the load setup are
     * caught and leave the view unchanged.
     */
    fun initializePdfViewer(fileUri: Uri) {
        try {
            val pdfView = requireView().findViewById<PDFView>(R.id.pdfView)
            pdfView.fromUri(fileUri)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(8)
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(true)
                .load()
        } catch (ex: Exception) {
        }
    }

}
