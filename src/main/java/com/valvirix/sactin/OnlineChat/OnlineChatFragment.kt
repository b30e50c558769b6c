/*
 * Shows a vertical chat list in a RecyclerView, filled with sixteen sample OnlineChatModel entries
 * built in code. onCreateView inflates the layout and keeps the progress bar. Once the activity is
 * created, setupChatAdapter sets a vertical LinearLayoutManager, builds the entries and hands them
 * to OnlineChatPageAdapter. Both steps find views through requireView, so they need the view
 * returned by onCreateView to exist already. The send button's click handler reads the message
 * field's text with surrounding whitespace trimmed.
 */
package com.valvirix.sactin.OnlineChat

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

class OnlineChatFragment : Fragment() {

    lateinit var selected_assessment: OnlineChatModel

    var status = 0
    var appCompatSpinnerSubject: AppCompatSpinner? = null
    var handler: Handler = Handler()

    lateinit var progressBar: ProgressBar
    var ShareAlertDialog: AlertDialog? = null
    var subjectList: ArrayList<SubjectModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View =  inflater.inflate(R.layout.fragment_online_chat, container, false)
        // progressBar is lateinit and is only assigned here, so reading it before onCreateView has
        // run throws UninitializedPropertyAccessException.
        progressBar = view.findViewById(R.id.progressBar)
        return view
    }

    /**
     * This runs after onCreateView, so requireView() returns the inflated layout here. Calling
     * setupChatAdapter from onCreate instead would throw IllegalStateException, because the view
     * does not exist yet.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupChatAdapter()
        // trim() strips leading and trailing whitespace, so "  hi " becomes "hi" and a field
        // holding only spaces gives an empty string.
        requireView().findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener { view ->
            val message: String = requireView().findViewById<EditText>(R.id.messageArea).text.toString().trim()
        }
    }
    /**
     * The list is rebuilt on every call. Calling this again swaps in a new adapter holding the
     * same entries; it does not append to the old ones.
     */
    fun setupChatAdapter() {

        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).apply {
            // VERTICAL with reverseLayout false puts the first entry in chatList at the top and
            // each later entry below it.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        var chatList :ArrayList<OnlineChatModel> = ArrayList<OnlineChatModel>()

        // Static sample entries
        chatList.add(OnlineChatModel(1,"","Student One","asdfghjklgghjj","asdfghj","Class 9 A","Physics"))
        chatList.add(OnlineChatModel(2,"","Student Two","fghjklsdfghjk","asdfghj","Class 2 A","Chemistry"))
        chatList.add(OnlineChatModel(3,"","Student Three","asdfghjkl;zxcvbnm,","asdfghj","Class 3 A","Maths"))
        chatList.add(OnlineChatModel(4,"","App","asdfghjkwertyui","asdfghj","Class 10 A","Hindi"))
        chatList.add(OnlineChatModel(5,"","Student Four","asdfghjkzxcvberty","asdfghj","Class 1 A","Malayalam"))
        chatList.add(OnlineChatModel(5,"","Student Five","asdfghjkzxcvberty","asdfghj","Class 3 A","English"))
        chatList.add(OnlineChatModel(5,"","Student Six","asdfghjkzxcvberty","asdfghj","Class 4 A","IT"))
        chatList.add(OnlineChatModel(5,"","Student Seven","asdfghjkzxcvberty","asdfghj","Class 5 A","Biology"))
        chatList.add(OnlineChatModel(5,"","Student Eight","asdfghjkzxcvberty","asdfghj","Class 7 A","Science"))
        chatList.add(OnlineChatModel(5,"","Student Nine","asdfghjkzxcvberty","asdfghj","Class 4 A","Geography"))
        chatList.add(OnlineChatModel(5,"","Student Ten","asdfghjkzxcvberty","asdfghj","Class 2 A","Physics"))
        chatList.add(OnlineChatModel(5,"","Student Eleven","asdfghjkzxcvberty","asdfghj","Class 2 A","English"))
        chatList.add(OnlineChatModel(5,"","Student Twelve","asdfghjkzxcvberty","asdfghj","Class 6 A","Maths"))
        chatList.add(OnlineChatModel(5,"","Student Thirteen","asdfghjkzxcvberty","asdfghj","Class 8 A","English"))
        chatList.add(OnlineChatModel(5,"","Student Fourteen","asdfghjkzxcvberty","asdfghj","Class 2 A","Physics"))
        chatList.add(OnlineChatModel(5,"","Student Fifteen","asdfghjkzxcvberty","asdfghj","Class 3 A","Maths"))


        // The adapter is attached only after chatList is complete, so the first layout pass
        // already sees all sixteen entries. The layout manager was set above, before this point.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).apply {
            adapter = OnlineChatPageAdapter(
                chatList
            )
        }
    }

}
