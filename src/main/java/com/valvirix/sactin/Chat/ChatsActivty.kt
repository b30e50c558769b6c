/*
 * Shows a one-to-one chat between the signed-in sender and a single receiver, kept in Firebase
 * Realtime Database. onCreate builds the receiver and the student context from whichever intent
 * extra it finds first ("chatroom", "parent", "teacher" or "staff"). It fills the header, works
 * out the shared room name, and then calls setUpRecyclerView followed by updateUI. updateUI adds
 * the receiver's user node if it is missing and watches the receiver's online flag. It also
 * streams every child of the chatroom node into chatList, which the ChatAdapter shows. A teacher
 * can long-press their own messages to copy or delete them, and onDestroy detaches both listeners.
 */
package com.valvirix.sactin.Chat

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.OrientationHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CustomLinearLayoutManager
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_chat.*

class ChatsActivty : BaseActivity() {

    // Passed to chatAdapter. addMessage appends to it and deleteMessage removes from it by index,
    // and each change is followed by the matching notify call so that adapter positions stay in
    // step with the list.
    private val chatList : ArrayList<ChatModel> = ArrayList<ChatModel>()
    private lateinit var chatAdapter: ChatAdapter
    // Precondition: the intent must carry one of the four extras that onCreate handles. If it
    // carries none, the first read in updateUI throws UninitializedPropertyAccessException.
    lateinit var mReceiver: UserDetailsModel
    // The sender's own entry for this room under "chats". Transactions run on it in updateUI and
    // again in onDestroy.
    var senderref : DatabaseReference? = null
    // The node that holds this room's messages. Each child is one ChatModel, and the child's key
    // is what deleteMessage removes.
    var chatroomref : DatabaseReference? = null
    private var checkonlineref : DatabaseReference? = null
    private var is_new : Boolean = false
    // Student context for this conversation. The staff branch resets all of these fields to 0 or
    // empty.
    var studentid =0
    var student_name = ""
    var studentphoto = ""
    var classname = ""
    var division_name = ""
    var subject_name = ""

    private var onlineListner : ValueEventListener? = null
    private var messageaddListner : ChildEventListener? = null


    // Both participants get the same name, because getChatRoomName orders the two ids.
    private var ChatRoomName = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)


        // The branches are checked in order, so if several extras are present only the first match
        // is used.
        if(intent.hasExtra("chatroom")){
            var chatroom = intent.getSerializableExtra("chatroom") as ChatRoomModel
            mReceiver = UserDetailsModel(
                    chatroom.userid,chatroom.userrole,
                    chatroom.user_designation,chatroom.username,
                    chatroom.userphoto)

            // The argument order does not matter here, because getChatRoomName puts the smaller id
            // first.
            ChatRoomName = getChatRoomName(chatroom.userid,mSender.user_id)
            studentid = chatroom.studentid
            student_name = chatroom.studentname
            studentphoto = chatroom.studentphoto
            classname = chatroom.student_class
            division_name = chatroom.student_division
            subject_name = chatroom.subject
            var url = chatroom.userphoto

            textViewChatTo.setText(chatroom.username)

            // For a parent receiver, the header photo is swapped to the student's photo instead of
            // the parent's.
            if(mReceiver.user_role == SMSUtils.PARENT_CODE){
                textViewRelation.setText("Parent of")
                url = chatroom.studentphoto

            }else if(mReceiver.user_role == SMSUtils.TEACHER_CODE){

                // The designation is trimmed and lowercased before the match, so surrounding
                // spaces and letter case do not change which branch is taken.
                when(mReceiver.user_designation?.trim()?.toLowerCase()){
                    SMSUtils.PRINCIPAL_DESINATION ->{
                        textViewRelation.visibility = View.GONE
                        textViewStudentName.visibility = View.GONE
                    }
                    else ->{
                        textViewRelation.setText("Teacher of")
                    }
                }

            }


            textViewStudentName.setText(student_name)

            // The image address is BASE_URL joined with the stored path, and the empty profile
            // drawable is shown while it loads.
            Glide.with(this).load(APIClient.BASE_URL + url).apply(RequestOptions().
            placeholder(R.drawable.empty_profile)).into(imageViewProfile)


        }else if(intent.hasExtra("parent")){

            var parent = (intent.getSerializableExtra("parent")) as StudentModel
            studentid = parent.id
            student_name = parent.student_name
            studentphoto = parent.photo
            // A null class_name is turned into an empty string.
            classname = (if (parent.class_name == null) "" else parent.class_name)!!
            division_name = parent.division_name
            subject_name = ""


            // The receiver is the student's guardian: the role is fixed to PARENT_CODE and the
            // designation is the literal "parent".
            mReceiver = UserDetailsModel(parent.parent_user_id,
                    SMSUtils.PARENT_CODE,"parent",parent.guardian_name, parent.guardian_photo)

            if(mReceiver.user_role == SMSUtils.PARENT_CODE){
                textViewRelation.setText("Parent of")
            }else if(mReceiver.user_role == SMSUtils.TEACHER_CODE){
                textViewRelation.setText("Teacher of")
            }
            textViewStudentName.setText(parent.student_name)


            textViewChatTo.setText(parent.guardian_name)

            // The header shows the student's photo, not guardian_photo.
            Glide.with(this).load(APIClient.BASE_URL + parent.photo).apply(RequestOptions().
            placeholder(R.drawable.empty_profile)).into(imageViewProfile)

            ChatRoomName = getChatRoomName(mSender.user_id,mReceiver.user_id)
        }
        else if(intent.hasExtra("teacher")){

            var teacher = (intent.getSerializableExtra("teacher")) as TeacherModel
            // This branch also needs a "studentdata" extra, and the cast throws if that extra is
            // absent.
            var student = intent.getSerializableExtra("studentdata") as (StudentModel)

            mReceiver = UserDetailsModel(teacher.teacher_user_id,
                SMSUtils.TEACHER_CODE,teacher.designation,teacher.teacher_name, teacher.teacher_photo)

            studentid = student.id
            student_name = student.student_name
            studentphoto = student.photo
            classname = (if (student.class_name == null) "" else student.class_name)!!
            division_name = student.division_name
            subject_name = teacher.subject_name


            if(mReceiver.user_role == SMSUtils.PARENT_CODE){
                textViewRelation.setText("Parent of")
            }else if(mReceiver.user_role == SMSUtils.TEACHER_CODE){
                textViewRelation.setText("Teacher of")
            }
            textViewStudentName.setText(student.student_name)


            textViewChatTo.setText(teacher.teacher_name)

            Glide.with(this).load(APIClient.BASE_URL + teacher.teacher_photo).apply(RequestOptions().
            placeholder(R.drawable.empty_profile)).into(imageViewProfile)

            ChatRoomName = getChatRoomName(mSender.user_id,mReceiver.user_id)
        }
        else if(intent.hasExtra("staff")){

           // A staff chat has no student context, so both student header lines are hidden.
           var  staff = (intent.getSerializableExtra("staff")) as TeacherModel

            mReceiver = UserDetailsModel(staff.teacher_user_id,
                SMSUtils.TEACHER_CODE,staff.designation,staff.name, staff.photo)

            studentid = 0
            student_name = ""
            studentphoto = ""
            classname = ""
            division_name = ""
            subject_name = ""

            textViewRelation.visibility = View.GONE
            textViewStudentName.visibility = View.GONE

            textViewChatTo.setText(staff.name)

            Glide.with(this).load(APIClient.BASE_URL + staff.photo).apply(RequestOptions().
            placeholder(R.drawable.empty_profile)).into(imageViewProfile)

            ChatRoomName = getChatRoomName(mSender.user_id,mReceiver.user_id)
        }




        // This must run before updateUI, because the child listener registered there calls
        // addMessage, and addMessage uses chatAdapter.
        setUpRecyclerView()
        imageViewBack.setOnClickListener {
            onBackPressed()
        }

        updateUI()

    }



    fun setUpRecyclerView(){

        var listner = object : OnListClickListener{
            override fun onListLongClick(item: ChatModel, pos : Int) {
                var user = SharedPrefManager.getInstance(this@ChatsActivty).user
                // A long-press only selects a message when the current user has TEACHER_CODE and
                // is also the message's sender. Every other long-press is ignored.
                if(user.role == SMSUtils.TEACHER_CODE  && item.senderId == user.id){
                    chatAdapter.selected_position = pos
                    chatAdapter.notifyItemChanged(pos)

                    // An action mode starts only if none is active. The selected_message and
                    // selected_pos captured at that moment are what copy and delete act on.
                    if (mActionMode == null) {
                        selected_message = item
                        selected_pos = pos
                        mActionMode = startSupportActionMode(mActionModeCallback!!);
                    }

                }
            }
            override fun onListClick(item: ChatModel) {

            }
        }


        recyclerView.setHasFixedSize(true)
        // Vertical and not reversed, so index 0 is at the top and new messages appear at the
        // bottom.
        val linearLayoutManager = CustomLinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        chatAdapter = ChatAdapter(chatList!!,listner,mSender.user_id)
        recyclerView.adapter = chatAdapter

        // Every layout change, such as the list being resized, scrolls back to the last item.
        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                recyclerView.scrollToPosition(chatAdapter.itemCount - 1)
            }
        })
    }

    var mActionMode: ActionMode? = null
    private var selected_message : ChatModel? =null
    private var selected_pos : Int =-1
    // Holds the copy/delete action mode. onDestroyActionMode clears the selection whether the mode
    // ended through an action or was dismissed.
    private val mActionModeCallback = object : ActionMode.Callback {

        // Called when the action mode is created; startSupportActionMode() was called
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Inflate a menu resource providing context menu items
            val inflater: MenuInflater = mode.menuInflater
            inflater.inflate(R.menu.menu_chat_options, menu)
            mode.title = "Choose"
            return true
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false means the menu is not changed after it is created.
            return false // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_copy -> {
                    val clipboard  =  getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                    val clip = ClipData.newPlainText("Copied Text", selected_message?.message.toString())
                    clipboard.setPrimaryClip(clip)
                    mode.finish() // Action picked, so close the CAB
                    true
                }

                R.id.action_delete -> {
                    // The dialog receives selected_pos by value before mode.finish() resets it to
                    // -1, so the delete still targets the right row.
                    selected_message?.let { showDeleteConfirmDialog(it,selected_pos) }

                    mode.finish() // Action picked, so close the CAB
                    true
                }
                else -> false
            }
        }

        // Called when the user exits the action mode
        override fun onDestroyActionMode(mode: ActionMode) {
            mActionMode = null
            selected_message = null
            chatAdapter.selected_position = -1
            // This guard avoids calling notifyItemChanged with -1 when nothing was selected.
            if(selected_pos != -1)
                chatAdapter.notifyItemChanged(selected_pos)

            selected_pos = -1


        }
    }


    fun showDeleteConfirmDialog(chatmessage : ChatModel,pos : Int){
        AlertDialog.Builder(this)
            .setMessage("Are sure to delete ? ")
            .setPositiveButton("Delete for all", object:DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    // Confirming removes the message from the shared room node and from the local
                    // list.
                    deleteMessage(chatmessage.key,pos)
                }
            }).setNeutralButton("Cancel",ChatsActivtyShowDeleteConfirmDialogClosure2)

            .show()
    }

    fun deleteMessage(key : String,pos: Int){

        // onChildRemoved is empty, so the listener does not update this list for removals. The
        // local removal on the next lines is what updates the screen.
        chatroomref?.child(key)?.removeValue()
        // pos is the position captured at the long-press, and it must still point to the same
        // message when this runs.
        chatList.removeAt(pos)
        chatAdapter.selected_position = -1
        chatAdapter.notifyItemRemoved(pos)

    }


    fun checkReceiverStatus(){
        // The path is the root child, then users, then the receiver id, then _online. keepSynced
        // keeps this value cached locally.
        checkonlineref = database!!.getReference("depaulnhdsges45ds2").child("users").
        child(mReceiver.user_id.toString()).child("_online")
        checkonlineref!!.keepSynced(true)

        onlineListner = object :ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {

            }

            override fun onDataChange(p0: DataSnapshot) {
                // The value is read as a Boolean: true shows the online dot and false hides it.
                var status = p0.value as Boolean

                if (status)
                    viewOnline.visibility = View.VISIBLE
                else
                    viewOnline.visibility = View.GONE

                Log.d("statuschange","online")
            }

        }


        // This listener stays attached until onDestroy removes it.
        checkonlineref!!.addValueEventListener(onlineListner!!)

    }
    // Performs a single read of the receiver's user node. If the node is empty, mReceiver is
    // written there. checkReceiverStatus is then started from either outcome, but not when the
    // read is cancelled.
    fun addReceiverIfNotPresent(){

        var userref = database!!.getReference("depaulnhdsges45ds2").child("users")

        userref.child(mReceiver.user_id.toString()).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
            }
            override fun onDataChange(p0: DataSnapshot) {
                var user = p0.value

                if(user == null){

                    userref.child(mReceiver.user_id.toString()).setValue(mReceiver)

                }
                else {
                    Log.d("yyy",p0.value.toString())
                }
                checkReceiverStatus()

            }
        })
    }

    // Produces a name that does not depend on argument order. For example, (42, 7) and (7, 42)
    // both give "7_42", and equal ids give the same id twice.
    private fun getChatRoomName(sender_id : Int,receiver_id : Int): String{

        if(sender_id > receiver_id)
            return receiver_id.toString() +"_"+ sender_id.toString();
        else  return sender_id.toString() +"_"+  receiver_id.toString();
    }
    fun updateUI(){
        addReceiverIfNotPresent()

        // Three references are built here: the sender's and the receiver's per-user room entries
        // under "chats", and the shared message list under "chatroom".
        senderref = database!!.getReference("depaulnhdsges45ds2").child("chats").child(mSender.user_id.toString()).child(ChatRoomName)
        chatroomref = database!!.getReference("depaulnhdsges45ds2").child("chatroom").child(ChatRoomName)

        var receiverChatroomRef = database!!.getReference("depaulnhdsges45ds2").child("chats").
        child(mReceiver.user_id.toString()).child(ChatRoomName)

        senderref!!.runTransaction(ChatsActivtyUpdateUIClosure())




        // The send handler receives this activity and the receiver's room reference.
        fabSend.setOnClickListener(ChatsActivtyUpdateUIClosure2(this, receiverChatroomRef))

        var count =0L;
        messageaddListner = object : ChildEventListener {
            override fun onCancelled(p0: DatabaseError) {

            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {

            }

            override fun onChildChanged(p0: DataSnapshot, p1: String?) {

            }

            // Firebase first delivers every existing child and then each new one. Each child
            // becomes one addMessage call, so this listener alone fills the list.
            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                count++;
                var item = p0.getValue(ChatModel::class.java)

                 if(item != null){
                     // The node key is stored on the message so that deleteMessage can remove that
                     // node later.
                     item.key = p0.key.toString()
                    addMessage(item)
                }
            }

            override fun onChildRemoved(p0: DataSnapshot) {

            }

        }



        chatroomref!!.addChildEventListener(messageaddListner!!)
    }

    // Appends the message, notifies only the new last position, and scrolls so that it is visible.
    fun addMessage(message : ChatModel){
        chatList.add(message)
        chatAdapter.notifyItemInserted(chatList.size-1)

        recyclerView.scrollToPosition(chatAdapter.itemCount -1)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The null checks cover cases where a listener was never attached, for example when the
        // receiver read had not yet returned, so checkReceiverStatus had not run.
        if(checkonlineref!= null && onlineListner != null)
            checkonlineref!!.removeEventListener(onlineListner!!)
        if(chatroomref!= null && messageaddListner != null)
            chatroomref!!.removeEventListener(messageaddListner!!)
        if(senderref != null) {
            // A second transaction runs on the sender's room entry here, with a handler different
            // from the one used in updateUI.
            senderref!!.runTransaction(ChatsActivtyOnDestroyClosure3())
        }
    }



    // Implemented inline in setUpRecyclerView, where adapterPosition becomes the position that is
    // highlighted and later deleted.
    interface OnListClickListener{
        fun onListClick(item: ChatModel)
        fun onListLongClick(item: ChatModel, adapterPosition: Int)
    }
}
