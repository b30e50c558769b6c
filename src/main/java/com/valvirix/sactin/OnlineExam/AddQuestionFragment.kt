/*
 * Lets a user compose one exam question, with a mark, a type, optional answer options and an
 * optional image, and upload it to the server as a multipart request. Setup happens in
 * onActivityCreated, which reads the fragment arguments, wires the view listeners and builds the
 * options list. The image can come from the camera, the gallery or the DialogWritePad drawing
 * dialog, and each result arrives through onActivityResult. attachmentUri and bitmap are shared
 * state that addQuestion reads, and each source clears the other. Saving runs from the options
 * menu: the item is disabled first, and every path out of addQuestion enables it again.
 */
package com.valvirix.sactin.OnlineExam

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.io.ByteArrayOutputStream

import org.json.JSONArray

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class AddQuestionFragment : Fragment() {

    /**
     * Holds the QuestionModel passed under the "question" argument; finding that argument is what
     * sets isEdit.
     */
    private var mQuestion: QuestionModel? = null
    private var isEdit: Boolean = false
    /**
     * Stays 0 when the arguments carry no "question_paper_id", and is sent as-is to
     * createQuestion.
     */
    private var question_paper_id = 0
    /**
     * Uri of the picked or captured photo after setAttachment has processed it; when set,
     * addQuestion uploads it in preference to bitmap.
     */
    private var attachmentUri: Uri? = null
    /**
     * File Uri handed to the camera as EXTRA_OUTPUT; it is kept because the camera result intent
     * does not carry the image location back.
     */
    private var photoTempUri: Uri? = null
    /**
     * The three request codes (gallery 1, camera 0, write pad 123) must stay distinct, because
     * onActivityResult routes by code alone.
     */
    val GALLERY_REQUEST_CODE = 1
    val CAMERA_REQUEST_CODE = 0
    private val WRITE_REQ_CODE = 123
    /**
     * Drawing returned by the write pad; it is used only when attachmentUri is null.
     */
    private var bitmap: Bitmap? = null
    private var optionsAdapter: OptionsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps fields such as attachmentUri and bitmap across configuration
        // changes, while photoTempUri is also saved to the Bundle.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_question, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // Restoring photoTempUri here lets a camera result delivered after the activity was
        // recreated still find the file the camera wrote.
        if (savedInstanceState != null) {
            photoTempUri = savedInstanceState.getParcelable<Uri>("photoTempUri")
        }
        if (arguments != null) {
            if (requireArguments().containsKey("question")) {
                mQuestion = requireArguments().getSerializable("question") as QuestionModel
                isEdit = true
            }
            // Prefills the question number from the caller, writing 0 when the key exists with a
            // non-int value.
            if (requireArguments().containsKey("last_question_number")) {
                requireView().findViewById<EditText>(R.id.editTextQuestionNumber)
                    .setText(requireArguments().getInt("last_question_number", 0).toString())
            }
            if (requireArguments().containsKey("question_paper_id")) {
                question_paper_id = requireArguments().getInt("question_paper_id", 0)
            }
        }
        // Clears any subtitle left by the previous screen and picks the title from isEdit.
        val toolbar = activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbar?.subtitle = ""
        if (isEdit) {
            toolbar?.title = "Edit Question"
        } else {
            toolbar?.title = "Add Question"
        }

        // In add mode the Mark field gets focus and the keyboard is requested so typing can start
        // at once.
        if (!isEdit) {
            requireView().findViewById<EditText>(R.id.editTextMark)?.requestFocus()
            requireView().findViewById<EditText>(R.id.editTextMark)?.performClick()
            var imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.showSoftInput(requireView().findViewById(R.id.editTextMark), InputMethodManager.SHOW_IMPLICIT)
        }

        requireView().findViewById<LinearLayout>(R.id.layoutWriteButton).setOnClickListener {
            openWritePad()
        }
        // Removing the image clears all three image sources, so addQuestion then sends no
        // attachment part.
        requireView().findViewById<ImageView>(R.id.imageViewRemoveImage)
            .setOnClickListener {
                requireView().findViewById<FrameLayout>(R.id.layoutImage)?.visibility = View.GONE
                attachmentUri = null
                photoTempUri = null
                bitmap = null
            }
        // Permissions are only checked here, not requested; without both CAMERA and
        // WRITE_EXTERNAL_STORAGE the user sees an error toast and no chooser.
        requireView().findViewById<LinearLayout>(R.id.layoutAddPhoto).setOnClickListener {
            if (
                PermissionUtil.hasPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) && PermissionUtil.hasPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                context?.let { it1 -> showChooseDialog(it1) }
            } else
                context?.let { it1 ->
                    Toasty.error(it1, "Camera and Storage Permission Required", Toast.LENGTH_SHORT).show()
                }

        }
        // Tapping the preview opens a full-size popup, passing the bitmap when a drawing exists
        // and otherwise the attachment Uri.
        requireView().findViewById<ImageView>(R.id.imageViewImage).setOnClickListener {
            if (bitmap != null) {
                PhotoFullPopupWindow(
                    activity,
                    R.layout.popup_photo_full,
                    requireView().findViewById<ImageView>(R.id.imageViewImage),
                    "",
                    bitmap,
                    null
                )
            } else if (attachmentUri != null) {
                PhotoFullPopupWindow(
                    activity,
                    R.layout.popup_photo_full,
                    requireView().findViewById<ImageView>(R.id.imageViewImage),
                    "",
                    null,
                    attachmentUri
                )
            }
        }
        // Options are shown only for objective questions; every change also drops focus from the
        // text fields and hides the keyboard so the choice is visible.
        requireView().findViewById<RadioGroup>(R.id.radioGroupQuestionType)
            .setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
                if (checkedId == R.id.radioDescriptive) {
                    requireView().findViewById<LinearLayout>(R.id.layoutOptions).visibility =
                        View.GONE
                }else if (checkedId == R.id.radioObjective) {
                    requireView().findViewById<LinearLayout>(R.id.layoutOptions).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<EditText>(R.id.editTextQuestionNumber)?.clearFocus()
                requireView().findViewById<EditText>(R.id.editTextMark)?.clearFocus()
                requireView().findViewById<EditText>(R.id.editTextQuestion)?.clearFocus()
                requireView().findViewById<RadioGroup>(R.id.radioGroupQuestionType)?.requestFocus()
                hideSoftKeyboard()
            }
        setUpOptions()
    }

    /**
     * Builds the options list with an empty OptionsAdapter; options live only in that adapter
     * until addQuestion reads them with getOptions.
     */
    private fun setUpOptions() {
        requireView().findViewById<Button>(R.id.buttonAddOption).setOnClickListener {
            context?.let { it1 -> showAddOptionDialog(it1) }
            hideSoftKeyboard()
        }
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.recyclerViewOptions), false)
        optionsAdapter =
            OptionsAdapter(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewOptions).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewOptions).adapter =
            optionsAdapter
    }

    /**
     * Shows a dialog that appends one typed option to optionsAdapter; the dialog stays open until
     * a non-empty value is given.
     */
    fun showAddOptionDialog(context: Context) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_option, null)
        val dialogBuilder = AlertDialog.Builder(context).setView(dialogView)
        val alertDialog = dialogBuilder.create()
        //keep the keyboard visible in alert dialog for editText
        alertDialog.getWindow()!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        //keep keyboard visible in alert dialog for editText
        alertDialog.window!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        alertDialog.show()
        dialogView.findViewById<EditText>(R.id.editTextOption).requestFocus()

        dialogView.findViewById<EditText>(R.id.editTextOption)
            .setOnFocusChangeListener { view, b ->
                if (b) //open keyboard only when there is a focus in the edittext
                    alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        dialogView.findViewById<Button>(R.id.buttonAdd).setOnClickListener {
            val option = dialogView.findViewById<EditText>(R.id.editTextOption).text.toString()
            // The text is not trimmed, so an entry of only spaces counts as non-empty and is
            // added.
            if (option.isNotEmpty()) {
                optionsAdapter?.addOption(OptionModel(option))
                alertDialog.dismiss()
            } else {
                dialogView.findViewById<EditText>(R.id.editTextOption)
                    .setError("Please Type Something")
                dialogView.findViewById<EditText>(R.id.editTextOption).requestFocus()
            }

        }
    }

    /**
     * Validates the form, encodes the options and any image, then posts the question; item is the
     * disabled Save menu item, and it is enabled again on each early return and in both network
     * callbacks.
     */
    private fun addQuestion(item:  MenuItem) {
        val question =
            requireView().findViewById<EditText>(R.id.editTextQuestion).text.toString()
                .trim()
        val questionNumber =
            requireView().findViewById<EditText>(R.id.editTextQuestionNumber).text.toString()
                .trim()

        val mark =
            requireView().findViewById<EditText>(R.id.editTextMark).text.toString()
                .trim()
        // Checks run in order (number, then mark, then question), so only the first missing field
        // gets an error and focus.
        if (questionNumber.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextQuestionNumber)
                .setError("Please Enter Question Number")
            requireView().findViewById<EditText>(R.id.editTextQuestionNumber).requestFocus()
            item.isEnabled = true
            return
        } else if (mark.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextMark)
                .setError("Please Enter Mark")
            requireView().findViewById<EditText>(R.id.editTextMark).requestFocus()
            item.isEnabled = true
            return
        }
        // A question with no text is allowed when a photo attachment exists; a drawing alone does
        // not satisfy this check.
        if (question.isEmpty() && attachmentUri == null) {
            Toast.makeText(
                context,
                "Question Cannot Be Empty !",
                Toast.LENGTH_SHORT
            ).show()
            item.isEnabled = true
            return
        }
        val options: String
        // question type: 1 = objective, 2 = descriptive
        val questionType = if(requireView().findViewById<RadioGroup>(R.id.radioGroupQuestionType)
                .checkedRadioButtonId == R.id.radioDescriptive
        ) {
            options = ""
            2
        } else if (requireView().findViewById<RadioGroup>(R.id.radioGroupQuestionType)
                .checkedRadioButtonId == R.id.radioObjective)
        {
            // An objective question needs at least one option; the options are then sent as a JSON
            // array string, and an empty string is sent for other types.
            val optionList = optionsAdapter!!.getOptions()
            if(optionList.size == 0)
            {
                Toast.makeText(
                    context,
                    "Please Add Options For Objective Question !",
                    Toast.LENGTH_SHORT
                ).show()
                item.isEnabled = true
                return
            }
            options = JSONArray(optionList).toString()
            1
        }
        else {
            // With no radio button checked, the question is treated as descriptive with no
            // options.
            options = ""
            2
        }
        // body stays null when there is no image, and createQuestion then gets a null attachment
        // part.
        var body: MultipartBody.Part? = null
        context?.let {
            if (attachmentUri != null) {
                var inputStream =
                    requireContext().contentResolver?.openInputStream(attachmentUri!!)
                // Reads the whole processed photo into memory and sends it under the "attachment"
                // part with the MIME type from SMSUtils.getMimeType and the name from getFileName.
                val bytes = inputStream!!.readBytes()
                val reqFile =
                    RequestBody.create(
                        MediaType.parse(
                            SMSUtils.getMimeType(
                                requireContext(),
                                attachmentUri!!
                            )
                        ),
                        bytes
                    )
                body = MultipartBody.Part.createFormData(
                    "attachment",
                    getFileName(requireContext(), attachmentUri!!),
                    reqFile
                )
            } else if (bitmap != null) {
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so the quality value 100 is ignored and the drawing is uploaded
                // unchanged as writing.png.
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val reqFile =
                    RequestBody.create(MediaType.parse("image/png"), stream.toByteArray())
                body = MultipartBody.Part.createFormData(
                    "attachment",
                    "writing.png",
                    reqFile
                )
            }
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        var retrofit: Retrofit? = null
        context?.let {
            retrofit = APIClient.getInstance()!!.getClient(it)
        }
        // Fields are converted here, for example number "3" becomes 3 and mark "2.5" becomes 2.5.
        retrofit!!
            .create(APIInterface::class.java).createQuestion(question_paper_id, questionNumber.toInt(), question, questionType, options, body, mark.toDouble())
            .enqueue(object : Callback<APIInterface.Model.CreateQuestionResult?> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CreateQuestionResult?>,
                    response: Response<APIInterface.Model.CreateQuestionResult?>
                ) {
                    item.isEnabled = true
                    // view may already be null when the reply arrives after the screen closed,
                    // hence the safe calls.
                    view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                        View.GONE
                    if (response.isSuccessful) {
                        context?.let {
                            Toasty.success(it, "Created Successfully !", Toast.LENGTH_SHORT, true).show()
                        }
                        // Flags the question paper screen to reload before going back, so the new
                        // question appears there.
                        QuestionPaperViewFragment.shouldReload = true
                        if (view != null) findNavController().popBackStack()
                    } else {
                        // HTTP 500 gets a server-error message and any other non-success code gets
                        // a generic failure message; in both cases the user stays on the form.
                        if (response.code() == 500)
                            context?.let {
                                Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true)
                                    .show()
                            }
                        else
                            context?.let {
                                Toasty.error(it, "Failed to Create Online Exam", Toast.LENGTH_LONG, true)
                                    .show()
                            }
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.CreateQuestionResult?>,
                    t: Throwable
                ) {
                    context?.let {
                        Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    }
                    view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                        View.GONE
                    item.isEnabled = true
                }

            })

    }

    /**
     * Prefers the DISPLAY_NAME from the content provider for content Uris, otherwise the last path
     * segment, for example "/storage/emulated/0/Pictures/a.jpg" gives "a.jpg".
     */
    fun getFileName(context: Context, uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor.use {
                if (it != null && it.moveToFirst())
                    result = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }

        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            // A path with no '/' is returned whole.
            if (cut != -1) {
                result = result!!.substring(cut + 1)
            }
        }

        return result
    }

    /**
     * The item index drives the action: 0 opens the camera and 1 opens the gallery, matching the
     * order of the items array.
     */
    private fun showChooseDialog(context: Context) {
        val items: Array<CharSequence> = arrayOf("Camera", "Gallery")
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Add Attachment")
        builder.setItems(items) { dialog, item ->
            when (item) {
                0 -> camera()
                1 -> gallery()
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun gallery() {
        val pickPhoto = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(pickPhoto, GALLERY_REQUEST_CODE)
    }


    /**
     * photoTempUri must be set before launching, because onActivityResult for CAMERA_REQUEST_CODE
     * reads it rather than the result intent.
     */
    private fun camera() {
        photoTempUri = SMSUtils.getUri(context, "Images")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
    }


    /**
     * Replaces the given Uri with the one returned by SMSUtils.saveReducedPhotoToFile, shows it in
     * the preview and drops any drawing so only one image source remains.
     */
    fun setAttachment(context: Context, uri: Uri) {
        attachmentUri = uri

        attachmentUri = SMSUtils.saveReducedPhotoToFile(context, attachmentUri)
        requireView().findViewById<ImageView>(R.id.imageViewImage)?.setImageURI(attachmentUri)
        requireView().findViewById<FrameLayout>(R.id.layoutImage)?.visibility = View.VISIBLE
        bitmap = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored for every request code, and each branch also requires
        // RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            when (requestCode) {
                GALLERY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    uri?.let {
                        context?.let { it1 ->
                            setAttachment(
                                it1,
                                it
                            )
                        }
                    }
                }
                // The camera wrote to photoTempUri, so a null temp Uri (nothing launched or state
                // lost) leaves the form unchanged.
                CAMERA_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                    if (photoTempUri != null)
                        context?.let { setAttachment(it, photoTempUri!!) }
                }
                WRITE_REQ_CODE -> if (resultCode == Activity.RESULT_OK) {
                    // The drawing arrives as a Bitmap extra named "drawing", and it replaces any
                    // photo by clearing both Uris.
                    bitmap = data?.getParcelableExtra<Bitmap>("drawing") as Bitmap
                    requireView().findViewById<ImageView>(R.id.imageViewImage)?.setImageBitmap(bitmap)
                    requireView().findViewById<FrameLayout>(R.id.layoutImage)?.visibility = View.VISIBLE
                    photoTempUri = null
                    attachmentUri = null
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only photoTempUri goes into the Bundle; the other image fields rely on the retained
        // instance.
        outState.putParcelable("photoTempUri", photoTempUri)
    }

    /**
     * Opens DialogWritePad in a fresh transaction after removing any earlier instance with the
     * same tag, so at most one pad is shown.
     */
    private fun openWritePad() {
        val ft = requireFragmentManager().beginTransaction()
        val prev: Fragment? =
            requireFragmentManager().findFragmentByTag("dialogwritepad")
        if (prev != null) {
            ft.remove(prev)
        }

        ft.addToBackStack(null)


        // Create and show the dialog.
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        val newFragment: DialogFragment = DialogWritePad()

        // Targeting this fragment with WRITE_REQ_CODE ties the drawing to the WRITE_REQ_CODE
        // branch of onActivityResult.
        newFragment.setTargetFragment(this, WRITE_REQ_CODE)
        newFragment.show(ft, "dialogwritepad")
    }

    /**
     * Hides the keyboard before stopping so it does not stay open over the next screen.
     */
    override fun onStop() {
        hideSoftKeyboard()
        super.onStop()
    }

    /**
     * The view check keeps requireView from throwing when no view exists.
     */
    private fun hideSoftKeyboard() {
        if (view != null) {
            val imm = requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    interface OnListClickListener {
        fun onListClick(item: StudentModel?)
    }

    companion object {
        /**
         * Supplies no arguments, so the fragment opens in add mode with question_paper_id 0 and an
         * empty question number.
         */
        fun newInstance(): AddQuestionFragment {
            return AddQuestionFragment()
        }
    }

    override fun onCreateOptionsMenu(menu:  Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_add_question, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The item is disabled before addQuestion so repeated taps cannot send duplicate
            // requests while one is pending.
            R.id.action_save -> {
                item.setEnabled(false)
                addQuestion(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
