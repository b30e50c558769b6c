/*
 * Handles a tap on a teacher schedule row by opening a details dialog for that schedule. The
 * dialog's three actions pass the same schedule on. Mark attendance and edit each navigate with
 * the item as a Serializable under the key "schedule", and delete hands the item to the fragment's
 * confirmation dialog.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.R

class DailyScheduleTeacherFragmentInitListMListnerClosure(private val fragment: DailyScheduleTeacherFragment) :
    DailyScheduleTeacherListAdapter.OnListClickListener {
    override fun onListClick(item: DailyScheduleModel) {
        // Each listener captures the tapped item, so each action works on the row that opened the
        // dialog.
        val dlistener= object : ScheduleDetailsDialogFragment.OnDialogClickListener {
            override fun onMarkAttendanceClicked() {
                val bundle=Bundle()
                bundle.putSerializable("schedule",item)
                fragment.findNavController().navigate(
                    R.id.action_dailyScheduleTeacherFragment_to_dailyAttendanceMarkFragment,
                    bundle
                )
            }

            override fun onEditClicked() {
                val bundle=Bundle()
                bundle.putSerializable("schedule",item)
                fragment.findNavController().navigate(R.id.action_dailyScheduleTeacherFragment_to_createScheduleFragment,bundle)
            }

            override fun onDeleteClicked() {
                fragment.showDeleteConfirmDialog(item)
            }
        }
        val dialogFragment=ScheduleDetailsDialogFragment(dlistener)
        val bundle= Bundle()
        // The dialog gets the schedule under the same "schedule" key that both navigation targets
        // receive.
        bundle.putSerializable("schedule",item)
        dialogFragment.arguments=bundle
        dialogFragment.show(fragment.childFragmentManager,"ScheduleDialog")
    }
}
