/*
 * Collects a visitor's details in a form, lets the user pick two gallery images, a date and two
 * times through platform dialogs, and submits everything as one multipart Retrofit request.
 * onCreateView binds the widgets into lateinit fields, and onActivityCreated then attaches click
 * listeners that open the pickers. The picker callbacks write formatted text back into the fields,
 * and onActivityResult stores the chosen image URIs. createVisitorRecord reads the fields, checks
 * the required ones, builds optional image parts and enqueues the call, whose success pops the
 * navigation back stack.
 */
package com.valvirix.sactin.VisitorRecord

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TimePicker
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateVisitorsResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.io.InputStream
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing OnDateSetListener lets the date dialog be built with this, so the chosen date
 * arrives in onDateSet.
 */
class CreateVisitorFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * The widget fields are assigned in onCreateView, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageView: ImageView
    lateinit var imageView2: ImageView
    lateinit var etName: EditText
    lateinit var etNumber: EditText
    lateinit var etPurpose: EditText
    lateinit var etEmail: EditText
    lateinit var etDate: EditText
    lateinit var etNumberOfPeople: EditText
    lateinit var etIntime: EditText
    lateinit var etOuttime: EditText
    lateinit var etSource: EditText
    lateinit var etNotes: EditText
    lateinit var btCreateVisitorrecord: Button
    lateinit var progressBar: ProgressBar

    /**
     * Assigned only from a successful response body, just before it is shown in a toast.
     */
    lateinit var message: String

    /**
     * Request codes that onActivityResult uses to tell which image view a gallery result belongs
     * to.
     */
    private val PICK_IMAGE = 100
    private val PICK_IMAGE2 = 200
    /**
     * Each URI stays null until a gallery pick returns RESULT_OK, and a null URI means
     * createVisitorRecord sends no part for that image.
     */
    var imageUri: Uri? = null
    var imageUri2: Uri? = null

    /**
     * day to minute hold the current calendar values used to seed the dialogs, while the
     * my-prefixed fields hold what the user picked; both time listeners share myHour and myMinute,
     * so those hold whichever time was set last.
     */
    var day = 0
    var month: Int = 0
    var year: Int = 0
    var hour: Int = 0
    var minute: Int = 0
    var myDay = 0
    var myYear = 0
    var myMonth = 0
    var myHour = 0
    var myMinute = 0

     /**
      * Writes hour and minute without zero padding, so 9 and 5 become "9:5", and clears any "enter
      * outtime" error left by validation.
      */
     var outTimeListener: TimePickerDialog.OnTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
        override public fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            myHour = hourOfDay
            myMinute = minute
            etOuttime.setText( "$myHour:$myMinute" )
            etOuttime.error = null
        }
    }

    /**
     * Same format as the out-time listener, but it fills and clears the in-time field.
     */
    var inTimeListener: TimePickerDialog.OnTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
        override public fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            myHour = hourOfDay
            myMinute = minute
            etIntime.setText( "$myHour:$myMinute" )
            etIntime.error = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_create_visitor, container, false)
        imageView = view.findViewById(com.valvirix.sactin.depaulnh.R.id.imageView)
        imageView2 = view.findViewById(R.id.imageView2)
        etName = view.findViewById(R.id.et_name)
        etNumber = view.findViewById(R.id.et_number)
        etPurpose = view.findViewById(R.id.et_purpose)
        etEmail = view.findViewById(R.id.et_email)
        etNumberOfPeople = view.findViewById(R.id.et_number_of_people)
        etSource = view.findViewById(R.id.et_source)

        etDate = view.findViewById(R.id.et_date)
        etIntime = view.findViewById(R.id.et_Intime)
        etOuttime = view.findViewById(R.id.et_Outtime)

        etNotes = view.findViewById(R.id.et_notes)

        btCreateVisitorrecord = view.findViewById(R.id.bt_createvisitorrecord)

        btCreateVisitorrecord = view!!.findViewById(R.id.bt_createvisitorrecord)
        progressBar = view.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        return view
    }

    /**
     * Runs after onCreateView, so every lateinit widget is already bound when the listeners are
     * attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.title="CREATE VISITOR RECORD"

        // Opens the image gallery; the picked image comes back through onActivityResult under
        // PICK_IMAGE.
        imageView.setOnClickListener {
            var gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE)
        }

        imageView2.setOnClickListener {
            var gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE2)
        }

        // Seeds the dialog with today's date; Calendar.MONTH is zero-based, which matches what
        // DatePickerDialog expects.
        etDate.setOnClickListener {
            val cal=Calendar.getInstance()
            day=cal.get(Calendar.DAY_OF_MONTH)
            month=cal.get(Calendar.MONTH)
            year=cal.get(Calendar.YEAR)
            // context is null once the fragment is detached, and then no dialog is shown.
            val dialig= context?.let { it1-> android.app.DatePickerDialog(it1, this, year, month, day) }
            dialig?.show()
        }

        etIntime.setOnClickListener {
            val calendar=Calendar.getInstance()
            hour=calendar.get(Calendar.HOUR)
            minute=calendar.get(Calendar.MINUTE)

            // The dialog's clock style follows the device's 24-hour setting.
            var timePicker=TimePickerDialog(context,inTimeListener,hour,minute,android.text.format.DateFormat.is24HourFormat(activity))
            timePicker.show()
        }

        etOuttime.setOnClickListener {
            val calendar=Calendar.getInstance()
            hour=calendar.get(Calendar.HOUR)
            minute=calendar.get(Calendar.MINUTE)

            var timePicker=TimePickerDialog(context,outTimeListener,hour,minute,android.text.format.DateFormat.is24HourFormat(activity))
            timePicker.show()
        }

        // The record is submitted only while the fragment has a context.
        btCreateVisitorrecord!!.setOnClickListener {
            context?.let { it1 -> createVisitorRecord(it1) }
        }
    }

    /**
     * Checks name, number, purpose, date, in-time and out-time in that order and stops at the
     * first empty one. Email, source, number of people and notes are optional and may be sent as
     * empty strings.
     */
    fun createVisitorRecord(context: Context) {
        val name = etName.text.toString().trim()
        val number = etNumber.text.toString().trim()
        val purpose = etPurpose.text.toString().trim()
        val email = etEmail.text.toString().trim()
        val date = etDate.text.toString().trim()
        val intime = etIntime.text.toString().trim()
        val outtime = etOuttime.text.toString().trim()
        val source = etSource.text.toString().trim()
        val number_of_people = etNumberOfPeople.text.toString().trim()
        val notes = etNotes.text.toString().trim()

        // With both name and number empty, only the name field gets an error, and only the name
        // field requests focus.
        if (name.isEmpty()) {
            etName.error = "enter name"
            etName.requestFocus()
            return
        }
        if (number.isEmpty()) {
            etNumber.error = "enter number"
            return
        }
        if (purpose.isEmpty()) {
            etPurpose.error = "enter purpose"
            return
        }
        if (date.isEmpty()) {
            etDate.error = "enter date"
            return
        }
        if (intime.isEmpty()) {
            etIntime.error = "enter intime"
            return
        }
        if (outtime.isEmpty()) {
            etOuttime.error = "enter outtime"
            return
        }

        var apiService: APIInterface? = null
        var call: Call<CreateVisitorsResult>? = null

        // Both photos are optional; a part stays null when no image was picked
        var ID_proofImage: MultipartBody.Part? = null
        // The whole image is read into memory, and the part's type comes from
        // SMSUtils.getMimeType, while its filename is fixed at "image.jpg" whatever the real type
        // is.
        if (imageUri != null) {
            val iStream: InputStream = context.contentResolver.openInputStream(imageUri!!)!!
            val inputData: ByteArray = iStream.readBytes()
            var mime = SMSUtils.getMimeType(context, imageUri!!)
            ID_proofImage = MultipartBody.Part.createFormData(
                "id_proof_photo",
                "image.jpg",
                RequestBody.create(MediaType.parse(mime), inputData)
            )
        }
        // Same handling as the ID proof image, but it is sent under the "photo" field.
        var Photo: MultipartBody.Part? = null
        if (imageUri2 != null) {
            val iStream: InputStream = context.contentResolver.openInputStream(imageUri2!!)!!
            val inputData: ByteArray = iStream.readBytes()
            var mime = SMSUtils.getMimeType(context, imageUri2!!)
            Photo = MultipartBody.Part.createFormData(
                "photo",
                "images.jpg",
                RequestBody.create(MediaType.parse(mime), inputData)
            )
        }

        // The call is built only when the fragment has an activity; otherwise call stays null and
        // the enqueue below does nothing.
        progressBar.visibility = View.VISIBLE
        activity?.let {
            run {
                val retrofit =
                    APIClient.getInstance()!!.getClient(it)!!
                apiService = retrofit.create(APIInterface::class.java)
                call = apiService!!.createVisitorRecord(
                    source,
                    purpose,
                    name,
                    email,
                    number,
                    number_of_people,
                    date,
                    intime,
                    outtime,
                    notes,
                    ID_proofImage,
                    Photo
                )
            }
        }
        // Retrofit runs the request in the background and delivers these callbacks on the Android
        // main thread, so the views can be updated here.
        call?.enqueue(object : Callback<CreateVisitorsResult> {
            override fun onResponse(
                call: Call<CreateVisitorsResult>,
                response: Response<CreateVisitorsResult>
            ) {
                // A 2xx response shows the server's message and returns to the previous
                // destination. Any other status only hides the progress bar, and the form stays as
                // it was.
                if (response.isSuccessful) {
                    progressBar.visibility = View.GONE
                    message = response.body()!!.message
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    findNavController().popBackStack()
                } else {
                    progressBar.visibility = View.GONE
                }
            }

            // Reached on network or conversion errors; it hides the progress bar and shows no
            // message.
            override fun onFailure(call: Call<CreateVisitorsResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                call.cancel()
            }
        })
    }

    /**
     * month is zero-based, so it is shifted by one; day 7 with month index 2 gives text starting
     * "7:3:".
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        myDay=dayOfMonth
        myYear=year
        myMonth=month
        etDate.setText("$myDay:${myMonth + 1}:$myYear")
        etDate.error = null
    }

    /**
     * Results other than RESULT_OK, such as a cancelled pick, leave the earlier URI and preview
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE) {
            imageUri = data?.data!!

            // Glide shows the empty profile drawable as a placeholder while the picked image
            // loads.
            Glide.with(this)
                .load(imageUri)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageView)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE2) {
            imageUri2 = data?.data!!

            Glide.with(this)
                .load(imageUri2)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageView2)
        }
    }

    /**
     * newInstance ignores both parameters and returns a new fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CreateVisitorFragment()
    }
}
