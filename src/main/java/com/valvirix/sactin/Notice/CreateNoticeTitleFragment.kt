/*
 * Screen for composing a notice: it collects a title, lets the user pick one MP4 video, copies it
 * into the cache directory and asks the backend for a stream key. It then uploads the video and a
 * PNG preview frame to S3 under that key, and the next button navigates onward with the title,
 * description and video URL. The chosen content URI is copied on a background thread, and the size
 * check and getStreamKey then run on the UI thread. A successful key response starts both uploads.
 * The video transfer's TransferUtility and TransferObserver are kept in fields so the cancel
 * button, the pause/resume button and UploadListener all act on the same transfer, while title,
 * description and uploaded URL sit in the companion object and go through the saved-instance
 * bundle.
 */
package com.valvirix.sactin.Notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateNoticeTitleFragment : Fragment() {

    lateinit var mNotice: NotificationModel
    /**
     * True from the moment the video transfer is queued until UploadListener sees COMPLETED or the
     * user cancels; while it is set, fabNext shows a warning instead of navigating.
     */
    private var isUploading = false
    /**
     * Set to true when UploadListener reports PAUSED or FAILED and to false on IN_PROGRESS; it
     * decides whether the pause/resume button pauses or resumes.
     */
    private var ispaused = false
    private var selectedVideoUri: Uri? = null
    private var tempVideoFile: File? = null
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private val SELECT_VIDEO = 156
    /**
     * Both are set only by uploadtos3 for the video; the preview upload uses its own local
     * utility, so cancel and pause/resume never reach it.
     */
    private var transferUtility: TransferUtility? = null
    private var observer: TransferObserver? = null

    /**
     * These values belong to the class, not to an instance, so a new fragment created without
     * saved state starts with whatever the previous one left. description defaults to a JSON ops
     * document holding a single newline insert, and nothing in this class changes it from user
     * input.
     */
    companion object {
        var description: String = "{\"ops\":[{\"insert\":\"\\n\"}]}"
        var uploaded_url = ""
        var title = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment restores the shared values; the defaults passed here match the
        // companion initialisers.
        if (savedInstanceState != null) {
            description = savedInstanceState.getString("description", "{\"ops\":[{\"insert\":\"\\n\"}]}")
            title = savedInstanceState.getString("title", "")
            uploaded_url = savedInstanceState.getString("uploaded_url", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_notice_title, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.apply {
            // The toolbar belongs to the host activity and is looked up through the
            // com.valvirix.sactin.depaulnh R class; its navigation icon behaves as a back press.
            val toolbar: Toolbar? = activity?.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            toolbar?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        activity?.findViewById<Toolbar?>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout).apply {
            this?.title = "Create Notice"
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabNext).setOnClickListener {
            if (isUploading) {
                context?.apply {
                    Toasty.warning(this, "Please wait until the video upload completes !", Toast.LENGTH_SHORT).show()
                }
                return@setOnClickListener
            }
            // The title is read from the field at tap time, so the typed text is what gets passed
            // on, not the restored value.
            title = requireView().findViewById<EditText>(R.id.editTextTitle).text.toString()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("description", description)
            // This is empty when no video was picked or the upload was cancelled.
            bundle.putString("video", uploaded_url)
            findNavController().navigate(
                R.id.action_createNoticeTitleFragment_to_selectUserNoticeFragment,
                bundle)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_upload_button).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            // Restricts the picker to MP4 videos in external media storage.
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4")
            startActivityForResult(intent, SELECT_VIDEO)
        }
        requireView().findViewById<ImageView>(R.id.imageViewCancelUpload).setOnClickListener {
            requireView().findViewById<ConstraintLayout?>(R.id.layoutUploading)?.visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.layoutUploadPicker)?.visibility = View.VISIBLE
            selectedVideoUri = null
            uploaded_url = ""
            isUploading = false
            // Cancelling needs the observer id, so it is skipped when no upload has been started
            // yet.
            if (observer != null && transferUtility != null) {
                transferUtility?.cancel(observer!!.id)
            }
        }
        requireView().findViewById<ImageView>(R.id.imageViewVideoPauseResume).setOnClickListener {
            // ispaused is driven only by UploadListener's state callbacks, so the button's meaning
            // follows the transfer's last reported state.
            if (!ispaused){
                if (observer!=null && transferUtility!=null){
                    transferUtility?.pause(observer!!.id)
                }
            } else {
                if (observer!=null){
                    transferUtility?.resume(observer!!.id)
                    // A fresh UploadListener is attached after resuming so that progress and state
                    // updates keep reaching the UI.
                    observer?.setTransferListener(UploadListener())
                }
            }
        }
    }

    /**
     * Sizes are doubles in 1024-based units, and a missing file counts as 0. For example,
     * 314,572,800 bytes is 307,200 KB, which is exactly 300.0 MB.
     */
    val File.size get() = if (!exists()) 0.0 else length().toDouble()
    val File.sizeInKb get() = size / 1024
    val File.sizeInMb get() = sizeInKb / 1024

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            Log.d("ddd", data?.data.toString())
            selectedVideoUri = data?.data
            try {
                when {
                    selectedVideoUri == null -> {
                        Log.d("ddd", "selected video path = null!")
                        context?.apply {
                            Toasty.error(this, "Something went wrong !", Toast.LENGTH_SHORT).show()
                        }
                    }
                    else -> selectedVideoUri?.apply {
                        // Copying a large video can take a while, so it runs on a plain thread and
                        // hands the resulting file back to the UI thread.
                        Thread {
                            try {
                                // get temp file form selected uri
                                val file = readContentToFile(this)
                                activity?.runOnUiThread {
                                    // The fragment's view may be gone by the time the copy
                                    // finishes; in that case the file is neither stored nor
                                    // uploaded.
                                    if (view != null) {
                                        tempVideoFile = file

                                        // perform upload
                                        tempVideoFile?.let {
                                            when {
                                                // A file of exactly 300.0 MB passes, while 300.01 MB
                                                // is refused with a warning.
                                                it.sizeInMb <= 300 -> {
                                                    getStreamKey(it)
                                                }
                                                else -> {
                                                    context?.apply {
                                                        Toasty.warning(
                                                            this,
                                                            "Please upload video below 300 Mb !",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }.start()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Copies the content stream 1024 bytes at a time into cacheDir under the picked file's display
     * name. Append is false, so picking another video with the same name overwrites the earlier
     * copy instead of adding to it.
     */
    @Throws(java.io.IOException::class)
    private fun readContentToFile(uri: Uri) = File(context?.cacheDir, baseFileName(getDisplayName(uri))).also { file ->
        context?.contentResolver?.openInputStream(uri).use { input ->
            FileOutputStream(file, false).use { output ->
                val buffer = ByteArray(1024)
                while (true) {
                    val length = input!!.read(buffer)
                    when {
                        length != -1 -> output.write(buffer, 0, length)
                        else -> break
                    }
                }
            }
        }
    }

    /**
     * Keeps only the last path segment so the copy always lands directly in cacheDir. For example,
     * "a/b.mp4" becomes "b.mp4", while "", "." and ".." become "Unknown".
     */
    private fun baseFileName(name: String): String {
        val base = File(name).name
        return if (base.isEmpty() || base == "." || base == "..") "Unknown" else base
    }

    /**
     * Any failure yields "Unknown", including a null cursor or a missing column, and so does an
     * empty result.
     */
    private fun getDisplayName(uri: Uri): String {
        val projection = arrayOf(MediaStore.Files.FileColumns.DISPLAY_NAME)
        return try {
            context?.contentResolver?.query(uri, projection, null, null, null).use { cursor ->
                val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
                when {
                    cursor.moveToFirst() -> cursor.getString(columnIndex)
                    else -> "Unknown"
                }
            }
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * Shows the progress bar for the duration of the request. Only a successful response starts
     * the uploads; an unsuccessful one just hides the bar without any message.
     */
    private fun getStreamKey(file: File) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val service = context?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(APIInterface::class.java)
        val call = service.generateStreamKey()
        call.enqueue(object :  Callback<APIInterface.Model.GetStreamKeyResult?> {
            override fun onResponse(call: Call<APIInterface.Model.GetStreamKeyResult?>, response: Response<APIInterface.Model.GetStreamKeyResult?>) {
                view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    view?.findViewById<ConstraintLayout?>(R.id.layoutUploading)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout?>(R.id.layoutUploadPicker)?.visibility = View.GONE
                    // The thumbnail is loaded by Glide from the local copy, not from S3.
                    if (view?.findViewById<ImageView?>(R.id.imageViewVideoThumbnail) != null){
                        context?.apply {
                            Glide.with(this)
                                .load(file)
                                .into(requireView().findViewById<ImageView>(R.id.imageViewVideoThumbnail))
                        }
                    }
                    // data from the response body is the stream key that names both S3 objects.
                    response.body()!!.apply {
                        uploadtos3(context,file,data)
                        uploadThumbnailtos3(context,file,data)
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetStreamKeyResult?>, t: Throwable) {
                view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
                context?.apply {
                    Toasty.error(this, R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
            }
        })
    }

    /**
     * Builds an S3 client from static keys, with a 30 s connect timeout and a 300 s socket timeout
     * (both in milliseconds), then queues the file as streams/<key>.mp4 with public-read access.
     * The returned observer and the utility are kept in fields for cancel, pause/resume and
     * UploadListener.
     */
    private fun uploadtos3(context: Context?,file: File?,streamkey: String) {
        if (file != null){
            view?.findViewById<TextView?>(R.id.textViewFilename)?.text = file.name
            val clientConfig = ClientConfiguration()
            clientConfig.connectionTimeout = 30000
            clientConfig.socketTimeout = 300000
            val credentialsProvider: StaticCredentialsProvider = StaticCredentialsProvider(BasicAWSCredentials(APIClient.accesskey,APIClient.secretkey))
            val  clients3 : AmazonS3Client = AmazonS3Client(credentialsProvider, Region.getRegion(
                "us-east-1"
            ), clientConfig)
            // The custom endpoint takes the place of the region passed to the client.
            clients3.setEndpoint(APIClient.spaceregion_endpoint)
            transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(clients3)
                .build()
            this.observer = transferUtility?.upload(
                APIClient.UPLOAD_BUCKET_NAME,
                "streams/" + streamkey +".mp4",
                file,
                ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener())
            view?.findViewById<TextView?>(R.id.textViewUploadStatus)?.text = ""
            isUploading = true
            // The URL is set as soon as the transfer is queued; isUploading, which is cleared only
            // on COMPLETED, is what keeps fabNext from passing it on early.
            uploaded_url = APIClient.BUCKET_VIDEO_BASE_URL + streamkey +".mp4"

        }
        else{
            Toast.makeText(context, "No File !", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Extracts a frame from the local video, writes it as <key>.png in cacheDir and uploads it as
     * previews/<key>.png using Cognito identity-pool credentials in AP_SOUTH_1. Write errors are
     * swallowed and the listener is empty, so the outcome of this upload never reaches the UI.
     */
    private fun uploadThumbnailtos3(context: Context?,file: File?,filename:String) {
        if (file != null){
            val bMap: Bitmap? = ThumbnailUtils.createVideoThumbnail(file.path, 1)
            var f: File? = null
            var outStream: FileOutputStream? = null
            try {
                f = File(context?.cacheDir,filename+".png")
                f.createNewFile()
                val bos = ByteArrayOutputStream()
                // If no frame could be extracted, the bitmap is null, nothing is compressed and an
                // empty file is written.
                bMap?.compress(Bitmap.CompressFormat.PNG, 0, bos)
                val bitmapdata = bos.toByteArray()

                outStream = FileOutputStream(f)
                outStream.write(bitmapdata)
                outStream.flush()
                outStream.close()

            } catch (e: Exception) {

            }
            // f is assigned before any write can fail, so the upload is attempted even when
            // writing did not finish.
            if (f !=null){
                val credentialsProvider = CognitoCachingCredentialsProvider(
                    context,
                    APIClient.UPLOAD_BUCKET_POOL_ID,  // Identity pool ID
                    Regions.AP_SOUTH_1 // Region
                )
                val  mS3Client : AmazonS3 = AmazonS3Client(credentialsProvider, Region.getRegion(Regions.AP_SOUTH_1))
                val mTransferUtility = TransferUtility.builder()
                    .context(context)
                    .s3Client(mS3Client)
                    .awsConfiguration(AWSConfiguration(context))
                    .build()
                val observer = mTransferUtility.upload(
                    APIClient.UPLOAD_BUCKET_NAME,
                    "previews/"+filename+".png",
                    f,
                    CannedAccessControlList.PublicRead)
                observer.setTransferListener(object : TransferListener {
                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    }

                    override fun onStateChanged(id: Int, state: TransferState?) {
                    }

                    override fun onError(id: Int, ex: java.lang.Exception?) {
                    }
                })
            }
        }
    }

    /**
     * Drives the upload panel from the video transfer's events. Progress is read from the
     * fragment's observer field rather than from the callback arguments, so it relies on
     * uploadtos3 having set that field first.
     */
    inner class UploadListener : TransferListener {
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading","downloading...")
            view?.findViewById<TextView?>(R.id.textViewTransferRate)?.text = getBytesString(this@CreateNoticeTitleFragment.observer!!.bytesTransferred) + "/" + getBytesString(this@CreateNoticeTitleFragment.observer!!.bytesTotal)
        }

        override fun onStateChanged(id: Int, state: TransferState?) {
            // The raw enum name, such as IN_PROGRESS, is shown as the status text.
            view?.findViewById<TextView?>(R.id.textViewUploadStatus)?.text = state.toString()
            when (state) {
                // Entering IN_PROGRESS shows the pause icon and clears ispaused, so the next tap
                // pauses the transfer.
                TransferState.IN_PROGRESS -> {
                    view?.findViewById<ImageView?>(R.id.imageViewVideoPauseResume)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView?>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let {
                        ContextCompat.getDrawable(
                            it,R.drawable.ic_pause_black_24dp) })
                    ispaused = false
                    view?.findViewById<TextView?>(R.id.textViewTransferRate)?.text = getBytesString(this@CreateNoticeTitleFragment.observer!!.bytesTransferred) + "/" + getBytesString(this@CreateNoticeTitleFragment.observer!!.bytesTotal)
                }
                TransferState.COMPLETED -> {
                    view?.findViewById<ImageView?>(R.id.imageViewVideoPauseResume)?.visibility = View.GONE
                    isUploading = false
                }
                // FAILED is treated like a pause: the play icon appears and a tap resumes the same
                // transfer id.
                TransferState.FAILED -> {
                    ispaused = true
                    view?.findViewById<ImageView?>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_play_arrow_black_24dp
                        )
                    })
                }
                TransferState.PAUSED -> {
                    view?.findViewById<ImageView?>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_play_arrow_black_24dp
                        )
                    })
                    ispaused = true
                }
                else -> {
                }
            }
        }

        /**
         * Only swaps in the play icon; ispaused changes only through the state callbacks.
         */
        override fun onError(id: Int, ex: java.lang.Exception?) {
            view?.findViewById<ImageView?>(R.id.imageViewVideoPauseResume)?.setImageDrawable(context?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.ic_play_arrow_black_24dp
                )
            })
        }
    }

    // Formats a byte count in the first unit that brings it below 512
    fun getBytesString(bytes: Long): String {
        val units = arrayOf("KB", "MB", "GB", "TB")
        var d = bytes.toDouble()

        // The count is always divided at least once, so small counts show as fractions of a KB.
        // For example, 300 gives "0.29 KB", while 1,048,576 gives 1024 KB, which is not below 512,
        // and then "1.00 MB".
        for (n in units) {
            d /= 1024.0
            if (d < 512) {
                // String.format uses the default locale, so the decimal separator follows the
                // device's settings.
                return String.format("%.2f", d) + " " + n
            }
        }
        // Counts of 512 TB or more get an empty string.
        return ""
    }

    /**
     * Prefers the live EditText text so an unsubmitted title survives recreation, and falls back
     * to the stored title when the view is gone.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("description", description)
        outState.putString("title", view?.findViewById<EditText>(R.id.editTextTitle)?.text?.toString() ?: title)
        outState.putString("uploaded_url", uploaded_url)
    }
}
