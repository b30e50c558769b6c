/*
 * Runs one subject's group chat on Firebase Realtime Database, with attachments kept in Firebase
 * Storage. The group node has two children. messages is read newest-first in pages of page_count
 * ordered by key, and new messages are added with push(). viewers holds this user's presence
 * record and everyone else's. GroupChatFragmentInitializeChatListClosure handles the first page,
 * loadMessages handles later pages through the scroll listener, and uploads end in the same
 * sendMessage as text. onDestroyView detaches both listeners and marks this user offline.
 */
package com.valvirix.sactin.OnlineChat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.valvirix.sactin.Chat.UserDetailsModel
import com.valvirix.sactin.Common.CustomLinearLayoutManager
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

// A subject's group chat (the destination of the group list's nav action, argument "subject"): the messages
// of the class division's group paged from the newest, text and attachments (camera, gallery, document),
// voice playback in the list, and who is in the group now. A parent writes as the selected child.
class GroupChatFragment : Fragment() {

    /**
     * Read from the arguments in onCreate; a missing or wrongly typed argument throws there.
     */
    lateinit var subject: SubjectModel
    var database: FirebaseDatabase? = null
    /**
     * The group's messages node, set in onViewCreated and used for the first load, paging, sending
     * and deleting.
     */
    var chatroomref: DatabaseReference? = null
    private var viewersref: DatabaseReference? = null
    /**
     * Removed from chatroomref in onDestroyView when it has been set.
     */
    var messageaddListner: ChildEventListener? = null
    private var viewersListner: ValueEventListener? = null
    lateinit var chatAdapter: GroupMessagesAdapter
    var tempChatList = ArrayList<OnlineMessageModel>()
    private val onlineUsers = ArrayList<UserDetailsModel>()
    private lateinit var onlineUsersAdapter: OnlineChatOnlineUsersLIstAdapter
    /**
     * The identity this device writes as: its id, role and name go on each message, and role and
     * id form its viewers key.
     */
    lateinit var mSender: UserDetailsModel

    /**
     * Paging state. isLoading blocks overlapping fetches, isLastPage stops further fetches, and
     * pageKey is the key of the oldest message loaded, used as the endAt bound of the next page.
     */
    var isLoading = false
    var isLastPage = false
    /**
     * Page size; loadMessages asks for one more than this because endAt includes the boundary
     * message that is already shown.
     */
    var page_count = 20
    var pageKey = ""
    var hasrepeatNode = false

    private var storageReference: StorageReference? = null
    /**
     * Request codes that onActivityResult uses to tell the three pickers apart.
     */
    private val PICK_IMAGE_REQUEST = 111
    private val PICK_DOCUMENT_REQUEST = 112
    private val CAMERA_REQUEST = 113

    /**
     * Runs before the view exists, so subject and the storage root are ready for onViewCreated and
     * uploads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subject = requireArguments().getSerializable("subject") as SubjectModel
        storageReference = FirebaseStorage.getInstance().reference
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = SharedPrefManager.getInstance(requireContext()).user
        val student = OnlineChatActivity.student
        // A parent with a selected child writes under the child's id, name and photo, but with the
        // parent's own role and an empty designation.
        mSender = if (user.role == SMSUtils.PARENT_CODE && student != null)
            UserDetailsModel(student.id, user.role, "", student.student_name, student.photo, true)
        else
            UserDetailsModel(user.id, user.role, user.designation, user.name.toString(), user.photo.toString(), true)

        view.findViewById<TextView>(R.id.textViewSubject).text =
            "${subject.subject_name} | ${subject.class_name} ${subject.division_name}"
        view.findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { findNavController().navigateUp() }

        database = FirebaseDatabase.getInstance()
        // One node per class division and subject under the fixed root and groupchat, e.g.
        // division 12 and subject 7 give "12_7".
        val groupref = database!!.getReference("depaulnhdsges45ds2").child("groupchat")
            .child("${subject.class_division_id}_${subject.id}")
        chatroomref = groupref.child("messages")
        viewersref = groupref.child("viewers")

        // chatroomref and viewersref must be set first, because both methods dereference them with
        // !!.
        initializeChatList()
        initializeViewersRecyclerView()

        view.findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener {
            val message = view.findViewById<EditText>(R.id.messageArea).text.toString().trim()
            // Whitespace-only input trims to empty and is not sent; the box is cleared only after
            // a send.
            if (message != "") {
                sendMessage(message, OnlineMessageModel.TYPE_TEXT, "")
                view.findViewById<EditText>(R.id.messageArea).setText("")
            }
        }
        view.findViewById<ImageView>(R.id.imageViewAttach).setOnClickListener {
            OnlineChatChooseAttachmentTypeBottomSheet.newInstance(object : OnlineChatChooseAttachmentTypeBottomSheet.Listener {
                override fun onCameraClicked() {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST)
                }

                override fun onGalleryClicked() {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST)
                }

                override fun onDocumentClicked() {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_DOCUMENT_REQUEST)
                }

                // Work uses the same any-file picker and request code as documents, so it is sent
                // as a document message.
                override fun onWorkClicked() {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_DOCUMENT_REQUEST)
                }
            }).show(childFragmentManager, "attachment")
        }
    }

    private fun initializeChatList() {
        val listener = object : GroupMessagesAdapter.OnListClickListener {
            override fun onListClick(item: OnlineMessageModel) {}

            override fun onListLongClick(item: OnlineMessageModel, pos: Int) {
                // A message can only be deleted by its author. Both id and role must match, the
                // same pair that identifies a user in the viewers key.
                if (item.senderId == mSender.user_id && item.senderRole == mSender.user_role) {
                    showDeleteConfirmDialog(item)
                }
            }

            override fun onDocCLick(item: OnlineMessageModel, imageView: ImageView) {
                // Documents and images both open their stored download URL through openAttachment.
                openAttachment(item.attachment)
            }

            override fun onImageCLick(item: OnlineMessageModel, imageView: ImageView) {
                openAttachment(item.attachment)
            }
        }
        chatAdapter = GroupMessagesAdapter(listener, requireActivity(), mSender.user_id, mSender.user_role)
        // Position 0 holds the newest message: older pages are built newest-first, and addMessage
        // scrolls to 0.
        val layoutManager = CustomLinearLayoutManager(context, OrientationHelper.VERTICAL, true)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = chatAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@GroupChatFragment.isLastPage
            override fun isLoading(): Boolean = this@GroupChatFragment.isLoading
            // isLoading is raised before querying, and loadMessages lowers it on both success and
            // cancellation.
            override fun loadMoreItems() {
                this@GroupChatFragment.isLoading = true
                loadMessages()
            }
        })

        // The first page is the last page_count keys. isLoading stays raised until the closure
        // handles the result, and loadMessages reads pageKey, so paging relies on the closure
        // having set it.
        isLoading = true
        chatroomref!!.orderByKey().limitToLast(page_count)
            .addListenerForSingleValueEvent(GroupChatFragmentInitializeChatListClosure(this))
    }

    // the page of messages older than the oldest one shown
    private fun loadMessages() {
        // Push keys sort by creation time, so ordering by key is chronological. endAt(pageKey)
        // with page_count + 1 returns the boundary message plus up to page_count older ones, e.g.
        // 21 children for 20 new messages.
        chatroomref!!.orderByKey().endAt(pageKey).limitToLast(page_count + 1)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val older = ArrayList<OnlineMessageModel>()
                    for (dataSnapshot in snapshot.children) {
                        // Skips the boundary message, which the previous page already shows.
                        if (dataSnapshot.key == pageKey) continue
                        val m = dataSnapshot.getValue(OnlineMessageModel::class.java) ?: continue
                        m.key = dataSnapshot.key.toString()
                        // Children arrive oldest first; inserting each at 0 turns them newest
                        // first, matching the list.
                        older.add(0, m)
                    }
                    // The oldest child becomes the next endAt bound, even when it is the boundary
                    // itself; with no children, pageKey stays unchanged.
                    snapshot.children.firstOrNull()?.key?.let { pageKey = it }
                    isLoading = false
                    // Fewer new messages than page_count means the start of the chat was reached.
                    // For example, 21 children give 20 and paging continues, while 8 children give
                    // 7, so paging stops and the adapter's loading row is turned off.
                    if (older.size < page_count) {
                        isLastPage = true
                        chatAdapter.hasLoading = false
                    }
                    chatAdapter.addData(older)
                }

                // A cancelled query only resets the flag, so the next scroll tries again.
                override fun onCancelled(error: DatabaseError) {
                    isLoading = false
                }
            })
    }

    fun addMessage(message: OnlineMessageModel) {
        chatAdapter.addMessage(message)
        // Scrolls to position 0, the newest slot, so the added message is in view.
        view?.findViewById<RecyclerView>(R.id.recyclerview)?.scrollToPosition(0)
    }

    private fun sendMessage(message: String, type: Int, attachment: String) {
        val model = OnlineMessageModel(message, type, mSender.user_id, mSender.user_role,
            mSender.user_name.toString(), attachment)
        // push() creates a new time-ordered key, so the message sorts after all existing ones in
        // the paging queries.
        chatroomref!!.push().setValue(model)
    }

    // who is in the group: each member marks itself online here while the chat is open
    private fun initializeViewersRecyclerView() {
        onlineUsersAdapter = OnlineChatOnlineUsersLIstAdapter(onlineUsers, GroupChatFragmentInitializeViewersRecyclerViewListenerClosure())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewOnlineUsers)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = onlineUsersAdapter

        // Keyed role_id, e.g. role 3 and id 45 give "3_45".
        val me = viewersref!!.child("${mSender.user_role}_${mSender.user_id}")
        mSender.is_online = true
        me.setValue(mSender)
        // Both setValue calls serialize mSender when they are made. The flag is set to false only
        // for the offline copy that the server writes if the connection drops, and is then set
        // back to true.
        mSender.is_online = false
        me.onDisconnect().setValue(mSender)
        mSender.is_online = true

        viewersListner = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                onlineUsers.clear()
                for (dataSnapshot in snapshot.children) {
                    val viewer = dataSnapshot.getValue(UserDetailsModel::class.java) ?: continue
                    // Keeps online entries only and leaves out this user, matched by id and role.
                    if (viewer.is_online && !(viewer.user_id == mSender.user_id && viewer.user_role == mSender.user_role)) {
                        onlineUsers.add(viewer)
                    }
                }
                onlineUsersAdapter.notifyDataSetChanged()
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        // A persistent listener: every change under viewers rebuilds the whole list. onDestroyView
        // removes it.
        viewersref!!.addValueEventListener(viewersListner!!)
    }

    private fun showDeleteConfirmDialog(message: OnlineMessageModel) {
        AlertDialog.Builder(requireContext())
            .setMessage("Are sure to delete ? ")
            .setPositiveButton("Delete for all") { _, _ ->
                chatroomref?.child(message.key)?.removeValue()
                // The server node is removed first. The local row is then found by equality with
                // the pressed message and removed if still present; an index of -1 skips that
                // step.
                val index = chatAdapter.getMessages().indexOf(message)
                if (index >= 0) {
                    chatAdapter.getMessages().removeAt(index)
                    chatAdapter.notifyItemRemoved(index)
                }
            }
            .setNeutralButton("Cancel", GroupChatFragmentShowDeleteConfirmDialogClosure2)
            .show()
    }

    /**
     * If no installed app can view the URL, startActivity throws and a toast is shown instead.
     */
    private fun openAttachment(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            Toast.makeText(context, "Cannot open the file", Toast.LENGTH_SHORT).show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing Intent stops here. Otherwise the text currently in the
        // box becomes the attachment's caption.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val message = requireView().findViewById<EditText>(R.id.messageArea).text.toString().trim()
        when (requestCode) {
            PICK_IMAGE_REQUEST -> data.data?.let { uploadFile(it, message, OnlineMessageModel.TYPE_IMAGE) }
            PICK_DOCUMENT_REQUEST -> data.data?.let { uploadFile(it, message, OnlineMessageModel.TYPE_DOC) }
            CAMERA_REQUEST -> {
                // Without an output URI the camera returns only a small thumbnail Bitmap in
                // "data". It is written as a JPEG at quality 90 into the cache dir so it can be
                // uploaded like any picked file.
                val bitmap = data.extras?.get("data") as? Bitmap ?: return
                val file = File(requireContext().cacheDir, "IMG_${UUID.randomUUID()}.jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                uploadFile(Uri.fromFile(file), message, OnlineMessageModel.TYPE_IMAGE)
            }
        }
    }

    private fun uploadFile(filePath: Uri, message: String, fileType: Int) {
        // Chooses the storage folder by type: voice to audios, documents to documents, images and
        // anything else to images.
        val folder = when (fileType) {
            OnlineMessageModel.TYPE_VOICE -> "uploads/audios/"
            OnlineMessageModel.TYPE_DOC -> "uploads/documents/"
            else -> "uploads/images/"
        }
        requireView().findViewById<LinearLayout>(R.id.layout_upload_progress).visibility = View.VISIBLE
        // Each upload gets a random UUID name, so uploads do not overwrite each other.
        val sRef = storageReference!!.child(folder + UUID.randomUUID().toString())
        // The upload continues into a Task<Uri> built from sRef; its result, as a string, is sent
        // as the attachment together with the caption.
        sRef.putFile(filePath)
            .continueWithTask(GroupChatFragmentUploadFileUrlTaskClosure<UploadTask.TaskSnapshot, Task<Uri>>(sRef))
            .addOnCompleteListener { task ->
                view?.findViewById<LinearLayout>(R.id.layout_upload_progress)?.visibility = View.GONE
                // The message is sent even if the user left during the upload, because sendMessage
                // needs only chatroomref; the view lookups are null-checked.
                if (task.isSuccessful) {
                    sendMessage(message, fileType, task.result.toString())
                    view?.findViewById<EditText>(R.id.messageArea)?.setText("")
                } else {
                    Toast.makeText(context, "Failed To Upload !", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Detaches both listeners so they stop updating this screen, then writes this user's offline
     * record. The onDisconnect write registered earlier stays pending on the server.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        messageaddListner?.let { chatroomref?.removeEventListener(it) }
        viewersListner?.let { viewersref?.removeEventListener(it) }
        mSender.is_online = false
        viewersref?.child("${mSender.user_role}_${mSender.user_id}")?.setValue(mSender)
    }
}
