/*
 * Shows one assessment to a student, lets them attach an answer PDF, and submits that attachment's
 * URL for grading. On start, it fills in the header fields from the fragment arguments and
 * downloads the assessment's own attachment into the cache with DownloadTask, then displays it in
 * the PDF view. The student either picks a PDF or scans one. The result comes back through
 * onActivityResult, which starts the transfer service, opens the upload dialog and hands the file
 * to uploadtos3, while UploadListener drives the dialog and the attachment state. Shared fields
 * attachment_url and isUploading decide whether submitAssessment may call the API. observer,
 * transferUtility and tsIntent let the cancel, reload and stop actions reach the current upload.
 */
package com.valvirix.sactin.Assessment

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.OpenableColumns
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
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
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.TempExam.CreatePDFActivity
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
import java.text.SimpleDateFormat
import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Expects serializable arguments under "Assessment" and "student". Both are read in
 * onActivityCreated, and a missing or wrongly typed one makes the cast throw there.
 */
class StudentAssessmentDescriptionFragment : Fragment() {

    /**
     * Assigned from the "Assessment" argument in onActivityCreated. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selected_assessment: AssessmentModel
    lateinit var selected_assessment_answer: AssessmentAnswerModel
    /**
     * Cast from the "student" argument. submitAssessment dereferences it with !!, so it must be
     * set before a submit.
     */
    var selected_student: StudentModel? = null
    /**
     * The upload progress dialog built by showUploadProgress. It is dismissed by cancel, by
     * onError and on COMPLETED, but stays open on FAILED so the reload button can be used.
     */
    var dialogUpload: AlertDialog? = null

    /**
     * Lives inside the upload dialog and stays null until showUploadProgress runs.
     * onProgressChanged writes a 0 to 100 percent into it.
     */
    var progressBarAssessmentUpload: ProgressBar? = null
    /**
     * Public URL of the uploaded answer, and empty means no attachment. uploadtos3 sets it as soon
     * as the upload starts. onError, FAILED and the close button clear it, and COMPLETED rebuilds
     * it. It survives recreation through onSaveInstanceState.
     */
    private var attachment_url = ""
    /**
     * Assigned in onCreateView and shown only while the submit request is in flight.
     */
    lateinit var progressBar: ProgressBar
    private var pdfUri: Uri? = null
    private var tempPdfFile: File? = null
    var layoutCancel: LinearLayout? = null
    var layoutReload: LinearLayout? = null
    /**
     * Request codes that tell the two onActivityResult branches apart. Any other code is ignored.
     */
    val SELECT_PDF = 1111
    val SCAN_DOC = 5233
    private var ispaused = false
    /**
     * True from the moment uploadtos3 starts a transfer until COMPLETED, FAILED or onError.
     * submitAssessment refuses to run while it is set.
     */
    private var isUploading = false
    var status = 0
    private var popupWindow: PopupWindow? = null
    /**
     * Kept after uploadtos3 so the reload button can resume the same transfer by observer id, and
     * so stopTransferService can detach its listener.
     */
    private var transferUtility: TransferUtility? = null
    private var observer: TransferObserver? = null
    /**
     * Holds the intent used to start TransferService, so that stopTransferService stops the same
     * service. It stays null until the first upload.
     */
    var tsIntent: Intent? = null
    var handler = Handler()
    /**
     * Kept so onDestroyView can cancel a download that is still running when the view goes away.
     */
    private var downloadTask: DownloadTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    /**
     * Only inflates the layout and caches progressBar. Every other view lookup waits for
     * onActivityCreated, when requireView() is available.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_student_assessment_description, container, false)
        progressBar = view.findViewById(R.id.progressBar)
        return view
    }

    /**
     * Runs after the view exists. It restores state, binds the header fields and click listeners,
     * then starts the attachment download.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // After recreation, a previously uploaded answer is still usable for submit, so the
        // attachment row is shown again whenever a URL was saved.
        if (savedInstanceState != null) {
            attachment_url = savedInstanceState.getString("attachment_url", "")
            if (attachment_url.isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment).visibility =
                    View.VISIBLE
            }
        }


        // Throws if the argument is absent or not an AssessmentModel, so the fragment must always
        // be opened with it.
        selected_assessment =
            requireArguments().getSerializable("Assessment") as AssessmentModel
        selected_student = requireArguments().getSerializable("student") as StudentModel

        requireView().findViewById<TextView>(R.id.textViewTitle).text =
            selected_assessment.vchr_assessment_title

        requireView().findViewById<TextView>(R.id.textViewSubject).text =
            selected_assessment.subject.subject_name

        requireView().findViewById<TextView>(R.id.textViewMarks).text =
            selected_assessment.int_exam_total_mark.toString()

        // Duration is end minus start in milliseconds, split into whole hours and leftover
        // minutes. For example, 10:00:00 to 11:30:00 gives 5,400,000 ms, so 5400000/3600000 = 1 hr
        // and (5400000/60000)%60 = 90%60 = 30 min, which yields "1 hr 30 min". A date string that
        // does not match the pattern makes parse throw.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val startTime = simpleDateFormat.parse(selected_assessment.date_start_date).time
        val endTime = simpleDateFormat.parse(selected_assessment.date_end_date).time
        val diff = endTime - startTime
        val text = "${diff / 3600000} hr ${((diff / 60000) % 60).toInt()} min"
        requireView().findViewById<TextView>(R.id.textViewExamTime).text = text

        // Shows start and end as one range. Both strings pass through SMSUtils.changeDateFormat
        // with the patterns exactly as written.
        requireView().findViewById<TextView>(R.id.textViewDate).text =
            "${
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:ss:mm",
                    "dd MMM, hh:ss a",
                    selected_assessment.date_start_date
                )
            } - ${
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:ss:mm",
                    "hh:ss a",
                    selected_assessment.date_end_date
                )
            }"


        requireView().findViewById<TextView>(R.id.textViewSubmit).setOnClickListener {
            submitAssessment()
        }

        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            activity?.onBackPressed()
        }

        // Discards the current attachment. It hides the attachment row, shows the chooser row
        // again, empties the URL so submit is blocked, and detaches the upload listener and stops
        // the service.
        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.textViewHead).visibility = View.VISIBLE
            attachment_url = ""
            stopTransferService()
        }

        requireView().findViewById<ImageView>(R.id.imageViewInfo).setOnClickListener {
            context?.let { it1 -> showInfoDialog(it1, selected_assessment) }


        }

        // Opens the uploaded answer's URL in an external app through openAttachement.
        requireView().findViewById<LinearLayout>(R.id.editTextAttachment).setOnClickListener {
            openAttachement(attachment_url)
        }

        // The chooser row offers Select PDF or Scan. Both paths return through onActivityResult.
        requireView().findViewById<LinearLayout>(R.id.textViewHead).setOnClickListener {
            context?.let { it1 -> showChooseDialog(it1) }
        }


        // Downloads the assessment's own attachment to the cache and shows it in the PDF view when
        // finished. The task reference is kept for cancellation in onDestroyView.
        downloadTask = DownloadTask()
        downloadTask?.execute(selected_assessment.vchr_assessment_attachment)
    }


    /**
     * Saves only the attachment URL. The in-flight upload, the dialog and the observer are not
     * restored by this fragment.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("attachment_url", attachment_url)
    }

    /**
     * Starts the SDK's TransferService before uploadtos3 builds a TransferUtility. On API 26+ it
     * must run as a foreground service, so a notification channel and notification are created and
     * passed as intent extras. Older versions use a plain startService.
     */
    fun initTransferService(context: Context) {
        tsIntent = Intent(context, TransferService::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A fresh random channel id is generated on each call, so every upload registers
            // another notification channel.
            val NOTIFICATION_CHANNEL_ID = UUID.randomUUID().toString()
            val pendingIntent =
                PendingIntent.getActivity(context, 0, tsIntent, 0)

            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Transfer Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )


            val notificationManager = context.getSystemService(
                NotificationManager::class.java
            )
            notificationManager?.createNotificationChannel(notificationChannel)


            val notification = Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("Transfer Service Notification")
                .setContentText("Transfer Service Ids Running")
                .setContentIntent(pendingIntent)
                .build()

            // These extras give the service the notification to show, the id it posts under, and
            // whether to remove it when the service stops.
            tsIntent?.putExtra("notification", notification)
            tsIntent?.putExtra("ongoing-notification-id", 15)
            tsIntent?.putExtra("remove-notification", true)
            context.startForegroundService(tsIntent)
        } else context.startService(tsIntent)
    }

    /**
     * Handles only RESULT_OK from the two request codes. Each branch resolves a File, starts the
     * service, opens the progress dialog and begins the upload, and any exception ends in a
     * generic error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var file: File? = null


        // The scan activity returns a "pdf_uri" string extra. data!! throws into the catch below
        // when no intent came back.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_DOC) {
            try {
                pdfUri =
                    Uri.parse(
                        data!!.getStringExtra("pdf_uri")
                    )


                // Both the attachment row and the chooser row stay hidden while uploading.
                // COMPLETED brings back the attachment row, and onError brings back the chooser
                // row.
                requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.textViewHead).visibility = View.GONE

                if (pdfUri != null) {
                    // The URI's path is used directly as a file path, so this branch relies on the
                    // scan activity returning a file-path URI rather than a content URI.
                    file = File(pdfUri!!.path)
                }

                if (file != null && context != null) {

                    // The object key is made from the user id and the current milliseconds. For
                    // example, user 42 at 123456 ms gives "ANS_42_123456.pdf", stored under
                    // "<school_Id>/assessment/answers/".
                    val fileName =
                        "ANS_" + SharedPrefManager.getInstance(requireContext()).user.id.toString() + "_" + System.currentTimeMillis()
                            .toString() + ".pdf"
                    val filename2 = SMSUtils.school_Id + "/assessment/answers/" + fileName
                    Log.d("file name", filename2)
                    // The service and the dialog are set up before the upload starts, so the first
                    // listener callbacks already find the progress views.
                    context?.let { initTransferService(it) }
                    context?.let { showUploadProgress(it) }
                    uploadtos3(activity, file, filename2)


                } else {
                    context?.let {
                        Toasty.error(
                            it,
                            "Something Went Wrong !",
                            Toasty.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                context?.let { Toasty.error(it, "Error", Toasty.LENGTH_SHORT).show() }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PDF) {
            // A picked document arrives as a content URI. It is copied into the cache first
            // because the upload takes a File.
            try {
                pdfUri = data?.data



                requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.textViewHead).visibility = View.GONE
                context?.let {
                    // pdfUri!! throws into the catch when the picker returned no data.
                    // readContentToFile may also throw on a bad name or a failed read.
                    file = readContentToFile(it, pdfUri!!)
                }


                if (file != null && context != null) {
                    val fileName =
                        "ANS_" + SharedPrefManager.getInstance(requireContext()).user.id.toString() + "_" + System.currentTimeMillis()
                            .toString() + ".pdf"
                    val filename2 = SMSUtils.school_Id + "/assessment/answers/" + fileName
                    Log.d("file name", filename2)

                    context?.let { initTransferService(it) }
                    context?.let { showUploadProgress(it) }
                    uploadtos3(activity, file, filename2)

                } else {
                    context?.let {
                        Toasty.error(
                            it,
                            "Something Went Wrong !",
                            Toasty.LENGTH_SHORT
                        ).show()
                    }
                }

            } catch (e: Exception) {
                context?.let { Toasty.error(it, "Error", Toasty.LENGTH_SHORT).show() }
            }
        }
    }

    /**
     * Builds a focusable, outside-dismissable popup from its own layout. Slide-from-top enter and
     * exit transitions are added only on API 23+, where PopupWindow supports them. It also writes
     * the description into the fragment's textViewDescription, not into the popup view.
     */
    private fun showPopupList(
        context: Context,
        item: AssessmentModel
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popUpView: View = inflater.inflate(R.layout.popup_list_layout_assessment, null)
        popupWindow = PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow!!.enterTransition = slideIn
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.TOP
            popupWindow!!.exitTransition = slideOut

        }

        requireView().findViewById<TextView>(R.id.textViewDescription)
            ?.let { it.setText(item.vchr_assessment_description) }
    }

    /**
     * Opens an alert dialog with the assessment description. The text is set on the inflated view
     * after show(), which still updates the visible dialog.
     */
    fun showInfoDialog(context: Context, item: AssessmentModel) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_description_assessment, null)

        val alertDialog = AlertDialog.Builder(context).setView(view).create()
        alertDialog.show()

        view.findViewById<TextView>(R.id.textViewDescription)
            ?.let { it.setText(item.vchr_assessment_description) }
    }

    /**
     * Builds the non-cancelable upload dialog. Its cancel and reload buttons start hidden or shown
     * according to onStateChanged: IN_PROGRESS hides both, and FAILED shows both.
     */
    fun showUploadProgress(context: Context) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_assessment_upload, null)

        progressBarAssessmentUpload = view.findViewById(R.id.progressBarAssessmentUpload)
        layoutCancel = view.findViewById(R.id.layoutCancel)
        layoutReload = view.findViewById(R.id.layoutReload)

        progressBarAssessmentUpload?.progress = 0

        // Cancel closes the dialog and stops the service after detaching the listener, so no
        // further callbacks update this fragment.
        layoutCancel?.setOnClickListener {
            dialogUpload?.dismiss()
            stopTransferService()
        }

        // Reload resumes the existing transfer by id rather than starting a new one, then attaches
        // a fresh UploadListener so progress and state reach the dialog again.
        layoutReload?.setOnClickListener {
            if (observer != null) {
                transferUtility?.resume(observer!!.id)
                observer?.setTransferListener(UploadListener())
            }
        }

        val alertDialog = AlertDialog.Builder(context).setView(view).create()
        dialogUpload = alertDialog
        // Back presses and outside taps cannot close the dialog, so it only goes away through
        // cancel, error or completion.
        dialogUpload?.setCancelable(false)
        dialogUpload?.setCanceledOnTouchOutside(false)
        dialogUpload?.show()
    }

    /**
     * dialog!! throws when the fragment has no context. The progress thread is started before
     * show(), with both the progress bar and the dialog passed to ShowDialogRunnable.
     */
    fun showDialog() {

        val dialog = context?.let { Dialog(it) }
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_assessment_upload)

        val progress = dialog.findViewById<ProgressBar>(R.id.progress_horizontal)
        val progressChecker = Thread(
            ShowDialogRunnable(
                this,
                progress,
                dialog
            )
        )
        progressChecker.start() // Start the Thread.
        dialog.show() // Now Show the dialog.
        // Applied after show() because a dialog window's layout size takes effect only once it is
        // shown.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Opens the URL with an app chooser, using the MIME type SMSUtils.getMimeType derives from the
     * URL. If launching the chooser throws, it tries the bare intent instead.
     */
    private fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            val chooesIntent = Intent.createChooser(intent, "open")
            chooesIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(chooesIntent)
        } catch (e: Exception) {
            startActivity(intent)
        }
    }

    /**
     * Sends the answer only when no upload is running and a URL exists. Otherwise it warns and
     * returns.
     */
    private fun submitAssessment() {

        if (isUploading) {
            context?.let { Toasty.warning(it, "Uploading in Progress", Toast.LENGTH_SHORT).show() }
            return
        }
        // With no attachment, the UI is reset to the chooser state so the user can pick a file.
        if (attachment_url.isEmpty()) {
            context?.let {
                Toasty.warning(it, "Please Choose a File", Toasty.LENGTH_SHORT).show()
            }
            requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment)?.visibility =
                View.GONE

            requireView().findViewById<LinearLayout>(R.id.textViewHead)?.visibility = View.VISIBLE

            return
        }

        progressBar.visibility = View.VISIBLE

        // Without an attached activity no client can be built, and a NullPointerException is
        // thrown instead of sending.
        val apiClient =
            if (activity != null) APIClient.getInstance()!!.getClient(activity!!) else null
        val apii = apiClient?.create(APIInterface::class.java) ?: throw NullPointerException()


        // The request is asynchronous, and the callbacks below decide between navigating on
        // success and warning on a refused submit.
        apii.submitAssessment(selected_assessment.id, selected_student!!.id, attachment_url)
            .enqueue(object : Callback<APIInterface.Model.SubmitAssessment> {
                override fun onResponse(
                    call: Call<APIInterface.Model.SubmitAssessment>,
                    response: Response<APIInterface.Model.SubmitAssessment>
                ) {
                    // A body whose success flag is false is reported as "Already Attempted". Only
                    // a true flag navigates to the success screen.
                    if (response.isSuccessful) {
                        if ((response.body()
                                ?: throw NullPointerException()).success
                        ) {
                            progressBar.visibility = View.GONE

                            findNavController().navigate(R.id.action_studentAssessmentDescriptionFragment_to_successAssessmentFragment)
                        } else {
                            context?.let { Toasty.warning(it, "Already Attempted", Toasty.LENGTH_SHORT).show() }
                            progressBar.visibility = View.GONE
                        }
                    }
                }

                // Shows the no-network message only while attached, since the toast needs a
                // context.
                override fun onFailure(call: Call<APIInterface.Model.SubmitAssessment>, t: Throwable) {
                    if (activity != null) {
                        context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }

                        call.cancel()
                    }
                }
            })

    }

    /**
     * Copies a content URI into the cache under its display name. File(...).name keeps only the
     * last path segment, so "../x.pdf" becomes "x.pdf", and an empty name, "." or ".." becomes
     * "Unknown". The canonical-parent check throws IOException for any name that still resolves
     * outside cacheDir. A file with the same name is overwritten.
     */
    @Throws(IOException::class)
    private fun readContentToFile(context: Context, uri: Uri): File {
// Creating file in cache dir
        val name = File(getDisplayName(uri)).name
            .takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "Unknown"
        val file = File(context.cacheDir, name)
        if (file.canonicalFile.parentFile != context.cacheDir.canonicalFile) {
            throw IOException("Invalid file name")
        }
// Reading and writing
        context.contentResolver.openInputStream(uri).use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(1024)
                while (true) {
                    val length = input!!.read(buffer)
                    if (length == -1) break
                    output.write(buffer, 0, length)
                }
            }
        }
        return file
    }

    /**
     * Returns the provider's DISPLAY_NAME. It falls back to "Unknown" when the cursor is null, has
     * no row, or the query throws. The cursor is closed by use.
     */
    private fun getDisplayName(uri: Uri): String {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        return try {
            requireContext().contentResolver.query(uri, projection, null, null, null)?.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else {
                    "Unknown"
                }
            } ?: "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * Creates an S3 client with a 30 s connect timeout and a 300 s socket timeout. Requests are
     * signed for us-east-1 but sent to the endpoint in APIClient. The object is uploaded as
     * public-read, and attachment_url is set right away while isUploading keeps submit blocked
     * until the transfer ends.
     */
    private fun uploadtos3(context: Context?, file: File?, filepath: String) {
        if (file != null) {

            val configuration = ClientConfiguration()
            configuration.connectionTimeout = 30000
            configuration.socketTimeout = 300000
            val awsCredentials = BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey)
            val awsCredentialsProvider = StaticCredentialsProvider(awsCredentials)
            val s3Client =
                AmazonS3Client(awsCredentialsProvider, Region.getRegion("us-east-1"), configuration)
            s3Client.setEndpoint(APIClient.spaceregion_endpoint)
            transferUtility = TransferUtility.builder().context(context).s3Client(s3Client).build()

            observer = transferUtility!!.upload(
                APIClient.FILE_UPLOAD_BUCKET_NAME,
                filepath,
                file,
                ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener()
            )
            isUploading = true

            attachment_url = APIClient.FILE_UPLOAD_BUCKET + filepath


        } else {
            Toast.makeText(context, "No File !", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Receives TransferUtility callbacks for the current upload. Each callback updates the shared
     * upload state and the dialog views, and the ones that touch the fragment layout use
     * requireView().
     */
    inner class UploadListener : TransferListener {
        /**
         * Treated as a full reset. The dialog closes, the chooser returns, the URL is cleared, and
         * the service stops.
         */
        override fun onError(id: Int, e: Exception) {
            ispaused = true
            dialogUpload?.dismiss()
            requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.textViewHead)?.visibility = View.VISIBLE
            attachment_url = ""
            isUploading = false
            stopTransferService()
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            // Percent of bytes sent. For example, 512000 of 2048000 gives 25, and a zero total
            // gives 0 instead of dividing by zero.
            val percent = if (bytesTotal > 0) (bytesCurrent * 100 / bytesTotal).toInt() else 0
            progressBarAssessmentUpload?.progress = percent

        }

        /**
         * Only four states change anything, and all others fall through to the empty branch.
         */
        override fun onStateChanged(id: Int, newState: TransferState?) {
            when (newState) {
                TransferState.IN_PROGRESS -> {
                    ispaused = false
                    layoutReload?.visibility = View.GONE
                    progressBarAssessmentUpload?.visibility = View.VISIBLE
                    layoutCancel?.visibility = View.GONE

                }
                TransferState.PAUSED -> {
                    ispaused = true
                }
                TransferState.COMPLETED -> {
                    context?.let { Toasty.success(it, "Uploaded Successfully", Toast.LENGTH_SHORT).show() }
                    dialogUpload?.dismiss()

                    requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment)
                        ?.visibility =
                        View.VISIBLE
                    // The URL is rebuilt from the transfer's key because FAILED clears it. After a
                    // reload ends in COMPLETED, this restores the same URL.
                    observer?.let { attachment_url = APIClient.FILE_UPLOAD_BUCKET + it.key }
                    isUploading = false
                }
                // The dialog stays open with reload and cancel visible. The URL is cleared so
                // submit stays blocked until a retried transfer completes.
                TransferState.FAILED -> {
                    ispaused = true
                    layoutReload?.visibility = View.VISIBLE
                    progressBarAssessmentUpload?.visibility = View.GONE
                    layoutCancel?.visibility = View.VISIBLE
                    attachment_url = ""
                    isUploading = false
                }
                else -> {

                }
            }
        }
    }

    /**
     * Divides by 1024 once per unit and stops at the first value below 512. For example, 1,048,576
     * bytes gives 1024 KB (not below 512), then 1.00 MB. Anything still at 512 or more after TB
     * returns an empty string.
     */
    fun getBytesString(bytes: Long): String {
        val quantifiers = arrayOf(
            "KB",
            "MB",
            "GB",
            "TB"
        )
        var speedNum = bytes.toDouble()
        for (i in quantifiers.indices) {
            speedNum /= 1024.0
            if (speedNum < 512) {
                return String.format("%.2f", speedNum) + " " + quantifiers[i]
            }
        }
        return ""
    }

    /**
     * Detaches the listener first so no more callbacks touch this fragment, then stops the service
     * if one was started and deletes the temp file if one exists.
     */
    fun stopTransferService() {

        observer?.cleanTransferListener()

        if (tsIntent != null) {
            context?.stopService(tsIntent)
        }

        if (tempPdfFile != null) {
            tempPdfFile?.delete()
        }
    }

    //****************** Pdf Reader

    fun initializePdfViewer(fileUri: Uri) {
        // Loads the file as vertically scrolling pages fitted to width, 8 dp apart. Any exception
        // leaves the viewer empty without a message.
        try {
            requireView().findViewById<PDFView>(R.id.pdfView).fromUri(fileUri)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                // spacing between pages in dp. To define spacing color, set view background
                .spacing(8)
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(true)
                .load()
        } catch (e: Exception) {

        }

    }

    /**
     * Index 0 opens the document picker and index 1 opens the scan activity. Both report back
     * through onActivityResult.
     */
    private fun showChooseDialog(context: Context) {
        val options = arrayOf<CharSequence>("Select PDF", "Scan")
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Add Attachment")
        builder.setItems(
            options
        ) { dialog, which ->
            when (which) {
                0 -> selectPdf()
                1 -> createPdf()
            }
        }
        val dialog = builder.create()
        dialog.show()

    }

    /**
     * Asks any app that can supply a PDF. The result is the content URI handled in the SELECT_PDF
     * branch.
     */
    fun selectPdf() {


        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        startActivityForResult(intent, SELECT_PDF)
    }

    /**
     * The scan activity is expected to return its PDF as a "pdf_uri" string extra, which the
     * SCAN_DOC branch reads.
     */
    fun createPdf() {
        startActivityForResult(Intent(activity, CreatePDFActivity::class.java), SCAN_DOC)
    }

    /**
     * Downloads a URL into the cache on a background thread, publishing integer percent values as
     * strings. It returns the cached file, or null on failure.
     */
    inner class DownloadTask :
        AsyncTask<String?, String?, File?>() {
        var hasdownloadstarted = false
        val BUFFER_SIZE = 1024 * 8

        override fun doInBackground(vararg params: String?): File? {
            val url = params[0]
            // The cache file name is guessed from the URL alone, so two URLs with the same guessed
            // name share one cache entry.
            val fileName = URLUtil.guessFileName(url, null, null)

            val context = requireContext()
            val cacheDir = context.cacheDir


            val outputfile = File(cacheDir, fileName)
            // A non-empty cached file is reused without downloading. Failed downloads delete their
            // partial file, so any leftover file is taken as complete.
            if (outputfile.exists()) {
                if (outputfile.length() > 0) { //and if the file size seems to be OK
                    return outputfile
                }
            }
            val downloadUrl = URL(url)
            return try {
                // The connection is used for timeouts and the content length. The bytes themselves
                // are read from a second stream opened by openStream.
                val conn = downloadUrl.openConnection()
                conn.setConnectTimeout(30000)
                conn.setReadTimeout(30000)
                conn.connect()
                // getting file length
                val lengthOfFile: Long = conn.getContentLength().toLong()
                val input: InputStream = BufferedInputStream(
                    downloadUrl.openStream(),
                    BUFFER_SIZE
                )
                val output = FileOutputStream(outputfile)
                val data = ByteArray(BUFFER_SIZE)
                var total: Long = 0
                var count: Int
                do {
                    count = input.read(data)
                    total += count
                    // publishing the progress....
                    publishProgress((total * 100 / lengthOfFile).toInt().toString())
                    if (count != -1) {
                        output.write(data, 0, count)
                    }
                } while (count != -1)
                output.flush()

                outputfile
            } catch (e: Exception) {
                Log.e("error", e.printStackTrace().toString())
                if (outputfile.exists()) {
                    outputfile.delete()
                }
                null
            }
        }

        /**
         * The first update switches the loading bar from indeterminate to a determinate 0 to 100
         * bar. Updates after cancellation are dropped.
         */
        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            if (isCancelled) return
            if (!hasdownloadstarted) {
                requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.isIndeterminate = false
                hasdownloadstarted = true
            }
            val progress = values[0]!!.toInt()
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.progress = progress
        }

        /**
         * Shows the PDF or a "Failed To Load" snackbar, and hides the loading bar in both cases.
         */
        override fun onPostExecute(file: File?) {
            super.onPostExecute(file)
            if (file == null) {
                val rootView =
                    requireView().findViewById<CoordinatorLayout>(R.id.root_layout)
                rootView?.let {
                    Snackbar.make(it, "Failed To Load", Snackbar.LENGTH_LONG).show()
                }
            } else {
                initializePdfViewer(Uri.fromFile(file))
            }
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.visibility =
                View.GONE
        }

        /**
         * The maximum is set to 100 to match the percent values that doInBackground publishes.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).visibility =
                View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).max =
                100
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).progress = 0
        }
    }

    /**
     * Cancels the download before the view is destroyed. After cancel, AsyncTask skips
     * onPostExecute, and onProgressUpdate checks isCancelled, so neither touches the destroyed
     * view.
     */
    override fun onDestroyView() {
        downloadTask?.cancel(true)
        downloadTask = null
        super.onDestroyView()
    }

    /**
     * Stops the transfer service and detaches the listener when the fragment itself is destroyed,
     * even if an upload is still running.
     */
    override fun onDestroy() {
        super.onDestroy()


        stopTransferService()

    }

}
