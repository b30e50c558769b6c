/*
 * Lets a student answer one exam question with text and at most one image, then posts it as a
 * multipart request. onActivityCreated reads the question, student id and list position from the
 * arguments, restores saved state and wires the click listeners. Tapping the image opens a
 * Camera/Gallery/Write Pad chooser, and each result comes back through onActivityResult. Camera
 * and gallery results become attachmentUri, while a drawing becomes bitmap, and setting one always
 * clears the other. On a successful submit the server's answer and the list position go to
 * QuestionPaperViewStudentFragment's companion fields before the screen pops.
 */
package com.valvirix.sactin.OnlineExam

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.io.ByteArrayOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class AnswerQuestionFragment : Fragment() {
    private lateinit var mQuestion: QuestionModel
    /**
     * Defaults to 0 when the argument is absent, and is sent to the server unchanged.
     */
    private var selected_student_id:Int=0
    /**
     * Points at the reduced copy made by SMSUtils.saveReducedPhotoToFile, not at the picked or
     * captured original.
     */
    private var attachmentUri: Uri? = null
    /**
     * Camera output target, kept in a field and in saved state because ACTION_IMAGE_CAPTURE with
     * EXTRA_OUTPUT returns no uri in its result intent.
     */
    private var photoTempUri: Uri? = null
    /**
     * -1 when no position argument is given; copied to
     * QuestionPaperViewStudentFragment.answered_position after a successful submit.
     */
    private var seletced_question_pos:Int=-1
    /**
     * These request codes (0 and 1) and WRITE_REQ_CODE (123) must stay distinct, because
     * onActivityResult tells the three attachment sources apart only by them.
     */
    val CAMERA_REQUEST_CODE = 0
    val GALLERY_REQUEST_CODE = 1
    /**
     * Drawing returned by the write pad; submitted as a PNG instead of attachmentUri.
     */
    private var bitmap: Bitmap? = null
    private val WRITE_REQ_CODE = 123
    /**
     * Used only to carry restored text into the EditText; submitAnswer reads the field afresh.
     */
    private var answer:String=""
    private var selectedImagePosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object, and so its attachment fields, across configuration changes.
        retainInstance = true
    }

    companion object {
        fun newInstance(): AnswerQuestionFragment {
            return AnswerQuestionFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_answer_question, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Restores text and image before the arguments are read; setImageURI(null) leaves the
        // preview empty when nothing was attached.
        if (savedInstanceState != null) {
            attachmentUri = savedInstanceState.getParcelable("attachmentUri")
            photoTempUri = savedInstanceState.getParcelable("photoTempUri")
            selectedImagePosition = savedInstanceState.getInt("selectedImagePosition")
            answer = savedInstanceState.getString("answer","")
            if (attachmentUri != null) {
                view?.findViewById<ImageView>(R.id.imageViewRemoveImage)?.visibility = View.VISIBLE
            }
            view?.findViewById<ImageView>(R.id.imageViewImage)?.setImageURI(attachmentUri)
            view?.findViewById<EditText>(R.id.editTextAnswer)?.setText(answer)
        }

        if (arguments != null) {
            // The "question" argument is a precondition: if it is absent, mQuestion stays
            // uninitialised and the next access to it throws.
            if (requireArguments().containsKey("question")) {
                mQuestion = requireArguments().getSerializable("question") as QuestionModel
            }
            selected_student_id = requireArguments().getInt("selected_student_id",0)

            seletced_question_pos = requireArguments().getInt("question_position",-1)

            view?.findViewById<TextView>(R.id.textViewQuestionNumber)?.apply {
                text = "Question No. ${mQuestion.question_number.toString()}"
            }
            // Focuses the answer box and asks for the soft keyboard; SHOW_IMPLICIT lets the system
            // decline.
            view?.findViewById<EditText>(R.id.editTextAnswer)?.requestFocus()
            view?.findViewById<EditText>(R.id.editTextAnswer)?.performClick()

            var imm: InputMethodManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                view?.findViewById(R.id.editTextAnswer),
                InputMethodManager.SHOW_IMPLICIT
            )

            // Removing the attachment clears all three sources so that neither the preview nor
            // submitAnswer can pick up a stale image.
            view?.findViewById<ImageView>(R.id.imageViewRemoveImage)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    view?.findViewById<ImageView>(R.id.imageViewRemoveImage)?.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.imageViewImage)?.setImageDrawable(null)
                    attachmentUri = null
                    photoTempUri = null
                    bitmap = null

                }
            })

            view?.findViewById<ImageView>(R.id.imageViewImage)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectedImagePosition = 0
                    // An empty slot opens the chooser; otherwise the tap shows a full-screen
                    // preview of whichever source is set.
                    if (attachmentUri == null && bitmap == null) {
                        openPicker()
                    }
                    else if(bitmap != null) {
                        PhotoFullPopupWindow(activity as Context, R.layout.popup_photo_full, view?.findViewById(R.id.imageViewImage), "",bitmap,null)

                    }
                    else if(attachmentUri != null) {
                        PhotoFullPopupWindow(activity as Context, R.layout.popup_photo_full, view?.findViewById(R.id.imageViewImage), "",null,attachmentUri)

                    }

                }

            })



            view?.findViewById<ImageView>(R.id.imageViewClose)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()

                }
            })

            view?.findViewById<Button>(R.id.buttonSubmit)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // Disabled at once so repeated taps cannot send duplicate answers; it is
                    // re-enabled on failed validation or when the request finishes.
                    view?.findViewById<Button>(R.id.buttonSubmit)?.isEnabled = false
                    submitAnswer()

                }
            })
        }

    }

    /**
     * Requires both CAMERA and WRITE_EXTERNAL_STORAGE even for the gallery and write pad; without
     * them it only shows a toast and requests nothing.
     */
    private fun openPicker() {
        if (PermissionUtil.hasPermission(
                activity as Activity,
                Manifest.permission.CAMERA
            ) && PermissionUtil.hasPermission(
                activity as Activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            context?.let { it1 -> showChooseDialog(it1) }
        } else {
            context?.let { it1 -> Toasty.error(it1, "Camera and Storage Permission Required", Toast.LENGTH_SHORT).show() }
        }
    }
    private fun showChooseDialog(context: Context) {
        val options = arrayOf<CharSequence>(
            "Camera",
            "Gallery",
            "Write Pad"
        )
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Add Attachment")
        builder.setItems(options, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // the user clicked on options[which]
                when (which) {


                    0 ->
                        //Camera
                        camera()
                    1 ->
                        //Gallery
                        gallery()
                    2 ->
                        //Write Pad
                        openWritePad()
                }
            }
        })
        builder.show()
    }
    private fun gallery() {
        startActivityForResult(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            GALLERY_REQUEST_CODE
        )
    }

    private fun camera() {
        // Stored before launching so onActivityResult, even after recreation, knows where the
        // photo was written.
        photoTempUri = SMSUtils.getUri(context, "Images")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }
    /**
     * Replaces any attachment with a reduced copy of uri, shows it and drops a drawing bitmap.
     * Both branches do the same thing.
     */
    fun setAttachment(context: Context, uri: Uri) {
        val newUri: Uri? = SMSUtils.saveReducedPhotoToFile(context, uri)


        if (selectedImagePosition != 0) {
            view?.findViewById<ImageView>(R.id.imageViewRemoveImage)?.visibility = View.VISIBLE
            this.attachmentUri =newUri
            view?.findViewById<ImageView>(R.id.imageViewImage)?.setImageURI(attachmentUri)

            this.bitmap=null


        } else {
            view?.findViewById<ImageView>(R.id.imageViewRemoveImage)?.visibility = View.VISIBLE
            this.attachmentUri =newUri
            view?.findViewById<ImageView>(R.id.imageViewImage)?.setImageURI(attachmentUri)
            this.bitmap=null

        }

    }
    /**
     * Only RESULT_OK results are handled; a cancelled or failed pick leaves the current attachment
     * untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (photoTempUri != null) {
                    context?.let { setAttachment(it, photoTempUri!!) }
                }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // Gallery picks arrive as the result intent's data, whereas camera results are
                // read from photoTempUri instead.
                val attachmentUri = data?.data
                if (attachmentUri != null) {
                    context?.let { setAttachment(it, attachmentUri) }
                }
            } else if (requestCode == WRITE_REQ_CODE && resultCode == Activity.RESULT_OK) {
                if (selectedImagePosition != 0) {
                    view?.findViewById<ImageView>(R.id.imageViewImage).apply {
                        // The write pad must return a Bitmap extra named "drawing"; the !!
                        // operators throw if the intent or the extra is missing.
                        val parcelableExtra: Bitmap = data!!.getParcelableExtra("drawing")!!
                        bitmap = parcelableExtra
                        this?.setImageBitmap(bitmap)
                        photoTempUri = null
                        attachmentUri = null
                    }
                } else {
                    view?.findViewById<ImageView>(R.id.imageViewImage).apply {
                        val parcelableExtra: Bitmap = data!!.getParcelableExtra("drawing")!!
                        bitmap=parcelableExtra
                        this?.setImageBitmap(bitmap)
                        view?.findViewById<ImageView>(R.id.imageViewRemoveImage)?.visibility =
                            View.VISIBLE
                        photoTempUri = null
                        attachmentUri = null
                    }
                }
            }
        }
        // Passes the result on to the base class after local handling.
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoTempUri", photoTempUri)
        outState.putParcelable("attachmentUri", attachmentUri)
        outState.putInt("selectedImagePosition", selectedImagePosition)
        // The answer is read from the view at save time, so unsaved typing survives recreation.
        var ansField=view?.findViewById<EditText>(R.id.editTextAnswer)
        outState.putString("answer", ansField?.text.toString())
    }
    private fun openWritePad() {
        // Removes any dialog still shown under the same tag before showing a new one, and the
        // back-stack entry lets Back dismiss it.
        val ft: FragmentTransaction = this.parentFragmentManager.beginTransaction()
        val prev: Fragment? = this.parentFragmentManager.findFragmentByTag("dialogwritepad")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)


        // Create and show the dialog.
        val newFragment: DialogFragment = DialogWritePad()
        // Lets DialogWritePad report to this fragment under WRITE_REQ_CODE, which onActivityResult
        // handles as a drawing.
        newFragment.setTargetFragment(this, WRITE_REQ_CODE)
        newFragment.show(ft, "dialogwritepad")
    }

    private fun submitAnswer(){
        var ansField=view?.findViewById<EditText>(R.id.editTextAnswer)
        // The answer is trimmed, so "   " with no image counts as empty: it shows the toast,
        // re-enables the button and sends nothing.
        val answer:String = ansField?.text.toString().trim()
        if (answer?.length == 0 && attachmentUri==null && bitmap==null) {
            Toast.makeText(context, "Please Give An Answer !", Toast.LENGTH_SHORT).show();
            view?.findViewById<Button>(R.id.buttonSubmit)?.isEnabled=true


            return
        }
        var attachment:MultipartBody.Part ?= null
        if(this.context != null) {
            // If both sources were set the drawing would overwrite this part, but the setters keep
            // only one non-null.
            if (attachmentUri != null) {

                // Reads the whole file into memory; the MIME type and file name are taken from the
                // uri.
                val inputStream = requireContext().getContentResolver().openInputStream(attachmentUri!!)
                val fileBytes = inputStream!!.readBytes()
                val requestBody =
                    RequestBody.create(MediaType.parse(SMSUtils.getMimeType(context!!,attachmentUri!!)),
                        fileBytes
                    )

                attachment = MultipartBody.Part.createFormData("attachment", getFileName(requireContext(),attachmentUri!!),requestBody)

            }
            if(bitmap != null){
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so the quality value of 100 is ignored by Bitmap.compress.
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val imageInByte: ByteArray = stream.toByteArray()
                val requestBody =
                    RequestBody.create(MediaType.parse("image/png"),
                        imageInByte
                    )

                attachment = MultipartBody.Part.createFormData("attachment", "writing.png",requestBody)
            }

        }
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.VISIBLE
        var retrofit: Retrofit?=null
        if(this.context != null){
            // The client is built only with a context; without one, retrofit stays null and the
            // next line throws.
            retrofit=APIClient.getInstance()!!.getClient(context!!)
        }
        val apii: APIInterface = retrofit!!.create(com.valvirix.sactin.Api.APIInterface::class.java)
        // attachment is null for a text-only answer, so the multipart request carries no file
        // part.
        val call  = apii.submitAnswer(selected_student_id,mQuestion.id,answer,attachment,null,null)
        call.enqueue(object : Callback<APIInterface.Model.CreateAnswerResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.CreateAnswerResult>,
                response: retrofit2.Response<APIInterface.Model.CreateAnswerResult>
            ) {
                // The button and progress bar are reset before any branch so that every HTTP
                // outcome leaves the screen usable.
                view?.findViewById<Button>(R.id.buttonSubmit)?.isEnabled = true
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    // Both status outcomes pop the screen, whereas HTTP errors keep it open so the
                    // user can retry. The isAdded check avoids navigating from a detached
                    // fragment.
                    if (response.body()!!.status) {
                        context?.let { Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT,true).show()}
                        // Hands the saved answer and its list position to
                        // QuestionPaperViewStudentFragment through companion fields before popping
                        // back.
                        QuestionPaperViewStudentFragment.answeredQuestion=response.body()!!.data
                        QuestionPaperViewStudentFragment.answered_position=seletced_question_pos

                        if (isAdded) findNavController().popBackStack()

                    } else {
                        context?.let { Toasty.warning(it, response.body()!!.message, Toast.LENGTH_SHORT,true).show() }
                        if (isAdded) findNavController().popBackStack()



                    }

                } else if (response.code() == 500) {
                    context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT,true).show() }
                } else {
                    context?.let { Toasty.error(it, "Failed to Submit", Toast.LENGTH_LONG,true).show() }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.CreateAnswerResult>, t: Throwable) {
                // Network or conversion failures keep the answer and attachment in place and
                // re-enable submit.
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                view?.findViewById<Button>(R.id.buttonSubmit)?.isEnabled = true



            }
        })

    }

    /**
     * Content uris give their DISPLAY_NAME column; other uris fall back to the last path segment,
     * e.g. "/storage/x/pic.jpg" gives "pic.jpg". The lint suppression covers getColumnIndex
     * possibly returning -1.
     */
    @SuppressLint("Range")
    fun getFileName(context: Context, uri: Uri): String? {
        var result: String? = null
        if (uri.scheme.equals("content")) {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor!!.close()
            }
        }
        if (result == null) {
            result = uri.path
            // A path without '/' is returned whole.
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }
    override fun onStop() {
        // Hides the keyboard when the screen stops so it does not stay open over the next screen.
        if(view != null)
            hideSoftKeyboard()
        super.onStop()
    }
    private fun hideSoftKeyboard() {
        if(view != null) {
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    interface OnListClickListener {
        fun onListClick(item: StudentModel?)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The save action only pops back; it submits nothing and discards the typed answer.
        if (item.itemId == R.id.action_save) {

            findNavController().popBackStack()

        }
        return super.onOptionsItemSelected(item!!)
    }


}
