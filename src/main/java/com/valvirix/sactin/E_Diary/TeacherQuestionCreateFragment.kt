/*
 * Lets a teacher write an e-diary entry for one subject, dated today, with an optional file or
 * photo, and posts it as a multipart request. The subject comes in as a serialized argument in
 * onCreateView, and onActivityCreated fills the header from it and wires the attachment preview
 * and remove buttons. The menu's attachment item opens a bottom sheet whose choices launch
 * document, gallery or camera intents. onActivityResult passes each result to setAttachment, which
 * sets attachmentUri. The done item calls createEdiary, which reads attachmentUri, builds the form
 * parts and sends the call, keeping the done item disabled until a callback re-enables it.
 */
package com.valvirix.sactin.E_Diary

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Homework.Teacher.ChooseAttachmentTypeBottomSheet
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherQuestionCreateFragment : Fragment() {
    /**
     * Set in onCreateView from the "subject" argument and read by the header setup and
     * createEdiary, so those must run after onCreateView.
     */
    lateinit var Subject: SubjectModel
    /**
     * Null until onCreateOptionsMenu runs; every use goes through a safe call, so enabling or
     * disabling is skipped while it is null.
     */
    var doneMenu: MenuItem? = null
    /**
     * Request code that onActivityResult uses to recognise a document picker result.
     */
    val FILE_CHOOSE_REQ_CODE = 111

    /**
     * The camera code 0, the gallery code 1 and the document code 111 must all differ, because
     * onActivityResult tells results apart only by these values.
     */
    val CAMERA_REQUEST_CODE = 0
    val GALLERY_REQUEST_CODE = 1
    /**
     * The content to upload; null means no attachment. setAttachment sets it and the close icon
     * clears it.
     */
    private var attachmentUri: Uri? = null
    /**
     * The output location given to the camera. It is kept here because the photo is read back from
     * this uri in onActivityResult, not from the result intent.
     */
    private var photoTempUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireArguments throws if the fragment has no arguments, and the cast fails if
        // "subject" does not hold a SubjectModel.
        Subject = requireArguments().getSerializable("subject") as SubjectModel
        return inflater.inflate(R.layout.fragment_ediary_teacher_create_question, container, false)
    }

    /**
     * Runs once the view exists, so requireView is usable here. layoutName, layout_date and the
     * toolbar are looked up in the host activity, so each may be null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, and the
        // done and attachment items are never shown.
        setHasOptionsMenu(true)
        val layoutName = activity?.findViewById<LinearLayout>(R.id.layoutName)
        val layoutDate =
            activity?.findViewById<LinearLayout>(com.valvirix.sactin.depaulnh.R.id.layout_date)
        val toolbar = activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        requireView().findViewById<ImageView>(R.id.ImageViewIcon).setBackgroundResource(
            SubjectUtils.getSubjectBackgroundResource(
                Subject.subject_name
            )
        )

        requireView().findViewById<ImageView>(R.id.ImageViewIcon).setImageResource(
            SubjectUtils.getSubjectIconResource(
                Subject.subject_name
            )
        )
        requireView().findViewById<TextView>(R.id.textViewSubject).setText(Subject.subject_name)

        requireView().findViewById<TextView>(R.id.textViewClass)
            .setText(Subject!!.class_name + " " + Subject!!.division_name)

        // Hides the host activity's name and date rows and retitles its toolbar for this screen.
        layoutName?.visibility = View.GONE
        layoutDate?.visibility = View.GONE
        toolbar?.title = "Create"

        // Opens the attachment for preview, but only when one is set.
        requireView().findViewById<TextView>(R.id.imageViewAttachment).setOnClickListener {
            if (attachmentUri != null)
                context?.let { it1 -> openAttachement(it1, attachmentUri!!) }
        }

        // Removing the attachment clears attachmentUri, so a later createEdiary sends no
        // attachment part.
        requireView().findViewById<ImageView>(R.id.ImageViewCloseIcon).setOnClickListener {
            attachmentUri = null
            requireView().findViewById<LinearLayout>(R.id.layout_attachment)
                .visibility = View.GONE
        }
    }


    /**
     * Checks the description, builds the multipart fields from Subject and the current date, and
     * sends them asynchronously.
     */
    fun createEdiary() {
        val Description: String =
            requireView().findViewById<EditText>(R.id.EditTextViewDescription).getText().toString()
                .trim()
        val calander: Calendar = Calendar.getInstance();
        val mYear: Int = calander.get(Calendar.YEAR)
        // Calendar months are zero-based, hence the +1. For example, day 5 with month index 2
        // gives "5-3-" followed by the year, unpadded, before it goes through
        // SMSUtils.changeDateFormat.
        val mMonth: Int = calander.get(Calendar.MONTH) + 1
        val mDay: Int = calander.get(Calendar.DAY_OF_MONTH)
        val apiDateFormat = SMSUtils.changeDateFormat(
            "dd-MM-yyyy", "dd-MM-yyyy", mDay.toString() + "-" + mMonth + "-" + mYear
        )

        // The description is trimmed first, so whitespace alone counts as empty. The method
        // returns before the done item is disabled, so the user can correct the text and retry.
        if (Description.length == 0) {
            requireView().findViewById<EditText>(R.id.EditTextViewDescription)
                .setError(" Description Required!")
            requireView().findViewById<EditText>(R.id.EditTextViewDescription).requestFocus()
            return
        }

        // Disabled to block repeat submissions while the request is in flight; both onResponse and
        // onFailure re-enable it.
        doneMenu?.isEnabled = false

        var attachment: MultipartBody.Part? = null
        if (context != null) {

            // Reads the whole attachment into memory. The MIME type comes from SMSUtils and the
            // file name from getFileName, and the part is sent under the field name "attachment".
            if (attachmentUri != null) {
                val iStream =
                    requireContext().contentResolver?.openInputStream(attachmentUri!!)
                val inputData =
                    iStream!!.readBytes()
                val requestFile: RequestBody = RequestBody.create(
                    MediaType
                        .parse(
                            SMSUtils.getMimeType(
                                requireContext(),
                                attachmentUri!!
                            )
                        ),
                    inputData
                )
                attachment = MultipartBody.Part.createFormData(
                    "attachment",
                    getFileName(requireContext(), attachmentUri!!),
                    requestFile
                )
            }


            // Each text value is sent as a form-typed body: the date, the class and division ids,
            // the subject id and the description.
            val DateCreate = RequestBody.create(MultipartBody.FORM, apiDateFormat)
            val ClassCreate =
                RequestBody.create(MultipartBody.FORM, Subject.class_id.toString())


            val DivisionCreate =
                RequestBody.create(MultipartBody.FORM, Subject.division_id.toString())


            val SubjectId = RequestBody.create(MultipartBody.FORM, Subject.id.toString())
            val tDescription = RequestBody.create(MultipartBody.FORM, Description)
            val apiInterface =
                context?.let {
                    APIClient.getInstance()!!.getClient(it)!!
                        .create(APIInterface::class.java)
                }
            // The arguments are passed positionally and must match the order in
            // APIInterface.createEdiary. attachment is null when no file is chosen.
            val callApi = apiInterface!!.createEdiary(
                DateCreate,
                ClassCreate,
                DivisionCreate,
                tDescription,
                attachment,
                SubjectId
            )
            // The callbacks may run after the fragment has left the screen, so view and context
            // are reached only through safe calls.
            callApi.enqueue(object : Callback<APIInterface.Model.CreateEdiaryTeacher> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CreateEdiaryTeacher>,
                    response: Response<APIInterface.Model.CreateEdiaryTeacher>
                ) {
                    doneMenu?.isEnabled = true
                    val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                    progressBar?.visibility = View.GONE
                    // On a 2xx response, shows a success toast and pops back, but pops only while
                    // the view still exists.
                    if (response.isSuccessful()) {
                        context?.let {
                            Toasty.success(
                                it,
                                "Created Successfully !",
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        }

                        if (view != null) findNavController().popBackStack()
                    } else if (response.code() == 500) {
                        // A 500 response gets a server-error message; any other non-success code
                        // falls through to the generic failure toast below.
                        if (context != null)
                            context?.let {
                                Toasty.error(
                                    it,
                                    "Server Error! Please Try again Later",
                                    Toast.LENGTH_SHORT,
                                    true
                                ).show()
                            }

                    } else {
                        context?.let {
                            Toasty.error(
                                it,
                                "Failed to Create E-Diary",
                                Toast.LENGTH_LONG,
                                true
                            ).show()
                        }
                    }
                }

                // Called when no HTTP response arrives. It shows the no-network message and
                // restores the progress bar and the done item, as onResponse does.
                override fun onFailure(
                    call: Call<APIInterface.Model.CreateEdiaryTeacher>,
                    t: Throwable
                ) {
                    context?.let {
                        Toasty.error(
                            it,
                            getString(R.string.no_network_message),
                            Toast.LENGTH_SHORT,
                            true
                        )
                            .show()
                    }
                    val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                    progressBar?.visibility = View.GONE
                    doneMenu?.isEnabled = true
                }
            })

        }

    }

    /**
     * For a content uri, takes DISPLAY_NAME from the first row of a resolver query. If the uri is
     * not a content uri, or no name is found, it falls back to the text after the last '/' in the
     * path. For example, a path ending in "/docs/report.pdf" gives "report.pdf", and a path with
     * no slash is returned whole.
     */
    fun getFileName(context: Context, uri: Uri): String {
        var result: String? = null
        if (uri.scheme.equals("content")) {
            val cursor: Cursor? = context.getContentResolver().query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                // The finally block closes the cursor even if reading the column throws.
                cursor!!.close()
            }
        }
        if (result == null) {
            // Fall back to the last path segment
            result = uri.path
            val cut = result!!.lastIndexOf('/')

            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }


    /**
     * Accepts any MIME type but only openable content, and shows the request in a chooser. The
     * result returns under FILE_CHOOSE_REQ_CODE.
     */
    private fun document() {
        val intent: Intent = Intent()
            .setType("*/*")
            .setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(
            Intent.createChooser(intent, "Select a file"),
            FILE_CHOOSE_REQ_CODE
        );
    }

    /**
     * Picks an image from MediaStore's external images; the result returns under
     * GALLERY_REQUEST_CODE.
     */
    private fun gallery() {
        val pickPhoto =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, GALLERY_REQUEST_CODE);
    }

    /**
     * Creates the target uri first, because EXTRA_OUTPUT makes the camera write the photo to that
     * location. onActivityResult then reads photoTempUri.
     */
    private fun camera() {
        photoTempUri = SMSUtils.getUri(context, "Images")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
    }

    /**
     * Returning true marks the item as handled. The attachment sheet opens only when both CAMERA
     * and WRITE_EXTERNAL_STORAGE are already granted; otherwise false is returned and no
     * permission is requested here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> createEdiary()
            R.id.action_attachment -> {
                if (PermissionUtil.hasPermission(
                        activity,
                        Manifest.permission.CAMERA
                    ) &&
                    PermissionUtil.hasPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val listener =
                        object : ChooseAttachmentTypeBottomSheet.Listener {
                            override fun onDocumentClicked() {
                                document()
                            }

                            override fun onGalleryClicked() {
                                gallery()
                            }

                            override fun onCameraClicked() {
                                camera()
                            }

                            // The scan option is accepted but does nothing.
                            override fun onScanClicked() {}
                        }
                    // Shown on childFragmentManager, so the sheet belongs to this fragment, and
                    // its listener calls back into this fragment's pickers.
                    ChooseAttachmentTypeBottomSheet.newInstance(listener).show(
                        childFragmentManager,
                        "dialog"
                    )
                } else {
                    return false
                }
            }
            else -> return false
        }


        return true
    }

    /**
     * For photos, the chosen uri is replaced by the one SMSUtils.saveReducedPhotoToFile returns,
     * so the reduced copy is uploaded. Documents are kept as chosen. Either way, the attachment
     * row is shown.
     */
    fun setAttachment(context: Context, uri: Uri, isphoto: Boolean) {
        attachmentUri = uri
        if (isphoto) {
            attachmentUri = SMSUtils.saveReducedPhotoToFile(
                context, attachmentUri
            )
        }

        requireView().findViewById<LinearLayout>(R.id.layout_attachment)
            .visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Cancelled results are ignored. Each branch below also requires RESULT_OK for its own
        // request code.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == Activity.RESULT_OK) {
                val file: Uri? = data?.data
                // Only documents are size-checked. When SMSUtils.checkFilesizemore returns true,
                // the file is rejected with a toast and no attachment is set.
                if (SMSUtils.checkFilesizemore(
                        file,
                        requireActivity().getApplicationContext()
                    )
                ) {
                    Toast.makeText(
                        context,
                        "Document Size must be less than 5 Mb",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val uri = data?.data
                    if (uri != null) {
                        context?.let {
                            setAttachment(
                                it, uri, false
                            )
                        }
                    }
                }
            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // The camera branch ignores the result intent and uses the uri created in
                // camera().
                if (photoTempUri != null) {
                    context?.let {
                        setAttachment(
                            it, photoTempUri!!, true
                        )
                    }
                }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                val uri = data?.data
                if (uri != null) {
                    context?.let {
                        setAttachment(
                            it, uri, true
                        )
                    }
                }
            }

        }
        // super is always called, even for results handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_create_ediary, menu)
        // The done item is kept so that createEdiary and its callbacks can enable and disable it.
        doneMenu = menu.findItem(R.id.action_done)
    }

    /**
     * Builds a view intent from a uri string, with the MIME type worked out from that string, and
     * shows it in a chooser running in a new task. If starting the chooser throws, it starts the
     * plain intent instead.
     */
    private fun openAttachement(attachment: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(attachment), SMSUtils.getMimeType(attachment))
        try {
            val chooser =
                Intent.createChooser(intent, "open")
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(chooser)
        } catch (ex: Exception) {
            startActivity(intent)
        }
    }


    /**
     * Gets the MIME type through the context and grants the viewing app read access to the uri. If
     * no activity can handle the intent, a toast is shown.
     */
    private fun openAttachement(context: Context, attachment: Uri) {
        val attachmentMimeType = SMSUtils.getMimeType(context, attachment)
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(attachment, attachmentMimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)

        } catch (e: Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }


}
