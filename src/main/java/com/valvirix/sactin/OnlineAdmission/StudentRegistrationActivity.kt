/*
 * Drives a student admission form: onCreate binds the views, fills the religion and blood-group
 * spinners from fixed lists and starts an asynchronous request whose response fills the class,
 * category and stream spinners. Gallery picks return through onActivityResult and are kept as
 * URIs. Pressing submit runs submitData, which reads every field, stops at the first failed check
 * and only then builds a multipart request. The class and category spinners show a placeholder at
 * position 0 that their model lists lack, so every lookup into classesArray and categoryArray
 * subtracts one from the spinner position.
 */
package com.valvirix.sactin.OnlineAdmission

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel

import es.dmoral.toasty.Toasty

import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the item-selected listener of the religion and blood-group spinners, but its
 * overrides do nothing, so those selections are read only when submitData runs.
 */
class StudentRegistrationActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    lateinit var progressBar:ProgressBar
    var spinnerReligions: Spinner? = null
    var spinnerBloodGroup: Spinner? = null
    var spinnerClass:Spinner? = null
    var spinner_streams:Spinner? = null
    var spinnerStudentCategory:Spinner? = null
    lateinit var message: String
    lateinit var frameLayout_student_photo:FrameLayout
    lateinit var frameLayout_student_certificate:FrameLayout
    lateinit var btnSubmit:Button
    lateinit var imageViewStudent:ImageView
    lateinit var imageViewMother:ImageView
    lateinit var imageViewCertificate:ImageView
    lateinit var layoutStreams:LinearLayout

    /**
     * Set by onActivityResult for PICK_IMAGE; submitData refuses to send anything while it is
     * null. imageUri2 holds the optional certificate and is only read when a photo exists.
     */
    var imageUri: Uri? = null
    var imageUri2: Uri? = null
    /**
     * Request codes that tell onActivityResult which picker returned and therefore which URI and
     * ImageView to update.
     */
    private val PICK_IMAGE = 100
    private val PICK_IMAGE2 = 200

    lateinit var editTextName: EditText
    lateinit var editTextRecommendedName: EditText
    lateinit var editTextRecommendedMobile: EditText
    lateinit var editTextDate: EditText
    lateinit var editTextTcDate: EditText
    lateinit var editTextMobile:EditText
    lateinit var editTextCaste: EditText
    lateinit var editTextAadhar: EditText
    lateinit var editTextHeight: EditText
    lateinit var editTextWeight: EditText
    lateinit var editTextPermanentAddress: EditText
    lateinit var editTextTemporaryAddress: EditText
    lateinit var editTextDescription: EditText
    lateinit var editTextIncome: EditText
    lateinit var editTextPreviousSchool: EditText
    lateinit var editTextFatherName: EditText
    lateinit var editTextFatherOccupation: EditText
    lateinit var editTextFatherMobile:EditText
    lateinit var editTextMotherName: EditText
    lateinit var editTextMotherOccupation: EditText
    lateinit var editTextMotherMobile: EditText
    lateinit var editTextGuardianName: EditText
    lateinit var editTextGuardianOccupation: EditText
    lateinit var editTextGuardianMobile: EditText
    lateinit var editTextRelation: EditText
    lateinit var editTextGuardianEmail: EditText
    lateinit var editTextGuardianAddress: EditText
    lateinit var editTextTcNumber:EditText

   lateinit var mainLayout:LinearLayout

    var radioGroupGender: RadioGroup? = null
    var radioGroupGuardian: RadioGroup? = null
    var radioButtonFather: RadioButton? = null
    var radioButtonMother: RadioButton? = null
    var radioButtonOther: RadioButton? = null
    var radioGroupMinority: RadioGroup? = null
    var radioButtonYes: RadioButton? = null
    var radioButtonNo: RadioButton? = null
    lateinit var checkBoxSibling: CheckBox
    lateinit var checkBoxRecommendation: CheckBox
    lateinit var checkBoxIsDisabled: CheckBox

    lateinit var textViewToFilled:TextView

    /**
     * Position 0 of each list is a prompt, not a value; submitData maps the selected text to an
     * id, so the spelling here must match its when branches exactly.
     */
    val religionList = arrayListOf("Select religion", "MUSLIM", "CHRISTIAN", "HINDU", "BUDDHIST", "OTHER", "NILL")
    val bloodGroupList = arrayListOf("Select blood group", "A+", "O+", "B+", "AB+", "A-", "B-", "O-", "AB-", "N/A")

    /**
     * Overwritten with today's date on every date-field tap and used only as the date each dialog
     * opens on.
     */
    var day = 0
    var month:Int = 0
    var year:Int = 0

    /**
     * Shared by both date listeners, so these hold whichever date was picked last; the text
     * fields, not these, are what submitData reads.
     */
    var myDay = 0
    var myYear = 0
    var myMonth:Int = 0

    /**
     * Replaced wholesale by the class-list response; spinner position p maps to index p-1 here
     * because of the prompt item.
     */
    var classesArray:ArrayList<ClassModel> = ArrayList()
    /**
     * Unlike the class and category lists, this list itself gets the "Select Stream" prompt
     * inserted, so the stream spinner's positions match its indexes and the chosen string is sent
     * as is.
     */
    var streams:ArrayList<String> = arrayListOf()
    var categoryArray:ArrayList<StudentCategoryModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_registration)

        progressBar = findViewById(R.id.progressBar)
        mainLayout=findViewById(R.id.main_layout)

        btnSubmit = findViewById(R.id.btnSubmit)
        frameLayout_student_photo = findViewById(R.id.frameLayout_student_photo)
        imageViewStudent = findViewById(R.id.imageViewStudent)
        imageViewMother = findViewById(R.id.imageViewMother)
        frameLayout_student_certificate=findViewById(R.id.frameLayout_student_certificate)
        imageViewCertificate=findViewById(R.id.imageViewCertificate)
        spinnerReligions = findViewById(R.id.spinner_religion)
        spinnerBloodGroup = findViewById(R.id.spinner_group)
        spinnerStudentCategory=findViewById(R.id.spinner_category)
        spinnerClass=findViewById(R.id.spinner_class)
        radioGroupGender = findViewById(R.id.radioGroupGender)
        radioGroupGuardian = findViewById(R.id.radioGroupGuardian)
        radioButtonFather = findViewById(R.id.radioButtonFather)
        radioButtonMother = findViewById(R.id.radioButtonMother)
        radioButtonOther = findViewById(R.id.radioButtonOther)
        radioGroupMinority = findViewById(R.id.radioGroupMinority)
        radioButtonYes = findViewById(R.id.radioButtonYes)
        radioButtonNo = findViewById(R.id.radioButtonNo)

        checkBoxSibling = findViewById(R.id.checkBoxSibling)
        checkBoxRecommendation = findViewById(R.id.checkBoxRecommendation)
        checkBoxIsDisabled = findViewById(R.id.checkBoxIsDisabled)

        editTextRecommendedName = findViewById(R.id.editTextRecommendedName)
        editTextRecommendedMobile = findViewById(R.id.editTextRecommendedMobile)
        editTextName = findViewById(R.id.editTextName)
        editTextDate = findViewById(R.id.editTextDate)
        editTextMobile=findViewById(R.id.editTextMobile)
        editTextCaste = findViewById(R.id.editTextCaste)
        editTextAadhar = findViewById(R.id.editTextAadhar)
        editTextHeight = findViewById(R.id.editTextHeight)
        editTextWeight = findViewById(R.id.editTextWeight)
        editTextPermanentAddress = findViewById(R.id.editTextPermanentAddress)
        editTextTemporaryAddress = findViewById(R.id.editTextTemporaryAddress)
        editTextDescription = findViewById(R.id.editTextDescription)
        editTextIncome = findViewById(R.id.editTextIncome)
        editTextPreviousSchool = findViewById(R.id.editTextPreviousSchool)
        editTextFatherName = findViewById(R.id.editTextFatherName)
        editTextFatherOccupation = findViewById(R.id.editTextFatherOccupation)
        editTextFatherMobile=findViewById(R.id.editTextFatherMobile)
        editTextMotherName = findViewById(R.id.editTextMotherName)
        editTextMotherOccupation = findViewById(R.id.editTextMotherOccupation)
        editTextMotherMobile=findViewById(R.id.editTextMotherMobile)
        editTextGuardianName = findViewById(R.id.editTextGuardianName)
        editTextGuardianOccupation = findViewById(R.id.editTextGuardianOccupation)
        editTextGuardianMobile = findViewById(R.id.editTextGuardianMobile)
        editTextRelation = findViewById(R.id.editTextRelation)
        editTextDate = findViewById(R.id.editTextDate)
        editTextGuardianEmail = findViewById(R.id.editTextGuardianEmail)
        editTextGuardianAddress = findViewById(R.id.editTextGuardianAddress)
        editTextTcNumber=findViewById(R.id.editTextTcNumber)
        editTextTcDate=findViewById(R.id.editTextTcDate)
        layoutStreams=findViewById(R.id.layoutStreams)
        textViewToFilled=findViewById(R.id.textViewToFilled)
        spinner_streams=findViewById(R.id.spinner_streams)

        // The activity's own handlers are empty, so these registrations only satisfy the
        // interface.
        spinnerReligions!!.onItemSelectedListener = this
        spinnerBloodGroup!!.onItemSelectedListener = this

        val religionAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, religionList)
        val bloodGroupAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, bloodGroupList)

        religionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        bloodGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spinnerReligions!!.adapter = religionAdapter
        spinnerBloodGroup!!.adapter = bloodGroupAdapter

        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value
        // passes through unchanged; the dialog opens on today.
        editTextDate.setOnClickListener {
            // calender class's instance
            val c = Calendar.getInstance()
            // current day, month and year
            day = c.get(Calendar.DAY_OF_MONTH)
            month = c.get(Calendar.MONTH)
            year = c.get(Calendar.YEAR)
            // date picker dialog
            DatePickerDialog(this@StudentRegistrationActivity,
                dateListener, year, month,day).show()
        }

        // Same as the birth-date field, but the result goes to tcdateListener and lands in the TC
        // date field.
        editTextTcDate.setOnClickListener {
            // calender class's instance
            val c = Calendar.getInstance()
            // current day, month and year
            day = c.get(Calendar.DAY_OF_MONTH)
            month = c.get(Calendar.MONTH)
            year = c.get(Calendar.YEAR)
            // date picker dialog
            DatePickerDialog(this@StudentRegistrationActivity,
                tcdateListener, year, month,day).show()
        }

        // The chosen image comes back to onActivityResult under PICK_IMAGE and becomes the
        // required student photo.
        frameLayout_student_photo.setOnClickListener {
            val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE)
        }

        // Result arrives under PICK_IMAGE2 and is stored in imageUri2.
        frameLayout_student_certificate.setOnClickListener {
            val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE2)
        }

        // Uses PICK_IMAGE as well, so an image picked here is stored in imageUri and displayed in
        // imageViewStudent, not in imageViewMother.
        imageViewMother.setOnClickListener {
            val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(gallery, PICK_IMAGE)

        }

        // Father or Mother copies that parent's current name, occupation and mobile into the
        // guardian fields once, at the moment of the click; later edits to the parent fields are
        // not mirrored. Other only reveals the relation field and leaves the guardian fields
        // untouched, and focus is cleared first so no field keeps the cursor.
        radioGroupGuardian!!.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radioButtonFather ->{
                        currentFocus?.clearFocus()
                        editTextRelation.visibility = View.GONE
                        editTextGuardianName.setText(editTextFatherName.text.toString().trim())
                        editTextGuardianOccupation.setText(editTextFatherOccupation.text.toString().trim())
                        editTextGuardianMobile.setText(editTextFatherMobile.text.toString().trim())
                    }
                    R.id.radioButtonMother -> {
                        currentFocus?.clearFocus()
                        editTextRelation.visibility = View.GONE
                        editTextGuardianName.setText(editTextMotherName.text.toString().trim())
                        editTextGuardianOccupation.setText(editTextMotherOccupation.text.toString().trim())
                        editTextGuardianMobile.setText(editTextMotherMobile.text.toString().trim())
                    }
                    R.id.radioButtonOther -> {
                        currentFocus?.clearFocus()
                        editTextRelation.visibility = View.VISIBLE
                    }

                }
            }
        })


        // Only toggles visibility; submitData reads the recommender fields solely when the box is
        // checked, so text left in hidden fields is not sent.
        checkBoxRecommendation.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    editTextRecommendedMobile.visibility = View.VISIBLE
                    editTextRecommendedName.visibility = View.VISIBLE
                } else {
                    editTextRecommendedMobile.visibility = View.GONE
                    editTextRecommendedName.visibility = View.GONE
                }
            }

        })

        // Asynchronous; until the response arrives the class spinner has no adapter and its
        // selected position is -1, which the class check in submitData rejects.
        addItemsOnSpinner();

        btnSubmit.setOnClickListener { submitData() }

       // Position 0 is the prompt and hides the stream row; any other position p looks up
       // classesArray[p-1], e.g. position 3 reads classesArray[2]. The stream row is shown only
       // when that class's class_numeric is "11", and submitData uses this visibility to decide
       // whether a stream is required.
       spinnerClass?.onItemSelectedListener=object :AdapterView.OnItemSelectedListener{
           override fun onItemSelected(
               parent: AdapterView<*>,
               view: View?,
               position: Int,
               id: Long
           ) {
               if (position!=0){
                   if (classesArray[position-1].class_numeric=="11"){
                       layoutStreams.visibility=View.VISIBLE
                   }
                   else{
                       layoutStreams.visibility=View.GONE
                   }
               }else{
                   layoutStreams.visibility=View.GONE
               }
           }

           override fun onNothingSelected(parent: AdapterView<*>) {

           }

       }

    }
    /**
     * monthOfYear is zero-based, hence the +1; the text is day-month-year without zero padding,
     * e.g. 5 March 2010 gives "5-3-2010". This value is later sent without format conversion.
     */
    var dateListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myDay = dayOfMonth
            myYear = year
            myMonth = monthOfYear + 1
            editTextDate.setText(myDay.toString() + "-" + myMonth + "-" + myYear)
        }
    /**
     * Same format as the birth date; submitData converts this one with changeDateFormat from the
     * "dd-MM-yyyy" pattern to "yyyy-MM-dd" before sending.
     */
    var tcdateListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myDay = dayOfMonth
            myYear = year
            myMonth = monthOfYear + 1
            editTextTcDate.setText(myDay.toString() + "-" + myMonth + "-" + myYear)
        }

    /**
     * Reads every field first, maps spinner texts to ids, then validates in a fixed order and
     * returns at the first failure after flagging the offending view. Only after all checks pass
     * and a photo is chosen does it build the multipart parts and enqueue the request.
     */
    fun submitData(){
        val name = editTextName.text.toString().trim()
        val date = editTextDate.text.toString().trim()
        val mobile = editTextMobile.text.toString().trim()
        val caste = editTextCaste.text.toString().trim()
        val adharNo = editTextAadhar.text.toString().trim()
        val height = editTextHeight.text.toString().trim()
        val weight = editTextWeight.text.toString().trim()
        val permanentAddress = editTextPermanentAddress.text.toString().trim()
        val temporaryAddress = editTextTemporaryAddress.text.toString().trim()
        val description = editTextDescription.text.toString().trim()
        val income = editTextIncome.text.toString().trim()
        val previousSchool = editTextPreviousSchool.text.toString().trim()
        val tcNumber=editTextTcNumber.text.toString().trim()
        val tcDate=editTextTcDate.text.toString().trim()
        val fatherName = editTextFatherName.text.toString().trim()
        val fatherOccupation = editTextFatherOccupation.text.toString().trim()
        val fatherMobile = editTextFatherMobile.text.toString().trim()
        val motherName = editTextMotherName.text.toString().trim()
        val motherOccupation = editTextMotherOccupation.text.toString().trim()
        val motherMobile = editTextMotherMobile.text.toString().trim()
        val guardianName = editTextGuardianName.text.toString().trim()
        val guardianOccupation = editTextGuardianOccupation.text.toString().trim()
        val guardianEmail = editTextGuardianEmail.text.toString().trim()
        val guardianMobile = editTextGuardianMobile.text.toString().trim()
        val guardianAddress = editTextGuardianAddress.text.toString().trim()
        // The prompt or any unmatched text leaves religionId as an empty string, and no check
        // below rejects the religion prompt. The ids do not follow list order: HINDU is "2"
        // although CHRISTIAN appears before it in religionList.
        var religion=spinnerReligions!!.selectedItem.toString()
        var religionId=""
        when (religion) {
            "MUSLIM" -> {
                religionId="1"
            }
            "HINDU" -> {
                religionId="2"
            }
            "CHRISTIAN" -> {
                religionId="3"
            }
            "BUDDHIST" -> {
                religionId="4"
            }
            "OTHER" -> {
                religionId="5"
            }
            "NILL" -> {
                religionId="6"
            }
        }

        // Ids follow bloodGroupList order from "1" for A+ to "9" for N/A; the prompt leaves an
        // empty string, but the position-0 check below stops submission in that case.
        var bloodgroup=spinnerBloodGroup!!.selectedItem.toString()
        var bloodgroupId=""
        when (bloodgroup) {
            "A+" -> {
                bloodgroupId="1"
            }
            "O+" -> {
                bloodgroupId="2"
            }
            "B+" -> {
                bloodgroupId="3"
            }
            "AB+" -> {
                bloodgroupId="4"
            }
            "A-" -> {
                bloodgroupId="5"
            }
            "O-" -> {
                bloodgroupId="6"
            }
            "B-" -> {
                bloodgroupId="7"
            }
            "AB-" -> {
                bloodgroupId="8"
            }
            "N/A" -> {
                bloodgroupId="9"
            }
        }
        // Stays null unless the stream row is visible, i.e. a class with class_numeric "11" is
        // selected.
        var stream:String?=null

        // Checks run in this order: name, birth date, guardian name, guardian mobile, class,
        // stream, category, blood group, minority, gender, guardian choice.
        if (name.isEmpty()) {
            editTextName.error = "enter name"
            editTextName.requestFocus()
            return
        }
        if (date.isEmpty()) {
            editTextDate.error = "enter date"
            editTextDate.requestFocus()
            return
        }
        if (guardianName.isEmpty()) {
            editTextGuardianName.error = "enter guardian name"
            editTextGuardianName.requestFocus()
            return
        }

        if (guardianMobile.isEmpty()) {
            editTextGuardianMobile.error = "enter guardian mobile"
            editTextGuardianMobile.requestFocus()
            return
        }
        // Uses <=0 so that -1, the position reported when the class list has not loaded, is also
        // rejected; the selected view is cast with as? because it can be null in that state.
        if (spinnerClass!!.selectedItemPosition<=0){
            Toast.makeText(this,"Please Select a class",Toast.LENGTH_SHORT).show()
            val errorText = spinnerClass!!.selectedView as? TextView
            errorText?.error = "please select class"
            errorText?.requestFocus()
            return
        }

        // The stream is required only while its row is visible; otherwise stream stays null and is
        // sent as null.
        if (layoutStreams.visibility==View.VISIBLE){
            if (spinner_streams!!.selectedItemPosition<=0){
                Toast.makeText(this,"Please Select a stream",Toast.LENGTH_SHORT).show()
                spinner_streams!!.requestFocus()
                return
            }
            else{
                stream=spinner_streams?.selectedItem.toString()
            }
        }

        // Position 0 is the "Select category" prompt added in addItemsOnSpinner.
        if (spinnerStudentCategory!!.selectedItemPosition==0){
            val errorText = spinnerStudentCategory!!.selectedView as TextView
            errorText.error = "please select category"
            errorText.requestFocus()
            return
        }
        if (spinnerBloodGroup!!.selectedItemPosition==0){
            val errorText = spinnerBloodGroup!!.selectedView as TextView
            errorText.error = "please select group"
            errorText.requestFocus()
            return
        }

        // Check boxes are sent as integers, 1 for checked and 0 otherwise.
        val isDisabled = if (checkBoxIsDisabled.isChecked) 1 else 0
        val isSibling = if (checkBoxSibling.isChecked) 1 else 0

        // Recommender name and mobile stay empty strings unless the box is checked, and they are
        // not checked for content when it is.
        var isRecommended = 0
        var recommendedname = ""
        var recommendedMobile = ""
        if (checkBoxRecommendation.isChecked) {
            recommendedname = editTextRecommendedName.text.toString().trim()
            recommendedMobile = editTextRecommendedMobile.text.toString().trim()
            isRecommended = 1
        }

        // checkedRadioButtonId is -1 when nothing is checked, which fails both comparisons and
        // stops submission.
        val selectedId: Int = radioGroupMinority!!.checkedRadioButtonId

        if (selectedId != R.id.radioButtonNo && selectedId != R.id.radioButtonYes) {
            Toast.makeText(applicationContext, "choose whether minority", Toast.LENGTH_SHORT).show()
            return
        }

        // Gender is sent as a single letter, "F" or "M".
        var genderId = radioGroupGender!!.checkedRadioButtonId
        var genderString = ""
        when (genderId) {
            R.id.radioButtonFemale -> {
                genderString = "F"
            }
            R.id.radioButtonMale -> {
                genderString = "M"
            }
            else -> {
                Toast.makeText(applicationContext, "choose gender", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // The checked view id is replaced by a code: Father 0, Mother 1, Other 2. For Other the
        // relation text becomes the label and may be empty, as it is not validated.
        var guardianIdString: String?
        var guardianIdint = radioGroupGuardian!!.checkedRadioButtonId
        when (guardianIdint) {
            R.id.radioButtonFather -> {
                guardianIdString = "Father"
                guardianIdint = 0
            }
            R.id.radioButtonMother -> {
                guardianIdString = "Mother"
                guardianIdint = 1
            }
            R.id.radioButtonOther -> {
                guardianIdString = editTextRelation.text.toString().trim()
                guardianIdint = 2
            }
            else -> {
                Toast.makeText(applicationContext, "choose guardian", Toast.LENGTH_SHORT).show()
                return
            }
        }

        val bloodGroupPosition = spinnerBloodGroup!!.selectedItemPosition
        if (bloodGroupPosition == 0) {
            Toast.makeText(applicationContext, "please select group", Toast.LENGTH_LONG).show()
            return
        }

        val classPosition = spinnerClass!!.selectedItemPosition
        if (classPosition == 0) {
            Toast.makeText(applicationContext, "please select class", Toast.LENGTH_LONG).show()
            return
        }

        val categoryPosition = spinnerStudentCategory!!.selectedItemPosition
        if (categoryPosition == 0) {
            Toast.makeText(applicationContext, "please select category", Toast.LENGTH_LONG).show()
            return
        }

        // Subtracting one skips the prompt, e.g. selected position 1 reads classesArray[0].
        val selectedClass=classesArray[spinnerClass!!.selectedItemPosition-1]
        val classId=selectedClass.class_id

        val selectedStudentCategory=categoryArray[spinnerStudentCategory!!.selectedItemPosition-1]
        val categoryId=selectedStudentCategory.id

        // Both stay null unless the matching image was picked; the certificate part is optional.
        var studentPhoto:MultipartBody.Part? = null
        var birthCertificate:MultipartBody.Part? = null


        // The whole image is read into memory through the content resolver; the MIME type comes
        // from SMSUtils while the part name is "photo" and the file name is always "image.jpg".
        if (imageUri != null) {
            val inputStream =applicationContext.contentResolver?.openInputStream(imageUri!!)
            val bytes=inputStream!!.readBytes()
            val requestFile1 =RequestBody.create(MediaType.parse(SMSUtils.getMimeType(applicationContext, imageUri!!)), bytes)
            studentPhoto = MultipartBody.Part.createFormData("photo", "image.jpg", requestFile1)


            // Only reached when a photo exists; the certificate is sent under "birth_certificate"
            // with the fixed file name "images.jpg".
            if (imageUri2 != null) {
                val inputStream =applicationContext.contentResolver?.openInputStream(imageUri2!!)
                val bytes=inputStream!!.readBytes()
                val requestFile2 =RequestBody.create(MediaType.parse(SMSUtils.getMimeType(applicationContext, imageUri2!!)), bytes)
                birthCertificate = MultipartBody.Part.createFormData("birth_certificate", "images.jpg", requestFile2)
            }

            // Only the TC date is converted; the birth date goes out in the picker's
            // day-month-year text.
            val tcDateIso=SMSUtils.changeDateFormat("dd-MM-yyyy","yyyy-MM-dd",tcDate)

            progressBar.visibility = View.VISIBLE

            // Arguments are positional and must stay in the order APIInterface.submitData
            // declares; the three nulls fill part slots this form does not send. The response is
            // handled by StudentRegistrationActivitySubmitDataClosure, which receives this
            // activity.
            APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).submitData(
                name, date, categoryId, guardianIdint, if (selectedId == R.id.radioButtonYes) 1 else 0, bloodgroupId,
                religionId, classId, stream, caste, adharNo, mobile, genderString, height, weight, temporaryAddress, description, income, permanentAddress,
                fatherName, fatherOccupation, fatherMobile, motherName, motherOccupation, motherMobile, guardianName, guardianOccupation, guardianEmail, guardianMobile,
                guardianIdString, guardianAddress, previousSchool, tcNumber,tcDateIso,recommendedname, recommendedMobile, isDisabled, isSibling, isRecommended,
                studentPhoto,null,null,null,birthCertificate
            ).enqueue(StudentRegistrationActivitySubmitDataClosure(this))

        } else {
            // Reached after every field check has passed, so the photo is the last requirement
            // enforced.
            Toast.makeText(applicationContext, "Please select image", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches classes, categories, streams and an optional description in one request and builds
     * the adapters for the three server-driven spinners.
     */
    fun addItemsOnSpinner() {
        progressBar.visibility = View.VISIBLE

        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getClassList().enqueue(object :
            Callback<APIInterface.Model.GetClassResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetClassResult>,
                response: Response<APIInterface.Model.GetClassResult>
            ) {
                progressBar.visibility = View.GONE

                if (response.isSuccessful) {
                    // The model lists are stored without prompts; prompts are added only to the
                    // display lists below, which is why lookups elsewhere subtract one.
                    classesArray = response.body()!!.classes
                    categoryArray = response.body()!!.categories
                    streams = response.body()!!.streams
                    val html=response.body()!!.description
                    // The description replaces the layout's text only when present, so an empty
                    // value keeps whatever the layout already shows.
                    if (!html.isNullOrEmpty()){
                        textViewToFilled.text=response.body()!!.description
                    }

                    val classList: ArrayList<String> = arrayListOf()
                    val categoryListArray: ArrayList<String> = arrayListOf()

                    for (classItem in classesArray) {
                        val className = classItem.class_name
                        classList.add(className)
                    }
                    for (categoryItem in categoryArray) {
                        val categoryName = categoryItem.vchr_student_category_name
                        categoryListArray.add(categoryName)
                    }
                    // Inserting the prompt at index 0 after building the lists keeps display
                    // position p aligned with model index p-1.
                    classList.add(0,"Select class")
                    categoryListArray.add(0,"Select category")

                    val dataAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
                        this@StudentRegistrationActivity,
                        android.R.layout.simple_spinner_item, classList
                    )
                    val secondAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
                        this@StudentRegistrationActivity,
                        android.R.layout.simple_spinner_item, categoryListArray
                    )
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerClass!!.setAdapter(dataAdapter)

                    secondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerStudentCategory!!.adapter=secondAdapter

                    // Here the prompt is inserted into streams itself, so the stored list and the
                    // spinner stay index-aligned.
                    streams.add(0,"Select Stream")
                    val spinnerArrayAdapter= ArrayAdapter<String>(this@StudentRegistrationActivity, android.R.layout.simple_spinner_item, streams)
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinner_streams!!.adapter=spinnerArrayAdapter

                } else {
                    // On an unsuccessful response no adapters are set, so the class check in
                    // submitData keeps blocking submission.
                    Toasty.error(this@StudentRegistrationActivity, "Something went wrong", Toast.LENGTH_SHORT, true).show()

                }
            }

            // Network or conversion failure: the progress bar is hidden and the spinners stay
            // empty.
            override fun onFailure(call: Call<APIInterface.Model.GetClassResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toasty.error(this@StudentRegistrationActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show();
                call.cancel()
            }
        })
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick keeps the previously chosen URI and
     * preview. The placeholder drawable shows while Glide loads the picked image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE){
            imageUri = data?.data!!
            Glide.with(this).load(imageUri).apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageViewStudent)
        }

        // Certificate pick: stored in imageUri2 and previewed in imageViewCertificate.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE2) {
            imageUri2 = data?.data!!
            Glide.with(this).load(imageUri2).apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageViewCertificate)
        }
    }
    /**
     * Required by the interface; selections on the religion and blood-group spinners are read
     * directly in submitData instead.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
