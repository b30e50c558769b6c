/*
 * Builds a fresh popup menu for the fragment's assessment on every tap of the "more" button. It
 * sends the chosen item either to navigation, with the assessment in a bundle, or to one of the
 * fragment's own methods.
 */
package com.valvirix.sactin.Assessment

import android.view.View
import android.widget.PopupMenu

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.R

// The "more" menu of an assessment's page: edit, restrict students, share, download the question, delete
class MoreClickListener(private val fragment: TeacherAssessmentDescriptionFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val popup = PopupMenu(fragment.requireActivity(), v)
        // Ids 1 to 5 set both the order of the items and the keys the when below matches on, so
        // changing one means changing the other.
        popup.menu.add(0, 1, 1, "Edit")
        popup.menu.add(0, 2, 2, "Restrict Students")
        popup.menu.add(0, 3, 3, "Share")
        popup.menu.add(0, 4, 4, "Download")
        popup.menu.add(0, 5, 5, "Delete")
        popup.setOnMenuItemClickListener { item ->
            val args = bundleOf("selected_assessment" to fragment.selected_assessment)
            when (item.itemId) {
                1 -> fragment.findNavController().navigate(R.id.teacherAssessmentEditFragment, args)
                2 -> fragment.findNavController().navigate(R.id.restrictUsersAssessementFragment, args)
                3 -> fragment.showShareDialog()
                // Download does nothing when the assessment has no attachment.
                4 -> fragment.selected_assessment.vchr_assessment_attachment?.let { fragment.downloadAttachment(it) }
                // Delete needs a context, so it does nothing once the fragment is detached.
                5 -> fragment.context?.let { fragment.showDeleteAlert(it) }
            }
            // Reports the item click as not consumed.
            false
        }
        popup.show()
    }
}
