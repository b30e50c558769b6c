/*
 * Shows the signed-in user's chat rooms in a list kept live by a Firebase Realtime Database
 * listener, and offers ways to start new chats based on the user's role. The host activity
 * supplies the database and sender profile in onViewCreated, after the list is wired up, so that
 * updateUI can read them. Each data change rebuilds the shared chatrooms list in place, refreshes
 * the adapter, updates the host's unread badge and toggles the empty-state text. Tapping a row
 * opens the chat screen with that room passed as a Serializable extra.
 */
package com.valvirix.sactin.Chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Startup.MainActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.io.Serializable

class ChatsFragment : Fragment(){

    /**
     * The adapter holds this same list instance, so it is only mutated in place (clear and add);
     * reassigning it would leave the adapter showing the old rows.
     */
    private var chatrooms = ArrayList<ChatRoomModel>()
    private lateinit var mAdapter: MyChatsAdapter
    private var database: FirebaseDatabase? = null
    private lateinit var mSender: UserDetailsModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_chats, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Must run before updateUI, because the listener callback calls notifyDataSetChanged on
        // the lateinit mAdapter.
        setupRecyclerView()

        // Both casts assume the host is a BaseActivity; any other host throws ClassCastException
        // here.
        database = (activity as BaseActivity).database
        mSender = (activity as BaseActivity).mSender

        updateUI()

        requireView().findViewById<FloatingActionButton>(R.id.fabstudent).setOnClickListener {

            val intent = Intent(activity, ChooseChildrenActivity::class.java)
            startActivityForResult(intent, 123)
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabteacher).setOnClickListener {

            val intent = Intent(activity, TeachersListAdminChatActivity::class.java)
            startActivityForResult(intent, 123)
        }

        requireView().findViewById<FloatingActionButton>(R.id.fabAddNewChat).setOnClickListener {

            val user = context?.let {
                SharedPrefManager.getInstance(it).user
            } ?: return@setOnClickListener

            // Principals toggle the two extra buttons open or closed, other teachers go straight
            // to choosing children, parents open the teacher list, and any other role does
            // nothing.
            if (user.role == SMSUtils.TEACHER_CODE){
                if (user.isUserPrincipal) {
                    // Both layouts are shown or hidden together, keyed only on the student
                    // layout's current visibility.
                    if (requireView().findViewById<LinearLayout>(R.id.layout_chat_student).visibility != View.VISIBLE){
                        requireView().findViewById<LinearLayout>(R.id.layout_chat_student).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_chat_teacher).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.layout_chat_student).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_chat_teacher).visibility = View.GONE
                    }
                }else{
                    val intent = Intent(activity, ChooseChildrenActivity::class.java)
                    startActivityForResult(intent, 123)
                }
            }else if (user.role == SMSUtils.PARENT_CODE){

                val intent = Intent(activity, TeachersListParentChatActivity::class.java)
                startActivityForResult(intent, 123)
            }

        }

        requireView().findViewById<Toolbar>(R.id.toolBarLayout).setOnMenuItemClickListener { menu ->

            when (menu.itemId) {

                R.id.action_broadcastmessage -> {

                    val intent = Intent(activity, BroadcastMessageActivity::class.java)
                    startActivityForResult(intent, 123)
                }

            }

            // Returning true marks every menu click as handled, including ids not matched above.
            true
        }

        val user = context?.let {
            SharedPrefManager.getInstance(it).user
        }
        // Only teachers get the broadcast menu; a missing user or any other role leaves the
        // toolbar without it.
        if ( user != null && user.role == SMSUtils.TEACHER_CODE){
            requireView().findViewById<Toolbar>(R.id.toolBarLayout).inflateMenu(R.menu.menu_chat)
        }

    }

    fun setupRecyclerView() {

        val listener = object: OnListClickListener{
            override fun onListClick(item: ChatRoomModel) {

                val intent = Intent(activity, ChatsActivty::class.java)
                intent.putExtra("chatroom", item as Serializable)
                startActivity(intent)

            }
        }
        mAdapter = MyChatsAdapter(chatrooms, listener)
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun updateUI() {

        // Reads only this user's rooms, under "chats" and the sender's user id; keepSynced keeps
        // the local cache of that node current.
        val aref = database!!.getReference("depaulnhdsges45ds2").child("chats").child(mSender.user_id.toString())
        aref.keepSynced(true)
        // The query yields children ascending by updated_at and addChat prepends each one, so
        // rooms updated at 10, 20 and 30 end up listed as 30, 20, 10.
        aref.orderByChild("updated_at").addValueEventListener(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(p0: DataSnapshot) {

                // Each callback carries the whole node, so the list is cleared first to avoid
                // duplicate rows.
                chatrooms.clear()
                var unseenTotalCount = 0
                for (snapshot in p0.children) {
                    snapshot.key
                    val value = snapshot.getValue<ChatRoomModel>(ChatRoomModel::class.java)
                    // Children that do not map to ChatRoomModel are skipped and add nothing to the
                    // unread total.
                    if (value != null) {
                        unseenTotalCount += value.unseen_count
                        addChat(value)
                    }
                }

                mAdapter.notifyDataSetChanged()

                // The listener can still fire after the fragment detaches, so UI work is skipped
                // when activity is null; the badge shows the sum of unseen_count over all rooms,
                // e.g. 2 and 3 give 5.
                if (activity != null){
                    (activity as MainActivity).showCountBadge(unseenTotalCount, MainActivity.CHAT_POSITION )
                }

                // An empty node shows the no-data text; any rooms hide it.
                if (chatrooms.size == 0){
                    if (activity != null){
                        view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                    }

                }else{
                    if (activity != null){
                        view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
                    }
                }
            }

        })
    }

    // Inserted at the front so the most recently updated chat is listed first
    fun addChat(chatroom: ChatRoomModel){
        chatrooms.add(0, chatroom)
    }

    /**
     * The adapter calls this with the tapped row's room; setupRecyclerView implements it to open
     * the chat screen.
     */
    interface OnListClickListener{
        fun onListClick(item: ChatRoomModel)
    }
}
