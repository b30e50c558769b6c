/*
 * Lets the user write one message and send a personalized copy to each student already chosen in a
 * BroadcastMessageViewModel shared across the activity. The fragment shows that selection in a
 * horizontal list and can add [student_name] and [class] placeholders to the text. Sending first
 * asks for confirmation. Then broadcastMessage fills in the placeholders for each student and
 * calls sendmessage. sendmessage writes to three Realtime Database paths: the shared room's
 * message list, the receiver's room summary (through a transaction) and the sender's summary.
 * onActivityCreated sets database and mSender, so it must run before any send.
 */
package com.valvirix.sactin.Chat

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction

import kotlin.jvm.JvmStatic

class BroadcastSendFragment : Fragment() {

    /**
     * Stays null until onActivityCreated runs, and sendmessage dereferences it with !!.
     */
    var database: FirebaseDatabase? = null
    /**
     * senderref and chatroomref are reassigned on every sendmessage call, so after a broadcast
     * they point at the last student's paths.
     */
    private var senderref: DatabaseReference? = null
    private var chatroomref: DatabaseReference? = null

    private var selected_students_adapter: BroadcastSelectedStudentsAdapter?=null
    lateinit var viewModel: BroadcastMessageViewModel

    /**
     * Its id, name, image, role and designation are copied into each room summary written by
     * sendmessage.
     */
    lateinit var mSender: UserDetailsModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    )= inflater.inflate(R.layout.fragment_broadcast_send_message, container, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoping the view model to the activity lets this fragment see the selection made
        // elsewhere in the same activity.
        viewModel= run {
            ViewModelProvider(requireActivity()).get(BroadcastMessageViewModel::class.java)
        }

        database = FirebaseDatabase.getInstance()

        val  user = SharedPrefManager.getInstance(requireContext()).user

        // If name or photo is null, Kotlin's toString() stores the text "null" instead.
        mSender= UserDetailsModel(user.id,user.role,user.designation,user.name.toString(),user.photo.toString(),true)

        setUpSelectedStudnetsRecyclerView()


        requireView().findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener {
            showSendConfirmationDialog(viewModel.selected_students)
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonStudentName).setOnClickListener {
            // append adds the placeholder at the end of the text, not at the cursor position.
            requireView().findViewById<EditText>(R.id.editTextMessage).append("[student_name]")
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonClass).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editTextMessage).append("[class]")
        }

        requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener {
            findNavController().navigateUp()
        }

    }

    private fun setUpSelectedStudnetsRecyclerView() {
        // The adapter gets the same list instance the view model holds, and both callbacks do
        // nothing.
        selected_students_adapter= BroadcastSelectedStudentsAdapter(object: BroadcastSelectedStudentsAdapter.OnListClickListener{
            override fun onListClick(item: StudentModel) {

            }

            override fun onRemoved(item: StudentModel) {

            }

        },viewModel.selected_students,false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSelectedStudents).layoutManager= LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSelectedStudents).adapter= selected_students_adapter!!
    }

    private fun showSendConfirmationDialog(selectedStudents: ArrayList<StudentModel>) {

        val stringBuilder= SpannableStringBuilder()

        val result = SpannableString("Are you sure to send message to ")

        stringBuilder.append(result)

        // For three selected students this reads "3 students" in bold, and a single student gives
        // "1 students".
        val countText = SpannableString("${selectedStudents.size} students")
        countText.setSpan(StyleSpan(Typeface.BOLD), 0, countText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.append(countText)

        stringBuilder.append()


        context?.let {
            AlertDialog.Builder(it)
                .setTitle("Send Confirmation")
                .setMessage(stringBuilder)
                .setPositiveButton(android.R.string.yes) { dialog, whichButton ->
                    if (activity!=null)
                    // Runs only while the fragment is still attached to an activity.
                    broadcastMessage(selectedStudents)
                }
                .setNegativeButton(android.R.string.no, null).show()
        }

    }

    private fun broadcastMessage(selected_students: ArrayList<StudentModel>) {

        val message=requireView().findViewById<EditText>(R.id.editTextMessage)?.text.toString()

        // Only an exactly empty string is rejected, so text made only of spaces is still sent.
        if (message!="")
        {
                selected_students.forEach {

                    // A text such as "Hi [student_name], class [class]" for student X in class 5
                    // becomes "Hi X, class 5". When class_name is null, "[class]" stays in the
                    // text as typed.
                    var messagetobeSend=message.replace("[student_name]",it.student_name)
                    if (it.class_name!=null)
                    {
                        messagetobeSend=messagetobeSend.replace("[class]",it.class_name.toString())
                    }

                    sendmessage(messagetobeSend, it)
                }

                // The activity is closed right after the writes are issued, without waiting for
                // any of them to complete.
                activity?.finish()

        }
        else
        {
            Toast.makeText(context, "Cannot be empty", Toast.LENGTH_SHORT).show()
        }

    }

    private fun sendmessage(message: String, student: StudentModel) {

        // The receiver is the student's parent, tagged with SMSUtils.PARENT_CODE as its role.
        val mReceiver = UserDetailsModel(student.parent_user_id, SMSUtils.PARENT_CODE, "parent", student.guardian_name, student.guardian_photo)

        // Message type 1 is used, and ServerValue.TIMESTAMP is filled in by the server when the
        // write lands.
        val user_message = ChatModel(message, 1, mSender.user_id,mReceiver.user_id,"",ServerValue.TIMESTAMP)

        // Carries the sender's identity, status 1 and isViewed false. It becomes the receiver's
        // summary, so the receiver sees who wrote.
        val chatroom_sender = ChatRoomModel(
            user_message.message,
            user_message.message_type, user_message.senderId,
            mSender.user_id, mSender.user_name, mSender.user_image,
            mSender.user_role, mSender.user_designation,
            student.id, student.student_name, student.photo,
            student.class_name.toString(), student.division_name,
            "", ServerValue.TIMESTAMP, 1, false)

        // Carries the parent's identity, status 0 and isViewed true. It is written to the sender's
        // own summary.
        val chatroom_reveiver = ChatRoomModel(
            user_message.message,
            user_message.message_type, user_message.senderId,
            user_message.receiverId, mReceiver.user_name, mReceiver.user_image,
            mReceiver.user_role, mSender.user_designation,
            student.id, student.student_name, student.photo,
            student.class_name.toString(), student.division_name,
            "", ServerValue.TIMESTAMP, 0, true)

        // Putting the smaller id first gives both users the same key, so ids 7 and 3 give "3_7"
        // either way.
        val chat_rooms_name = getChatRoomName(mSender.user_id, mReceiver.user_id)
        senderref = database!!.getReference("depaulnhdsges45ds2").child("chats").child(mSender.user_id.toString()).child(chat_rooms_name)
        chatroomref = database!!.getReference("depaulnhdsges45ds2").child("chatroom").child(chat_rooms_name)
        val receiverref=database!!.getReference("depaulnhdsges45ds2").child("chats").child(mReceiver.user_id.toString()).child(chat_rooms_name)
        // Creates the receiver's chat room entry or bumps its unseen count and last message
        receiverref.runTransaction(object : Transaction.Handler {
            // Firebase may run this several times under contention, so it only derives the result
            // from mutableData and the prebuilt model. A missing room starts with unseen_count 1.
            override fun doTransaction(mutableData: MutableData): Transaction.Result {

                var chatroomModel: ChatRoomModel? = mutableData.getValue(ChatRoomModel::class.java)
                if (chatroomModel == null) {
                    chatroom_sender.unseen_count=1
                    mutableData.value = chatroom_sender
                    return Transaction.success(mutableData)
                }
                // A null unseen_count stays null rather than becoming 1.
                chatroomModel.unseen_count?.plus(1)?.let { chatroomModel.unseen_count = it }
                chatroomModel.lastmessage = chatroom_sender.lastmessage
                chatroomModel.message_type = chatroom_sender.message_type
                chatroomModel.sendby = chatroom_sender.sendby
                chatroomModel.userid = chatroom_sender.userid
                chatroomModel.updated_at = chatroom_sender.updated_at
                chatroomModel.isViewed = chatroom_sender.isViewed
                chatroomModel.status = chatroom_sender.status

                mutableData.value = chatroomModel

                return Transaction.success(mutableData)
            }

            override fun onComplete(
                databaseError: DatabaseError?,
                b: Boolean,
                dataSnapshot: DataSnapshot?
            ) {}
        })

        // push() creates a unique key for each message under the shared room, so repeated
        // broadcasts add messages instead of replacing them.
        chatroomref!!.push().setValue(user_message)
        // setValue replaces the sender's whole summary node rather than merging fields into it.
        senderref!!.setValue(chatroom_reveiver)

    }

    private fun getChatRoomName(sender_id: Int, receiver_id: Int): String {
        // Equal ids give, for example, "5_5".
        return if (sender_id > receiver_id) "${receiver_id}_$sender_id" else "${sender_id}_$receiver_id"
    }

    companion object {
       /**
        * Takes no arguments, because the fragment reads its selection from the activity's view
        * model.
        */
       @JvmStatic
        fun newInstance() = BroadcastSendFragment()
    }
}
