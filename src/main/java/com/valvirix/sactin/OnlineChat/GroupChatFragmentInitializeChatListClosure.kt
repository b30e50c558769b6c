/*
 * Loads the first page of a group chat from a Firebase snapshot and then keeps the list live. The
 * snapshot's children are inserted into the fragment's tempChatList in reverse order. Paging flags
 * on the fragment and its adapter are then set from the page size. Last, a child listener is
 * attached from the last loaded key onward, so messages that arrive later go through
 * fragment.addMessage.
 */
package com.valvirix.sactin.OnlineChat

import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class GroupChatFragmentInitializeChatListClosure internal constructor(private val fragment: GroupChatFragment) : ValueEventListener {
    override fun onDataChange(p0: DataSnapshot) {
        var oldestKey = "0"
        if (p0.childrenCount > 0) {
            // The flag is set because startAt is inclusive, so the listener's first onChildAdded
            // repeats the last child already loaded here.
            fragment.hasrepeatNode = true
            // For keys a, b, c, pageKey becomes a and oldestKey becomes c, and tempChatList ends
            // up as c, b, a because each child is inserted at index 0.
            fragment.pageKey = p0.children.first().key.toString()
            oldestKey = p0.children.last().key.toString()
            for (dataSnapshot in p0.children) {
                val m: OnlineMessageModel? = dataSnapshot.getValue(OnlineMessageModel::class.java)
                m?.key = dataSnapshot.key.toString()
                m?.let { fragment.tempChatList.add(0, it) }
            }
        }
        fragment.isLoading= false;
                // Fewer items than page_count means the page was not full. For example, 12 loaded
                // with page_count 20 marks the last page and turns off the adapter's loading row.
                if (fragment.tempChatList.size < fragment.page_count) {
            fragment.isLastPage = true
            fragment.chatAdapter.hasLoading = false

        }
        else{
            fragment.chatAdapter.hasLoading = true
        }
        fragment.chatAdapter.addData(fragment.tempChatList)
        fragment.view!!.findViewById<RecyclerView>(R.id.recyclerview)?.scrollToPosition(0)
        var count = 0L
        // Listens for messages from the last loaded key onwards
        fragment.messageaddListner = object : ChildEventListener {
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {}
            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                count += 1
                val message: OnlineMessageModel? = p0.getValue(OnlineMessageModel::class.java)
                if (message != null) {
                    // While the flag is set, the delivered child is skipped as a duplicate. The
                    // flag is then cleared, so every later message is added.
                    if (!fragment.hasrepeatNode) {
                        message.key = p0.key.toString()
                        fragment.addMessage(message)
                    }
                    fragment.hasrepeatNode = false
                }
            }

            override fun onChildRemoved(p0: DataSnapshot) {}
            override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
            override fun onCancelled(p0: DatabaseError) {}
        }
        fragment.chatroomref!!.orderByKey().startAt(oldestKey)
            .addChildEventListener(fragment.messageaddListner!!)
    }

    override fun onCancelled(p0: DatabaseError) {
    }
}
