/*
 * Shows one online class: its header details, a strip of class documents kept on a REST server,
 * and a chat room kept in Firebase Realtime Database where members send text, images and voice
 * clips. onViewCreated sets things up in a fixed order: it reads the class and an optional student
 * from the arguments, builds the sender identity, creates the chat adapter, fills the header,
 * requests the documents, and then attaches the Firebase listeners through updateUI. Chat history
 * arrives newest-first in pages tracked by pageKey, while a child listener on the last node adds
 * live messages on top; onDestroy detaches both persistent listeners. Images and voice clips go to
 * Firebase Storage and their download URL is pushed as a message, while documents go up as a
 * multipart request and the list is then fetched again. fileUri is shared by the image picker, the
 * text watcher and the send button, and it decides which of the send and record buttons is shown.
 */
package com.valvirix.sactin.eLearn.student

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Rect
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Chat.UserDetailsModel
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.CustomLinearLayoutManager
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SMSUtils.CapitaliseFirst
import com.valvirix.sactin.Common.SMSUtils.FILE_DIRECTORY_NAME
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.OnlineClassHomeworksActivity
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Student.StudentModel
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.IOException
import java.util.UUID

import kotlin.io.readBytes

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassDetailsFragment : Fragment() {

    private var isplaying = false
    /**
     * setupRecorder creates a new recorder for each recording, and stopRecording releases it and
     * clears this field, so it is non-null only between a long press and the next finger lift.
     */
    private var mediaRecorder: MediaRecorder? = null
    var student: StudentModel? = null
    /**
     * Assigned from the "class" argument in onViewCreated; almost every other method reads it, so
     * none of them may run before that assignment.
     */
    lateinit var mClass: OnlineClassModel
    var database: FirebaseDatabase? = null
    /**
     * The class's messages node. updateUI assigns it, and it is then used for paging, sending,
     * deleting and listener removal in onDestroy.
     */
    var chatroomref: DatabaseReference? = null
    var messageaddListner: ChildEventListener? = null
    lateinit var chatAdapter: OnlineMessagesAdapter
    lateinit var constraintLayout: ConstraintLayout
    /**
     * Holds one page of history in newest-first order before it is passed to chatAdapter.addData;
     * loadMessages empties it before each older page.
     */
    var chatList = ArrayList<MessageModel>()
    /**
     * Counts incoming messages from others that arrived while the list was scrolled away from the
     * top; it goes back to 0 when position 0 is visible again.
     */
    var new_msges = 0
    /**
     * True while the newest message at position 0 is visible. In addMessage it decides between
     * jumping to the new message and showing the unread counter.
     */
    var allow_autoscroll = true
    private var chatMuteref: DatabaseReference? = null
    /**
     * Mirrors the Firebase comments flag and is handed to the settings sheet as its current state;
     * it keeps its default when the flag has never been written.
     */
    private var isCommentsEnabled = true
    private var commentsEnabledListner: ValueEventListener? = null
    private val PICK_IMAGE_REQUEST = 111
    /**
     * Reduced copy of the picked image that is waiting to be sent. While it is non-null the send
     * button stays visible even with empty text, and a send click uploads it instead of sending a
     * text message.
     */
    private var fileUri: Uri? = null
    /**
     * Message type codes stored in each MessageModel; uploadFile uses TYPE_IMAGE and TYPE_VOICE to
     * choose both the storage folder and which message field gets the URL.
     */
    private var TYPE_TEXT = 1
    private var TYPE_IMAGE = 2
    private var TYPE_VOICE = 3
    private var TYPE_DOC = 4

    private var firebaseStore: FirebaseStorage? = null
    private var storageReference: StorageReference? = null

    private var documentsAdapter: DocumentsAdapter? = null
    private var documents = ArrayList<DocumentModel>()

    /**
     * These two flags gate PaginationScrollListener: loadMoreItems sets isLoading, and the page
     * callbacks clear it or mark the last page.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Number of messages each history query asks for.
     */
    var page_count = 10
    /**
     * Key of the oldest loaded message. The next page query ends at this key inclusively, so that
     * message comes back again and is skipped.
     */
    var pageKey = ""
    /**
     * Tells the live child listener whether its next onChildAdded is new; while false, the first
     * callback is swallowed because it repeats the newest history message.
     */
    var hasrepeatNode = false

    /**
     * Target file of the current recording. stopRecording sets it to null when stopping fails or
     * recording never started, which keeps the touch handler from uploading it.
     */
    private var output: File? = null
    /**
     * Becomes true only after mediaRecorder.start succeeds. isRecording is set before prepare, so
     * the two differ when prepare or start throws.
     */
    private var state = false
    var isRecording = false
    /**
     * Sender identity for outgoing messages and the id that marks own messages: the student from
     * the arguments when given, otherwise the signed-in sender.
     */
    lateinit var user: UserDetailsModel
    private lateinit var login_user: SharedPrefManager.User
    /**
     * Message and adapter position captured when a long press opens the action mode;
     * onDestroyActionMode resets both to null and -1.
     */
    private var selected_message: MessageModel? = null
    private var selected_pos: Int = -1;
    /**
     * Non-null while the contextual bar for a long-pressed message is open; the long-press handler
     * opens a new one only when this is null.
     */
    var mActionMode: ActionMode? = null
    val FILE_CHOOSE_REQ_CODE = 123;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null checks keep existing references if onCreate runs again on the same instance;
        // uploadFile builds every upload path from storageReference.
        if (firebaseStore == null) {
            firebaseStore = FirebaseStorage.getInstance()
        }

        if (storageReference == null) {
            storageReference = FirebaseStorage.getInstance().getReference()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_online_class_details, container, false)
        // Kept because the network-failure Snackbar in getDocuments needs a view to attach to.
        constraintLayout = view.findViewById(R.id.constraintLayout)
        return view
    }

    /**
     * Receives every touch on the record button from initializeVoiceInput. Only a long press
     * starts recording, so a short tap records nothing; the finger lift handled in that touch
     * listener ends it.
     */
    val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
        @SuppressLint("ClickableViewAccessibility")
        override fun onLongPress(e: MotionEvent) {
            val myAnim = AnimationUtils.loadAnimation(context, R.anim.recording_zoom)
            requireView().findViewById<FloatingActionButton>(R.id.fabRecord)?.startAnimation(myAnim)
            startRecording()
        }
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the screen is left unwired, because everything below needs the class
        // model.
        arguments ?: return

        mClass = requireArguments().getSerializable("class") as OnlineClassModel

        // The hosting activity has to be a BaseActivity, since the cast throws otherwise; the
        // shared database and the signed-in sender come from it.
        database = (activity as BaseActivity).database
        val mSender = (activity as BaseActivity).mSender

        arguments ?: return

        // With a "student" argument, messages carry the student's id, name and photo but the
        // signed-in sender's role.
        if (requireArguments().containsKey("student")) {
            student = requireArguments().getSerializable("student") as StudentModel
            user = UserDetailsModel(
                student!!.id,
                mSender.user_role,
                "",
                student!!.student_name,
                student!!.photo,
                true
            )

        } else {
            user = UserDetailsModel(
                mSender.user_id,
                mSender.user_role,
                "",
                mSender.user_name,
                mSender.user_image,
                true
            )

        }

        // Order matters: setUpRecyclerView creates chatAdapter from the user built just above, and
        // updateUI later loads history into that adapter.
        setUpRecyclerView()

        setValues()

        // Asynchronous; the document strip is built in its callback, independent of the chat setup
        // that follows.
        getDocuments()

        context?.let {
            // The long-press handler installed by setUpRecyclerView reads login_user, so it
            // depends on this assignment having run.
            login_user = SharedPrefManager.getInstance(it).user
            updateUI(login_user)

            // The settings icon appears only for a teacher who owns this class; everyone else
            // keeps the layout default.
            if (login_user.role == SMSUtils.TEACHER_CODE && login_user.id == mClass.teacher_user_id) {
                requireView().findViewById<ImageView>(R.id.imageViewClassSettings)?.visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imageViewClassSettings)
                    ?.setOnClickListener {
                        context?.let {
                            showClassSettingsDialog(it)
                        }
                    }
            }
        }

        // Position 0 holds the newest message, so tapping the unread banner jumps there and hides
        // the banner.
        requireView().findViewById<TextView>(R.id.textViewNewMessages).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .scrollToPosition(0)
            requireView().findViewById<TextView>(R.id.textViewNewMessages)?.visibility = View.GONE

        }

        initializeVoiceInput()

        //Disable FAB when messageArea is Empty
        requireView().findViewById<EditText>(R.id.messageArea)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The send and record buttons swap: with no text and no pending image only the
                    // record button shows, otherwise only the send button shows. previewImage's
                    // remove handler and onActivityResult use the same rule.
                    if ((s == null || s?.length == 0) && fileUri == null) {
                        requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.visibility =
                            View.GONE
                        requireView().findViewById<FloatingActionButton>(R.id.fabRecord)?.visibility =
                            View.VISIBLE

                    } else {
                        requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<FloatingActionButton>(R.id.fabRecord)?.visibility =
                            View.GONE
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })


        // The drawer is looked up in the activity's layout, not the fragment's, and handed to the
        // viewers click listener.
        val drawerLayout =
            requireActivity().findViewById<DrawerLayout>(com.valvirix.sactin.depaulnh.R.id.drawer_layout)

        requireView().findViewById<LinearLayout>(R.id.layoutViewedBy)
            .setOnClickListener(ViewedByClickListener(drawerLayout))

        requireView().findViewById<ImageView>(R.id.imageViewExpand).setOnClickListener {
            // The description panel toggles, and the arrow shows its state: down while collapsed,
            // up while expanded.
            val isVisible = requireView().findViewById<LinearLayout>(R.id.layoutDescription)
                .visibility == View.VISIBLE
            if (isVisible) {
                requireView().findViewById<LinearLayout>(R.id.layoutDescription).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewExpand)?.setImageDrawable(
                    context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1, R.drawable.ic_arrow_drop_down_black_24dp
                        )
                    }
                )

            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutDescription).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imageViewExpand)?.setImageDrawable(
                    context?.let { it1 ->
                        ContextCompat.getDrawable(
                            it1, R.drawable.ic_arrow_drop_up_black_24dp
                        )
                    }
                )
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layout_Homeworks).setOnClickListener {
            // The homework screen receives only the class id.
            val intent = Intent(activity, OnlineClassHomeworksActivity::class.java)
            intent.putExtra("online_class_id", mClass.id)
            startActivity(intent)

        }
    }

    /**
     * Writes the teacher's choice to the isCommentsEnabled node. The value listener from updateUI
     * then updates isCommentsEnabled and parents' input rows, so this method changes no local
     * state itself. It needs chatMuteref, which updateUI sets.
     */
    private fun showClassSettingsDialog(context: Context) {

        val listener = object : OnlineClassSettingsBottomSheet.Listener {
            override fun onAllowCommentsChanged(isAllowed: Boolean) {
                if (isAllowed) {
                    Toasty.success(context, "Comments Enabled").show()
                    chatMuteref!!.setValue(true)
                } else {
                    Toasty.success(context, "Comments Disabled").show()
                    chatMuteref!!.setValue(false)
                }
            }

        }

        val sheet = OnlineClassSettingsBottomSheet.newInstance(listener, isCommentsEnabled)
        // When the fragment is not attached, fragmentManager is null and no sheet is shown.
        fragmentManager?.let { sheet.show(it, "dialog") }

    }

    private fun pickDocument() {
        // Any MIME type is accepted, limited to openable content. The result arrives in
        // onActivityResult under FILE_CHOOSE_REQ_CODE, where the size check runs before
        // uploadDocument.
        var intent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select a file"), FILE_CHOOSE_REQ_CODE);

    }

    @SuppressLint("Range")
    fun getFileName(uri: Uri, context: Context): String? {
        var result: String? = null
        if (uri.scheme.equals("content")) {
            val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }

    private fun uploadDocument(attachmentUri: Uri, mcontext: Context) {
        // The whole file is read into memory. onActivityResult calls this only after the 20 MB
        // size check, which bounds the array.
        val inputStream = attachmentUri?.let { mcontext.contentResolver.openInputStream(it) }

        val data = inputStream!!.readBytes()

        // The MIME type from SMSUtils becomes the part's content type; the server decides whether
        // to accept it.
        val reqFile = RequestBody.create(
            MediaType.parse(attachmentUri?.let {
                SMSUtils.getMimeType(
                    mcontext,
                    it
                )
            }),
            data
        )
        // The file goes in the "material" part under its display name. The link and description
        // fields below are sent empty, so this path only uploads files.
        val body = MultipartBody.Part.createFormData(
            "material",
            getFileName(attachmentUri, mcontext),
            reqFile
        );
        val online_class_id = RequestBody.create(MultipartBody.FORM, mClass.id.toString())
        val material_link = RequestBody.create(MultipartBody.FORM, "")
        val text_material_description = RequestBody.create(MultipartBody.FORM, "")

        val formFields = HashMap<String?, RequestBody?>()
        formFields["online_class_id"] = online_class_id
        formFields["material_link"] = material_link
        formFields["text_material_description"] = text_material_description

        // The progress row stays visible until either callback hides it. The callbacks use view?
        // because the response can arrive after the view is gone.
        requireView().findViewById<LinearLayout>(R.id.layout_upload_progress)?.visibility =
            View.VISIBLE

        val apiService = APIClient.getInstance()!!.getClient(mcontext)!!.create(APIInterface::class.java)
        val resultCall = apiService.addOnlineDocument(formFields, body)
        resultCall.enqueue(object : Callback<APIInterface.Model.AddDocumentResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.AddDocumentResult>,
                response: Response<APIInterface.Model.AddDocumentResult>
            ) {
                view?.findViewById<LinearLayout>(R.id.layout_upload_progress)?.visibility =
                    View.GONE

                Log.v("Upload", "success")
                // Success refreshes the document list. A 500 gets a generic server message, and
                // every other error code is reported as an unsupported file type.
                if (response.isSuccessful) {
                    Toasty.success(mcontext, response.body()!!.message, Toasty.LENGTH_SHORT, true)
                        .show()
                    getDocuments()
                } else if (response.code() == 500) {
                    Toasty.error(
                        mcontext,
                        "Server Error! Please Try again Later",
                        Toasty.LENGTH_SHORT,
                        true
                    ).show()
                } else {
                    Toasty.error(
                        mcontext,
                        "Failed to Upload ! File must be of type png, jpg, jpeg, doc, pdf, docx, zip.",
                        Toasty.LENGTH_LONG,
                        true
                    ).show()

                }
            }

            override fun onFailure(call: Call<APIInterface.Model.AddDocumentResult>, t: Throwable) {
                view?.findViewById<LinearLayout>(R.id.layout_upload_progress)?.visibility =
                    View.GONE
                Log.e("Upload error:", t.message)
                Toasty.error(mcontext, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                    .show()

            }
        })
    }

    /**
     * Confirmation for deleting a document by server id; an overload below handles chat messages.
     */
    fun showDeleteConfirmDialog(id: Int) {
        AlertDialog.Builder(context)
            .setMessage("Are sure to delete ? ")
            .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener() { dialog, i ->
                deleteStudyMaterial(id)
            })
            .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { arg0, arg1 -> })
            .show()
    }

    /**
     * Calls the delete endpoint and fetches the list again on success. The callbacks check context
     * because the response may come after the fragment is detached.
     */
    private fun deleteStudyMaterial(id: Int) {

        val apiService = context?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(APIInterface::class.java)
        val resultCall = apiService.deleteStudyMaterial(id)
        resultCall.enqueue(object : Callback<APIInterface.Model.DeleteResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.DeleteResult>,
                response: Response<APIInterface.Model.DeleteResult>
            ) {
                if (response.isSuccessful) {
                    context?.let {
                        Toasty.success(it, "Delete Successful", Toasty.LENGTH_SHORT, true).show()
                    }
                    getDocuments()
                } else {
                    context?.let {
                        Toasty.error(it, "Failed to Delete !", Toasty.LENGTH_SHORT, true).show()
                    }

                }
            }

            override fun onFailure(call: Call<APIInterface.Model.DeleteResult>, t: Throwable) {
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true)
                        .show()
                }
            }
        })
    }

    /**
     * Shows the viewed-by row with the given number; the fragment's view must exist.
     */
    fun setViewersCount(count: Int) {
        requireView().findViewById<LinearLayout>(R.id.layoutViewedBy)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewViewedBy)?.text = count.toString()
    }

    fun setValues() {
        requireView().findViewById<TextView>(R.id.textViewTitle).text = mClass.online_class_topic
        requireView().findViewById<TextView>(R.id.textViewTitle)
            .setSelected(true)
        requireView().findViewById<TextView>(R.id.textViewName).text =
            CapitaliseFirst(mClass.name!!)
        // target_type 0 adds the division after the class name, for example "subject | 7 B"; any
        // other value gives "subject | 7".
        if (mClass.target_type == 0) {
            requireView().findViewById<TextView>(R.id.textViewSubject).text =
                "${CapitaliseFirst(mClass.subject_name)} | ${mClass.class_name} ${mClass.division_name}"
        } else {
            requireView().findViewById<TextView>(R.id.textViewSubject).text =
                "${CapitaliseFirst(mClass.subject_name)} | ${mClass.class_name}"
        }

        // The description view is shown only when there is text; otherwise it keeps its layout
        // visibility.
        if (!(mClass.online_class_description).isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewDescription)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewDescription).text = mClass.online_class_description
        }

        activity?.let {
            // The photo field is a server-relative path, so BASE_URL is put in front; the
            // placeholder shows until the image loads and when it fails.
            Glide.with(it).load("${APIClient.BASE_URL}${mClass.photo}")
                .apply(RequestOptions().placeholder(R.drawable.empty_profile).dontAnimate())
                .into(
                requireView().findViewById<CircleImageView>(R.id.imageViewProfile)
            )
        }
    }

    /**
     * Attaches the Firebase side of the chat: a persistent listener on the comments flag, the send
     * and camera handlers, and the first history page followed by a live listener for new
     * messages. It has to run after setUpRecyclerView because it fills chatAdapter.
     */
    fun updateUI(muser: SharedPrefManager.User) {

        chatMuteref =
            database!!.getReference("depaulnhdsges45ds2").child("onlineclass")
                .child(mClass.online_class_code!!).child("isCommentsEnabled")
        // Only parents' input rows react to the flag; other roles keep their layout. A missing or
        // non-boolean value leaves the current state unchanged.
        commentsEnabledListner = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val enabled = snapshot.getValue(Boolean::class.java)
                enabled?.let {
                    isCommentsEnabled = it
                    if (isCommentsEnabled) {
                        if (muser.role == SMSUtils.PARENT_CODE) {
                            requireView().findViewById<LinearLayout>(R.id.layoutAddComment)
                                ?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.textViewCommentsDisabled)
                                ?.visibility = View.GONE
                        }

                    } else {
                        if (muser.role == SMSUtils.PARENT_CODE) {
                            requireView().findViewById<LinearLayout>(R.id.layoutAddComment).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.textViewCommentsDisabled)
                                ?.visibility = View.VISIBLE
                        }

                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        // The listener is stored so onDestroy can remove it; it keeps firing on every change to
        // the flag.
        chatMuteref?.addValueEventListener(commentsEnabledListner!!)


        chatroomref = database!!.getReference("depaulnhdsges45ds2").child("onlineclass")
            .child(mClass.online_class_code!!).child("messages")
        // The button is disabled at once to block double sends. A pending image is uploaded with
        // the trimmed text as its caption, and the upload callbacks turn the button back on; blank
        // text after trimming sends nothing.
        requireView().findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener {
            val txt_msg1 = requireView().findViewById<EditText>(R.id.messageArea)
                .text.toString()
            val txt_msg = txt_msg1.trim()
            requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.isEnabled = false
            if (fileUri != null) {
                requireView().findViewById<ConstraintLayout>(R.id.layoutPreview)?.visibility =
                    View.GONE
                uploadFile(fileUri, txt_msg, TYPE_IMAGE)
            } else {
                if (!txt_msg.equals("")) {
                    //after sending message make edittext empty
                    //Send messages to specific room
                    sendMessage(txt_msg, "", "", TYPE_TEXT)
                    requireView().findViewById<EditText>(R.id.messageArea).setText("")
                    requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.isEnabled = true
                } else {
                    requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.isEnabled = true
                }
            }


        }
        val camera1 = requireView().findViewById<ImageView>(R.id.imageViewCamera)
        camera1.setOnClickListener { v: View? ->
            openImagePicker()
        }
        // limitToLast returns the newest page_count messages in ascending key order, and each is
        // inserted at index 0, so the list ends up newest-first. For example, with page_count 10
        // and 25 messages, messages 16 to 25 load and pageKey becomes the key of 16.
        chatroomref!!.orderByKey().limitToLast(page_count)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.childrenCount == 0L) {
                        isLoading = false
                        isLastPage = true
                        chatAdapter.hasLoading = false
                    } else {
                        // Fewer results than page_count means the whole history fits on one page,
                        // so the adapter's loading row is turned off.
                        if (snapshot.childrenCount < page_count) {
                            isLastPage = true
                            chatAdapter.hasLoading = false
                        } else {
                            chatAdapter.hasLoading = true
                        }
                        // The first child in ascending order is the oldest loaded message, which
                        // the next page query ends at.
                        pageKey = snapshot.children?.first()?.key.toString()

                        var i = 0;
                        for (postSnapshot in snapshot.children) {
                            val chatmessage = postSnapshot.getValue(MessageModel::class.java)
                            if (chatmessage != null) {
                                chatmessage.key = postSnapshot.key.toString()
                                chatList.add(0, chatmessage)
                            }
                            i++
                        }
                        chatAdapter.addData(chatList)

                    }
                    // the listener's first answer is the newest message loaded above; in an empty room there is none
                    hasrepeatNode = snapshot.childrenCount == 0L
                    // Attached only after the history page is in the adapter, so live additions
                    // land above it.
                    messageaddListner = object : ChildEventListener {
                        override fun onChildAdded(snapshot: DataSnapshot, previousChildKey: String?) {
                            val message = snapshot.getValue(
                                MessageModel::class.java
                            )
                            if (message != null) {
                                message.key = snapshot.key.toString()
                                if (hasrepeatNode) {
                                    addMessage(message)
                                }
                                hasrepeatNode = true
                            }
                        }

                        // The listener sits on a limitToLast(1) query, so only edits to the
                        // message in that window arrive here; the search runs from the end and
                        // replaces the first matching key.
                        override fun onChildChanged(
                            snapshot: DataSnapshot,
                            previousChildKey: String?
                        ) {
                            val message = snapshot.getValue(MessageModel::class.java)
                            if (message != null) {
                                message.key = snapshot.key.toString()
                                val results = chatAdapter.messages
                                for (i in results.indices.reversed()) {
                                    if (results[i].key == message.key) {
                                        results[i] = message
                                        chatAdapter.notifyDataSetChanged()
                                        break
                                    }
                                }
                            }
                        }

                        override fun onChildRemoved(snapshot: DataSnapshot) {
                            val message = snapshot.getValue(MessageModel::class.java)
                            if (message != null) {
                                message.key = snapshot.key.toString()
                                val results = chatAdapter.messages
                                for (i in results.indices.reversed()) {
                                    if (results[i].key == message.key) {
                                        chatList.remove(message)
                                        chatAdapter.notifyDataSetChanged()
                                        break
                                    }
                                }
                            }
                        }

                        override fun onChildMoved(snapshot: DataSnapshot, previousChildKey: String?) {}
                        override fun onCancelled(error: DatabaseError) {}
                    }
                    // Firebase first reports the current last child to onChildAdded, then each
                    // child that is added later.
                    chatroomref!!.orderByKey().limitToLast(1)
                        .addChildEventListener(messageaddListner!!)
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }


    /**
     * endAt is inclusive, so the query ends with the oldest message already shown, and the last
     * child is skipped as a duplicate. Example: with pageKey at message 16 and page_count 10,
     * messages 7 to 16 return, 7 to 15 are added, and pageKey moves to message 7.
     */
    private fun loadMessages() {
        // chatList carries just this page to addData.
        chatList.clear()
        chatroomref!!.orderByKey().endAt(pageKey).limitToLast(page_count)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.childrenCount > 0) {
                        pageKey = snapshot.children.first().key.toString()
                        var i = 0;
                        for (postSnapshot in snapshot.children) {
                            val chatmessage = postSnapshot.getValue(MessageModel::class.java)
                            if (chatmessage != null) {
                                chatmessage.key = postSnapshot.key.toString()
                                if (i < snapshot.childrenCount-1)
                                    chatList.add(0, chatmessage)
                            }
                            i++
                        }
                    }
                    isLoading = false
                    // One result is always the skipped duplicate, so a full page adds page_count -
                    // 1 messages. For example, with pageKey at message 6 only messages 1 to 6
                    // return, 5 are added, and 5 < 9 marks the last page.
                    if (chatList.size < page_count - 1) {
                        isLastPage = true
                        chatAdapter.hasLoading = false
                    } else {
                        chatAdapter.hasLoading = true
                    }
                    chatAdapter.addData(chatList)
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }

    /**
     * Own messages and messages that arrive while the list is at the top scroll to the newest
     * item. Messages from others that arrive while the user is scrolled up increase the banner
     * count instead, so three such arrivals show "3 Messages".
     */
    fun addMessage(message: MessageModel) {
        chatAdapter.addMessage(message)
        if (message.senderId != user.user_id && !allow_autoscroll) {
            new_msges++
            requireView().findViewById<TextView>(R.id.textViewNewMessages)?.text =
                "$new_msges Messages"
            requireView().findViewById<TextView>(R.id.textViewNewMessages)?.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
        }
    }


    /**
     * Offers a chooser for viewing the URL, with an extra "Save To Downloads" entry that starts
     * DownloadActivity. Its file name is the subject, the current millis and the text after the
     * last dot in the URL, so ".../notes.pdf" becomes subject_<millis>.pdf.
     */
    private fun openAttachement(url: String, context: Context) {
        val intentList = ArrayList<Intent>()

        val labeledIntent1 = Intent(context, DownloadActivity::class.java)
        labeledIntent1.putExtra("url", url)

        var filetype = ""
        if (url.contains(".")) {
            filetype = url.substring(url.lastIndexOf(".") + 1)
        }
        labeledIntent1.putExtra(
            "filename",
            mClass.subject_name + "_" + System.currentTimeMillis() + "." + filetype
        )

        val labeledIntent = LabeledIntent(
            labeledIntent1, context.packageName,
            "Save To Downloads", R.mipmap.ic_cloud_download
        )

        intentList.add(labeledIntent)

        val extraIntents: Array<Intent> =
            intentList.toTypedArray()

        val intentt = Intent(Intent.ACTION_VIEW)
        intentt.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            val chooser = Intent.createChooser(intentt, "open")
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents)
            // FLAG_ACTIVITY_NEW_TASK is set on the chooser intent.
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        } catch (e: java.lang.Exception) {
            startActivity(intentt)
        }

    }


    /**
     * Detaches the two persistent listeners so their callbacks stop touching this fragment's view;
     * the one-shot history queries need no removal.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (chatMuteref != null && commentsEnabledListner != null) chatMuteref!!.removeEventListener(
            commentsEnabledListner!!
        )
        if (chatroomref != null && messageaddListner != null) chatroomref!!.removeEventListener(
            messageaddListner!!
        )
    }


    /**
     * Empties the list first, replaces it with the server data on a successful response, and
     * rebuilds the strip for any HTTP response. A network failure only shows a Snackbar and leaves
     * the adapter as it was.
     */
    private fun getDocuments() {
        documents.clear()
        val apiService =
            activity?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
        val resultCall = apiService.getOnlineClassDocuments(mClass.id)
        resultCall.enqueue(object : Callback<APIInterface.Model.GetOnlineClassDocumentsResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetOnlineClassDocumentsResult?>,
                response: Response<APIInterface.Model.GetOnlineClassDocumentsResult?>
            ) {
                if (response.isSuccessful) {
                    documents = response.body()!!.data
                }
                setUpDocuments()
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetOnlineClassDocumentsResult?>,
                t: Throwable
            ) {
                // The Snackbar is skipped while the activity is finishing.
                if (activity?.isFinishing != true) {
                    val snackbar = Snackbar
                        .make(
                            constraintLayout,
                            "Unable to Connect, Check your Internet Connection",
                            Snackbar.LENGTH_SHORT
                        )
                    snackbar.show()
                }
                call.cancel()
            }
        })
    }

    /**
     * Builds the chat list, its adapter and a pagination listener that loads older pages from
     * Firebase when PaginationScrollListener asks for more and neither flag blocks it. It relies
     * on user being set and must run before updateUI.
     */
    fun setUpRecyclerView() {


        val listener: OnlineMessagesAdapter.OnListClickListener =
            object : OnlineMessagesAdapter.OnListClickListener {
                override fun onListClick(item: MessageModel) {}
                override fun onListLongClick(item: MessageModel, pos: Int) {
                    // Only a teacher long-pressing their own message gets the highlight and the
                    // copy/delete bar. While a bar is already open, only the highlight moves to
                    // the new position.
                    if (login_user.role == SMSUtils.TEACHER_CODE && item.senderId == login_user.id) {
                        chatAdapter!!.selected_position = pos
                        chatAdapter!!.notifyItemChanged(pos)
                        if (mActionMode == null) {
                            selected_message = item
                            selected_pos = pos
                            mActionMode =
                                (activity as AppCompatActivity).startSupportActionMode(mActionModeCallback)
                        }
                    }

                }

                override fun onVoicePlayClicked(
                    item: MessageModel,
                    imageViewPlay: ImageView,
                    appCompatSeekBar: AppCompatSeekBar,
                    textViewVoiceTime: TextView,
                    textViewVoiceTotalTime: TextView
                ) {

                }


                override fun onImageCLick(item: MessageModel, imageView: ImageView) {
                    // An empty image URL means the message has no picture, so nothing opens.
                    if (item.image.length > 0) {
                        PhotoFullPopupWindow(
                            activity,
                            R.layout.popup_photo_full,
                            imageView,
                            item.image,
                            null,
                            null
                        )
                    }
                }

            }

        // Vertical and not reversed, so position 0, the newest message, is at the top.
        val mLayoutManager: LinearLayoutManager =
            CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(mLayoutManager)
        chatAdapter = OnlineMessagesAdapter(listener, activity, user.user_id, user.user_role )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(chatAdapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object :
            PaginationScrollListener(mLayoutManager ) {
            override fun isLastPage(): Boolean = this@OnlineClassDetailsFragment.isLastPage
            override fun isLoading(): Boolean = this@OnlineClassDetailsFragment.isLoading

            override fun loadMoreItems() {
                // The flag is set before the query starts, so the listener does not request the
                // same page twice; loadMessages clears it in its callback.
                this@OnlineClassDetailsFragment.isLoading = true
                loadMessages()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Seeing position 0 counts as having read everything, so it turns autoscroll back
                // on and clears the unread banner and count.
                if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    allow_autoscroll = true
                    requireView().findViewById<TextView>(R.id.textViewNewMessages)?.visibility =
                        View.GONE;
                    new_msges = 0;
                } else {
                    allow_autoscroll = false
                }
            }
        });
    }

    /**
     * push creates a key that sorts by creation time, which the orderByKey paging depends on.
     * ServerValue.TIMESTAMP is replaced by the server's time when the write lands.
     */
    private fun sendMessage(
        message: String,
        image_path: String,
        voice_path: String,
        type: Int
    ) {
        val chatMessage = MessageModel(
            message,
            type,
            user.user_id,
            user.user_role,
            "${user.user_name}",
            user.user_image,
            image_path,
            voice_path,
            ServerValue.TIMESTAMP
        )
        chatroomref!!.push().setValue(chatMessage)
    }

    private fun openImagePicker() {
        try {
            // The picked image comes back in onActivityResult under PICK_IMAGE_REQUEST; a missing
            // picker app is caught and reported with a toast.
            val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(i, PICK_IMAGE_REQUEST)
        } catch (e: Exception) {
            Toast.makeText(context, "Unable Complete Action!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the preview panel even when decoding fails; the error is only printed. The remove
     * button clears fileUri first, so its check comes down to whether the message box is empty.
     */
    private fun previewImage(filePath: Uri?) {
        requireView().findViewById<ConstraintLayout>(R.id.layoutPreview)?.visibility = View.VISIBLE

        try {
            activity?.let {
                val bitmap = MediaStore.Images.Media.getBitmap(it.contentResolver, filePath)
                requireView().findViewById<ImageView>(R.id.imageViewPreview).setImageBitmap(bitmap)
            }
        } catch (e: IOException) {
            // Log the exception
            e.printStackTrace()
        }
        requireView().findViewById<ImageView>(R.id.imageViewRemovePreview)?.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.layoutPreview)?.visibility = View.GONE
            fileUri = null
            val text = requireView().findViewById<EditText>(R.id.messageArea).text.toString()
            if (text.isEmpty() && fileUri == null) {
                requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.visibility =
                    View.GONE
                requireView().findViewById<FloatingActionButton>(R.id.fabRecord)?.visibility =
                    View.VISIBLE

            } else {
                requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.visibility =
                    View.VISIBLE
                requireView().findViewById<FloatingActionButton>(R.id.fabRecord)?.visibility =
                    View.GONE
            }

        }
    }


    /**
     * Voice clips go under uploads/audios/ and everything else under uploads/images/, each with a
     * random UUID name. The continuation turns the finished upload into a download URL request,
     * and the message is pushed only once that URL exists.
     */
    private fun uploadFile(filePath: Uri?, message: String, file_type: Int) {
        //choosing the storage folder by file type
        var UPLOAD_URL = "uploads/images/"
        if (file_type == TYPE_IMAGE)
            UPLOAD_URL = "uploads/images/"
        else if (file_type == TYPE_VOICE)
            UPLOAD_URL = "uploads/audios/"
        else
            UPLOAD_URL = "uploads/images/"

        if (filePath != null) {
            //displaying progress dialog while image is uploading
            requireView().findViewById<LinearLayout>(R.id.layout_upload_progress)?.visibility =
                View.VISIBLE
            //getting the storage reference
            val sRef = storageReference?.child(UPLOAD_URL + UUID.randomUUID().toString())

            //adding the file to reference
            val task = sRef?.putFile(filePath)

            val urlTask = task?.continueWithTask(
                Continuation<UploadTask.TaskSnapshot, Task<Uri>> { task ->
                    if (!task.isSuccessful) {
                        throw task.exception!!
                    }
                    // Continue with the task to get the download URL
                    return@Continuation sRef!!.downloadUrl
                })?.addOnCompleteListener(object : OnCompleteListener<Uri> {
                override fun onComplete(task: Task<Uri>) {
                    view?.findViewById<LinearLayout>(R.id.layout_upload_progress)?.visibility =
                        View.GONE
                    view?.findViewById<FloatingActionButton>(R.id.fabSend)?.isEnabled = true
                    // Only image and voice types push a message; on success the text box and
                    // fileUri are cleared so the next send starts fresh.
                    if (task.isSuccessful) {
                        val downloadUri = task.result
                        Log.d("uploaded_url", downloadUri.toString())
                        if (file_type == TYPE_IMAGE) {
                            sendMessage(message, downloadUri.toString(), "", TYPE_IMAGE)
                        } else if (file_type == TYPE_VOICE) {
                            sendMessage(message, "", downloadUri.toString(), TYPE_VOICE)
                        }
                        view?.findViewById<EditText>(R.id.messageArea)?.setText("")
                        fileUri = null
                    } else {
                        Toast.makeText(context, "Failed To Upload !", Toast.LENGTH_SHORT).show()
                    }
                }
            })?.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    view?.findViewById<FloatingActionButton>(R.id.fabSend)?.isEnabled = true
                    Toast.makeText(context, "Failed To Upload !", Toast.LENGTH_SHORT).show()
                    view?.findViewById<LinearLayout>(R.id.layout_upload_progress)
                        ?.visibility = View.GONE

                }
            })

        } else {
            // Without a file there is nothing to upload, so the send button disabled by the click
            // is turned back on.
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
            requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.isEnabled = true

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initializeVoiceInput() {
        val recordButtonView =
            requireView().findViewById<View>(com.valvirix.sactin.depaulnh.R.id.fabRecord)
        requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
            ?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    if (!checkRecordAndStoragePermision()) {
                        return false
                    }
                    // now we can listen for gestures
                    gestureDetector.onTouchEvent(event)
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        return true
                    }
                    if (event?.action == MotionEvent.ACTION_UP) {
                        // Only a lift that follows a started recording does anything. Lifting
                        // inside the button uploads the clip, and lifting outside discards it.
                        if (isRecording) {
                            val myAnim =
                                AnimationUtils.loadAnimation(context, R.anim.recording_zoom_out)
                            requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
                                ?.startAnimation(myAnim)

                            stopRecording()
                            if (isIn(event!!, recordButtonView)) {
                                if (output != null) {
                                    uploadFile(Uri.fromFile(output), "", TYPE_VOICE)
                                }
                            } else {
                                Toast.makeText(context, "Recording Canceled", Toast.LENGTH_SHORT)
                                    .show()
                            }

                        }
                        return true
                    }
                    return false
                }

            })
    }

    /**
     * The event's coordinates are relative to the view, so adding left and top moves them into the
     * parent's frame that the bounds use. For a view from left 100 to right 150, x 20 gives 120,
     * which is inside, and x -30 gives 70, which is outside.
     */
    fun isIn(motionEvent: MotionEvent, view: View): Boolean {
        val rect = Rect(view.left, view.top, view.right, view.bottom)
        return rect.contains(
            (view.left + motionEvent.x).toInt(),
            (view.top + motionEvent.y).toInt()
        )
    }

    /**
     * Source, format, encoder and output file are set in the order MediaRecorder requires before
     * prepare. The audio is AMR narrowband in a 3GPP container, whatever the file's name.
     */
    private fun setupRecorder() {
        mediaRecorder = MediaRecorder()
        output = activity?.let { getOutputMediaFile(it, "Voice") }
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mediaRecorder?.setOutputFile(output?.absolutePath)
    }

    /**
     * isRecording is set before prepare, so a finger lift still calls stopRecording when prepare
     * or start throws; stopRecording then sees state false and discards the output.
     */
    private fun startRecording() {
        setupRecorder()
        isRecording = true

        requireView().findViewById<Chronometer>(R.id.chronometer)?.setBase(SystemClock.elapsedRealtime());
        requireView().findViewById<Chronometer>(R.id.chronometer)?.start();
        requireView().findViewById<Chronometer>(R.id.chronometer)?.visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.messageArea)?.visibility = View.INVISIBLE;
        try {
            mediaRecorder?.prepare();
            mediaRecorder?.start();
            state = true;
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no usable audio was captured, for example
     * after a very short press, so output is cleared and nothing is uploaded. Every branch then
     * releases the recorder and puts the message box back.
     */
    private fun stopRecording() {
        if (state) {
            try {
                requireView().findViewById<Chronometer>(R.id.chronometer)?.stop();
                mediaRecorder?.stop()

                Log.d("output", "$output")
            } catch (e: RuntimeException) {
                e.printStackTrace()
                output = null
            }
        } else {
            output = null
            requireView().findViewById<Chronometer>(R.id.chronometer)?.stop()
            Toast.makeText(context, "You are not recording right now!", Toast.LENGTH_SHORT).show()
        }
        mediaRecorder?.release()
        mediaRecorder = null
        isRecording = false
        state = false
        requireView().findViewById<Chronometer>(R.id.chronometer)?.visibility = View.GONE;
        requireView().findViewById<EditText>(R.id.messageArea)?.visibility = View.VISIBLE;
    }

    /**
     * Returns true only when both recording and storage write permission are granted. Otherwise it
     * asks for the missing permissions and returns false, so the user has to press again after
     * granting them.
     */
    private fun checkRecordAndStoragePermision(): Boolean {
        val activityContext = (activity as? Context) ?: return false
        if (ContextCompat.checkSelfPermission(
                activityContext, Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        requestPermissions(
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 0
        )
        return false
    }

    /**
     * Builds a folder for the given name inside the app-specific external files directory and
     * returns null if it cannot be created. Every recording reuses the same file name, so each one
     * overwrites the last.
     */
    private fun getOutputMediaFile(context: Context, name: String): File? {
        val mediaStorageDir = File(
            context.getExternalFilesDir(null),
            SMSUtils.FILE_DIRECTORY_NAME + File.separator + name
        )
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(
                FILE_DIRECTORY_NAME,
                "Oops! Failed create " + FILE_DIRECTORY_NAME + " directory"
            )
            return null
        }
        return File(mediaStorageDir.path + File.separator + "AUD_temp.mp3")
    }

    private fun setUpDocuments() {

        // The heading is hidden while there are no documents.
        if (documents.size == 0) requireView().findViewById<TextView>(R.id.textViewDocumentHeading)
            ?.visibility = View.GONE
        else requireView().findViewById<TextView>(R.id.textViewDocumentHeading)
            ?.visibility = View.VISIBLE

        val onListClickListener = object : DocumentsAdapter.OnListClickListener {
            override fun onListClick(item: DocumentModel) {
                context?.let {
                    openAttachement("${APIClient.BASE_URL}${item.material}", it)
                }
            }

            override fun onAddClicked() {
                pickDocument()
            }

            override fun onRemoveClicked(item: DocumentModel) {
                showDeleteConfirmDialog(item.id)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewDocuments)
            ?.setLayoutManager(
                LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDocuments)?.setHasFixedSize(true)
        // A new adapter is built on each refresh. It receives the signed-in user's role, or 0 when
        // the fragment has no context.
        documentsAdapter =
            DocumentsAdapter(
                documents,
                onListClickListener,
                context?.let { SharedPrefManager.getInstance(it).user.role } ?: 0)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDocuments)
            ?.setAdapter(documentsAdapter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked image is replaced by a reduced copy from SMSUtils before preview. When that
        // returns null, nothing is previewed and the buttons stay as they were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data == null || data.data == null) {
                return
            }
            fileUri = data?.data
            fileUri = context?.let { SMSUtils.saveReducedPhotoToFile(it, fileUri) }
            if (fileUri != null) {
                previewImage(fileUri!!)
                requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.visibility =
                    View.VISIBLE
                requireView().findViewById<FloatingActionButton>(R.id.fabRecord)?.visibility =
                    View.GONE
            }
        } else if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            context?.let {
                // A true result from checkFilesize with a limit of 20 means the file is too large,
                // and the upload is refused.
                if (SMSUtils.checkFilesize(
                        data?.getData(),
                        it.getApplicationContext(), 20
                    )
                ) {
                    Toast.makeText(it, "Document Size must be less than 20 Mb", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    var pdffileuri = data?.getData()

                    if (pdffileuri != null) {
                        uploadDocument(pdffileuri, it)
                    } else
                        Log.d("lost", "lossst")
                }
            }

        }

    }


    /**
     * The only positive choice removes the message from Firebase for everyone; Cancel closes the
     * dialog.
     */
    fun showDeleteConfirmDialog(chatmessage: MessageModel, pos: Int) {
        val builder1 = AlertDialog.Builder(context)
        builder1.setMessage("Are sure to delete ? ")
            .setPositiveButton("Delete for all",
                DialogInterface.OnClickListener() { dialog, i ->
                    deleteMessage(chatmessage.key, pos)
                })
            .setNeutralButton("Cancel", DialogInterface.OnClickListener { arg0, arg1 -> })
        val alertDialog = builder1.create()
        alertDialog.show()
    }

    /**
     * Removes the Firebase node and the local row at the position captured when the long press
     * happened, then clears the highlight.
     */
    fun deleteMessage(key: String, pos: Int) {
        chatroomref?.child(key)?.removeValue()
        chatAdapter.messages.removeAt(pos)
        chatAdapter!!.selected_position = -1
        chatAdapter!!.notifyItemRemoved(pos)
    }

    /**
     * While the activity's live class service is running, this opens the live viewers screen with
     * an empty list; otherwise it opens the viewers screen for this class code.
     */
    inner class ViewedByClickListener internal constructor(var drawerLayout: DrawerLayout?) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val code = mClass.online_class_code


            //if a live session is running, open the live viewers list
            val students_online = ArrayList<String>()

            if ((activity as BaseActivity).mOnlineClassService != null) {
                val viewerIntent = Intent(context, LiveViewersActivity::class.java)
                viewerIntent.putExtra("students_online", students_online)
                viewerIntent.putExtra("is_live", true)
                startActivity(viewerIntent)
            }//else show all viewed students
            else {
                val intent = Intent(context, ViewersActivity::class.java)
                intent.putExtra("code", code)
                startActivity(intent)
            }
        }

    }

    /**
     * The contextual bar for a long-pressed message. Both actions finish the mode, which runs
     * onDestroyActionMode and clears the selection.
     */
    private val mActionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_chat_options, menu)
            mode.setTitle("Choose")
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false means the menu needs no update after it is created.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_copy -> {
                    // Copies the selected message's text; the string template makes a missing
                    // selection copy the text "null".
                    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Copied Text", "${selected_message?.message}")
                    clipboard.setPrimaryClip(clip)
                    mode.finish()
                    true
                }
                R.id.action_delete -> {
                    // The dialog gets the message and position before mode.finish resets the
                    // selection fields, so it still deletes the right row.
                    selected_message?.let {
                        showDeleteConfirmDialog(it, selected_pos)
                    }
                    mode.finish()
                    true
                }
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            mActionMode = null
            selected_message = null
            chatAdapter.selected_position = -1
            // The old highlighted row is redrawn only when a position was recorded, and the stored
            // position is then cleared.
            if (selected_pos != -1) chatAdapter.notifyItemChanged(selected_pos)
            selected_pos = -1

        }
    }

}
