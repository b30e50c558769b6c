/*
 * Lets a teacher create an assessment by choosing a subject and entering a topic, mark, date and
 * start and end times, attaching a question PDF and submitting it to the server. The subject
 * spinner is filled from a Retrofit call. The PDF comes either from a document picker or from
 * CreatePDFActivity, becomes a local File, and is uploaded through the AWS TransferUtility to an
 * object path built from the school id and the user id. The upload fills attachment_url at once
 * and sets isUploading until the transfer reports COMPLETED, and submission is refused while the
 * URL is empty or the upload is still running. A TransferService is started when the view is built
 * and stopped in onDestroy, which also deletes the temporary file.
 */
package com.valvirix.sactin.Assessment

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.TempExam.CreatePDFActivity

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnItemSelectedListener, but the spinner built in setupDivisionwiseSpinner gets its
 * own anonymous listener. Both sets of callbacks are empty, so the selection is only read when the
 * create button is pressed.
 */
class CreateTeacherAssessmentFragment : Fragment(),
    AdapterView.OnItemSelectedListener {
    lateinit var editTextDate: EditText
    lateinit var editTextStartTime: EditText
    lateinit var editTextEndTime: EditText
    lateinit var editTextMark: EditText
    lateinit var buttonCreateClass: AppCompatButton
    lateinit var textViewSubject: TextView
    lateinit var textViewTitle: TextView
    lateinit var textViewDescription: TextView
    lateinit var editTextTitle: EditText
    lateinit var editTextDescription: EditText
    lateinit var LayoutUploadButton: LinearLayout
    /**
     * Subjects for the spinner. getTeacherSubjects replaces the whole list and
     * setupDivisionwiseSpinner sorts it. Spinner position p maps to index p - 1 because position 0
     * is the placeholder.
     */
    var subjectList = ArrayList<SubjectModel>()
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a picked
     * document from a scanned PDF.
     */
    private val SELECT_PDF = 156
    private val CREATE_PDF = 1111
    /**
     * selectedPdf is the Uri returned by either flow. tempPdfFile is the local copy that gets
     * uploaded, and onDestroy deletes it.
     */
    private var selectedPdf: Uri? = null
    private var tempPdfFile: File? = null
    /**
     * Both are set in uploadtos3. observer stays null until an upload starts, so before then the
     * pause button does nothing and cancel only resets the layout and fields.
     */
    private var transferUtility: TransferUtility? = null
    private var observer: TransferObserver? = null
    lateinit var imageViewCancelUpload: ImageView
    lateinit var imageViewVideoPauseResume: ImageView
    /**
     * isUploading is true from the start of an upload until COMPLETED or cancel. ispaused decides
     * whether the pause/resume button pauses or resumes, and only the transfer state callbacks set
     * it, never the click itself.
     */
    private var isUploading: Boolean = false
    private var ispaused: Boolean = false
    /**
     * Public URL of the uploaded file, made of the bucket prefix plus the object path and filled
     * as soon as the upload starts. An empty value means no attachment and blocks submission.
     */
    private var attachment_url: String = ""
    lateinit var toolBarLayout: Toolbar
    lateinit var mClass: AssessmentModel
    lateinit var assessment_details: AssessmentModel
    lateinit var toolbarLayout: Toolbar
    /**
     * Intent for TransferService, kept so that onDestroy stops the same service. It is lateinit
     * and assigned in initTransferService.
     */
    lateinit var tsIntent: Intent


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * Binds every view first, because the setup helpers and click listeners write into these
     * lateinit fields. It then starts the transfer service, presets the date and times, wires the
     * buttons and requests the subject list, whose response fills the spinner later.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title="New Assessments"
        // Inflate the layout for this fragment
        val view:View =inflater.inflate(R.layout.fragment_create_teacher_assessment,container,false)
        textViewSubject=view.findViewById(R.id.textViewSubject)
        textViewTitle=view.findViewById(R.id.textViewTitle)
        textViewDescription=view.findViewById(R.id.textViewDescription)
        editTextTitle=view.findViewById(R.id.editTextTitle)
        editTextDescription=view.findViewById(R.id.editTextDescription)
        editTextDate=view.findViewById(R.id.editTextDate)
        editTextStartTime=view.findViewById(R.id.editTextStartTime)
        editTextEndTime=view.findViewById(R.id.editTextEndTime)
        editTextMark=view.findViewById(R.id.editTextMark)
        buttonCreateClass=view.findViewById(R.id.buttonCreateClass)
        LayoutUploadButton=view.findViewById(R.id.layout_upload_button)
        imageViewCancelUpload=view.findViewById(R.id.imageViewCancelUpload)
        imageViewVideoPauseResume=view.findViewById(R.id.imageViewVideoPauseResume)

        toolbarLayout=view.findViewById(R.id.toolbarLayout)
        toolbarLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override  fun onClick(view:View) {
                activity?.onBackPressed()
            }
        })
        // Runs before any upload so that TransferUtility has its service running. On Android O and
        // later the service runs in the foreground.
        initTransferService()
        setupDatePicker()
        setupTimePickers()
        buttonCreateClass.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view:View){
                Log.d("data","hytyhtjyt")
                // Disabled to block a second submit while a request is in flight. Every early
                // return in createTeacherAssessment, and every network callback that still has a
                // view, turns it back on.
                buttonCreateClass.isEnabled=false
                createTeacherAssessment()
            }
        })
        getTeacherSubjects()
        LayoutUploadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                context?.let {
                    showChooseDialog(it)
                }
            }
        })
        imageViewCancelUpload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Cancel returns to the picker layout and clears selectedPdf, attachment_url and
                // isUploading, so createTeacherAssessment will again ask for an attachment. If an
                // observer exists, its transfer is cancelled by id.
                requireView().findViewById<ConstraintLayout>(R.id.layoutUploading)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layoutUploadPicker)?.visibility = View.VISIBLE

                selectedPdf = null
                attachment_url = ""
                isUploading = false
                observer?.let {
                    transferUtility?.cancel(it.id)
                }
            }
        })
        imageViewVideoPauseResume.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // ispaused is not flipped here, because the PAUSED and IN_PROGRESS callbacks set
                // it. After a resume, a fresh UploadListener is attached to the observer.
                observer?.let {
                    if (!ispaused) {
                        transferUtility?.pause(it.id)
                    } else {
                        transferUtility?.resume(it.id)
                        it.setTransferListener(UploadListener())
                    }
                }
            }

        })

        return view
    }
    /**
     * Offers two choices. Index 0 opens the system document picker and index 1 opens
     * CreatePDFActivity, and both results come back through onActivityResult.
     */
    private fun showChooseDialog(context: Context) {

        val choice = arrayOf("Select PDF", "Scan")
        val style =
            AlertDialog.Builder(context)
        style.setTitle("Add Attachment")
        style.setItems(choice) { dialog, which ->
            when (which) {
                0 -> selectPdf()
                1 -> createPdf()
            }
        }
        val ad = style.create()
        ad.show()

    }

    /**
     * ACTION_GET_CONTENT filtered to application/pdf. The result is a content Uri, which
     * onActivityResult copies into the cache before the upload.
     */
    fun selectPdf(){
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        startActivityForResult(intent, SELECT_PDF)
    }

    /**
     * The result is expected to carry a "pdf_uri" string extra. onActivityResult parses it and
     * uses its path directly as a File.
     */
    fun createPdf() {
        this.startActivityForResult(
            Intent(
                requireActivity(),
                CreatePDFActivity::class.java
            ),
            CREATE_PDF
        )
    }
    /**
     * Validates the form in this order: subject, topic, mark, attachment. It stops at the first
     * failure and re-enables the button, and the description may be empty. When all checks pass,
     * it posts the subject's class_id, division_id and id with the attachment URL, mark, start and
     * end datetimes, description and title.
     */
    private fun createTeacherAssessment() {
        val subSpinner = requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        // Position 0 is the "Select Subject" placeholder, so any position at or below it counts as
        // no choice.
        if(subSpinner.selectedItemPosition  <= 0){
            Toast.makeText(requireActivity(), "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            buttonCreateClass.isEnabled = true
            return
        }

        val title = editTextTitle.text.toString().trim();
        val mark = editTextMark.text.toString().trim();
        val description = editTextDescription.text.toString().trim();
        val start_time = editTextStartTime.text.toString().trim();
        val end_time = editTextEndTime.text.toString().trim();
        val temp_date = editTextDate.text.toString().trim();
        // The date field shows "dd MMM, yyyy" text. Here it is converted to "yyyy-MM-dd" so it can
        // be joined with the times below.
        val date = SMSUtils.changeDateFormat("dd MMM, yyyy","yyyy-MM-dd",temp_date)
        if (title.isEmpty()) {
            editTextTitle.error = "Please Enter A Topic"
            editTextTitle.requestFocus()
            buttonCreateClass.isEnabled=true
            return
        }

        if (mark.isEmpty()) {
            editTextMark.error = "Please Enter Mark"
            editTextMark.requestFocus()
            buttonCreateClass.isEnabled=true
            return
        }

        // Also refuses while isUploading is true, because attachment_url is filled when the upload
        // starts, not when it ends.
        if (attachment_url.isEmpty() || isUploading) {
            Toast.makeText(requireActivity(), "Please use attachment !", Toast.LENGTH_SHORT).show()
            buttonCreateClass.isEnabled=true
            return
        }
        // Offset past the placeholder: spinner position 3 picks subjectList[2], the third subject
        // in sorted order.
        val current_subject = subjectList.get(subSpinner.selectedItemPosition-1)

        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        val retrofit = APIClient.getInstance()!!.getClient(requireActivity())
        val apiinteface =
            retrofit!!.create(APIInterface::class.java)
        // Start and end are sent as "<yyyy-MM-dd> HH:mm:00". For example, a start time of 09:30
        // becomes "<date> 09:30:00".
        apiinteface.createTeacherAssessment(
            current_subject.class_id,current_subject.division_id,current_subject.id,attachment_url,mark,"$date $start_time:00","$date $end_time:00",description,title
        ).enqueue(object : Callback<APIInterface.Model.CreateAssessmentResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateAssessmentResult>,
                response: Response<APIInterface.Model.CreateAssessmentResult>
            ) {
                // Set before the view check, so the assessment list is told to reload even if this
                // fragment's view is already gone.
                if (response.isSuccessful) TeacherAssessmentFragment.shouldReload = true
                // The response can arrive after the view is destroyed, and returning here avoids
                // touching views that no longer exist.
                if (view == null) return
                buttonCreateClass.isEnabled=true
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                Log.v("Upload", "success")
                if (response.isSuccessful) {

                    val model = response.body()!!
                    val responseMessage = model.message
                    Toast.makeText(requireActivity(), responseMessage, Toast.LENGTH_SHORT).show()
                    // On success the server's message is shown and this screen is popped off the
                    // navigation back stack.
                    findNavController().popBackStack()
                } else {
                    Toast.makeText(requireActivity(), "Something went wrong", Toast.LENGTH_SHORT).show()

                }
            }

            override fun onFailure(call: Call<APIInterface.Model.CreateAssessmentResult>, t: Throwable) {
                Log.e("Upload error:", t.message)
                if (view == null) return
                context?.let{
                    Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                buttonCreateClass.isEnabled=true
            }
        })

    }
    /**
     * Builds the TransferService intent. On API 26 and later it creates a notification channel
     * with a new random id on each call, attaches a notification, a notification id and a removal
     * flag as extras, and starts the service in the foreground. On older versions it starts it as
     * a plain service.
     */
    fun initTransferService(){
        this.tsIntent = Intent(requireActivity(), TransferService::class.java)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ONE_ID = UUID.randomUUID().toString()
            val pendingIntent:PendingIntent = PendingIntent.getActivity(requireActivity(), 0, tsIntent, 0)
            val notificationChannel =
                NotificationChannel(CHANNEL_ONE_ID, "Transfer Service Channel", NotificationManager.IMPORTANCE_DEFAULT)
            val manager:NotificationManager? = requireContext().getSystemService(NotificationManager::class.java)
                manager?.createNotificationChannel(notificationChannel)
            val notification =
                Notification.Builder(requireActivity(), CHANNEL_ONE_ID)
                    .setContentTitle("Transfer Service Notification")
                    .setContentText("Transfer Service Ids Running")
                    .setContentIntent(pendingIntent)
                    .build()
            tsIntent.putExtra("notification", notification)
            tsIntent.putExtra("ongoing-notification-id", 15)
            tsIntent.putExtra("remove-notification", true)
            requireContext().startForegroundService(tsIntent)
        }else {
            requireContext().startService(tsIntent)
        }
    }
    /**
     * Fills the date field with today and opens a DatePickerDialog on click. year, month and day
     * are captured vars, so the dialog reopens at the last picked date.
     */
    fun setupDatePicker(){
        val cal: Calendar = Calendar.getInstance()
        var year: Int = cal.get(Calendar.YEAR)
        // Calendar months are 0-based. MONTH 0 is shown as 1 in the text, and month - 1 turns it
        // back into 0 for the dialog.
        var month: Int = cal.get(Calendar.MONTH) + 1
        var day: Int = cal.get(Calendar.DAY_OF_MONTH)
        var temp = "$day-$month-$year"
        editTextDate.setText( SMSUtils.changeDateFormat("dd-MM-yyyy","dd MMM, yyyy",temp))
        editTextDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                DatePickerDialog(
                    requireActivity(),
                    DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                        year = selectedYear
                        month = selectedMonth + 1
                        day = selectedDay
                        val picked = "$day-$month-$year"
                        editTextDate.setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", picked))
                    },
                    year,
                    month - 1,
                    day
                ).show()
            }
        })
    }
    /**
     * Both time fields start at the current HH:mm. The two listeners and both dialogs share one
     * Calendar, so after a start time is picked, the end dialog opens at that same hour and
     * minute, and the reverse holds too.
     */
    fun setupTimePickers(){

        val cal: Calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("HH:mm")
        editTextStartTime.setText(sdf.format(cal.time))
        editTextEndTime.setText(sdf.format(cal.time))

        // Uses the 24-hour format, so hour 9 and minute 5 are written as "09:05".
        val timeStartListener=object  : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(p0: TimePicker?, hourOfDay: Int, minute: Int) {
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                val sdf = SimpleDateFormat("HH:mm")
                editTextStartTime.setText(sdf.format(cal.time))
            }
        }
        val timeEndListener=object  : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(p0: TimePicker?, hourOfDay: Int, minute: Int) {
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                val sdf = SimpleDateFormat("HH:mm")
                editTextEndTime.setText(sdf.format(cal.time))
            }
        }
        editTextStartTime.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                TimePickerDialog(
                    requireActivity(),
                    timeStartListener,
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    true
                ).show()
            }
        })
        editTextEndTime.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                TimePickerDialog(
                    requireActivity(),
                    timeEndListener,
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    true
                ).show()
            }
        })

    }
    /**
     * Sorts subjects by class_id and then division_id, builds the labels with a placeholder at
     * index 0, and sets the adapter. The labels become "Select Subject" followed by
     * "<subject_name> (<class_name> <division_name>)" for each subject in sorted order.
     */
    private fun setupDivisionwiseSpinner() {
        subjectList.sortWith(
            compareBy<SubjectModel>(
                { it.class_id },
                { it.division_id }
            )
        )

        // One slot more than the list, for the placeholder. Label i+1 describes subjectList[i],
        // and createTeacherAssessment relies on that.
        val listForSpinner = Array<String>(subjectList.size+1){""}
        listForSpinner[0]="Select Subject"
        for(i in subjectList.indices){
            listForSpinner[i+1]= subjectList[i].subject_name + " ("+subjectList[i].class_name + " " + subjectList[i].division_name +")"
        }

        // If the fragment is detached, the adapter is null and the spinner is left without one.
        val spinnerArrayAdapter = activity?.let {
            ArrayAdapter<String>(
                it,
                android.R.layout.simple_spinner_item,
                listForSpinner
            )
        }
        spinnerArrayAdapter?.setDropDownViewResource(R.layout.spinner_item)
        requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
            ?.let { spinner ->
                spinner.adapter = spinnerArrayAdapter
            }
        val subSpinner = requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        subSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, p2: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
    /**
     * Fetches the teacher's subjects, replaces subjectList with the response data and rebuilds the
     * spinner. On failure it only hides the progress bar and shows a network error toast.
     */
    private fun getTeacherSubjects(){
        val retrofit = APIClient.getInstance()!!.getClient(requireActivity())
        val apiinteface =
            retrofit!!.create(APIInterface::class.java)
        apiinteface.getTeacherSubjectList()
            .enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.TeacherSubjectResult>,
                    response: Response<APIInterface.Model.TeacherSubjectResult>
                ) {
                    // Skips all work if the view was destroyed before the response arrived.
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    if (response.isSuccessful) {

                        val model = response.body()!!
                        val mSubjectList = model.data
                        this@CreateTeacherAssessmentFragment.subjectList = mSubjectList
                        setupDivisionwiseSpinner()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    Toasty.error(requireActivity(),R.string.no_network_message, Toast.LENGTH_SHORT,true).show()
                }
            })

    }
    /**
     * Shows the progress bar and requests a stream key. On success it switches to the uploading
     * layout and loads the given file into the thumbnail ImageView with Glide.
     */
    private fun getStreamKey(file: File){
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val retrofit = APIClient.getInstance()!!.getClient(requireActivity())
        val apiinteface =
            retrofit!!.create(APIInterface::class.java)
        apiinteface.generateStreamKey()
            .enqueue(object : Callback<APIInterface.Model.GetStreamKeyResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetStreamKeyResult>,
                    response: Response<APIInterface.Model.GetStreamKeyResult>
                ) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    if (response.isSuccessful) {
                        requireView().findViewById<ConstraintLayout>(R.id.layoutUploading)?.visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layoutUploadPicker)?.visibility = View.GONE

                        if(requireView().findViewById<ImageView>(R.id.imageViewVideoThumbnail) != null) {
                            Glide.with(requireActivity())
                                .load(file)
                                .into(requireView().findViewById<ImageView>(R.id.imageViewVideoThumbnail))
                        }
                        val model = response.body()!!
                        model.data
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetStreamKeyResult>, t: Throwable) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    Toasty.error(requireActivity(),R.string.no_network_message, Toast.LENGTH_SHORT,true).show()
                }
            })
    }
    /**
     * Stores the current attachment_url under the key "stream_id".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("stream_id",attachment_url)
    }

    /**
     * Creates an S3 client with static credentials from APIClient, a 30 s connect timeout, a 300 s
     * socket timeout and APIClient's endpoint. It then starts a public-read upload of file to
     * filepath. A null file only shows a toast and leaves the state unchanged.
     */
    private fun uploadtos3(context: Context?, file: File?, filepath: String) {
        if(file!=null) {
            requireView().findViewById<TextView>(R.id.textViewFilename)?.text = file.name
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.connectionTimeout = 30000
            clientConfiguration.socketTimeout = 300000

            val credentialsProvider =
                StaticCredentialsProvider(BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey))
            val s3Client =
                AmazonS3Client(credentialsProvider, Region.getRegion("us-east-1"), clientConfiguration)

            s3Client.setEndpoint(APIClient.spaceregion_endpoint)
            transferUtility = TransferUtility.builder().context(context)
                .s3Client(s3Client)
                .build()


            // Each call builds a new TransferUtility and observer and replaces the previous ones,
            // so cancel and pause act only on the latest.
            observer = transferUtility!!.upload(
                APIClient.FILE_UPLOAD_BUCKET_NAME,
                filepath,
                file, ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener()
            )
            requireView().findViewById<TextView>(R.id.textViewUploadStatus)?.text = ""

            this.isUploading = true;
            // Set as soon as the transfer is queued: FILE_UPLOAD_BUCKET followed by an object path
            // such as "<school>/assessment/questions/QUS_<user>_<millis>.pdf".
            attachment_url = APIClient.FILE_UPLOAD_BUCKET + filepath
        }else{
            Toast.makeText(context,"No File !",Toast.LENGTH_LONG).show()
        }
    }

    /**
     * An inner class so it can reach the fragment's views and fields. Its callbacks call
     * requireView, so they expect the view to exist.
     */
    inner class UploadListener : TransferListener {
        /**
         * Reads the observer's own counters rather than the callback arguments. With 1,572,864 of
         * 3,145,728 bytes done, it shows "1.50 MB/3.00 MB".
         */
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            requireView().findViewById<TextView>(R.id.textViewTransferRate)?.text =
                getBytesString(observer!!.bytesTransferred) + "/" + getBytesString(observer!!.bytesTotal)


        }

        /**
         * Writes the raw state name to the status text, then updates the pause/resume icon and
         * flags.
         */
        override fun onStateChanged(id: Int, state: TransferState?) {
            requireView().findViewById<TextView>(R.id.textViewUploadStatus)?.text = state.toString()
            when (state) {
                TransferState.IN_PROGRESS -> {
                    imageViewVideoPauseResume.visibility = View.VISIBLE
                    imageViewVideoPauseResume.setImageDrawable(
                        activity?.let { ContextCompat.getDrawable(it, R.drawable.ic_pause_black_24dp) })
                    ispaused = false
                    requireView().findViewById<TextView>(R.id.textViewTransferRate)?.text =
                        getBytesString(observer!!.bytesTransferred) + "/" + getBytesString(observer!!.bytesTotal)
                }
                TransferState.PAUSED -> {
                    imageViewVideoPauseResume.setImageDrawable(
                        activity?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_arrow_black_24dp) })
                    ispaused = true
                }
                // COMPLETED only clears isUploading and hides the button, and that is what lets
                // createTeacherAssessment accept the attachment.
                TransferState.COMPLETED -> {

                    imageViewVideoPauseResume.visibility = View.GONE
                    isUploading = false;


                }
                // A failed transfer is treated as paused, so the next press of the button calls
                // resume on it.
                TransferState.FAILED -> {
                    ispaused = true
                    imageViewVideoPauseResume.setImageDrawable(
                        activity?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_arrow_black_24dp) })
                }
                else -> {
                }
            }

        }

        override fun onError(id: Int, ex: Exception) {
            imageViewVideoPauseResume.setImageDrawable(
                activity?.let { ContextCompat.getDrawable(it, R.drawable.ic_play_arrow_black_24dp) })
        }
    }

    /**
     * Divides by 1024 up to four times and stops at the first value under 512, labelling it with
     * the matching unit. 300,000 gives 292.97 KB. 1,572,864 gives 1536 after one step, which is
     * not under 512, and 1.50 MB after two. Values under one KB still show in KB, so 100 bytes
     * gives 0.10 KB. A value still at 512 or more after the TB step returns an empty string.
     */
    fun getBytesString(bytes: Long): String {
        val quantifiers = arrayOf("KB", "MB", "GB", "TB")
        var speedNum = bytes.toDouble()
        for (i in 0..3) {
            speedNum /= 1024.0
            if (speedNum < 512) {
                return String.format("%.2f", speedNum) + " " + quantifiers[i]
            }
        }
        return ""
    }
    /**
     * Copies a content Uri into the app cache under its display name and returns that file,
     * overwriting any file with the same name. File(...).name keeps only the last path segment,
     * and an empty, "." or ".." name becomes "Unknown". A null input stream throws on the first
     * read, and onActivityResult catches that.
     */
    private fun readContentToFile(context: Context, uri: Uri): File {
        val fileName = File(getDisplayName(uri)).name
            .takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "Unknown"
        val file = File(context.cacheDir, fileName)

        // FileOutputStream 을 통해 파일에 내용 쓰기
        context.contentResolver.openInputStream(uri).use { input ->
            FileOutputStream(file, false).use { output ->
                val buffer = ByteArray(1024)
                var length: Int
                while (input!!.read(buffer).also { length = it } != -1) {
                    output.write(buffer, 0, length)
                }
            }
        }

        return file
    }
    /**
     * Queries the MediaStore DATA column for uri and returns the value in the first row, or null
     * if the query gives no cursor.
     */
    fun getPath(uri:Uri):String? {
        val projection = arrayOf<String>(MediaStore.Images.Media.DATA)
        val cursor:Cursor? = requireActivity().managedQuery(uri, projection, null, null, null)
        if(cursor!=null)
        {
            val column_index:Int = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else
            return null;
    }
    /**
     * Returns the DISPLAY_NAME of uri, or "Unknown" when the query returns null, has no rows or
     * throws.
     */
    @SuppressLint("Range", "Recycle")
    private fun getDisplayName(uri: Uri): String {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        try {
            requireContext().contentResolver.query(uri, projection, null, null, null)
                ?.use { cursor ->
                    val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    return if (cursor.moveToFirst()) {
                        cursor.getString(nameIndex)
                    } else "Unknown"
                }
        } catch (e: java.lang.Exception) {
            return "Unknown"
        }

        return "Unknown"
    }
    /**
     * Length in bytes as a Double, or 0 for a missing file.
     */
    val File.size: Double
        get() {
            if(!exists()){
                return 0.toDouble()
            }else{
                return length().toDouble()
            }
        }
    /**
     * sizeInKb divides by 1024 once and sizeInMb twice, so 2,097,152 bytes is 2048.0 KB and 2.0
     * MB.
     */
    val File.sizeInKb: Double
        get() {
            var initital =  size
            return initital/1024
        }
    val File.sizeInMb: Double
        get() {
            var initital =  sizeInKb
            return initital/1024
        }
    /**
     * Both branches build an object path from the school id, user id and current millis, switch to
     * the uploading layout and call uploadtos3. A picked document is copied into the cache first,
     * while a scanned one is opened straight from the path in its "pdf_uri" extra. Any exception
     * inside either try ends in an "Error" toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_PDF && resultCode == RESULT_OK) {
            Log.d("ddd",data?.data.toString())
            selectedPdf = data?.data //The uri with the location of the file
            try {
                // readContentToFile runs on the main thread, and the result is null only when
                // there is no context.
                tempPdfFile = context?.let { readContentToFile(it, selectedPdf!!) }
                if (tempPdfFile != null && getContext() != null) {

                    val file_name = "QUS_"+SharedPrefManager.getInstance(requireContext()).user.id+"_"+System.currentTimeMillis()+".pdf"
                    val fie_path =SMSUtils.school_Id+ "/assessment/questions/"+file_name
                    Log.d("file name",fie_path)
                    requireView().findViewById<ConstraintLayout>(R.id.layoutUploading)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layoutUploadPicker)?.visibility = View.GONE
                    uploadtos3(activity, tempPdfFile, fie_path)

                } else {
                    getContext()?.let{
                        Toasty.error(it,"Something Went Wrong !",Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                getContext()?.let {
                    Toasty.error(it,"Error",Toast.LENGTH_SHORT).show()
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == CREATE_PDF) {
            // The scan activity returns its file location as a string extra, and only the path
            // part is used for the File.
            selectedPdf = Uri.parse(data!!.getStringExtra("pdf_uri"))
            try {
                tempPdfFile = if (selectedPdf != null) {File(selectedPdf!!.path)} else {null}
                if (tempPdfFile != null && getContext() != null) {

                    val file_name = "QUS_"+SharedPrefManager.getInstance(requireContext()).user.id+"_"+System.currentTimeMillis()+".pdf"
                    val fie_path = SMSUtils.school_Id+"/assessment/questions/"+file_name
                    Log.d("file name",fie_path)
                    requireView().findViewById<ConstraintLayout>(R.id.layoutUploading)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layoutUploadPicker)?.visibility = View.GONE
                    uploadtos3(activity, tempPdfFile, fie_path)
                } else {
                    getContext()?.let{
                        Toasty.error(it,"Something Went Wrong !",Toast.LENGTH_SHORT).show()
                    }
                }
            }catch (e:Exception){
                getContext()?.let {
                    Toasty.error(it,"Error",Toast.LENGTH_SHORT).show()
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Detaches the listener, stops the transfer service started in onCreateView and deletes the
     * temporary copy. tsIntent is lateinit and is set in initTransferService.
     */
    override fun onDestroy() {
        super.onDestroy()
        observer?.cleanTransferListener()
        activity?.stopService(tsIntent)
        tempPdfFile?.delete()
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    companion object {

        /**
         * Creates the fragment with no arguments, and onCreate reads none.
         */
        @JvmStatic fun newInstance() =
            CreateTeacherAssessmentFragment()
    }
}
