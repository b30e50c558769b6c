/*
 * Shows the broadcast's available camera resolutions as a single-choice dialog and reports the
 * pick to LiveVideoBroadcasterActivity. setCameraResolutions must be called before the dialog is
 * shown, because onCreateDialog builds its rows from the stored list.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import io.antmedia.android.broadcaster.utils.Resolution

// Picks the camera resolution of the RTMP broadcast.
class CameraResolutionsFragment : DialogFragment() {
    private var sizes: ArrayList<Resolution> = ArrayList()
    private var selected: Resolution? = null

    fun setCameraResolutions(sizes: ArrayList<Resolution>, selected: Resolution?) {
        this.sizes = sizes
        this.selected = selected
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Rows read like "1280 x 720". indexOf(selected) is -1 when nothing is selected or the
        // selection is not in the list, and then no row starts checked.
        val names = sizes.map { "${it.width} x ${it.height}" }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle("Resolution")
            .setSingleChoiceItems(names, sizes.indexOf(selected)) { dialog, which ->
                (activity as? LiveVideoBroadcasterActivity)?.setResolution(sizes[which])
                dialog.dismiss()
            }
            .create()
    }
}
