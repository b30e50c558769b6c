/*
 * Shows a form for creating a newsletter and submits it to the server through Retrofit. The
 * newsletter is either a picked image or a video link, with content text, a start date, an end
 * date and an optional class-division target. onCreateView binds the views and wires the
 * image/video toggle and the create button. onActivityCreated wires the toolbar back action, the
 * gallery picker and the date dialogs, fills both dates with today and starts loading
 * classDivisionList into the spinner. createNewsLetter then reads those fields, imageUri and the
 * spinner position, sends a multipart request and pops the screen off the navigation stack once
 * the server accepts it.
 */
package com.valvirix.sactin.newsletter

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateNewsLetterFragment : Fragment(), DatePickerDialog.OnDateSetListener{

    lateinit var imageViewNewsLetter : ImageView
    lateinit var editTextStartDate : EditText
    lateinit var editTextEndDate : EditText
    lateinit var editTextLink : EditText
    lateinit var editTextContent : EditText
    lateinit var buttonCreate : AppCompatButton
    lateinit var textViewLink : TextView
    lateinit var radioGroupNewsLetter : RadioGroup
    lateinit var radioButtonImage : RadioButton
    lateinit var radioButtonVideo : RadioButton
    /**
     * Nullable but assigned in onCreateView and always dereferenced with !!, so it must not be
     * touched before the view exists.
     */
    var spinnerClass: Spinner? = null

    /**
     * Replaced wholesale by the server response in addClassesOnSpinner. Spinner position p maps to
     * index p - 1, because the adapter has an extra "Select class" entry at position 0.
     */
    var classDivisionList: ArrayList<ClassDivisionModel> = ArrayList()

    /**
     * Request code for the gallery intent; onActivityResult ignores results that carry any other
     * code.
     */
    private val PICK_IMAGE = 100
    lateinit var progressBar: ProgressBar
    lateinit var toolbarLayout: Toolbar
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_create_news_letter, container, false)

        imageViewNewsLetter = view.findViewById(R.id.imageViewNewsLetter)
        editTextStartDate = view.findViewById(R.id.editTextStartDate)
        editTextEndDate = view.findViewById(R.id.editTextEndDate)
        editTextLink = view.findViewById(R.id.editTextLink)
        editTextContent = view.findViewById(R.id.editTextContent)
        buttonCreate = view.findViewById(R.id.buttonCreate)
        textViewLink = view.findViewById(R.id.textViewLink)
        radioGroupNewsLetter = view.findViewById(R.id.radioGroupNewsLetter)
        radioButtonImage = view.findViewById(R.id.radioButtonImage)
        radioButtonVideo = view.findViewById(R.id.radioButtonVideo)
        spinnerClass = view.findViewById(R.id.spinner_class)
        progressBar = view.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        toolbarLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)

        // The screen opens in image mode, so the link label and field start hidden to match the
        // checked image radio button.
        textViewLink.visibility = View.GONE
        editTextLink.visibility = View.GONE
        radioButtonImage.isChecked = true


        // Switching modes swaps the image picker frame for the link field. Hidden fields keep
        // their text, so a link typed earlier is still sent in image mode.
        radioGroupNewsLetter.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.radioButtonImage -> { view.findViewById<FrameLayout>(R.id.frameLayout_newsletter).visibility =  View.VISIBLE
                                                editTextLink.visibility = View.GONE
                                                textViewLink.visibility = View.GONE
                    }
                    R.id.radioButtonVideo ->{ view.findViewById<FrameLayout>(R.id.frameLayout_newsletter).visibility =  View.GONE
                                            editTextLink.visibility = View.VISIBLE
                                            textViewLink.visibility = View.VISIBLE
                    }
                }
            }
        })

        // All validation and the upload happen in createNewsLetter; the button only triggers it.
        buttonCreate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                createNewsLetter()
            }
        })

        return view }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Toolbar navigation behaves like the system back button.
        toolbarLayout.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view :View?) {activity?.onBackPressed()}
        })

        // view is non-null here because onActivityCreated runs after onCreateView has returned the
        // inflated layout.
        view?.findViewById<FrameLayout>(R.id.frameLayout_newsletter)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val gallery =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(gallery, PICK_IMAGE)
            }
        })

        editTextStartDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view:View?) {
                val calendar = Calendar.getInstance()

                // The dialog opens on today each time, not on the date already in the field;
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
                day = calendar.get(Calendar.DAY_OF_MONTH)
                month = calendar.get(Calendar.MONTH)
                year = calendar.get(Calendar.YEAR)

                context?.let {
                    val datePickerDialog = DatePickerDialog(it, startDateListener, year, month, day)
                    datePickerDialog.show()

                }
            }
        })
        //setting current date in Start Date
        //currrent date
        val c = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the + 1: day 5 of month index 2 becomes "5-3-"
        // followed by the year. Day and month are not zero-padded, matching the "dd-M-yyyy"
        // pattern passed to changeDateFormat.
        editTextStartDate.setText(c.get(Calendar.DAY_OF_MONTH).toString() + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR))

        //setting current date in End Date
        editTextEndDate.setText(c.get(Calendar.DAY_OF_MONTH).toString() + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR))

        editTextEndDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view:View?) {

                val calendar = Calendar.getInstance()

                day = calendar.get(Calendar.DAY_OF_MONTH)
                month = calendar.get(Calendar.MONTH)
                year = calendar.get(Calendar.YEAR)

                context?.let {
                    val datePickerDialog = DatePickerDialog(it, endDateListener, year, month, day)
                    datePickerDialog.show()
                }
            }
        })

        // Runs the class list request at the same time the form becomes usable; the spinner stays
        // empty until it answers.
        addClassesOnSpinner()
    }

    /**
     * The dialog reports a zero-based month, so + 1 keeps the field in the same d-M-yyyy text form
     * as the prefilled date. Clearing error removes the marker set by the empty-date check.
     */
    var startDateListener : DatePickerDialog.OnDateSetListener= DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = month + 1
        editTextStartDate.setText("" + myDay + "-" + myMonth + "-" + myYear)
        editTextStartDate.error = null

    }

    /**
     * Same conversion as startDateListener, written into the end date field; both listeners
     * overwrite the shared myDay, myMonth and myYear.
     */
    var endDateListener : DatePickerDialog.OnDateSetListener= DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = month + 1
        editTextEndDate.setText("" + myDay + "-" + myMonth + "-" + myYear)
        editTextEndDate.error = null

    }

    /**
     * day, month and year only carry today's values into a DatePickerDialog. myDay, myMonth and
     * myYear hold whichever date was picked last.
     */
    var day = 0
    var month = 0
    var year = 0
    var myDay = 0
    var myMonth = 0
    var myYear = 0
    /**
     * Set only by a successful gallery pick; createNewsLetter refuses to send an image newsletter
     * while it is null.
     */
    var imageUri: Uri?  = null
    /**
     * Assigned only when a real class is selected, so they go to the server as null if no class
     * was ever chosen.
     */
    var classid : Int? = null
    var divisionid : Int? = null

    /**
     * Checks run in a fixed order: image, link, content, start date, end date. The first failure
     * flags its field or shows a toast and returns before any request is built.
     */
    fun createNewsLetter(){

        val newslettercontent = editTextContent.text.toString().trim()
        val startdate = editTextStartDate.text.toString().trim()
        val enddate = editTextEndDate.text.toString().trim()
        val newsLetterlink = editTextLink.text.toString().trim()

        //changing date into valid format
        val start_date =  SMSUtils.changeDateFormat("dd-M-yyyy","yyyy-MM-dd",startdate)
        // The empty checks further down test these converted strings, not the raw field text.
        val end_date =  SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd",enddate)

        // The image check applies only in image mode, and the link check only in video mode, so
        // each mode requires just its own media.
        if (imageUri == null && radioButtonImage.isChecked){
            Toast.makeText( activity as Context, "Please select image",Toast.LENGTH_SHORT).show()
            return
        }

        if (newsLetterlink.isEmpty() && radioButtonVideo.isChecked){
            editTextLink.error = "Please Enter link"
            editTextLink.requestFocus()
            return
        }

        if (newslettercontent.isEmpty()){
            editTextContent.error = "Please Enter Content"
            editTextContent.requestFocus()
            return
        }


        // An empty error string still marks the field; the toast carries the actual message.
        if (start_date.isEmpty()){
            editTextStartDate.error = ""
            Toast.makeText( activity as Context, "enter date",Toast.LENGTH_SHORT).show()
            return

        }

        if (end_date.isEmpty()){
            editTextEndDate.error = ""
            Toast.makeText( activity as Context, "enter date",Toast.LENGTH_SHORT).show()
            return

        }

        // Position 0 is the placeholder. For example, position 3 reads classDivisionList[2].
        if (spinnerClass!!.selectedItemPosition > 0 ) {
            classid =
                classDivisionList[spinnerClass!!.selectedItemPosition - 1].class_id
            divisionid = classDivisionList[spinnerClass!!.selectedItemPosition - 1].division_id
        }

        // the picked image as a file part; a video newsletter has none
        val image = if (radioButtonImage.isChecked) MultipartBody.Part.createFormData("vchr_newsletter_image", "image.jpg",
            RequestBody.create(MediaType.parse(SMSUtils.getMimeType(requireContext(), imageUri!!)),
                requireContext().contentResolver.openInputStream(imageUri!!)!!.use { it.readBytes() })) else null

        // The progress bar stays visible until one of the callbacks hides it.
        progressBar.visibility = View.VISIBLE
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it)}
        val mApiinterface = retrofit?.create<APIInterface>(APIInterface::class.java)
        // Besides the user's input, the call passes the literal 1 in the first and last positions.
        // image is null for a video newsletter, so the request then carries only text parts.
        mApiinterface!!.createNewsLetter(1,classid,divisionid, image, newslettercontent,newsLetterlink, start_date,end_date,1).enqueue(object : Callback<APIInterface.Model.CreateNewsLetterResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateNewsLetterResult>,
                response: Response<APIInterface.Model.CreateNewsLetterResult>
            ) {

                // Hidden before the isAdded check, so the bar is cleared even if the user has left
                // the screen.
                progressBar.visibility = View.GONE
                // A detached fragment has no activity or NavController, so the cast and
                // popBackStack below need this guard.
                if (!isAdded) return

                if (response.isSuccessful) {

                    // The toast shows the server's own message text.
                    val message = response.body()!!.message

                    Toast.makeText( activity as Context,message,Toast.LENGTH_SHORT).show()

                    // Returns to the previous screen after success; on failure the form stays
                    // filled so the user can retry.
                    findNavController().popBackStack()
                } else {
                    Toast.makeText( activity as Context,"Something went wrong",Toast.LENGTH_SHORT).show()

                }
            }

            // The toast is skipped when the fragment has no context, but the progress bar is
            // hidden either way.
            override fun onFailure(call: Call<APIInterface.Model.CreateNewsLetterResult>, t: Throwable) {
                context?.let {
                    Log.d("VBYINKL", t.message)
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                progressBar.visibility = View.GONE
                call.cancel()
            }
        })
    }

    //adding values in the spinner
    fun addClassesOnSpinner() {

        //retrofit call
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it)}
        val mApiinterface = retrofit?.create<APIInterface>(APIInterface::class.java)
        // The request is built from the activity's Retrofit client, the same way as in
        // createNewsLetter.
        val getClassDivisionList: Call<APIInterface.Model.GetClassDivisionsResult> = mApiinterface!!.getClassDivisionList()
        getClassDivisionList.enqueue(object : Callback<APIInterface.Model.GetClassDivisionsResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetClassDivisionsResult>, response: Response<APIInterface.Model.GetClassDivisionsResult>) {
                if (response.isSuccessful) {

                    //getting list of class, division
                    classDivisionList = response.body()!!.data

                    // Labels join class name and division name with no separator, in server order.
                    val classList: MutableList<String> = mutableListOf<String>()
                    for (i in classDivisionList) {
                        classList.add(i.class_name + i.division_name)
                    }

                    //adding first element for spinner
                    val firststring = "Select class"
                    // Inserting at index 0 shifts every class by one position, which the position
                    // - 1 lookup in createNewsLetter relies on.
                    classList.add(0, firststring)

                    //setting adapter with spinner
                    val adapter = ArrayAdapter<String>(context ?: return, android.R.layout.simple_spinner_item, classList)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // The adapter is replaced on each successful load.
                    spinnerClass!!.adapter = adapter
                }
            }

            // On failure the spinner gets no adapter, so no class can be picked and both ids stay
            // null.
            override fun onFailure(call: Call<APIInterface.Model.GetClassDivisionsResult>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, image: Intent?) {
        super.onActivityResult(requestCode, resultCode, image)
        // Cancelled picks and other request codes leave imageUri unchanged.
        if ( resultCode== Activity.RESULT_OK && requestCode == PICK_IMAGE) {
            imageUri = image?.data!!

            // Glide loads the chosen image into the preview, showing the placeholder drawable
            // while it loads.
            Glide.with(this).load(imageUri).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(imageViewNewsLetter)
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        myDay = day
        myYear = year
        myMonth = month
        editTextStartDate.setText("" + myDay + ":" + myMonth + ":" + myYear)
        editTextStartDate.error = null

    }
}
