package com.valvirix.sactin.eLearn.teacher

import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter

// A tap on a viewer in a live screen's viewers drawer: nothing to open.
class ViewersListener : ViewersAdapter.OnListClickListener {
    /**
     * Rows can be tapped, but a tap does nothing.
     */
    override fun onListClick(item: OnlineViewersModel) {}
}

/**
 * Same no-op listener as ViewersListener, under another name.
 */
class LiveOnlineClassBroadcasterActivitySetUpViewersRecyclerViewListenerClosure : ViewersAdapter.OnListClickListener {
    override fun onListClick(item: OnlineViewersModel) {}
}
