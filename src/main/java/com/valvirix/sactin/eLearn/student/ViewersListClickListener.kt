package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter

// A tap on a viewer in the live player's viewers drawer: nothing to open.
class ViewersListClickListener : ViewersAdapter.OnListClickListener {
    /**
     * Viewer rows open nothing; a tap is ignored.
     */
    override fun onListClick(item: OnlineViewersModel) {}
}
