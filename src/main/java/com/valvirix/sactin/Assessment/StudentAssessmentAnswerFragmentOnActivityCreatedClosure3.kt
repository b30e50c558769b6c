/*
 * Shows a popup menu from the fragment's more icon that lets the user switch between the original
 * answer and its reply. The fragment's isOriginal flag decides which of the two items is visible.
 * Choosing an item updates that flag and starts a new DownloadTask with the matching value from
 * mAnswer.
 */
package com.valvirix.sactin.Assessment

import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.PopupMenu

import com.valvirix.sactin.R

internal class StudentAssessmentAnswerFragmentOnActivityCreatedClosure3(private val fragment: StudentAssessmentAnswerFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // The menu is anchored to imageViewMore in the fragment's view, not to the clicked view,
        // and the !! throws if the fragment has no view.
        val menu = PopupMenu(
            fragment.requireContext(),
            fragment.view!!.findViewById<ImageView>(R.id.imageViewMore)
        )
        menu.menuInflater.inflate(R.menu.menu_more, menu.menu)
        // Only the item for the version not currently shown is visible, so the menu always offers
        // the other one.
        if (fragment.isOriginal) {
            val menuItem = menu.menu.findItem(R.id.action_show_edited)
            menuItem.isVisible = true
            val showOriginalMenuItem = menu.menu.findItem(R.id.action_show_original)
            showOriginalMenuItem.isVisible = false
        } else {
            val menuItem = menu.menu.findItem(R.id.action_show_edited)
            menuItem.isVisible = false
            val showOriginalMenuItem = menu.menu.findItem(R.id.action_show_original)
            showOriginalMenuItem.isVisible = true
        }
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {

                    R.id.action_show_original -> {
                        fragment.isOriginal = true
                        fragment.DownloadTask().execute(fragment.mAnswer.assessment_answer)
                    }

                    R.id.action_show_edited -> {
                        // The flag is cleared even when there is no reply; then no task starts,
                        // and the next menu offers the original again.
                        fragment.isOriginal = false
                        val answerReply =
                            fragment.mAnswer.assessment_answer_reply
                        if (!answerReply.isNullOrEmpty()) {
                            fragment.DownloadTask()
                                .execute(fragment.mAnswer.assessment_answer_reply)
                        }
                    }

                }
                // Returning true for every item, including ids not matched above, marks the click
                // as handled.
                return true
            }
        })

        menu.show()
    }

}
