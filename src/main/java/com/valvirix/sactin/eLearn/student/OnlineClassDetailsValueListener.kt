/*
 * Loads one page of chat messages into OnlineClassDetailsFragment and then listens for new ones.
 * onDataChange prepends every message in the snapshot to the fragment's chatList and records the
 * first key as pageKey. It updates the loading and last-page flags, passes the list to the
 * adapter, and then attaches a child listener that starts from the last loaded key. The
 * hasrepeatNode flag is shared with that listener so it can skip the single message the page and
 * the live query have in common.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class OnlineClassDetailsValueListener(val fragment : OnlineClassDetailsFragment) : ValueEventListener {
    override fun onCancelled(p0: DatabaseError) {


    }

    override fun onDataChange(p0: DataSnapshot) {

        // An empty snapshot leaves this at "0", so the live listener starts from key "0".
        var lastKey : String = "0"
        if(p0.childrenCount > 0){

            fragment.hasrepeatNode=true

            fragment.pageKey = p0.children.first().key.toString()
            lastKey = p0.children.last().key.toString()

            for(future_message in p0.children){
                var message : MessageModel? = future_message.getValue(MessageModel::class.java)
                if (message != null) {
                    message.key = future_message.key.toString()
                }
                if (message != null) {
                    // Inserting at index 0 reverses the snapshot order: keys a, b, c give chatList
                    // c, b, a.
                    fragment.chatList.add(0, message)
                }
            }

        }

        fragment.isLoading = false

        // A list smaller than page_count means there are no more pages, so the adapter's loading
        // row is turned off.
        if(fragment.chatList.size< fragment.page_count){
            //We are on the last page
            fragment.isLastPage = true
            fragment.chatAdapter!!.hasLoading = false
        }
        else{
            fragment.chatAdapter!!.hasLoading = true
        }
        fragment.chatAdapter!!.addData(fragment.chatList)


        var total = 0L
        fragment.messageaddListner = object : ChildEventListener{
            override fun onCancelled(p0: DatabaseError) {

            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildAdded(p0: DataSnapshot, p1: String?) {

                total+=1


                var message : MessageModel? = p0.getValue(MessageModel::class.java)

                if (message != null) {
                    // startAt is inclusive, so the first child added after a non-empty page is the
                    // last message already loaded; it is skipped once and the flag is cleared.
                    if(fragment.hasrepeatNode) {
                        //record starts from second data
                        //so ignore

                    }else {
                        message.key = p0.getKey().toString()
                        fragment.addMessage(message)

                    }

                    fragment.hasrepeatNode =false
                }


            }

            override fun onChildRemoved(p0: DataSnapshot) {
            }

        }


        // The listener is also kept in the fragment's messageaddListner field.
        fragment.chatroomref!!.orderByKey().startAt(lastKey).addChildEventListener(fragment.messageaddListner!!)

    }
}
