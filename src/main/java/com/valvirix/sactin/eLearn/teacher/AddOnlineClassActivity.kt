/*
 * Builds the screen where a teacher creates a new online class or edits an existing one, and for
 * new classes optionally uploads a recorded mp4 to S3-compatible storage. An existing class
 * arriving in the "class" extra switches to edit mode: the fields are filled from it, the subject
 * spinner is locked, the upload area is hidden and the button calls updateOnlineClass. In create
 * mode the subject list is fetched and shown division-wise or class-wise by tab. A picked video is
 * copied into the cache, size-checked, given a server-issued name by getStreamKey and uploaded as
 * a video and a PNG preview. That name is kept in stream_id and sent by createOnlineClass.
 * isUploading, ispaused and observer are shared by the click handlers and UploadListener to drive
 * pause, resume and cancel.
 */
package com.valvirix.sactin.eLearn.teacher

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentialsProvider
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
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity
import com.google.android.material.tabs.TabLayout

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_create_online_class.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddOnlineClassActivity : AppCompatActivity() {
    /**
     * Holds the class being edited or the one just built for the request; it is set only from the
     * "class" extra or by createOnlineClass/updateOnlineClass, so setValues must not run before it
     * is assigned.
     */
    lateinit var mClass: OnlineClassModel
    /**
     * Order matters: spinner position p maps to subjectList[p - 1], because position 0 is the
     * "Select Subject" placeholder, so the list must not change between building the spinner and
     * reading it.
     */
    var subjectList = ArrayList<SubjectModel>()
    /**
     * Request code for the video picker; onActivityResult matches it to tell picker results from
     * the 123 result of the class player/publisher.
     */
    private val SELECT_VIDEO = 156
    lateinit var tsIntent: Intent
    private var selectedVideoUri: Uri? = null
    private var tempVideoFile: File? = null
    private var transferUtility: TransferUtility? = null
    private var observer: TransferObserver? = null
    /**
     * Server-issued name of the uploaded video, without extension; empty means no video, which
     * makes createOnlineClass send a live class (videoType 0).
     */
    private var stream_id = ""

    var isEdit = false
    /**
     * True from the moment an upload starts until UploadListener sees COMPLETED or the user
     * cancels; while true, createOnlineClass is blocked so a class is not created before its video
     * is stored.
     */
    private var isUploading = false

    /**
     * Order here matters: the transfer service is started before any upload can begin, and
     * stream_id is restored before the button handler can read it after a configuration change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_online_class)
        setSupportActionBar(toolbarLayout)
        initTransferService()
        savedInstanceState?.let {
            stream_id = it.getString("stream_id", "")
        }

        // Edit mode is chosen only by the presence of the "class" extra; it must be decided before
        // setupDatePicker/setupTimePickers, which read isEdit to decide whether to prefill with
        // the current time.
        if (intent.hasExtra("class")) {
            isEdit = true
            buttonCreateClass.text = "Update"
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
            setValues()
            layout_upload?.visibility = View.GONE
        }
        setupDatePicker()
        setupTimePickers()

        buttonCreateClass.setOnClickListener {
            // The button is disabled at once to stop double submissions; every early return and
            // every network callback below turns it back on.
            buttonCreateClass.isEnabled = false

            if (isEdit) {
                updateOnlineClass()
            } else if (!isUploading) {
                createOnlineClass()
            } else {
                Toast.makeText(this, "Upload in progress !", Toast.LENGTH_SHORT).show()
                buttonCreateClass.isEnabled = true
            }
        }

        // Tabs and subject fetching exist only in create mode, because an edit keeps the class's
        // original subject and target.
        if (!isEdit) {
            getTeacherSubjects(true)
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Each tab switch refetches the list from the server; tab 0 shows one entry
                    // per class and division, tab 1 one entry per subject and class.
                    if (tab?.position == 0)
                        getTeacherSubjects(true)
                    else if (tab?.position == 1)
                        getTeacherSubjects(false)
                }

            })
        }

        layout_upload_button.setOnClickListener {
            // ACTION_PICK on the external video collection limited to "video/mp4"; the result
            // comes back to onActivityResult under SELECT_VIDEO.
            val photoPickerIntent = Intent(Intent.ACTION_PICK)
            photoPickerIntent.setDataAndType(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "video/mp4"
            )
            startActivityForResult(photoPickerIntent, SELECT_VIDEO)
        }

        // Cancel resets all upload state, so createOnlineClass will then create a class with no
        // video; the transfer is cancelled only if one was started.
        imageViewCancelUpload.setOnClickListener {
            layoutUploading?.visibility = View.GONE
            layoutUploadPicker?.visibility = View.VISIBLE

            selectedVideoUri = null
            stream_id = ""
            isUploading = false
            if (observer != null) {
                transferUtility?.cancel(observer!!.id)
            }
        }

        imageViewVideoPauseResume.setOnClickListener {
            // ispaused is kept current by UploadListener from the reported transfer state, so this
            // toggle follows the real transfer rather than the button's own taps.
            if (!ispaused) {
                if (observer != null) {
                    transferUtility?.pause(observer!!.id)
                }
            } else {
                if (observer != null) {
                    transferUtility?.resume(observer!!.id)
                }
                // After a resume the upload listener is attached again, so state and progress
                // updates keep reaching this screen.
                observer?.setTransferListener(UploadListener())
            }
        }
    }

    /**
     * Starts the S3 TransferService that TransferUtility uploads run under and stores its intent
     * in tsIntent so onDestroy can stop the same service.
     */
    fun initTransferService() {
        tsIntent = Intent(this, TransferService::class.java)
        // From Android O on, a foreground service must show a notification, so a channel and
        // notification are built and passed in the intent extras; older versions start a plain
        // background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A fresh random channel id is made on every call, so each opening of this screen
            // registers a new notification channel.
            val channelId = UUID.randomUUID().toString()
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                this, // context
                0, // request code
                tsIntent, // intent
                0
            )
            //Create the notification channel.
            val notificationChannel: NotificationChannel =
                NotificationChannel(
                    channelId,
                    "Transfer Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            val notificationManager: NotificationManager? =
                getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(notificationChannel)
            // Build notification for the transfer service.
            val notification: Notification = Notification.Builder(this, channelId)
                .setContentTitle("Transfer Service Notification")
                .setContentText("Transfer Service Ids Running")
                .setContentIntent(pendingIntent)
                .build()
            tsIntent.putExtra("notification", notification)
            // Set the id for the on-going notification.
            tsIntent.putExtra("ongoing-notification-id", 15)
            tsIntent.putExtra("remove-notification", true)
            // Start transfer service as a foreground service.
            startForegroundService(tsIntent)
        } else { //Start Transfer Service as a background service.
            startService(tsIntent)
        }
    }

    /**
     * Fills the form from mClass in edit mode. Start and end both come from stored "yyyy-MM-dd
     * HH:mm:ss" strings, the date from the start time only.
     */
    fun setValues() {
        tabLayout.visibility = (View.GONE)
        editTextTopic.setText(mClass.online_class_topic)
        editTextDescription.setText(mClass.online_class_description)
        mClass.online_class_stime?.let {
            editTextDate.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "dd MMM, yyyy",
                    it
                )
            )
        }
        mClass.online_class_stime?.let {
            editTextStartTime.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm",
                    it
                )
            )
        }
        mClass.online_class_etime?.let {
            editTextEndTime.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm",
                    it
                )
            )
        }
        // target_type 0 means the class targets one division, so the label shows class and
        // division; any other value shows the class name alone.
        val spinnerList = if (mClass.target_type == 0) {
            arrayOf(mClass.class_name + " " + mClass.division_name)
        } else {
            arrayOf(mClass.class_name)
        }
        val spinnerAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, spinnerList
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject.adapter = spinnerAdapter
        // The spinner is disabled because updateOnlineClass resends the stored subject and
        // division ids, not the spinner choice.
        appCompatSpinnerSubject.isEnabled = false

        // is_published 0 is shown as a checked "private" box, the inverse of how createOnlineClass
        // and updateOnlineClass turn the box back into is_published.
        if (mClass.is_published == 0) {
            checkBoxMakePrivate.isChecked = true
        }
    }

    /**
     * y, m and d are captured by the click listener and overwritten by each pick, so the dialog
     * reopens at the last chosen date; until a pick, they hold today's date even in edit mode.
     */
    fun setupDatePicker() {
        val cal = Calendar.getInstance()
        var y = cal.get(Calendar.YEAR)
        // Calendar months start at 0, so m is stored 1-based for the "dd-MM-yyyy" string and
        // turned back with m - 1 when opening the dialog.
        var m = cal.get(Calendar.MONTH) + 1
        var d = cal.get(Calendar.DAY_OF_MONTH)
        val dateStr = "$d-$m-$y"

        if (!isEdit) {
            editTextDate.setText(
                SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", dateStr)
            )
        } else {
            mClass.online_class_stime?.let {
                editTextDate.setText(
                    SMSUtils.changeDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM, yyyy",
                        it
                    )
                )
            }
        }
        editTextDate.setOnClickListener {
            DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
                y = year
                m = monthOfYear + 1
                d = dayOfMonth
                editTextDate.setText(
                    SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", "$d-$m-$y")
                )
            }, y, m - 1, d).show()
        }
    }

    /**
     * In create mode both fields start at the current time, so start and end are equal until the
     * user changes them.
     */
    fun setupTimePickers() {
        val cal = Calendar.getInstance()

        if (!isEdit) {
            editTextStartTime.setText(SimpleDateFormat("HH:mm").format(cal.time))
            editTextEndTime.setText(SimpleDateFormat("HH:mm").format(cal.time))
        }

        // Both listeners write into the same Calendar, so either dialog opens at whichever time
        // was set last, start or end.
        val timeStartListener = TimePickerDialog.OnTimeSetListener { _, hy, hm ->
            cal.set(Calendar.HOUR_OF_DAY, hy)
            cal.set(Calendar.MINUTE, hm)

            editTextStartTime.setText(SimpleDateFormat("HH:mm").format(cal.time))
        }
        val timeEndListener = TimePickerDialog.OnTimeSetListener { _, hy, hm ->
            cal.set(Calendar.HOUR_OF_DAY, hy)
            cal.set(Calendar.MINUTE, hm)

            editTextEndTime.setText(SimpleDateFormat("HH:mm").format(cal.time))
        }

        editTextStartTime.setOnClickListener {
            TimePickerDialog(
                this,
                timeStartListener,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), true
            ).show()
        }
        editTextEndTime.setOnClickListener {
            TimePickerDialog(
                this,
                timeEndListener,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), true
            ).show()
        }
    }

    /**
     * Sorting by class name then division groups entries by class before the labels are built; the
     * labels are built from the sorted list, so positions stay aligned with subjectList.
     */
    private fun setupDivisionwiseSpinner() {
        subjectList.sortWith(compareBy<SubjectModel>({ it.class_name }, { it.division_name }))

        // One extra slot holds the placeholder at index 0, so n subjects give n + 1 entries.
        val spinnerList = arrayOfNulls<String>(subjectList.size + 1)
        spinnerList[0] = "Select Subject"
        for (i in 0 until subjectList.size) {
            spinnerList[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " " +
                        subjectList[i].division_name + ")"
        }
        val spinnerAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, spinnerList
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject.adapter = spinnerAdapter
        appCompatSpinnerSubject.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }
        }
    }

    /**
     * Shows one entry per subject per class for targets that cover a whole class. Sorting by class
     * name and subject name puts a subject's division rows next to each other so the loop below
     * can drop repeats.
     */
    private fun setupClasswiseSpinner() {
        subjectList.sortWith(compareBy<SubjectModel>({ it.class_name }, { it.subject_name }))

        var prevcid = 0
        var prevsid = 0
        val appList = ArrayList<SubjectModel>()

        // Skip consecutive entries of the same subject within the same class
        for (subject: SubjectModel in subjectList) {
            // An entry is kept when its class id or subject id differs from the previous row.
            // Example: rows (class 5, subject 2, div A), (5, 2, div B), (5, 3, div A) keep the
            // first and third.
            if (prevcid != subject.class_id || prevsid != subject.id) {
                appList.add(subject)
            }
            prevcid = subject.class_id
            prevsid = subject.id
        }
        // subjectList is replaced by the reduced list, so spinner position p still maps to
        // subjectList[p - 1] in createOnlineClass.
        subjectList = appList

        val spinnerList = arrayOfNulls<String>(appList.size + 1)
        spinnerList[0] = "Select Subject"
        for (i in 0 until subjectList.size) {
            spinnerList[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " )"
        }
        val spinnerAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, spinnerList
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject.adapter = spinnerAdapter
        appCompatSpinnerSubject.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }
        }
    }

    /**
     * Fetches the teacher's subjects and rebuilds the spinner in the mode of the selected tab; an
     * unsuccessful HTTP status changes nothing but hides the progress bar.
     */
    private fun getTeacherSubjects(divisionwise: Boolean) {
        progressBar.visibility = View.VISIBLE

        val apiService = APIClient.getInstance()!!.getClient(this)!!
            .create(APIInterface::class.java)
        val call = apiService.getTeacherSubjectList()
        call.enqueue(object :
            Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {
                progressBar?.visibility = View.GONE
                if (response.isSuccessful) {
                    // The body is assumed present on success; the whole list is replaced before
                    // the spinner is built from it.
                    subjectList = response.body()!!.data
                    if (divisionwise) {
                        setupDivisionwiseSpinner()
                    } else {
                        setupClasswiseSpinner()
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                t: Throwable
            ) {
                progressBar?.visibility = View.GONE
                Toasty.error(
                    this@AddOnlineClassActivity,
                    R.string.no_network_message, Toast.LENGTH_SHORT, true
                ).show()
            }
        })
    }

    /**
     * Asks the server for a new stream name; only after that reply is the upload shown and
     * started, so an offline device never begins an upload.
     */
    private fun getStreamKey(file: File) {
        progressBar.visibility = View.VISIBLE

        val apiService = APIClient.getInstance()!!.getClient(this)!!
            .create(APIInterface::class.java)
        val call = apiService.generateStreamKey()
        call.enqueue(object :
            Callback<APIInterface.Model.GetStreamKeyResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetStreamKeyResult>,
                response: Response<APIInterface.Model.GetStreamKeyResult>
            ) {
                progressBar?.visibility = View.GONE
                if (response.isSuccessful) {
                    layoutUploading?.visibility = View.VISIBLE
                    layoutUploadPicker?.visibility = View.GONE

                    // Glide is given the video file itself, so the thumbnail shown is a frame
                    // decoded from the local copy.
                    imageViewVideoThumbnail?.let {
                        Glide.with(this@AddOnlineClassActivity)
                            .load(file)
                            .into(imageViewVideoThumbnail)
                    }

                    // The same server name is used for both objects: the video under "streams/"
                    // and the preview under "previews/", each with its own extension.
                    val fileName = response.body()!!.data
                    uploadtos3(this@AddOnlineClassActivity, file, fileName)
                    uploadThumbnailtos3(this@AddOnlineClassActivity, file, fileName)

                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetStreamKeyResult>,
                t: Throwable
            ) {
                progressBar?.visibility = View.GONE
                Toasty.error(
                    this@AddOnlineClassActivity,
                    R.string.no_network_message, Toast.LENGTH_SHORT, true
                ).show()
            }
        })
    }

    /**
     * stream_id is the only upload state saved here, so after recreation createOnlineClass can
     * still attach a video that already finished uploading.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("stream_id", stream_id)
    }

    /**
     * Checks input, builds mClass from the form and posts it; on success it opens the matching
     * class screen and returns a create result to its caller.
     */
    private fun createOnlineClass() {
        // Position 0 is the placeholder, and a spinner with no items reports -1, so both block the
        // request.
        if (appCompatSpinnerSubject.selectedItemPosition <= 0) {
            Toast.makeText(this, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            buttonCreateClass.isEnabled = true
            return
        }

        val topic = editTextTopic.text.toString().trim()
        val description = editTextDescription.text.toString().trim()
        val startTime = editTextStartTime.text.toString().trim()
        val endTime = editTextEndTime.text.toString().trim()

        val rawDate = editTextDate.text.toString().trim()
        // Turns the displayed "dd MMM, yyyy" date back into "yyyy-MM-dd" so the start and end
        // below become "yyyy-MM-dd HH:mm:00".
        val date = SMSUtils.changeDateFormat("dd MMM, yyyy", "yyyy-MM-dd", rawDate)

        if (topic.isEmpty()) {
            editTextTopic.error = "Please Enter A Topic"
            editTextTopic.requestFocus()
            buttonCreateClass.isEnabled = true
            return
        }

        val subject: SubjectModel =
            subjectList[appCompatSpinnerSubject.selectedItemPosition - 1]
        var targetId = subject.class_division_id
        var targetType = 0
        // Tab 0 targets the class division (targetType 0) and tab 1 the whole class (targetType
        // 1); with no tab match, targetId stays the division id.
        when (tabLayout.selectedTabPosition) {
            0 -> {
                targetId = subject.class_division_id
            }
            1 -> {
                targetId = subject.class_id
                targetType = 1
            }
        }

        var uploadStatus = ""
        var videoType = 0
        var videoStatus = 1
        // With an uploaded video the link field holds "<stream_id>.mp4", matching the S3 key
        // "streams/<stream_id>.mp4", and videoType 1 with status 0 marks a recorded class;
        // otherwise the link is empty and videoType 0 means live.
        if (stream_id.isNotEmpty()) {
            uploadStatus = stream_id + ".mp4"
            videoType = 1
            videoStatus = 0
        }

        // Checked "private" box means is_published 0; unchecked means 1.
        val isPublised = if (checkBoxMakePrivate.isChecked) 0 else 1
        mClass = OnlineClassModel(
            0, null,
            targetId, subject.teacher_subject_id, topic, uploadStatus,
            "$date $startTime:00", "$date $endTime:00", description,
            videoStatus, null, null, subject.class_name,
            subject.division_name, subject.subject_name, null,
            SharedPrefManager.getInstance(this).user.id,
            SharedPrefManager.getInstance(this).user.name!!, 0, videoType, 0,
            isPublised, 0
        )

        buttonCreateClass?.isEnabled = false
        progressBar?.visibility = View.VISIBLE

        val apiService = APIClient.getInstance()!!.getClient(this)!!
            .create(APIInterface::class.java)
        val call = apiService.createOnlineClass(
            mClass.int_teacher_subject_id,
            targetId,
            mClass.online_class_link!!,
            mClass.online_class_stime!!,
            mClass.online_class_etime!!,
            mClass.online_class_topic,
            mClass.online_class_description,
            stream_id,
            mClass.online_class_status.toString(),
            targetType,
            videoType,
            mClass.is_published
        )
        call.enqueue(object : Callback<APIInterface.Model.CreateOnlineClassResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateOnlineClassResult>,
                response: Response<APIInterface.Model.CreateOnlineClassResult>
            ) {
                buttonCreateClass.isEnabled = true
                progressBar?.visibility = View.GONE
                Log.v("Upload", "success")
                if (response.isSuccessful) {
                    Toasty.success(
                        this@AddOnlineClassActivity,
                        "Created Successfully !",
                        Toast.LENGTH_SHORT, true
                    ).show()

                    // The server's message field is stored as the class code and the returned id
                    // becomes the class id, so the next screen gets the saved class and not the
                    // form copy.
                    mClass.online_class_code = response.body()?.message.toString()
                    mClass.id = response.body()?.id!!
                    val photo = SharedPrefManager.getInstance(this@AddOnlineClassActivity).user.photo
                    if (photo != null) {
                        mClass.photo = photo
                    }

                    // Live classes (video_type 0) go to the WebRTC publisher and recorded ones to
                    // the player; either is started with request code 123.
                    if (mClass.video_type == 0) {
                        val intent = Intent(
                            this@AddOnlineClassActivity,
                            WebRTCOnlineClassPublishActivity::class.java
                        )
                        intent.putExtra("class", mClass)
                        intent.putExtra("create_status", "create_status")
                        startActivityForResult(intent, 123)
                    } else {
                        val intent = Intent(
                            this@AddOnlineClassActivity,
                            OnlineClassPlayerNewActivity::class.java
                        )
                        intent.putExtra("class", mClass)
                        intent.putExtra("create_status", "create_status")
                        startActivityForResult(intent, 123)
                    }

                    // The caller gets RESULT_OK with "create_status" and this screen closes right
                    // after launching the next one, without waiting for its result.
                    val intent = Intent()
                    intent.putExtra("create_status", "create_status")
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    // A 500 status gets a server-error message; any other unsuccessful status gets
                    // the generic failure message.
                    if (response.code() == 500) {
                        Toasty.error(
                            this@AddOnlineClassActivity,
                            "Server Error! Please Try again Later",
                            Toast.LENGTH_SHORT, true
                        ).show()
                    } else {
                        Toasty.error(
                            this@AddOnlineClassActivity,
                            "Failed to Create Online Class",
                            Toast.LENGTH_LONG, true
                        ).show()
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.CreateOnlineClassResult>,
                t: Throwable
            ) {
                Log.e("Upload error:", t.message)
                Toasty.error(
                    this@AddOnlineClassActivity,
                    R.string.no_network_message, Toast.LENGTH_SHORT, true
                ).show()
                progressBar?.visibility = View.GONE
                buttonCreateClass?.isEnabled = true
            }
        })
    }

    /**
     * Sends the edited topic, description, times and publish flag for the existing id; subject,
     * division and link are carried over from the class passed in.
     */
    private fun updateOnlineClass() {
        val topic = editTextTopic.text.toString().trim()
        val description = editTextDescription.text.toString().trim()
        val startTime = editTextStartTime.text.toString().trim()
        val endTime = editTextEndTime.text.toString().trim()

        val rawDate = editTextDate.text.toString().trim()
        val date = SMSUtils.changeDateFormat("dd MMM, yyyy", "yyyy-MM-dd", rawDate)

        if (topic.isEmpty()) {
            editTextTopic.error = "Please Enter A Topic"
            editTextTopic.requestFocus()
            buttonCreateClass.isEnabled = true
            return
        }

        val isPublised = if (checkBoxMakePrivate.isChecked) 0 else 1
        // Only the text fields, times and publish flag come from the form; the status and
        // video-type fields are passed as 0 and the teacher name as null in the rebuilt model.
        mClass = OnlineClassModel(
            mClass.id,
            null, mClass.int_class_division_id,
            mClass.int_teacher_subject_id, topic,
            mClass.online_class_link, "$date $startTime:00",
            "$date $endTime:00", description,
            0, null, null, mClass.class_name,
            mClass.division_name, mClass.subject_name, null,
            mClass.teacher_user_id, null, 0,
            0, 0, isPublised, 0
        )

        buttonCreateClass?.isEnabled = false
        buttonCreateClass?.isEnabled = false
        progressBar?.visibility = View.VISIBLE

        val apiService = APIClient.getInstance()!!.getClient(this)!!
            .create(APIInterface::class.java)
        val call = apiService.upDateOnlineClass(
            mClass.id,
            mClass.int_teacher_subject_id,
            mClass.int_class_division_id,
            mClass.online_class_link!!,
            mClass.online_class_stime!!,
            mClass.online_class_etime!!,
            mClass.online_class_topic,
            mClass.online_class_description,
            mClass.is_published
        )
        call.enqueue(object : Callback<APIInterface.Model.CreateOnlineClassResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateOnlineClassResult>,
                response: Response<APIInterface.Model.CreateOnlineClassResult>
            ) {
                buttonCreateClass.isEnabled = true
                progressBar?.visibility = View.GONE
                Log.v("Upload", "success")
                if (response.isSuccessful) {
                    Toasty.success(
                        this@AddOnlineClassActivity,
                        "Updated Successfully !",
                        Toast.LENGTH_SHORT, true
                    ).show()

                    // Unlike the create path, no other screen is opened: the caller gets "success"
                    // and this screen closes.
                    val intent = Intent()
                    intent.putExtra("create_status", "success")
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    if (response.code() == 500) {
                        Toasty.error(
                            this@AddOnlineClassActivity,
                            "Server Error! Please Try again Later",
                            Toast.LENGTH_SHORT, true
                        ).show()
                    } else {
                        Toasty.error(
                            this@AddOnlineClassActivity,
                            "Failed to Create Online Class",
                            Toast.LENGTH_LONG, true
                        ).show()
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.CreateOnlineClassResult>,
                t: Throwable
            ) {
                Log.e("Upload error:", t.message)
                Toasty.error(
                    this@AddOnlineClassActivity,
                    R.string.no_network_message, Toast.LENGTH_SHORT, true
                ).show()
                progressBar?.visibility = View.GONE
                buttonCreateClass?.isEnabled = true
            }
        })
    }

    /**
     * Starts the resumable video upload and stores its TransferUtility and observer in the fields
     * used by pause, resume, cancel and UploadListener.
     */
    private fun uploadtos3(
        context: Context,
        file: File?,
        fileName: String
    ) {
        if (file != null) {
            textViewFilename?.setText(file.name)

            val clientConfiguration =
                ClientConfiguration()
            // Timeouts are in milliseconds: 30 s to connect and 300 s per socket read, giving room
            // for large video parts.
            clientConfiguration.connectionTimeout = 30 * 1000
            clientConfiguration.socketTimeout = 300 * 1000

            val credentialsProvider: AWSCredentialsProvider =
                StaticCredentialsProvider(
                    BasicAWSCredentials(
                        APIClient.accesskey,
                        APIClient.secretkey
                    )
                )

            val s3Client =
                AmazonS3Client(
                    credentialsProvider, Region.getRegion("us-east-1"), clientConfiguration
                )

            // The endpoint is replaced after the client is built, so uploads go to
            // APIClient.spaceregion_endpoint rather than the region's default host.
            s3Client.endpoint = APIClient.spaceregion_endpoint

            transferUtility =
                TransferUtility.builder()
                    .context(context)
                    .s3Client(s3Client)
                    .build()

            // The object is made publicly readable, with the progress and state handled by
            // UploadListener.
            observer = transferUtility!!.upload(
                APIClient.UPLOAD_BUCKET_NAME,
                "streams/$fileName.mp4",
                file,
                ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener()
            )
            textViewUploadStatus?.setText("")
            // isUploading and stream_id are set only once the upload has been handed to
            // TransferUtility; a null file leaves both as they were and just shows a toast.
            isUploading = true

            stream_id = fileName
        } else {
            Toast.makeText(context, "No File !", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Makes a MINI_KIND frame from the video, writes it as PNG into the cache under
     * "<fileName>.png" and uploads it to "previews/" with its own TransferUtility, separate from
     * the one held in the field.
     */
    private fun uploadThumbnailtos3(
        context: Context,
        file: File?,
        fileName: String
    ) {
        if (file != null) {
            val thumb =
                ThumbnailUtils.createVideoThumbnail(
                    file.path,
                    MediaStore.Video.Thumbnails.MINI_KIND
                )

            var thumbnailFile: File? = null
            // Any exception while writing is dropped; thumbnailFile is already assigned by then,
            // so the upload step below still runs.
            try {
                thumbnailFile = File(cacheDir, "$fileName.png")
                thumbnailFile.createNewFile()

                val bos =
                    ByteArrayOutputStream()
                // thumb can be null when no frame can be decoded; then nothing is compressed and
                // the cache file stays empty.
                thumb?.compress(Bitmap.CompressFormat.PNG, 0, bos)
                val bitmapdata = bos.toByteArray()

                val fos = FileOutputStream(thumbnailFile)
                fos.write(bitmapdata)
                fos.flush()
                fos.close()
            } catch (e: Exception) {
            }

            if (thumbnailFile != null) {
                val credentialsProvider: AWSCredentialsProvider =
                    StaticCredentialsProvider(
                        BasicAWSCredentials(
                            APIClient.accesskey,
                            APIClient.secretkey
                        )
                    )

                val s3Client =
                    AmazonS3Client(credentialsProvider, Region.getRegion("us-east-1"))

                s3Client.endpoint = APIClient.spaceregion_endpoint

                val transferUtility =
                    TransferUtility.builder()
                        .context(context)
                        .s3Client(s3Client)
                        .build()

                val observer = transferUtility.upload(
                    APIClient.UPLOAD_BUCKET_NAME,
                    "previews/$fileName.png",
                    thumbnailFile,
                    CannedAccessControlList.PublicRead
                )

                // The preview upload's listener does nothing, so its progress and errors never
                // reach the screen and pause, resume and cancel do not touch it.
                observer.setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    }

                    override fun onError(id: Int, ex: Exception) {
                    }
                })
            }
        }
    }

    /**
     * True while the video upload is paused or failed; set only by UploadListener and read by the
     * pause/resume button.
     */
    private var ispaused = false

    /**
     * Reflects video-upload events in the upload panel; it reads observer for byte counts, so it
     * is meant for the transfer held in that field.
     */
    inner class UploadListener : TransferListener {
        override fun onStateChanged(id: Int, state: TransferState?) {
            textViewUploadStatus?.text = state.toString()
            when (state) {
                // IN_PROGRESS shows the pause icon and clears ispaused, so the next tap pauses.
                TransferState.IN_PROGRESS -> {
                    imageViewVideoPauseResume?.visibility = View.VISIBLE
                    imageViewVideoPauseResume?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@AddOnlineClassActivity,
                            R.drawable.ic_pause_black_24dp
                        )
                    )
                    ispaused = false
                    textViewTransferRate?.text = getBytesString(observer!!.bytesTransferred) + "/" +
                            getBytesString(observer!!.bytesTotal)
                }
                TransferState.PAUSED -> {
                    imageViewVideoPauseResume?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@AddOnlineClassActivity,
                            R.drawable.ic_play_arrow_black_24dp
                        )
                    )
                    // PAUSED shows the play icon and sets ispaused, so the next tap resumes and
                    // reattaches this listener.
                    ispaused = true
                }
                TransferState.COMPLETED -> {
                    imageViewVideoPauseResume?.visibility = View.GONE
                    // Only COMPLETED clears isUploading, which unblocks createOnlineClass.
                    isUploading = false
                }
                TransferState.FAILED -> {
                    // FAILED is treated like a pause, so the button offers resume as the way to
                    // retry.
                    ispaused = true
                    imageViewVideoPauseResume?.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@AddOnlineClassActivity,
                            R.drawable.ic_play_arrow_black_24dp
                        )
                    )
                }
                else -> {
                }
            }
        }

        /**
         * The callback's own byte counts are not used; the text is rebuilt from observer's totals.
         */
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            textViewTransferRate?.let {
                it.text =
                    getBytesString(observer!!.bytesTransferred) + "/" +
                            getBytesString(observer!!.bytesTotal)
            }
        }

        override fun onError(id: Int, ex: Exception) {
            // Handle errors
            imageViewVideoPauseResume?.setImageDrawable(
                ContextCompat.getDrawable(
                    this@AddOnlineClassActivity,
                    R.drawable.ic_play_arrow_black_24dp
                )
            )
        }
    }

    /**
     * Divides by 1024 up to four times and returns the first result below 512 with two decimals.
     * Example: 1,048,576 bytes gives 1024 KB (not below 512), then 1.00 MB; 300 bytes gives "0.29
     * KB".
     */
    fun getBytesString(bytes: Long): String {
        val units = arrayOf("KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        // Pick the first unit in which the value drops below 512
        for (i in 0 until 4) {
            size /= 1024.0
            if (size < 512) {
                return String.format("%.2f", size) + " " + units[i]
            }
        }
        // Only values of 512 TB or more get past all four units, and they yield an empty string.
        return ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            this.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles two results: 123 from the class screen and SELECT_VIDEO from the video picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // When the class screen reports a creation, this screen forwards "success" to its own
            // caller and closes.
            if (data!!.hasExtra("create_status")) {
                val intent = Intent()
                intent.putExtra("create_status", "success")
                setResult(RESULT_OK, intent)
                finish()
            }
        } else if (requestCode == SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            Log.d("ddd", data?.data.toString())
            selectedVideoUri = data?.data

            try {
                if (selectedVideoUri == null) {
                    Log.d("ddd", "selected video path = null!")
                    Toasty.error(this, "Something went wrong !", Toast.LENGTH_SHORT).show()
                } else {
                    // The picked content is copied into the cache so it has a real file path for
                    // the size check, Glide, ThumbnailUtils and TransferUtility.
                    val file = readContentToFile(selectedVideoUri!!)
                    tempVideoFile = file
                    // Size is in binary megabytes: 524,288,000 bytes is exactly 500.0 and passes,
                    // anything larger only warns.
                    if (getSizeInMb(file) <= 500) {
                        getStreamKey(file)
                    } else {
                        Toasty.warning(
                            this,
                            "Please upload video below 500 Mb !",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Throws(IOException::class)
    private fun readContentToFile(uri: Uri) : File {
        // Taking File(...).name keeps only the last path segment, and empty, "." or ".." become
        // "Unknown", so the copy stays inside cacheDir.
        val name = File(getDisplayName(uri)).name
        val cacheFile = File(
            cacheDir,
            if (name.isEmpty() || name == "." || name == "..") "Unknown" else name
        )

        contentResolver.openInputStream(uri).use { input ->
            FileOutputStream(cacheFile, false).use { output ->
                var readLength: Int
                val buffer = ByteArray(1024)
                // Copies in 1 KB chunks until read returns -1; both streams are closed by use even
                // when a read or write throws.
                while (input!!.read(buffer).also { readLength = it } != -1) {
                    output.write(buffer, 0, readLength)
                }
            }
        }
        return cacheFile
    }

    /**
     * Reads the MediaStore DATA column for uri and returns the first row's value, or null if the
     * query returned no cursor.
     */
    fun getPath(uri: Uri?): String? {
        val projection =
            arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(uri, projection, null, null, null)
        if (cursor != null) {
            val column_index: Int = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        }
        return null
    }

    /**
     * Returns the provider's DISPLAY_NAME, or "Unknown" when there is no cursor, no row, a null
     * value or any exception.
     */
    private fun getDisplayName(uri: Uri): String {
        return try {
            val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
            contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst()) cursor.getString(nameIndex) else null
            } ?: "Unknown"
        } catch (ex: Exception) {
            "Unknown"
        }.toString()
    }

    /**
     * Returns 0.0 for a file that does not exist, so the size check lets a missing file through.
     */
    fun getSize(file: File): Double {
        var size = 0.0
        if (file.exists()) size = file.length().toDouble()
        return size
    }

    fun getSizeInKb(file: File): Double {
        val sizeInBytes = getSize(file)
        return sizeInBytes / 1024
    }

    fun getSizeInMb(file: File): Double {
        val sizeInKb = getSizeInKb(file)
        return sizeInKb / 1024
    }

    /**
     * The listener is detached first so later transfer events do not update the views of this
     * destroyed screen; the service is then stopped and the cached video copy deleted.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (observer != null) {
            observer!!.cleanTransferListener()
        }
        stopService(tsIntent)
        tempVideoFile?.delete()
    }
}
