/*
 * Shows the files attached to one note and lets teachers add, open and delete them. getFiles loads
 * the note's contents from the API into the activity-scoped NotesViewModel list, which
 * NotesFilesAdapter shows directly, so adds and deletes change that list and then notify the
 * adapter. Adding a link goes straight to the create dialog. Adding a file runs a picker, camera
 * or scanner, then onActivityResult, then uploadAttachment and the upload dialog, and opens the
 * create dialog only after the upload completes. attachmentUri and uploaded_url carry state
 * between these steps, so they must be set before the create dialog and saveUploadedFile read
 * them.
 */
package com.valvirix.sactin.notes

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteResult
import com.valvirix.sactin.Api.APIInterface.Model.GetNoteFiles
import com.valvirix.sactin.Api.APIInterface.Model.SaveUploadedContentResult
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.Teacher.ChooseAttachmentTypeBottomSheet
import com.valvirix.sactin.Homework.UploadToS3DialogFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.TempExam.CreatePDFActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class NotesFilesFragment : Fragment() {

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var textViewNoData: TextView
    lateinit var recyclerViewNotes: RecyclerView
    /**
     * Rebuilt by initList after each load response; null until the first response arrives, which
     * is why callers reach it with ?.
     */
    var mAdapter: NotesFilesAdapter? = null
    /**
     * Set from the "e_note" argument in onActivityCreated; its id keys the file fetch, the save
     * call and the upload path, so none of those may run before it is assigned.
     */
    lateinit var mNote: NotesModel
    lateinit var toolbarLayout: Toolbar
    lateinit var viewModel: NotesViewModel

    /**
     * Request codes let onActivityResult tell which picker returned; the four values 111, 0, 1 and
     * 5233 must stay distinct.
     */
    val FILE_CHOOSE_REQ_CODE = 111
    var CAMERA_REQUEST_CODE = 0
        private set
    val GALLERY_REQUEST_CODE = 1
    val SCAN_DOC = 5233
    /**
     * Storage path returned by the upload dialog; saveUploadedFile sends it as the content of a
     * file entry, so onUploadComplete must set it before Create is pressed.
     */
    var uploaded_url: String = ""
    /**
     * Source of the file being uploaded; set by uploadAttachment and read by showCreateDialog to
     * fill the name fields.
     */
    private var attachmentUri: Uri? = null
    /**
     * Output location handed to the camera app; kept in a field because the camera result is read
     * from here rather than from the returned Intent.
     */
    private var photoTempUri: Uri? = null
    private var attachmentFileName: String = ""
    lateinit var fab_add_folder: FloatingActionButton
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_notes_files, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        textViewNoData = view.findViewById(R.id.textViewNoData)
        recyclerViewNotes = view.findViewById(R.id.recyclerViewNotes)
        toolbarLayout = view.findViewById(R.id.toolbarLayout)
        fab_add_folder = view.findViewById(R.id.fab_add_folder)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so the file list outlives this fragment's view and is the same
        // list object the adapter holds.
        viewModel = ViewModelProvider(requireActivity()).get(NotesViewModel::class.java)
        // Throws if the arguments or the "e_note" entry are missing, or if the entry is not a
        // NotesModel.
        mNote = requireArguments().getSerializable("e_note") as NotesModel

        toolbarLayout.title = mNote.vchr_e_note_topic
        toolbarLayout.setNavigationOnClickListener {
            this@NotesFilesFragment.activity?.onBackPressed()
        }
        // Pull-to-refresh and the first display both reload from the server through the same
        // method.
        swipeRefreshLayout.setOnRefreshListener { getFiles() }
        getFiles()

        fab_add_folder.setOnClickListener {
            context?.let { it1 ->
                this@NotesFilesFragment.showAddDialog(
                    it1
                )
            }
        }

        // The add button is made visible only for the teacher role; other roles keep whatever
        // visibility the layout gives it.
        SharedPrefManager.getInstance(requireContext()).user.run {
            if (role == SMSUtils.TEACHER_CODE) {
                fab_add_folder.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Reached only from a teacher's long press; choice 0 is Rename, choice 1 asks to confirm
     * deletion of the item at position.
     */
    private fun showChooseDialog(context: Context, item: NotesFileModel, position: Int) {
        val items = arrayOf<CharSequence>("Rename", "Delete")
        val builder = AlertDialog.Builder(context)
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> {
                    edit()
                }
                1 -> {
                    showdeletedialog(item, position)
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun edit() {
    }

    /**
     * Deletion runs only after Yes; No just dismisses the dialog.
     */
    fun showdeletedialog(item: NotesFileModel, position: Int) {
        val builder: AlertDialog.Builder? = activity?.let { AlertDialog.Builder(it) }
        builder!!.setMessage("Are you sure you want to delete?")
            .setTitle("Delete !")
        builder.setPositiveButton("Yes"){
                dialog: DialogInterface?, which: Int ->
            deleteFile(item.id,position)
        }
        builder.setNegativeButton(
            "No"
        ) { dialog: DialogInterface, i: Int -> dialog.dismiss() }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Deletes on the server by file id, then removes by the adapter position captured at
     * long-press time. The local removal happens only on a successful HTTP status, and
     * notifyDataSetChanged redraws the whole list rather than one row.
     */
    fun deleteFile(id: Int, pos: Int) {
        val request = context?.let {
            APIClient.getInstance()!!.getClient(
                it
            )
        }?.create(
            APIInterface::class.java
        )
        val call = request!!.deleteNoteContent(id)
        call.enqueue(object : Callback<DeleteResult?> {
            override fun onResponse(call: Call<DeleteResult?>, response: Response<DeleteResult?>) {
                if (response.isSuccessful) {
                    viewModel.notesFilesList.removeAt(pos)
                    mAdapter?.notifyDataSetChanged()
                } else {
                    Toast.makeText(
                        context,
                        "Failed to delete",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<DeleteResult?>, t: Throwable) {
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
            }
        })
    }

    /**
     * Opens the stored URL in another app, typing the Intent with the MIME type SMSUtils derives
     * from the URL; the chooser is tried first, and if starting it throws, the bare Intent is
     * started instead.
     */
    private fun openAttachement(url: String) {

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            val i: Intent = Intent.createChooser(intent, "open")
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        } catch (e: Exception) {
            startActivity(intent)
        }

    }

    /**
     * Entry point of the add flow: Link opens the create dialog in link mode at once, File starts
     * the picker whose result reaches the same dialog in file mode after upload.
     */
    private fun showAddDialog(context: Context) {
        val items = arrayOf<CharSequence>("Link", "File")
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Add")
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> {
                    showCreateDialog(context, true)
                }
                1 -> {
                    showPicker()
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Shows the source sheet only when both camera and storage-write permissions are already
     * granted; otherwise the call returns without showing anything.
     */
    fun showPicker() {
        if (PermissionUtil.hasPermission(
                activity as Activity?,
                Manifest.permission.CAMERA
            ) && PermissionUtil.hasPermission(
                activity as Activity?,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            val listener = object : ChooseAttachmentTypeBottomSheet.Listener {
                override fun onDocumentClicked() {
                    document()
                }

                override fun onGalleryClicked() {
                    gallery()
                }

                override fun onCameraClicked() {
                    camera()
                }

                override fun onScanClicked() {
                    createPdf()
                }


            }
            ChooseAttachmentTypeBottomSheet.newInstance(listener)
                .show(childFragmentManager, "dialog")
        }

    }

    /**
     * Any MIME type, limited to openable items so the returned URI can be read through a content
     * resolver; handled under FILE_CHOOSE_REQ_CODE.
     */
    private fun document() {
        val targetIntent =
            Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
        targetIntent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(
            Intent.createChooser(targetIntent, "Select a file"),
            FILE_CHOOSE_REQ_CODE
        )
    }

    /**
     * onActivityResult reads the scanned PDF's location from the string extra "pdf_uri" of this
     * activity's result.
     */
    fun createPdf() {
        val intent = Intent(activity, CreatePDFActivity::class.java)
        startActivityForResult(intent, SCAN_DOC)
    }

    private fun gallery() {
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE)
    }

    /**
     * The camera writes the photo to photoTempUri rather than returning it, so the field must keep
     * its value until onActivityResult runs.
     */
    private fun camera() {
        photoTempUri = SMSUtils.getUri(activity as Context?, "Images")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)

    }


    /**
     * Creates a new adapter over viewModel.notesFilesList each time it runs, passing the current
     * user as well. A tap opens vchr_content when it is non-null; a long press reaches the
     * Rename/Delete menu only for teachers.
     */
    fun initList() {
        val context: Context? = context
        val manager: LinearLayoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerViewNotes.layoutManager = manager

        val listener: NotesFilesAdapter.OnListClickListener = object : NotesFilesAdapter.OnListClickListener {
            override fun onListClick(item: NotesFileModel) {

                item.vchr_content?.let { openAttachement(it) }
            }

            override fun onListLongPress(item: NotesFileModel, pos: Int) {

                if (this@NotesFilesFragment.context?.let { SharedPrefManager.getInstance(it).user }?.role == SMSUtils.TEACHER_CODE) {
                    this@NotesFilesFragment.context?.let { showChooseDialog(it, item, pos) }
                }
            }
        }

        mAdapter = NotesFilesAdapter(viewModel.notesFilesList, listener, SharedPrefManager.getInstance(
            requireContext()
        ).user)

        recyclerViewNotes.adapter = mAdapter
    }

    /**
     * Loads the note's files and refills the shared list in place with clear then addAll, so the
     * list object the adapter holds stays the same.
     */
    fun getFiles() {
        swipeRefreshLayout.isRefreshing = true
        textViewNoData.visibility = View.GONE

        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)
        val call = apii.getNoteFiles(mNote.id)
        call.enqueue(object : Callback<GetNoteFiles?> {
            override fun onResponse(
                call: Call<GetNoteFiles?>,
                response: Response<GetNoteFiles?>
            ) {
                // The response can arrive after the view is destroyed; the lines below touch
                // views, so they are skipped then.
                if (view == null) {
                    return
                }
                swipeRefreshLayout.isRefreshing = false
                // A success flag of false keeps the old list and shows a toast; an HTTP error
                // shows the empty text and also leaves the list as it was. In every case the empty
                // check and initList still run.
                if (response.isSuccessful) {
                    if (response.body()!!.success) {
                        viewModel.notesFilesList.clear()
                        viewModel.notesFilesList.addAll(response.body()!!.data.contents!!)
                    } else {
                        Toast.makeText(
                            context,
                            "Something went Wrong !",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    textViewNoData.visibility = View.VISIBLE
                }
                // Example: a successful load with zero contents clears the list, so the empty text
                // appears over an empty list.
                if (viewModel.notesFilesList.size == 0) textViewNoData.visibility = View.VISIBLE
                initList()

            }

            override fun onFailure(call: Call<GetNoteFiles?>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                        .show()
                }
            }
        })
    }

    /**
     * Only non-cancelled results are handled, and each branch also requires RESULT_OK; picked
     * documents and scanned PDFs upload with isphoto false, camera and gallery images with isphoto
     * true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == RESULT_OK) {
                val uri: Uri? = data?.data
                // A true result from SMSUtils.checkFilesize with limit 300 stops the upload and
                // shows the size toast; a false result uploads the same URI.
                if (SMSUtils.checkFilesize(uri, requireActivity().applicationContext, 300)) {
                    Toast.makeText(
                        context,
                        "Document Size must be less than 300 Mb",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val uri = data?.data
                    if (uri != null) {
                        context?.let { uploadAttachment(it, uri, false) }
                    }
                }
            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
                // The camera result Intent is not used; the URI chosen in camera() is uploaded.
                val uri = photoTempUri
                if (uri != null) {
                    context?.let { uploadAttachment(it, uri, true) }
                }

            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
                val uri = data?.data
                if (uri != null) {
                    context?.let { uploadAttachment(it, uri, true) }
                }
            } else if (resultCode == RESULT_OK && requestCode == SCAN_DOC) {
                // The scanner returns the file location as a string, which is parsed back into a
                // Uri here.
                val uri = Uri.parse(data!!.getStringExtra("pdf_uri"));
                context?.let { uploadAttachment(it, uri, false) }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the upload dialog for uri and waits for its callback. Only onUploadComplete continues
     * the flow, storing the path and opening the create dialog in file mode; cancel and error
     * leave the screen unchanged.
     */
    fun uploadAttachment(context: Context, uri: Uri, isphoto: Boolean) {
        attachmentUri = uri
        val listener = object : UploadToS3DialogFragment.OnDialogClickListener {
            override fun onUploadComplete(uploaded_path: String) {
                uploaded_url = uploaded_path

                if (attachmentUri != null) {
                    showCreateDialog(context, false)
                }

            }

            override fun onUploadCancelled() {

            }

            override fun onUploadError() {

            }

        }
        val uploadfragment = UploadToS3DialogFragment(listener)


        // Object name is a prefix, user id, subject id and time in milliseconds, then the
        // extension, with subject id and time joined without a separator. Example: user 12,
        // subject 4, time 1000, extension pdf gives E_NOTE_12_41000.pdf.
        val filename =
            "E_NOTE_" + SharedPrefManager.getInstance(context).user.id + "_" +
                    mNote.fk_int_subject_id + System.currentTimeMillis() +
                    "." + SMSUtils.getExtensionFromUri(context, attachmentUri!!)



        // The full key groups uploads by school and note: for note 7 the example becomes <school
        // id>/e_note/7/E_NOTE_12_41000.pdf.
        val fullname =
            SMSUtils.school_Id +
                    "/e_note/" + mNote.id + "/" + filename

        Log.d("file name", fullname)
        val bundle =
            Bundle()
        // The upload dialog reads its source and destination from these two argument keys.
        bundle.putString("file_uri", attachmentUri.toString())
        bundle.putString("upload_path", fullname)
        uploadfragment.setArguments(bundle)
        uploadfragment.show(childFragmentManager, "UploadtoS3")
    }

    /**
     * Views of the open create dialog; showCreateDialog reassigns them each time and
     * saveUploadedFile reads and toggles them, so they refer to the most recently shown dialog.
     */
    var dialogcreate: AlertDialog? = null
    var textViewFileName: TextView? = null
    var editTextFile: EditText? = null
    var editTextFileLink: EditText? = null
    var buttonCreate: AppCompatButton? = null
    var progressBarSaving: ProgressBar? = null

    /**
     * Builds the title-and-link dialog. In link mode the attachment row is hidden and the link
     * field shown; in file mode the attachment row shows the picked file's display name and the
     * title defaults to that name without its extension, which needs attachmentUri to be set.
     */
    fun showCreateDialog(context: Context, islink: Boolean) {
        val mView = LayoutInflater.from(context).inflate(R.layout.dialog_create_file, null)
        val mBuilder = AlertDialog.Builder(context)
            .setView(mView)

        textViewFileName = mView.findViewById(R.id.textViewFileName)
        editTextFile = mView.findViewById(R.id.editTextFile)
        editTextFileLink = mView.findViewById(R.id.editTextFileLink)
        val buttonCancel = mView.findViewById<AppCompatButton>(R.id.buttonCancel)
        var layout_attachemnt = mView.findViewById<LinearLayout>(R.id.layout_attachemnt)
        buttonCreate = mView.findViewById(R.id.buttonCreate)
        progressBarSaving = mView.findViewById(R.id.progressBarSaving)

        if (islink) {
            editTextFileLink?.visibility = View.VISIBLE
            layout_attachemnt?.visibility = View.GONE
        } else {
            editTextFileLink?.visibility = View.GONE
            layout_attachemnt?.visibility = View.VISIBLE
            textViewFileName?.setText(getFileName(context, attachmentUri!!))
            editTextFile?.setText(getBaseName(getFileName(context, attachmentUri!!)))
        }

        buttonCancel.setOnClickListener {
            dialogcreate?.dismiss()

        }

        // Disabled on press so a second tap cannot send a duplicate save; every failed validation
        // and every response turns it back on.
        buttonCreate?.setOnClickListener {
            buttonCreate?.isEnabled = false
            saveUploadedFile(islink)
        }

        dialogcreate = mBuilder.create()
        // Not cancelable by back or outside touch, so only Cancel or a successful save closes it.
        dialogcreate?.setCanceledOnTouchOutside(false)
        dialogcreate?.setCancelable(false)
        dialogcreate?.show()
    }

    /**
     * Strips text after the last dot: "report.v2.pdf" gives "report.v2", "README" stays as is, and
     * ".env" gives an empty string.
     */
    fun getBaseName(fileName: String): String {
        var result = fileName
        var index = result.lastIndexOf('.')
        if (index != -1) {
            result = result.substring(0, index)
        }
        return result
    }

    /**
     * Validates the dialog, then saves one entry: the typed URL for links or uploaded_url for
     * files, with the trimmed title. Link mode also requires a non-empty link; file mode does not
     * check uploaded_url.
     */
    fun saveUploadedFile(islink: Boolean) {

        val title = editTextFile?.text.toString().trim()
        val file_url = editTextFileLink?.text.toString().trim()
        val vchr_content = uploaded_url

        if (title.isEmpty()) {
            editTextFile?.error = "Please Enter Title"
            editTextFile?.requestFocus()
            buttonCreate?.isEnabled = true
            return
        } else if (islink) {
            if (file_url.isEmpty()) {
                editTextFileLink?.error = "File Link Required"
                editTextFileLink?.requestFocus()
                buttonCreate?.isEnabled = true
                return
            }
        }

        var retrofit: Retrofit? = null
        activity?.let {
            retrofit = APIClient.getInstance()!!.getClient(
                it
            )
        }

        val apii = retrofit!!.create(APIInterface::class.java)
        val call = apii.saveUploadedContent(
            mNote.id,
            if (islink) file_url else vchr_content,
            title
        )
        call.enqueue(object : Callback<SaveUploadedContentResult?> {
            override fun onResponse(
                call: Call<SaveUploadedContentResult?>,
                response: Response<SaveUploadedContentResult?>
            ) {

                buttonCreate?.isEnabled = true

                if (response.isSuccessful) {
                    // On success the server's new item goes to index 0 of the shared list and only
                    // that row is inserted; a success flag of false shows the server message and
                    // keeps the dialog open for another try.
                    if (response.body()!!.success) {
                        viewModel.notesFilesList.add(0, response.body()!!.data)
                        mAdapter?.notifyItemInserted(0)
                        Toast.makeText(
                            context,
                            response.body()!!.message,
                            Toast.LENGTH_SHORT
                        ).show()
                        dialogcreate?.dismiss()

                    } else {
                        Toast.makeText(
                            context,
                            response.body()!!.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    Toast.makeText(
                        context,
                        "Something went Wrong !",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<SaveUploadedContentResult?>, t: Throwable) {

                buttonCreate?.isEnabled = true

                activity?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                    .show() }
                call.cancel()
            }
        })


    }

    /**
     * For content URIs the name comes from the display-name column of the provider's first row;
     * otherwise, or if none was found, it is the path after the last slash, so
     * /storage/docs/notes.pdf gives notes.pdf. The result is also stored in attachmentFileName.
     */
    fun getFileName(context: Context, uri: Uri): String {
        var result: String? = null
        if (uri.getScheme().equals("content")) {
            val cursor: Cursor? = context.getContentResolver().query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor!!.close()
            }
        }
        if (result == null) {
            result = uri.getPath()
            var cut: Int = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }

        attachmentFileName = result.toString()
        return result
    }
}
