/*
 * Shows one online admission record and lets the user call, text or share it. The record arrives
 * as a serialized argument under the key "admission". onCreateView reads that argument, binds
 * every view, wires the click listeners and then calls setData, which copies the record into the
 * text and image views. Sharing first renders llScroll to a bitmap through loadBitmapFromView,
 * with layout_options hidden, and stores it in the bitmap field. createPdf then draws that bitmap
 * onto a one-page PdfDocument, writes it to a temporary file and offers it through a share
 * chooser. The bitmap field is the only state those two steps share, so createPdf has to run after
 * the capture.
 */
package com.valvirix.sactin.OnlineAdmission

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Every view reference is a lateinit field that stays unset until onCreateView binds it, so
 * reading one earlier throws UninitializedPropertyAccessException.
 */
class StudentDetailFragment : Fragment() {

    /**
     * Assigned once in onCreateView from the fragment arguments. setData and every click listener
     * read from it, mostly through its nested student object.
     */
    lateinit var studentDetails: OnlineAdmissionModel

    lateinit var textViewStudentName: TextView
    lateinit var textViewClass: TextView
    lateinit var textViewStream: TextView
    lateinit var textViewDOB: TextView
    lateinit var textViewGender: TextView
    lateinit var textViewStudentMobileNumber: TextView
    lateinit var textViewBloodGroup: TextView
    lateinit var textViewStudentCategory: TextView
    lateinit var textViewReligion: TextView
    lateinit var textViewCaste: TextView
    lateinit var textViewAadhar: TextView
    lateinit var textViewHeight: TextView
    lateinit var textViewWeight: TextView
    lateinit var textViewPermanentAddress: TextView
    lateinit var textViewTemporaryAddress: TextView
    lateinit var textViewFathersName: TextView
    lateinit var textViewFathersOccupation: TextView
    lateinit var textViewFathersMobileNumber: TextView
    lateinit var textViewMothersName: TextView
    lateinit var textViewMothersOccupation: TextView
    lateinit var textViewMothersMobileNumber: TextView
    lateinit var textViewGuardianName: TextView
    lateinit var textViewGuardianOccupation: TextView
    lateinit var textViewGuardianRelation: TextView
    lateinit var textViewGuardianMobileNumber: TextView
    lateinit var textViewGuardianEmailID: TextView
    lateinit var textViewGuardianAddress: TextView
    lateinit var textViewIsRecommended: TextView
    lateinit var textViewDescription: TextView
    lateinit var textViewAnnualIncome: TextView
    lateinit var textViewPrevSchool: TextView
    lateinit var textViewTcNumber: TextView
    lateinit var textViewTcDate: TextView
    lateinit var textViewIsSingleChild: TextView
    lateinit var textViewIsMinority: TextView
    lateinit var textViewIsDisabled: TextView

    /**
     * Both images are loaded by Glide in setData, and tapping either one opens a full-size popup
     * built from the same URL.
     */
    lateinit var imageViewProfile: ImageView
    lateinit var imageViewCertificate: ImageView

    lateinit var imageViewBack: ImageView
    lateinit var imageViewCall: ImageView
    lateinit var imageViewMessage: ImageView

    /**
     * Hidden while llScroll is drawn into the bitmap, so the action buttons are left out of the
     * shared image, then shown again straight after.
     */
    lateinit var layout_options: LinearLayout
    lateinit var layoutMessage: LinearLayout
    lateinit var layoutCall: LinearLayout

    lateinit var layoutShare: LinearLayout
    /**
     * The view captured for the PDF. Its current width and height set both the bitmap size and the
     * page size, so it must already be laid out when share is tapped; Bitmap.createBitmap throws
     * IllegalArgumentException for a zero width or height.
     */
    lateinit var llScroll: LinearLayout

    lateinit var layout_stream: LinearLayout

    /**
     * Written by the share click listener, then replaced in createPdf by a copy scaled to the page
     * size.
     */
    private var bitmap: Bitmap? = null

    /**
     * The arguments are read in onCreateView, not here, so the record is loaded again each time
     * the view is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_student_detail, container, false)

        // requireArguments throws IllegalStateException when no arguments were set. The cast
        // throws when the "admission" entry is missing or holds another type, so callers must put
        // an OnlineAdmissionModel under exactly that key.
        studentDetails = requireArguments().getSerializable("admission") as OnlineAdmissionModel

        imageViewBack = view.findViewById(R.id.imageViewBack)
        imageViewCall = view.findViewById(R.id.imageViewCall)
        imageViewMessage = view.findViewById(R.id.imageViewMessage)
        imageViewProfile = view.findViewById(R.id.imageProfile)
        imageViewCertificate = view.findViewById(R.id.imageViewCertificate)

        layout_stream = view.findViewById(R.id.layout_stream)
        textViewStream = view.findViewById(R.id.textViewStream)

        layoutShare = view.findViewById(R.id.layoutShare)
        llScroll = view.findViewById(R.id.llScroll)

        layoutCall = view.findViewById(R.id.layoutCall)
        layoutMessage = view.findViewById(R.id.layoutMessage)

        layout_options = view.findViewById(R.id.layout_options)

        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed. If no app handles the intent, startActivity throws
        // ActivityNotFoundException, which is caught here and turned into a toast.
        layoutCall.setOnClickListener {
            try {
                val intent =
                    Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + studentDetails.student.student_mobile))
                startActivity(intent)

            } catch (e: java.lang.Exception) {
                Toast.makeText(context, "Unable to make a call", Toast.LENGTH_SHORT).show()
            }
        }
        // The order matters: hide the options row, draw llScroll synchronously into a bitmap, then
        // restore the row. The capture finishes before the next frame, so the user never sees the
        // row disappear.
        layoutShare.setOnClickListener {
            layout_options.visibility = View.GONE
            bitmap = loadBitmapFromView(llScroll, llScroll.width, llScroll.height)
            layout_options.visibility = View.VISIBLE

            context?.let {
                // PdfDocument exists only from API 19, hence the KITKAT check. context?.let skips
                // the whole step when the fragment is no longer attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    createPdf(it)
                } else {
                    Toast.makeText(context, "Not Supported", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // A smsto: URI with ACTION_VIEW opens a messaging app addressed to the student's number. A
        // missing handler is caught the same way as in the call listener.
        layoutMessage.setOnClickListener {
            try {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + studentDetails.student.student_mobile))
                startActivity(intent)

            } catch (e: java.lang.Exception) {
                Toast.makeText(context, "Unable to make message", Toast.LENGTH_SHORT).show()
            }
        }

        imageViewBack.setOnClickListener {
            activity?.onBackPressed()
        }
        // The listener's only work is to construct PhotoFullPopupWindow with this view as the
        // anchor and the full URL, which is APIClient.BASE_URL plus the stored relative photo
        // path.
        imageViewProfile.setOnClickListener {
            val photoFullPopupWindow: PhotoFullPopupWindow = PhotoFullPopupWindow(
                activity,
                R.layout.popup_photo_full,
                imageViewProfile, APIClient.BASE_URL + studentDetails.student.photo, null, null
            )
        }
        // Same as the profile popup, but the URL comes from the record's birth certificate path
        // instead of the student photo.
        imageViewCertificate.setOnClickListener {
            val photoFullPopupWindow: PhotoFullPopupWindow = PhotoFullPopupWindow(
                activity,
                R.layout.popup_photo_full,
                imageViewCertificate, APIClient.BASE_URL + studentDetails.vchr_birth_certificate, null, null
            )
        }

        // The text views are bound after the listeners but still before setData, which writes to
        // every one of them.
        textViewStudentName = view.findViewById(R.id.textViewStudentName)
        textViewClass = view.findViewById(R.id.textViewClass)
        textViewDOB = view.findViewById(R.id.textViewDOB)
        textViewGender = view.findViewById(R.id.textViewGender)
        textViewStudentMobileNumber = view.findViewById(R.id.textViewStudentMobileNumber)
        textViewBloodGroup = view.findViewById(R.id.textViewBloodGroup)
        textViewStudentCategory = view.findViewById(R.id.textViewStudentCategory)
        textViewReligion = view.findViewById(R.id.textViewReligion)
        textViewCaste = view.findViewById(R.id.textViewCaste)
        textViewAadhar = view.findViewById(R.id.textViewAadhar)
        textViewHeight = view.findViewById(R.id.textViewHeight)
        textViewWeight = view.findViewById(R.id.textViewWeight)
        textViewPermanentAddress = view.findViewById(R.id.textViewPermanentAddress)
        textViewTemporaryAddress = view.findViewById(R.id.textViewTemporaryAddress)
        textViewDescription = view.findViewById(R.id.textViewDescription)
        textViewAnnualIncome = view.findViewById(R.id.textViewAnnualIncome)
        textViewPrevSchool = view.findViewById(R.id.textViewPrevSchool)
        textViewTcNumber = view.findViewById(R.id.textViewTcNumber)
        textViewTcDate = view.findViewById(R.id.textViewTcDate)
        textViewFathersName = view.findViewById(R.id.textViewFathersName)
        textViewFathersOccupation = view.findViewById(R.id.textViewFathersOccupation)
        textViewFathersMobileNumber = view.findViewById(R.id.textViewFathersMobileNumber)
        textViewMothersName = view.findViewById(R.id.textViewMothersName)
        textViewMothersOccupation = view.findViewById(R.id.textViewMothersOccupation)
        textViewMothersMobileNumber = view.findViewById(R.id.textViewMothersMobileNumber)
        textViewGuardianName = view.findViewById(R.id.textViewGuardianName)
        textViewGuardianOccupation = view.findViewById(R.id.textViewGuardianOccupation)
        textViewGuardianRelation = view.findViewById(R.id.textViewGuardianRelation)
        textViewGuardianMobileNumber = view.findViewById(R.id.textViewGuardianMobileNumber)
        textViewGuardianEmailID = view.findViewById(R.id.textViewGuardianEmailID)
        textViewGuardianAddress = view.findViewById(R.id.textViewGuardianAddress)
        textViewIsSingleChild = view.findViewById(R.id.textViewIsSingleChild)
        textViewIsMinority = view.findViewById(R.id.textViewIsMinority)
        textViewIsDisabled = view.findViewById(R.id.textViewIsDisabled)
        textViewIsRecommended = view.findViewById(R.id.textViewIsRecommended)

        // Must stay after all the findViewById calls above, because setData reads every lateinit
        // view field.
        setData()

        return view
    }

    /**
     * Fills the screen from studentDetails. Glide shows empty_profile while each image loads and
     * keeps showing it if the load fails. Coded fields are turned into labels, and flag fields
     * become "Yes" or "No".
     */
    private fun setData() {

        Glide.with(this).load(APIClient.BASE_URL + studentDetails.student.photo).apply(RequestOptions().placeholder(
            R.drawable.empty_profile)).into(imageViewProfile)
        Glide.with(this).load(APIClient.BASE_URL + studentDetails.vchr_birth_certificate).apply(RequestOptions().placeholder(
            R.drawable.empty_profile)).into(imageViewCertificate)

        textViewStudentName.text = studentDetails.student.student_name
        textViewClass.text = studentDetails.student.class_name
        textViewDOB.text = studentDetails.student.dob
        textViewCaste.text = studentDetails.student.caste
        textViewAadhar.text = studentDetails.student.aadhar
        textViewHeight.text = studentDetails.student.height
        textViewWeight.text = studentDetails.student.weight
        // The stream row is made visible only when stream has text. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (!studentDetails.stream.isNullOrEmpty()) {
            layout_stream.visibility = View.VISIBLE
            textViewStream.text = studentDetails.stream
        }

        textViewGender.text = studentDetails.student.gender
        textViewStudentMobileNumber.text = studentDetails.student.student_mobile
        textViewPermanentAddress.text = studentDetails.student.permanent_address
        textViewDescription.text = studentDetails.student.description
        textViewAnnualIncome.text = studentDetails.student.annual_income
        textViewPrevSchool.text = studentDetails.vchr_previous_school
        textViewTcNumber.text = studentDetails.vchr_tc_number
        textViewTcDate.text = studentDetails.date_tc_date
        textViewFathersName.text = studentDetails.student.father_name
        textViewFathersOccupation.text = studentDetails.student.father_occupation
        textViewFathersMobileNumber.text = studentDetails.student.father_mobile
        textViewMothersName.text = studentDetails.student.mother_name
        textViewMothersOccupation.text = studentDetails.student.mother_occupation
        textViewMothersMobileNumber.text = studentDetails.student.mother_mobile
        textViewGuardianName.text = studentDetails.student.guardian_name
        textViewGuardianRelation.text = studentDetails.student.guardian_relationship
        textViewGuardianEmailID.text = studentDetails.student.guardian_email
        textViewGuardianMobileNumber.text = studentDetails.student.guardian_mobile
        textViewGuardianOccupation.text = studentDetails.student.guardian_occupation
        textViewGuardianAddress.text = studentDetails.student.guardian_address

        // Turns a numeric religion code into a label, for example "3" becomes "Christian". A value
        // outside "1" to "6", such as "12", is shown exactly as stored, and null or empty shows as
        // an empty string.
        val religionName = if (!studentDetails.student.religion.isNullOrEmpty()) {
            when (studentDetails.student.religion) {
                "1" -> "Islam"
                "2" -> "Hindu"
                "3" -> "Christian"
                "4" -> "Buddhist"
                "5" -> "Other"
                "6" -> "Nil"
                else -> studentDetails.student.religion
            }
        } else ""
        textViewReligion.text = religionName
        // Same scheme for blood group: "4" becomes "AB+" and "9" becomes "N/A", other values pass
        // through unchanged, and null or empty gives an empty string.
        val bloodGroupName = if (!studentDetails.student.blood_group.isNullOrEmpty()) {
            when (studentDetails.student.blood_group) {
                "1" -> "A+"
                "2" -> "O+"
                "3" -> "B+"
                "4" -> "AB+"
                "5" -> "A-"
                "6" -> "O-"
                "7" -> "B-"
                "8" -> "AB-"
                "9" -> "N/A"
                else -> studentDetails.student.blood_group
            }
        } else ""
        textViewBloodGroup.text = bloodGroupName
        // The safe call makes a null is_only_child compare as null, not 1, so it shows "No". Only
        // a value that converts to 1 gives "Yes".
        if (studentDetails.student.is_only_child?.toInt() == 1) {
            textViewIsSingleChild.text = "Yes"
        } else {
            textViewIsSingleChild.text = "No"
        }
        if (studentDetails.student.is_minor?.toInt() == 1) {
            textViewIsMinority.text = "Yes"
        } else {
            textViewIsMinority.text = "No"
        }
        // The disabled and recommended flags sit on the record itself and are already Ints, so
        // they are compared directly. Only 1 shows "Yes"; 0, 2 or any other value shows "No".
        if (studentDetails.int_is_disabled == 1) {
            textViewIsDisabled.text = "Yes"
        } else {
            textViewIsDisabled.text = "No"
        }
        if (studentDetails.int_is_recommended == 1) {
            textViewIsRecommended.text = "Yes"
        } else {
            textViewIsRecommended.text = "No"
        }

        textViewCaste.text = studentDetails.student.caste
        textViewAadhar.text = studentDetails.student.aadhar
        textViewHeight.text = studentDetails.student.height
        textViewWeight.text = studentDetails.student.weight
        textViewGender.text = studentDetails.student.gender
        textViewStudentMobileNumber.text = studentDetails.student.student_mobile
        textViewPermanentAddress.text = studentDetails.student.permanent_address
        // The temporary address is set only in this block.
        textViewTemporaryAddress.text = studentDetails.student.temporary_address
        textViewFathersName.text = studentDetails.student.father_name
        textViewFathersOccupation.text = studentDetails.student.father_occupation
        textViewFathersMobileNumber.text = studentDetails.student.father_mobile
        textViewMothersName.text = studentDetails.student.mother_name
        textViewMothersOccupation.text = studentDetails.student.mother_occupation
        textViewMothersMobileNumber.text = studentDetails.student.mother_mobile
        textViewGuardianName.text = studentDetails.student.guardian_name
        textViewGuardianRelation.text = studentDetails.student.guardian_relationship
        textViewGuardianEmailID.text = studentDetails.student.guardian_email
        textViewGuardianMobileNumber.text = studentDetails.student.guardian_mobile
        textViewGuardianOccupation.text = studentDetails.student.guardian_occupation
        textViewGuardianAddress.text = studentDetails.student.guardian_address
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Builds a single page, page number 1, whose size in PDF points equals llScroll's size in
     * pixels. For example, a 1080 by 4200 view gives a 1080 by 4200 page.
     */
    private fun createPdf(context: Context) {
        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = llScroll.width
        val height = llScroll.height
        val pdfDocument = PdfDocument()

        // set the pageInfo of the pdf to the size of the view
        val pageInfo = PdfDocument.PageInfo.Builder(width, height, 1).create()
        val myPage = pdfDocument.startPage(pageInfo)

        // creating a canvas according to the page
        val canvas = myPage.canvas

        val paint = Paint()
        // Fills the whole page with a default Paint before the bitmap is drawn over it.
        canvas.drawPaint(paint)

        // resize bitmap according to the page
        bitmap = Bitmap.createScaledBitmap(bitmap!!, width, height, true)

        paint.color = Color.BLUE
        canvas.drawBitmap(bitmap!!, 0F, 0F, null)
        // finishPage has to come before writeTo, because a PdfDocument only writes pages that have
        // been finished.
        pdfDocument.finishPage(myPage)

        // The file comes from a helper in SMSUtils. When it returns null, the let block is skipped
        // and nothing is written.
        val pdfFile = SMSUtils.getTemporaryFile(context, "Temp", "online_admission_profile", ".pdf")
        pdfFile?.let {
            val pdfPath = pdfFile.path
            val file = File(pdfPath)
            try {
                // An IOException while writing is printed and shown in a long toast, and the
                // method then carries on to close the document and share.
                pdfDocument.writeTo(FileOutputStream(file))
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, "Something wrong: $e", Toast.LENGTH_LONG).show()
            }
        }
        // closing the document
        pdfDocument.close()

        // share on other apps
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "application/pdf"
        // FileProvider turns the file path into a content URI. The authority string must match a
        // provider declared in the manifest, and getUriForFile throws IllegalArgumentException if
        // the file lies outside that provider's configured paths.
        val fileUri = FileProvider.getUriForFile(context, "com.valvirix.sactin.depaulnh.provider", File(pdfFile!!.path))
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        // The chooser has a null title, so the system uses its default share sheet heading.
        startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * Draws v into a new ARGB_8888 bitmap of the given size, which takes 4 bytes per pixel. For
     * example, 1080 by 4200 needs 18,144,000 bytes, about 18 MB. The return type is nullable, but
     * this body always returns the bitmap it created.
     */
    fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap? {
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.draw(c)
        return b
    }

    companion object {
        /**
         * Kept in the companion object, so one value is shared by all instances and lasts as long
         * as the process.
         */
        var shouldReload: Boolean = false
    }
}
