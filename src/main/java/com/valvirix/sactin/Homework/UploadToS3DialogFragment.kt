/*
 * Shows a non-cancelable progress dialog that copies a picked content URI into the app cache on a
 * background task and then uploads that copy to an S3-compatible bucket with TransferUtility.
 * onActivityCreated reads the "file_uri" and "upload_path" arguments, starts FileCopy and starts
 * TransferService. FileCopy hands its result to uploadtos3. UploadListener then drives the views
 * and ends the dialog through the listener. fileUri, upload_path, observer, tempFile and
 * uploaded_url are shared across these steps, and onDestroy detaches the listener, stops the
 * service and deletes the cache copy.
 */
package com.valvirix.sactin.Homework

import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentials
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
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Every call on listener uses a safe call, so the dialog runs without one and just reports
 * nothing.
 */
class UploadToS3DialogFragment( var listener: OnDialogClickListener?=null) : DialogFragment() {

    private var transferUtility: TransferUtility? = null
    /**
     * Assigned in uploadtos3; UploadListener reads its byte counts, and onDestroy detaches its
     * listener.
     */
    private var observer: TransferObserver? = null
    lateinit var progressBar : ProgressBar
    lateinit var fileUri: Uri
    lateinit var buttonCancel : Button
    lateinit var textViewUploadStatus : TextView
    lateinit var textViewTransferRate : TextView

    /**
     * Object key in the bucket, also appended to FILE_UPLOAD_BUCKET to build uploaded_url.
     */
    lateinit var upload_path: String
    /**
     * isUploading turns true once an upload is queued and false on COMPLETED; ispaused follows
     * PAUSED and is also set on FAILED.
     */
    var isUploading :Boolean=false
    var ispaused :Boolean=false
    /**
     * Stays empty until uploadtos3 runs; its value is what onUploadComplete receives.
     */
    var uploaded_url = ""
    lateinit var user: SharedPrefManager.User
    lateinit var tsIntent: Intent
    /**
     * Cache copy made by FileCopy; null until the copy succeeds, deleted in onDestroy.
     */
    private var tempFile: File? = null

    /**
     * Each way the dialog ends calls one of these callbacks just before dismiss().
     */
    interface OnDialogClickListener {
        fun onUploadCancelled()
        fun onUploadError()

        fun onUploadComplete(uploaded_path: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Customdialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With both off, back presses and outside touches do nothing; only Cancel or a terminal
        // transfer callback closes the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_upload_tos3, container, false)

        // These views must be bound here, before FileCopy and UploadListener touch them.
        progressBar = view.findViewById(R.id.progressBar)
        textViewTransferRate = view.findViewById(R.id.textViewTransferRate)
        textViewUploadStatus = view.findViewById(R.id.textViewUploadStatus)
        buttonCancel = view.findViewById(R.id.buttonCancel)


        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        user = SharedPrefManager.getInstance(requireContext()).user

        fileUri = Uri.parse(requireArguments().getString("file_uri"))
        // A missing key gives a null that toString turns into the text "null", which would then be
        // used as the key.
        upload_path = requireArguments().getString("upload_path").toString()

        // The upload waits for this copy; it starts from onPostExecute only when the copy returned
        // a file.
        FileCopy().execute()

        buttonCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onUploadCancelled()
                dismiss()
            }
        })
        // Starts alongside the copy, so the service is already running when the upload is queued.
        initTransferService()
    }


    private fun readContentToFile(context: Context, uri: Uri): File {
        // File(...).name keeps only the last path segment of the display name, so "a/notes.pdf"
        // becomes cacheDir/notes.pdf; a second pick with the same name overwrites it.
        val file = File(context.cacheDir, File(getDisplayName(uri)).name)
        context.contentResolver.openInputStream(uri).use { inputStream ->
            FileOutputStream(file, false).use { outputStream ->
                val buf = ByteArray(1024)
                var len: Int
                // Copies in 1024-byte chunks until read returns -1; a null stream throws here, and
                // FileCopy catches it.
                while ((inputStream!!.read(buf).also { len = it }) != -1) {
                    outputStream.write(buf, 0, len)
                }
            }
        }
        return file
    }

    /**
     * Any failure, including a null cursor or an empty result, yields "Unknown", so
     * readContentToFile always gets a name.
     */
    private fun getDisplayName(uri: Uri): String {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        try {
            requireContext().contentResolver.query(uri, projection, null, null, null).use { cursor ->
                val nameColumn = cursor!!.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst()) {
                    return cursor.getString(nameColumn)
                }
            }
        }catch (e:Exception){
            return "Unknown"
        }

        return "Unknown"
    }


    private fun uploadtos3(context: Context?, file: File?, filepath:String) {

        if (file == null) {
            Toast.makeText(context, "No File !", Toast.LENGTH_LONG).show()
        } else run {

            val clientConfiguration = ClientConfiguration()
            // Times are in milliseconds: 30 s to connect and 300 s of socket inactivity.
            clientConfiguration.connectionTimeout = 30000
            clientConfiguration.socketTimeout = 300000
            val creds: AWSCredentials = BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey)
            val s3Client = AmazonS3Client(StaticCredentialsProvider(creds),
                Region.getRegion("us-east-1"), clientConfiguration)
            // The endpoint set here replaces the host implied by the region given above.
            s3Client.setEndpoint(APIClient.spaceregion_endpoint)
            // A new TransferUtility and client are built for every call.
            transferUtility= TransferUtility.builder()
                .context(context)
                .s3Client(s3Client)
                .build()

            /**
             * Uploads the file to the given bucket as a publicly readable S3 object
             */
            observer = transferUtility!!.upload(APIClient.FILE_UPLOAD_BUCKET_NAME,
              filepath,
                file,
                ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener())

            textViewUploadStatus.setText("")
            isUploading = true
            // Base and key are joined as-is, with no separator added between them.
            uploaded_url= APIClient.FILE_UPLOAD_BUCKET + filepath
        }
    }
    /**
     * Parameters are ignored; the result is the cache copy, or null after any failure.
     */
    inner  class FileCopy(): AsyncTask<String, String, File?>() {
        override fun doInBackground(vararg param: String?): File? {
            try {
               // A detached fragment has no context, so tempFile stays null and the null branch
               // below runs.
               tempFile = context?.let { readContentToFile(it, fileUri) }
                if (tempFile == null || context == null) {
                    // doInBackground runs off the main thread, so the toast is posted to the UI
                    // thread.
                    activity?.runOnUiThread { context?.let { Toasty.error(it, "Something Went Wrong !").show() } }
                    return null
                }
                return tempFile!!

            } catch (e: Exception) {
                activity?.runOnUiThread { context?.let { Toasty.error(it, "Error").show() } }
                return null
            }
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
        }

        /**
         * Runs on the main thread; a null result starts no upload.
         */
        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            if (result != null) {
                uploadtos3(getActivity(), result, upload_path)
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Shown before copying; only COMPLETED, FAILED or onError hide it again.
            progressBar.visibility = View.VISIBLE
        }
    }
    inner class UploadListener : TransferListener {

        // Shows the new state and finishes the dialog on completion or failure.
        override fun onStateChanged(id: Int, state: TransferState?) {
            textViewUploadStatus.setText(state.toString())
            // Both IN_PROGRESS here and onProgressChanged print transferred/total through
            // getBytesString.
            if (state == TransferState.IN_PROGRESS) {
                ispaused = false
                textViewTransferRate.setText(getBytesString((observer!!.bytesTransferred))
                        +"/"+getBytesString((observer!!.bytesTotal)))
            } else if (state == TransferState.PAUSED) {
                ispaused = true
            } else if (state == TransferState.COMPLETED) {
                // The URL is reported before dismiss(), so the listener gets it while the dialog
                // still exists.
                isUploading = false
                progressBar.visibility = View.GONE
                listener?.onUploadComplete(uploaded_url)
                dismiss()

            }
            else if (state == TransferState.FAILED) {
                progressBar.visibility = View.GONE
                // FAILED sets ispaused rather than clearing isUploading, unlike COMPLETED.
                ispaused = true
                Toast.makeText(getContext(), "Failed to upload !", Toast.LENGTH_SHORT).show()
                listener?.onUploadError()
                dismiss()

            }
        }


        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            // Reads the observer's counters instead of the bytesCurrent and bytesTotal parameters.
            textViewTransferRate.setText(getBytesString((observer!!.bytesTransferred))
                    +"/"+getBytesString((observer!!.bytesTotal)))
        }

        override fun onError(id: Int, ex: Exception?) {
            // Ends the dialog the same way as FAILED but leaves isUploading and ispaused as they
            // were.
            progressBar.visibility = View.GONE
            Toast.makeText(getContext(), "Something went wrong !", Toast.LENGTH_SHORT).show()
            listener?.onUploadError()
            dismiss()
        }

    }
    /**
     * Size in bytes as a Double, 0.0 for a file that does not exist.
     */
    fun getSize(file: File): Double {
        var fileSize = 0.0
        if (!file.exists()) {
            // Missing file counts as empty
        } else {
            // Get file size
            fileSize = file.length().toDouble()
        }
        return fileSize
    }

    fun getSizeInKb(file: File): Double {
        return getSize(file) / 1024.0
    }

    fun getSizeInMb(file: File): Double {
        return getSizeInKb(file) / 1024.0
    }
    /**
     * Divides by 1024 before the first test, so output starts at KB and stops at the first unit
     * under 512: 300 bytes gives "0.29 KB" and 1,048,576 gives 1024 KB, then "1.00 MB". Values of
     * 512 TB or more return "". The default locale sets the decimal mark.
     */
    fun getBytesString(bytes: Long): String {
        val quantifiers = arrayOf("KB", "MB", "GB", "TB")
        var speedNum = bytes.toDouble()
        var i = 0
        while (i < quantifiers.size) {
            speedNum /= 1024.0
            if (speedNum < 512) {
                return String.format("%.2f", speedNum) + " " + quantifiers[i]
            }
            i++
        }
        return ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching first keeps later transfer callbacks from touching the views of a destroyed
        // dialog.
        observer?.cleanTransferListener()
        // tsIntent is lateinit, so this relies on initTransferService having run in
        // onActivityCreated.
        activity?.stopService(tsIntent)
        tempFile?.delete()
    }

    fun initTransferService() {
        tsIntent = Intent(activity, TransferService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A random id means each call registers a further channel rather than reusing one.
            val CHANNEL_ID = UUID.randomUUID().toString()
            val contextIntent: PendingIntent = PendingIntent.getActivity(activity, 0, tsIntent, 0)
            val notificationChannel = NotificationChannel(CHANNEL_ID,
                "Transfer Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT)
            requireContext().getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(
                notificationChannel)
            val notification: Notification = Notification
                .Builder(activity, CHANNEL_ID)
                .setContentTitle("Transfer Service Notification")
                .setContentText("Transfer Service Ids Running")
                .setContentIntent(contextIntent)
                .build()
            // The notification and its options travel to TransferService as intent extras.
            tsIntent.putExtra("notification", notification)
            tsIntent.putExtra("ongoing-notification-id", 15)
            tsIntent.putExtra("remove-notification", true)
            // From Android O on, the service is started as a foreground service with the
            // notification above; older versions use a plain start.
            requireContext().startForegroundService(tsIntent)
        } else {
            requireContext().startService(tsIntent)
        }
    }
}
