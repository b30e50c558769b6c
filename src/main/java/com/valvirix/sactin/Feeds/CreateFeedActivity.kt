/*
 * Lets a user write a feed post, attach a picked image or video, upload the file to an
 * S3-compatible bucket through TransferUtility, and then submit the post with a Retrofit call.
 * onCreate starts the transfer service and fills the header from either a passed student or the
 * signed-in user. A picked file goes through onActivityResult, which copies it into the cache
 * directory, previews it and starts the upload. UploadListener writes transfer progress into the
 * views and clears isUploading on completion; the post action refuses to submit while that flag is
 * set. The upload methods fill image_path, video_path, width and height, and createFeed reads them
 * to build the request.
 */
package com.valvirix.sactin.Feeds

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_create_feed.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateFeedActivity : AppCompatActivity() {
    /**
     * Loaded in onCreate; onOptionsItemSelected reads isUserPrincipal from it to choose the
     * publish type.
     */
    lateinit var user: SharedPrefManager.User
    /**
     * Each pick clears the URI of the other kind, so at most one of these two is set.
     */
    private var selectedImageUri: Uri? = null
    private var selectedVideoUri: Uri? = null
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private val SELECT_VIDEO = 156
    private val SELECT_IMAGE = 451
    /**
     * Rebuilt on every upload. The observer is the current transfer's handle, used for pause,
     * resume, cancel and listener cleanup.
     */
    private var transferUtility: TransferUtility? = null
    private var observer: TransferObserver? = null
    /**
     * Mirrors the last state UploadListener reported, and decides whether the pause/resume button
     * pauses or resumes.
     */
    private var ispaused = false
    var selected_student: StudentModel? = null
    var file: File? = null
    private var tempVideoFile: File? = null
    /**
     * Object names of the uploaded attachment, with an empty string meaning none of that kind;
     * createFeed picks the feed type from whichever is non-empty.
     */
    var video_path: String = ""
    var image_path : String =""
    /**
     * Pixel size of the attachment sent with the post; 0 when there is no attachment.
     */
    var width = 0
    var height = 0
    /**
     * Set in initTransferService and stopped in onDestroy, so initTransferService has to run
     * first.
     */
    lateinit var tsIntent: Intent
    /**
     * True from the moment an upload is queued until COMPLETED or until the attachment is removed;
     * while true, posting is blocked.
     */
    private var isUploading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_feed)
        setSupportActionBar(toolbarLayout)
        // Runs before any upload can be queued, because TransferUtility transfers are carried out
        // by the TransferService started here.
        initTransferService()
        user = SharedPrefManager.getInstance(this).user
        // A "student" extra means the post is made for that student, and createFeed sends the
        // student's id; otherwise it sends 0.
        if (intent.hasExtra("student")) {
            selected_student = intent.getSerializableExtra("student") as StudentModel
            textViewUserName.text = selected_student!!.student_name
            Glide.with(this).load(APIClient.BASE_URL + selected_student!!.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageViewProfile)
        } else {
            val user = SharedPrefManager.getInstance(this).user
            textViewUserName.text = user.name
            Glide.with(this).load(APIClient.BASE_URL + user.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageViewProfile)
        }
        // Resets every piece of attachment state so the next post goes out as plain text, and
        // cancels the running transfer. Clearing isUploading unblocks the post action even if the
        // transfer had not finished.
        imageViewRemove.setOnClickListener {
            layoutAttachment.visibility = View.GONE
            selectedImageUri = null
            selectedVideoUri = null
            image_path = ""
            video_path = ""
            height = 0
            width = 0
            isUploading = false
            if (observer != null&&transferUtility!=null) {
                transferUtility!!.cancel(observer!!.id)
            }
        }
        // The button only sends the request. ispaused flips when the listener receives the new
        // state, and on resume a fresh listener is attached to the observer.
        imageViewPauseResume.setOnClickListener {
            if (!ispaused) {

                if(observer!=null){
                    transferUtility?.pause(observer!!.id)

                }
            } else {
                if(observer!=null) {
                    transferUtility?.resume(observer!!.id)
                    observer?.setTransferListener(UploadListener())
                }
            }
        }
        imageViewAddVideo.setOnClickListener { }
        // Opens the gallery; the chosen image comes back to onActivityResult under SELECT_IMAGE.
        imageViewAddPhoto.setOnClickListener {
            val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, SELECT_IMAGE);
        }
    }

    /**
     * An image takes precedence over a video when choosing the type. The image name is prefixed
     * with the school id and "/images/", matching the key uploadPhotoS3 used. For example,
     * image_path "a.jpg" with school id "7" is sent as "7/images/a.jpg", while video_path is sent
     * bare.
     */
    private fun createFeed(menuItem: MenuItem, publish_type: Int) {
        val feed_text: String = editTextDescription.text.toString().trim()
        var student_id = 0
        if (selected_student != null) {
            student_id = selected_student!!.id
        }
        var feed_type = FeedsFragment.FeedType.TYPE_TEXT
        var feed_image_path = image_path
        if (image_path!="") {
            feed_type = FeedsFragment.FeedType.TYPE_IMAGE
            feed_image_path=SMSUtils.school_Id+"/images/"+image_path
        } else if (video_path != "") {
            feed_type = FeedsFragment.FeedType.TYPE_VIDEO
        }
        // Disabled so a second tap cannot send a duplicate post while the call is in flight; both
        // callbacks enable it again.
        menuItem.isEnabled = false
        val apiInterface = APIClient.getInstance()!!.getClient(this@CreateFeedActivity)!!
                .create(APIInterface::class.java)

        progressBar?.visibility = View.VISIBLE
        // The null arguments are request fields this screen never fills.
        val call =
            apiInterface.createFeed(
                SharedPrefManager.getInstance(this@CreateFeedActivity).user.id,
                student_id,
                null,
                null,
                feed_image_path,
                video_path,
                feed_text,
                null,
                width,
                height,
                feed_type,
                null,
                publish_type
            )
        call.enqueue(object : Callback<APIInterface.Model.CreateFeedResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateFeedResult?>,
                response: Response<APIInterface.Model.CreateFeedResult?>
            ) {
                menuItem.isEnabled = true
                progressBar?.visibility = View.GONE
                // On success the caller receives RESULT_OK with a "create_status" extra, and the
                // screen closes through onBackPressed.
                if (response.isSuccessful) {
                    val intent = Intent()
                    intent.putExtra("create_status", "create_status")
                    setResult(AppCompatActivity.RESULT_OK, intent)
                    Toasty.success(
                        this@CreateFeedActivity,
                        "Created Successfully !",
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                    onBackPressed()
                } else if (response.code() == 500) {
                    Toasty.error(
                        this@CreateFeedActivity,
                        "Server Error! Please Try again Later",
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                } else {
                    Toasty.error(
                        this@CreateFeedActivity,
                        "Failed to Post",
                        Toast.LENGTH_LONG,
                        true
                    ).show()
                }
            }

            // Reached on network or conversion failure, where no HTTP response exists; it restores
            // the same UI state as onResponse.
            override fun onFailure(
                call: Call<APIInterface.Model.CreateFeedResult?>,
                t: Throwable
            ) {
                menuItem.isEnabled = true
                Toasty.error(
                    this@CreateFeedActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                ).show()
                progressBar?.visibility = View.GONE
            }
        })
    }

    /**
     * From Android O on, the service is started in the foreground, which needs a notification on a
     * channel. A new random channel id is made on each call, and the notification, its id and the
     * removal flag travel to TransferService as intent extras.
     */
    fun initTransferService() {
        tsIntent =
            Intent(this@CreateFeedActivity, TransferService::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannelId = UUID.randomUUID().toString()
            val pendingIntent = PendingIntent.getActivity(
                this@CreateFeedActivity,
                0, tsIntent, 0
            )
            val notificationChannel = NotificationChannel(
                notificationChannelId,
                "Transfer Service Channel", NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel)
            }
            val notification: Notification = Notification.Builder(
                this@CreateFeedActivity,
                notificationChannelId
            )
                .setContentTitle("Transfer Service Notification")
                .setContentText("Transfer Service Ids Running")
                .setContentIntent(pendingIntent)
                .build()
            tsIntent.putExtra("notification", notification)
            tsIntent.putExtra("ongoing-notification-id", 15)
            tsIntent.putExtra("remove-notification", true)
            startForegroundService(tsIntent)
        } else {
            startService(tsIntent)
        }
    }

    /**
     * Shows the attachment panel with the file name and a Glide preview; each view reference is
     * null-checked.
     */
    fun showAttachment(file: File?) {
        layoutAttachment?.visibility = View.VISIBLE
        textViewFilename?.text = file?.name
        if (imageViewAttachment != null) {
            Glide.with(this@CreateFeedActivity)
                .load(file)
                .into(imageViewAttachment)
        }
    }

    /**
     * Reads the video's height and width from its metadata, clears image_path so createFeed treats
     * the post as a video, and queues a public-read upload under "<school id>/<fileName>". The
     * client uses a 30 s connect timeout and a 300 s socket timeout. video_path is set only after
     * the upload is queued.
     */
    private fun uploadVideotos3(context: Context, file: File?, fileName: String) {
        image_path = ""
        val metaRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(file?.path)
        val height =
            metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        this.height = height!!.toInt()
        val width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        this.width = width!!.toInt()
        if (file != null) {
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.connectionTimeout = 30000
            clientConfiguration.socketTimeout = 300000
            val credentialsProvider = StaticCredentialsProvider(
                BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey)
            )
            val amazonS3 =
                AmazonS3Client(credentialsProvider, Region.getRegion("us-east-1"), clientConfiguration)
            // Requests go to APIClient.spaceregion_endpoint rather than the default host for the
            // given region.
            amazonS3.setEndpoint(APIClient.spaceregion_endpoint)
            transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(amazonS3)
                .build()
            observer = transferUtility!!.upload(
                APIClient.FEED_UPLOAD_SOURCE_BUCKET_NAME, SMSUtils.school_Id + "/" + fileName, file,
                ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener()
            )
            isUploading = true
            video_path = fileName
        } else {
            Toast.makeText(context, "No File !", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Decodes the whole bitmap to learn its size, then queues a public-read upload under "<school
     * id>/images/<fileName>". It uses a different bucket constant from the video upload and the
     * default client configuration.
     */
    private fun uploadPhotoS3(context: Context, file: File?, fileName: String) {
        video_path = ""
        val d = BitmapFactory.decodeFile(file?.path)
        height = d.height
        width = d.width
        if (file != null) {
            val credentialsProvider = StaticCredentialsProvider(
                BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey)
            )
            val amazonS3 =
                AmazonS3Client(credentialsProvider, Region.getRegion("us-east-1"))
            amazonS3.setEndpoint(APIClient.spaceregion_endpoint)
            transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(amazonS3)
                .build()
            observer = transferUtility!!.upload(
                APIClient.FEED_UPLOAD_DESTINATION_BUCKET_NAME, SMSUtils.school_Id + "/images/" + fileName, file,
                ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener()
            )
            isUploading = true
            image_path = fileName
            Log.d("upload_filename", fileName)

        }
    }

    /**
     * The value is divided once before the first check, so the smallest unit shown is KB. For
     * example, 3,000,000 bytes gives 2929.69 KB, which is not below 512, so it goes on to 2.86 MB;
     * 100 bytes gives "0.10 KB". A value still at or above 512 TB falls through to the empty
     * string.
     */
    fun getBytesString(bytes: Long): String {
        val units = arrayOf("KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        // Step up one unit at a time until the value drops below 512
        for (unit in units) {
            size /= 1024.0
            if (size < 512) {
                return "${String.format("%.2f", size)} $unit"
            }
        }
        return ""
    }

    /**
     * Principal users post with publish_type 1 and everyone else with 0. While an upload runs, the
     * post action only shows a warning and still consumes the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        } else if (R.id.action_post == item.itemId) {
            if (!isUploading) {
                if (user.isUserPrincipal) {
                    createFeed(item, 1)
                } else {
                    createFeed(item, 0)
                }
            } else {
                Toasty.warning(
                    this@CreateFeedActivity,
                    "Upload In Progress, Please Wait",
                    Toast.LENGTH_SHORT
                ).show()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Request 123 relays a child activity's "create_status" result to this activity's caller as
     * "success" and then finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 123) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                if (data!!.hasExtra("create_status")) {
                    val intent1 = Intent()
                    intent1.putExtra("create_status", "success")
                    setResult(AppCompatActivity.RESULT_OK, intent1)
                    finish()
                }
            }
        } else {
            // The video is copied into the cache and kept in tempVideoFile, so onDestroy can
            // delete the copy. It is uploaded under a random UUID name that keeps the original
            // extension, for example "clip.mp4" becomes "<uuid>.mp4".
            if (requestCode == SELECT_VIDEO) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("ddd", data?.data.toString())
                    selectedImageUri = null
                    selectedVideoUri = data?.data
                    try {
                        if (selectedVideoUri == null) {
                            Log.d("ddd", "selected video path = null!")
                            Toasty.error(this, "Something went wrong !", Toast.LENGTH_SHORT).show()
                        } else {
                            val file = readContentToFile(selectedVideoUri!!)
                            showAttachment(file)
                            this.file = file
                            tempVideoFile = file;
                            // The limit is inclusive: 314,572,800 bytes is exactly 300.0 MB and
                            // still uploads.
                            if (getSizeInMb(file) <= 300) {
                                val extension = file.extension
                                val fileName = UUID.randomUUID().toString() + "." + extension
                                uploadVideotos3(this, this.file, fileName)
                            } else {
                                Toasty.warning(this, "Please upload video below 300 Mb !", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else if (requestCode == SELECT_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    selectedVideoUri = null
                    selectedImageUri = data?.data
                    val file = readContentToFile(selectedImageUri!!)
                    showAttachment(file)
                    val extension = file.extension
                    val fileName = UUID.randomUUID().toString() + "." + extension
                    uploadPhotoS3(this, file, fileName)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Copies the content behind a URI into a cache file named after its display name. Only the
     * last path segment of that name is kept, and an empty name, "." or ".." becomes "Unknown", so
     * the target can never be the cache directory or its parent. An existing file with the same
     * name is overwritten. The copy runs in 1 KB chunks, and use closes both streams.
     */
    @Throws(IOException::class)
    private fun readContentToFile(selectedImageUri: Uri): File {
        val name = File(getDisplayName(selectedImageUri)).name
        val file = File(cacheDir, if (name.isEmpty() || name == "." || name == "..") "Unknown" else name)
        contentResolver.openInputStream(selectedImageUri).use { `is` ->
            FileOutputStream(file, false).use { os ->
                val buf = ByteArray(1024)
                var len: Int
                while (`is`!!.read(buf).also { len = it } != -1) {
                    os.write(buf, 0, len)
                }
            }
        }
        return file
    }

    /**
     * Asks the media provider for the DATA column of the URI and returns the first row's value, or
     * null when the query yields no cursor.
     */
    fun getPath(uri: Uri?): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = managedQuery(uri, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        }
        return null
    }

    /**
     * Any exception, or a cursor with no rows, falls back to "Unknown".
     */
    private fun getDisplayName(selectedImageUri: Uri): String {
        try {
            contentResolver.query(selectedImageUri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null).use { cursor ->
                val index = cursor!!.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst()) {
                    return cursor.getString(index)
                }
            }
        } catch (e: Exception) {
        }
        return "Unknown"
    }

    /**
     * A missing file counts as 0 bytes. getSizeInKb and getSizeInMb each divide by a further 1024.
     */
    fun getSize(file: File): Double {
        var size = 0.0
        if (file.exists()) {
            size = file.length().toDouble()
        }
        return size
    }

    fun getSizeInKb(file: File): Double {
        return getSize(file) / 1024
    }

    fun getSizeInMb(file: File): Double {
        return getSizeInKb(file) / 1024
    }

    /**
     * Detaches the listener so late transfer callbacks do not touch this screen's views, stops the
     * service, and deletes the cached video copy.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (observer != null) {
            observer!!.cleanTransferListener()
        }
        stopService(tsIntent)
        if (tempVideoFile != null) {
            tempVideoFile!!.delete()
        }
    }

    /**
     * menu_post supplies the action_post item that onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_post, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * A new instance is attached on every upload and every resume. Its callbacks update the status
     * text, the pause icon, ispaused and isUploading. The byte counts come from the activity's
     * current observer, not from the id passed in.
     */
    inner class UploadListener : TransferListener {
        override fun onStateChanged(id: Int, state: TransferState?) {
            textViewUploadStatus?.text = state.toString()

            when (state) {
                TransferState.IN_PROGRESS -> {
                    imageViewPauseResume?.visibility = View.VISIBLE

                    imageViewPauseResume?.setImageDrawable(
                            ContextCompat.getDrawable(
                                    this@CreateFeedActivity,
                                    R.drawable.ic_pause_black_24dp
                            )
                    )
                    ispaused = false

                    if (textViewTransferRate != null) {
                        // Shows progress as transferred over total, for example "1.50 MB/2.86 MB".
                        textViewTransferRate.text =
                                getBytesString(observer!!.bytesTransferred).toString() + "/" + getBytesString(
                                        observer!!.bytesTotal
                                )
                    }
                }
                TransferState.PAUSED -> {
                    imageViewPauseResume?.setImageDrawable(
                            ContextCompat.getDrawable(
                                    this@CreateFeedActivity,
                                    R.drawable.ic_play_arrow_black_24dp
                            )
                    )
                    ispaused = true
                }
                // After FAILED, isUploading stays true, so posting remains blocked until the
                // transfer is resumed and completes or the attachment is removed.
                TransferState.FAILED -> {
                    ispaused = true
                    imageViewPauseResume?.setImageDrawable(
                            ContextCompat.getDrawable(
                                    this@CreateFeedActivity,
                                    R.drawable.ic_play_arrow_black_24dp
                            )
                    )
                }
                // The only state that clears isUploading and hides the pause/resume button.
                TransferState.COMPLETED -> {
                    imageViewPauseResume?.visibility = View.GONE
                    isUploading = false
                }
                else -> {

                }
            }
        }

        /**
         * Only the icon changes here; ispaused keeps its last value.
         */
        override fun onError(id: Int, ex: Exception?) {
            imageViewPauseResume?.setImageDrawable(
                    ContextCompat.getDrawable(
                            this@CreateFeedActivity,
                            R.drawable.ic_play_arrow_black_24dp
                    )
            )
        }

        /**
         * The callback's byte arguments are ignored; the text is rebuilt from the observer, the
         * same way as in onStateChanged.
         */
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            if (textViewTransferRate != null) {
                textViewTransferRate.text =
                        getBytesString(observer!!.bytesTransferred).toString() + "/" + getBytesString(
                                observer!!.bytesTotal
                        )
            }


        }

    }

}
