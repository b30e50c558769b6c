/*
 * Handles taps on a subject's class rows in OnlineClassesTeacherFragment, either opening the
 * player or showing the fragment's dialogs. Every action goes through the fragment this listener
 * was built with.
 */
package com.valvirix.sactin.eLearn.teacher

import android.content.Intent
import android.widget.ImageView
import android.widget.PopupMenu

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity

// Rows of a teacher subject's classes: a running live class offers watch / end, others open in the player;
// the "more" menu shares or deletes the class.
class ListItemClickListener(private val fragment: OnlineClassesTeacherFragment) : OnlineClassesTeacherFragment.OnListClickListener {
    override fun onListClick(item: OnlineClassModel?) {
        // A null item is ignored here, and in the menu a null item or a null anchor is ignored.
        item ?: return
        val context = fragment.requireContext()
        // Same rule as the list screens: status 1 with no link means a running live class.
        if (item.online_class_status == 1 && item.online_class_link.isNullOrEmpty()) {
            fragment.showEndLiveDialog(context, item)
        } else {
            val intent = Intent(context, OnlineClassPlayerNewActivity::class.java)
            intent.putExtra("class", item)
            fragment.startActivity(intent)
        }
    }

    override fun onMoreClicked(item: OnlineClassModel?, pos: Int, imageView: ImageView?) {
        if (item == null || imageView == null) return
        val popup = PopupMenu(fragment.requireContext(), imageView)
        popup.menu.add(0, 1, 0, "Share")
        popup.menu.add(0, 2, 1, "Delete")
        popup.setOnMenuItemClickListener {
            if (it.itemId == 1) fragment.showShareDialog(item, pos) else fragment.showDeleteConfirmDialog(item, pos)
            // Returning true marks the menu click as handled.
            true
        }
        popup.show()
    }
}
