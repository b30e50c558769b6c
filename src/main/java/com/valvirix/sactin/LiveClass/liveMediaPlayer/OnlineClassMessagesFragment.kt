/*
 * Shows the chat of one online class: it listens to a Firebase Realtime Database "messages" node
 * for the class, inserts each arriving message at the top of a list bound to a RecyclerView, and
 * pushes new text, image or voice messages to the same node. Images are picked from the gallery,
 * previewed, uploaded to Firebase Storage and sent as a message carrying the download URL. Voice
 * notes are recorded with MediaRecorder while the record button is long-pressed and uploaded the
 * same way on release. The sender identity is built once in onViewCreated, and both the adapter's
 * own-message check and every sent message use it. The shared fileUri field decides whether the
 * send button uploads an image or sends text, and whether the send or the record button is shown.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Chat.UserDetailsModel
import com.valvirix.sactin.Common.CustomLinearLayoutManager
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Student.StudentModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.UUID

/**
 * Must be hosted by a BaseActivity, which supplies the database and the sender, and must get a
 * serializable "class" argument; a "student" argument is optional.
 */
class OnlineClassMessagesFragment : Fragment ()
{

    /**
     * Count of messages from other users that arrived while the list was not scrolled to the
     * newest item; shown in the badge and reset to 0 once position 0 is visible again.
     */
    var new_msges = 0
    /**
     * Set by startRecording when a long press begins; ACTION_UP stops and uploads only while this
     * is true, then clears it.
     */
    var isRecording = false

    lateinit var mClass: OnlineClassModel
    lateinit var user: UserDetailsModel
    var student: StudentModel? = null

    /**
     * Type codes written into each MessageModel; uploadFile also uses them to pick the storage
     * folder and to choose which URL field of the message is filled.
     */
    private var TYPE_TEXT = 1
    private var TYPE_IMAGE = 2
    private var TYPE_VOICE = 3
    private var TYPE_DOC = 4

    lateinit var chatAdapter: MessagesAdapter

    /**
     * Newest-first list shared with the adapter: addMessage inserts at index 0, so position 0 is
     * always the latest message. It is changed in place and never reassigned, because the adapter
     * holds this same instance.
     */
    private var chatList = ArrayList<MessageModel>()
    /**
     * True while the first visible row is position 0; the scroll listener keeps it updated, and
     * addMessage reads it to decide between scrolling and counting in the badge.
     */
    var allow_autoscroll = true

    /**
     * Null until updateUI sets it; the teardown methods check it before removing the listener.
     */
    private var chatroomref: DatabaseReference? = null
    var database : FirebaseDatabase? = null

    /**
     * Kept in a field so the same listener object can later be detached from chatroomref.
     */
    private var messageaddListner: ChildEventListener? = null

    private var storageReference: StorageReference? = null
    private var firebaseStore: FirebaseStorage? = null

    /**
     * Matched in onActivityResult to recognise the result of the gallery picker.
     */
    private val PICK_IMAGE_REQUEST = 111
    /**
     * Gallery image picked but not yet sent. While it is non-null, the send button uploads it as
     * an image and stays visible even with an empty text field. It is cleared by the preview's
     * remove button or by a successful upload.
     */
    private var fileUri: Uri? = null

    private var mediaRecorder: MediaRecorder? = null
    /**
     * File the recorder writes to and the upload reads from; null when the output directory cannot
     * be created.
     */
    private var output: File? = null
    /**
     * True only after prepare and start both succeeded, so stopRecording stops and releases a
     * recorder only when one is actually running.
     */
    private var state = false
    private var isplaying = false

    /**
     * Obtains the Storage instance and its root reference, assigning each only if it is not yet
     * set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (firebaseStore == null) {
            firebaseStore = FirebaseStorage.getInstance()
        }
        if (storageReference == null) {
            storageReference = FirebaseStorage.getInstance().reference
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_online_class_messages, container, false)
    }

    /**
     * The "class" argument is read and cast before the null check, so a missing argument fails
     * here. The user must be built before setUpRecyclerView, which passes user.user_id to the
     * adapter, and before any message is sent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments
        mClass = arguments?.getSerializable("class") as OnlineClassModel
        database = (activity as BaseActivity).database

        val mSender = (activity as BaseActivity).mSender

        if (arguments == null) {
            return
        }

        // When a student is passed, messages are authored as that student: id, name and photo come
        // from the StudentModel, while the role is still taken from the activity's sender.
        if (requireArguments().containsKey("student")) {
            val student = requireArguments().getSerializable("student") as StudentModel
            this@OnlineClassMessagesFragment.student = student
            user = UserDetailsModel(
                this@OnlineClassMessagesFragment.student!!.id,
                mSender.user_role,
                "",
                this@OnlineClassMessagesFragment.student!!.student_name,
                this@OnlineClassMessagesFragment.student!!.photo,
                true
            )
        } else {
            // Otherwise the logged-in sender from the hosting activity is the message author.
            user = UserDetailsModel(
                mSender.user_id,
                mSender.user_role,
                "",
                mSender.user_name,
                mSender.user_image,
                true
            )
        }



        // The adapter has to exist before updateUI attaches the database listener, because the
        // first onChildAdded calls already reach addMessage, which notifies chatAdapter.
        setUpRecyclerView()
        updateUI()

        // Tapping the "N Messages" badge jumps to the newest message; the counter itself is reset
        // by the scroll listener once position 0 becomes visible.
        view.findViewById<TextView>(R.id.textViewNewMessages).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                requireView().findViewById<TextView>(R.id.textViewNewMessages)
                    ?.setVisibility(View.GONE)
            }
        })



        initializeVoiceInput()

        view.findViewById<EditText>(R.id.messageArea)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Record is offered only when the field is empty and no image is pending; otherwise
            // send is shown. Whitespace counts as text here, so "  " shows send, and the send
            // handler then trims it to nothing and sends nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if ((s == null || s.isEmpty()) && fileUri == null) {
                    requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                        ?.setVisibility(View.GONE)
                    requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
                        ?.setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                        ?.setVisibility(View.VISIBLE)
                    requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
                        ?.setVisibility(View.GONE)
                }

            }
        })



    }

    /**
     * Builds the reference <root>/onlineclass/<online_class_code>/messages, wires the send and
     * camera buttons, and attaches the message listener. online_class_code must be non-null, or
     * the !! throws.
     */
    fun updateUI() {
        chatroomref = database!!.getReference("depaulnhdsges45ds2").child("onlineclass")
            .child(mClass.online_class_code!!).child("messages")

        requireView().findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?)
            {
                var messageText = requireView().findViewById<EditText>(R.id.messageArea)!!
                    .getText().toString()
                messageText = messageText.trim()

                // Disabled to block repeated taps. Text and empty sends re-enable it at once; an
                // image upload re-enables it only in its completion or failure callback.
                requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                    .setEnabled(false)

                // A pending image takes priority, and the typed text travels with it as the
                // message text of the image message.
                if (fileUri != null) {
                    if (requireView().findViewById<ConstraintLayout>(R.id.layoutPreview) != null) {
                        requireView().findViewById<ConstraintLayout>(R.id.layoutPreview).visibility =
                            View.GONE
                    }
                    uploadFile(fileUri, messageText, TYPE_IMAGE)
                } else {
                    // Input such as "   " trims to "", so nothing is pushed and the button is
                    // simply re-enabled.
                    if (messageText != "") {
                        sendMessage(messageText, "", "", TYPE_TEXT)
                        requireView().findViewById<EditText>(R.id.messageArea)!!.setText("")
                        requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                            .setEnabled(true)
                    } else {
                        requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                            .setEnabled(true)
                    }
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.imageViewCamera)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openImagePicker()
                }
            })

        var count: Long = 0
        // When attached, Firebase calls onChildAdded once for each existing child in key order and
        // then once for each new child. History therefore loads through addMessage as well, and
        // because each message is inserted at index 0, the newest ends up at the top.
        messageaddListner = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                count++
                val message = snapshot.getValue(MessageModel::class.java)
                if (message != null) {
                    addMessage(message)
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(error: DatabaseError) {

            }
        }

        chatroomref!!.addChildEventListener(messageaddListner!!)

    }

    /**
     * Inserts at the top and decides whether to follow it. Own messages, and others' messages
     * while the reader is at the top, scroll to position 0. If the reader has scrolled away, two
     * arriving messages from others set new_msges to 2 and show "2 Messages" without moving the
     * list.
     */
    fun addMessage(message: MessageModel) {
        chatList.add(0, message)
        chatAdapter.notifyItemInserted(0)

        if (message.senderId != user.user_id) {
            if (!allow_autoscroll) {
                new_msges++
                requireView().findViewById<TextView>(R.id.textViewNewMessages)
                    ?.setText(new_msges.toString() + " Messages")
                requireView().findViewById<TextView>(R.id.textViewNewMessages)
                    ?.setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        }

    }

    /**
     * Detaching the listener stops Firebase from calling addMessage, which needs the fragment's
     * view through requireView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (chatroomref != null && messageaddListner != null) {
            chatroomref!!.removeEventListener(messageaddListner!!)
        }
    }

    /**
     * The view can be destroyed while the fragment instance lives on, so the listener is also
     * detached here; updateUI attaches it again for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (chatroomref != null && messageaddListner != null) {
            chatroomref!!.removeEventListener(messageaddListner!!)
        }
    }

    /**
     * Sets up the list, its adapter and the scroll tracking that drives allow_autoscroll. Only
     * image taps do something: a message with a non-empty image URL opens the full-size photo
     * popup; the other callbacks are empty.
     */
    fun setUpRecyclerView()
    {
        val listener : MessagesAdapter.OnListClickListener = object : MessagesAdapter.OnListClickListener {
            override fun onListClick(item: MessageModel) {

            }

            override fun onListLongClick(item: MessageModel) {

            }
            override fun onImageCLick(item: MessageModel, imageView: ImageView) {
                if (item.image.length > 0) {
                    val photoFullPopupWindow = PhotoFullPopupWindow(
                        activity,
                        R.layout.popup_photo_full,
                        imageView,
                        item.image,
                        null,
                        null
                    )
                }
            }
            override fun onVoicePlayClicked(item: MessageModel?, imageViewPlay: ImageView, appCompatSeekBar: AppCompatSeekBar, textViewVoiceTime: TextView, textViewVoiceTotalTime: TextView)
            {
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // A non-reversed vertical layout puts index 0 at the top, which matches the newest-first
        // order of chatList.
        val layoutManager = CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        // Clearing before the adapter is built matters on a re-created view: chatList survives in
        // the fragment, and the re-attached listener replays the whole history, which would
        // otherwise appear twice.
        chatList.clear()
        chatAdapter = MessagesAdapter(
            chatList,
            listener,
            activity,
            user.user_id
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = chatAdapter

        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                // Position 0 visible turns autoscroll on, hides the badge and zeroes the counter;
                // any other first visible position turns autoscroll off.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        allow_autoscroll = true
                        requireView().findViewById<TextView>(R.id.textViewNewMessages)
                            ?.setVisibility(View.GONE)
                        new_msges = 0
                    } else {
                        allow_autoscroll = false
                    }
                }
            })
        }
    }

    /**
     * ServerValue.TIMESTAMP is a placeholder that the database replaces with its own server time.
     * push() creates a unique key that sorts by creation time. The sender's own list is not
     * updated here; the message comes back through onChildAdded on the same reference.
     */
    private fun sendMessage(
        message: String,
        image_path: String,
        voice_path: String,
        type: Int
    ) {
        val message = MessageModel(
            message, type, user.user_id, user.user_role,
            user.user_name.toString(), user.user_image, image_path, voice_path, ServerValue.TIMESTAMP
        )
        chatroomref!!.push().setValue(message)
    }

    /**
     * Asks a gallery app for one image from external media; the chosen URI arrives in
     * onActivityResult under PICK_IMAGE_REQUEST.
     */
    private fun openImagePicker()
    {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    /**
     * Shows the preview panel and decodes the picked image into it. If decoding throws an
     * IOException, the error is only logged and the panel stays visible without a picture.
     */
    private fun previewImage(filePath: Uri)
    {
        requireView().findViewById<ConstraintLayout>(R.id.layoutPreview)?.setVisibility(View.VISIBLE)

        var bitmap: Bitmap?
        try {
            activity?.let {
                bitmap = MediaStore.Images.Media.getBitmap(
                    it.contentResolver,
                    filePath
                )
                requireView().findViewById<ImageView>(R.id.imageViewPreview).setImageBitmap(bitmap)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The remove button discards the pending image, then re-applies the send/record rule of
        // the TextWatcher, using the untrimmed text length because fileUri has just been cleared.
        requireView().findViewById<ImageView>(R.id.imageViewRemovePreview)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<ConstraintLayout>(R.id.layoutPreview)?.setVisibility(
                        View.GONE
                    )
                    fileUri = null
                    val messageText = requireView().findViewById<EditText>(R.id.messageArea)
                        .getText().toString()

                    if (messageText.length == 0 && fileUri == null) {
                        requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                            ?.setVisibility(
                                View.GONE
                            )
                        requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
                            ?.setVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                            ?.setVisibility(
                                View.VISIBLE
                            )
                        requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
                            ?.setVisibility(View.GONE)
                    }
                }
            })

    }

    /**
     * Uploads the file to Storage and then sends a message with its download URL. Voice files go
     * under "uploads/audios/"; images, and any other type, go under "uploads/images/". A random
     * UUID names each object, so uploads never overwrite one another.
     */
    private fun uploadFile(filePath: Uri?, message: String, fileType: Int) {
        var storage_path = "uploads/images/"
        if (fileType == TYPE_IMAGE) {
            storage_path = "uploads/images/"
        } else if (fileType == TYPE_VOICE) {
            storage_path = "uploads/audios/"
        }

        if (filePath != null) {
            //showing the upload progress while the file is uploading
            if (requireView().findViewById<LinearLayout>(R.id.layout_upload_progress) != null) {
                requireView().findViewById<LinearLayout>(R.id.layout_upload_progress)?.let {
                    it.visibility = View.VISIBLE
                }
            }
            //getting the storage reference
            val sRef = storageReference?.child(storage_path + UUID.randomUUID().toString())

            //adding the file to reference

            sRef?.putFile(filePath)?.continueWithTask { task ->
                if (!task.isSuccessful) {
                    task.exception?.let { throw it }
                }
                sRef!!.downloadUrl
            }
                ?.addOnCompleteListener(object : OnCompleteListener<Uri?> {
                    override fun onComplete(task: Task<Uri?>) {
                        // The callbacks use the nullable view rather than requireView, because
                        // they can fire after the view is gone, and requireView would throw in
                        // that case.
                        if (view?.findViewById<LinearLayout>(R.id.layout_upload_progress) != null) {
                            view?.findViewById<LinearLayout>(R.id.layout_upload_progress)?.let {
                                it.visibility = View.GONE
                            }
                        }

                        view?.findViewById<FloatingActionButton>(R.id.fabSend)
                            ?.setEnabled(true)

                        if (task.isSuccessful) {
                            val downloadUri: Uri? = task.getResult()

                            // The URL goes into image_path for images or voice_path for voice
                            // notes; the other path stays "".
                            if (fileType == TYPE_IMAGE) {
                                sendMessage(
                                    message,
                                    downloadUri.toString(),
                                    "",
                                    TYPE_IMAGE
                                )
                            } else if (fileType == TYPE_VOICE) {
                                sendMessage(
                                    message,
                                    "",
                                    downloadUri.toString(),
                                    TYPE_VOICE
                                )
                            }
                            //clearing the edittext
                            view?.findViewById<EditText>(R.id.messageArea)
                                ?.setText("")
                            // Cleared only on success, so after a failed image upload the URI
                            // stays pending and the next tap on send retries it.
                            fileUri = null
                        } else {
                            Toast.makeText(context, "Failed To Upload !", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                })?.addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        view?.findViewById<FloatingActionButton>(R.id.fabSend)
                            ?.setEnabled(true)
                        Toast.makeText(context, "Failed To Upload !", Toast.LENGTH_SHORT).show()
                        if (view?.findViewById<LinearLayout>(R.id.layout_upload_progress) != null) {
                            view?.findViewById<LinearLayout>(R.id.layout_upload_progress)?.let {
                                it.visibility = View.GONE
                            }
                        }
                    }
                })
        } else {
            // Reached when no file URI is given: the user is told, and send is re-enabled so the
            // button is not left disabled.
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
            requireView().findViewById<FloatingActionButton>(R.id.fabSend)
                .setEnabled(true)
        }
    }

    /**
     * Handles press-and-hold recording on the record button. Without both permissions the touch is
     * ignored. Every event goes to gestureDetector, whose long press starts recording; on release
     * the recording is stopped and either uploaded or cancelled.
     */
    private fun initializeVoiceInput()
    {
        val record_button_view: View =
            requireView().findViewById<View>(com.valvirix.sactin.depaulnh.R.id.fabRecord)

        requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
            .setOnTouchListener { _, event ->
                if (!checkRecordAndStoragePermision())
                    return@setOnTouchListener false

                gestureDetector.onTouchEvent(event!!)

                when {
                    // Consuming ACTION_DOWN is what makes Android deliver the later move and up
                    // events of the same gesture to this listener.
                    event.action == MotionEvent.ACTION_DOWN -> {
                        return@setOnTouchListener true
                    }
                    event.action == MotionEvent.ACTION_UP -> {
                        if (isRecording) {
                            isRecording = false
                            val animZoomOut: Animation =
                                AnimationUtils.loadAnimation(context, R.anim.recording_zoom_out)
                            requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
                                ?.startAnimation(animZoomOut)
                            stopRecording()
                            // Releasing on the button sends the voice note; sliding off the button
                            // before releasing cancels it.
                            if (isIn(event, record_button_view)) {
                                uploadFile(Uri.fromFile(output), "", TYPE_VOICE)
                            } else {
                                Toast.makeText(context, "Recording Canceled", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                        return@setOnTouchListener true
                    }
                    else -> return@setOnTouchListener false
                }

            }
    }

    /**
     * A long press on the record button triggers the zoom animation and starts recording.
     */
    val gestureDetector =
        GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(event: MotionEvent?) {
                val animZoom: Animation =
                    AnimationUtils.loadAnimation(context, R.anim.recording_zoom)
                requireView().findViewById<FloatingActionButton>(R.id.fabRecord)
                    ?.startAnimation(animZoom)
                startRecording()
            }
        })

    /**
     * MotionEvent x and y are relative to the view, so adding left and top moves them into the
     * parent's coordinates, where the view's bounds are. Example: bounds 800,1500–950,1650 and a
     * release at x=40, y=60 give (840,1560), which is inside; a release at x=-100 gives 700, which
     * is outside.
     */
    fun isIn(motionEvent: MotionEvent, view: View): Boolean {
        val rect = Rect(view.left, view.top, view.right, view.bottom)
        return rect.contains(
            (view.left + (motionEvent.x)).toInt(),
            (view.top + (motionEvent.y)).toInt()
        )
    }

    /**
     * A new recorder is created for each recording. Source, format, encoder and output file are
     * set in the order MediaRecorder requires before prepare is called, recording 3GP with AMR-NB.
     */
    private fun setupRecorder() {
        mediaRecorder = MediaRecorder()
        output = if (activity != null) getOutputMediaFile(activity!!, "Voice") else null
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mediaRecorder?.setOutputFile(output?.absolutePath)
    }

    /**
     * The chronometer base is set to the current elapsed time so the display counts from 0:00. The
     * text field is hidden while recording, and state becomes true only if both prepare and start
     * succeed.
     */
    private fun startRecording() {
        setupRecorder()
        isRecording = true

        if (requireView().findViewById<Chronometer>(R.id.chronometer) != null) {
            requireView().findViewById<Chronometer>(R.id.chronometer).base =
                SystemClock.elapsedRealtime()
        }

        if (requireView().findViewById<Chronometer>(R.id.chronometer) != null) {
            requireView().findViewById<Chronometer>(R.id.chronometer).start()
        }

        if (requireView().findViewById<Chronometer>(R.id.chronometer) != null) {
            requireView().findViewById<Chronometer>(R.id.chronometer).visibility =
                View.VISIBLE
        }

        if (requireView().findViewById<EditText>(R.id.messageArea) != null) {
            requireView().findViewById<EditText>(R.id.messageArea).visibility =
                View.INVISIBLE
        }

        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
            state = true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
     * after a very short press. It is caught so the recorder is still released and the UI
     * restored.
     */
    private fun stopRecording()
    {
        if (state) {

            try {
                if (requireView().findViewById<Chronometer>(R.id.chronometer) != null) {
                    requireView().findViewById<Chronometer>(R.id.chronometer).stop()
                }

                try {
                    mediaRecorder?.stop()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
                mediaRecorder?.release()
                mediaRecorder = null
                state = false
                if (requireView().findViewById<Chronometer>(R.id.chronometer) != null) {
                    requireView().findViewById<Chronometer>(R.id.chronometer).visibility =
                        View.GONE
                }

                if (requireView().findViewById<EditText>(R.id.messageArea) != null) {
                    requireView().findViewById<EditText>(R.id.messageArea).visibility =
                        View.VISIBLE
                }

                Log.d("output", output.toString())

            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(context, "You are not recording right now!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Needs both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. Without them it requests three
     * permissions with request code 0 and returns false, so the current touch does nothing and the
     * user has to press again after granting. With no activity attached it also returns false.
     */
    private fun checkRecordAndStoragePermision(): Boolean {
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    0
                )
                return false
            }
        }
        return false
    }

    /**
     * Uses the app-specific external files directory plus FILE_DIRECTORY_NAME/dirName, creating it
     * when needed. The file name is fixed, so each recording overwrites the previous one. Returns
     * null only when the directory cannot be created.
     */
    private fun getOutputMediaFile(context: Context, dirName: String): File? {
        val directory = File(context.getExternalFilesDir(null), SMSUtils.FILE_DIRECTORY_NAME + File.separator + dirName)
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.d(
                    SMSUtils.FILE_DIRECTORY_NAME,
                    "Oops! Failed create " + SMSUtils.FILE_DIRECTORY_NAME + " directory"
                )
                return null
            }
        }

        return File(directory.path + File.separator + "AUD_temp.mp3")
    }

    /**
     * Accepts only a successful pick that carries a URI. It stores the URI as the pending image,
     * shows the preview, and switches to the send button, because a pending image makes sending
     * possible even with no text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            fileUri = data.data
            if (fileUri != null) {
                previewImage(fileUri!!)
                requireView().findViewById<FloatingActionButton>(R.id.fabSend)?.also {
                    it.visibility = View.VISIBLE
                }
                requireView().findViewById<FloatingActionButton>(R.id.fabRecord)?.also {
                    it.visibility = View.GONE
                }
            }
        }
    }

}
