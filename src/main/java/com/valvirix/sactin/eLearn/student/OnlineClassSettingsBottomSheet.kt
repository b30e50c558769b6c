/*
 * Shows a bottom sheet with one switch for allowing comments, seeded through newInstance and
 * reporting each toggle to a listener. listener and the starting value are plain fields, not
 * fragment arguments. A sheet the system recreates therefore comes back with the default true and
 * no listener, and toggles then change only the field.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvirix.sactin.R

// Settings of an online class for its teacher: allow comments in the class chat or not.
class OnlineClassSettingsBottomSheet : BottomSheetDialogFragment() {
    interface Listener {
        fun onAllowCommentsChanged(isAllowed: Boolean)
    }

    private var listener: Listener? = null
    /**
     * The default true is what the switch shows unless newInstance sets otherwise.
     */
    private var isCommentsEnabled = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_online_class_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val switch = view.findViewById<SwitchCompat>(R.id.switchAllowComments)
        // Set before the listener is attached, so seeding the switch fires no change callback.
        switch.isChecked = isCommentsEnabled
        switch.setOnCheckedChangeListener { _, isChecked ->
            isCommentsEnabled = isChecked
            // The field is updated first, so a rebuilt view reads the latest choice.
            listener?.onAllowCommentsChanged(isChecked)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: Listener, isCommentsEnabled: Boolean): OnlineClassSettingsBottomSheet =
            OnlineClassSettingsBottomSheet().also {
                it.listener = listener
                it.isCommentsEnabled = isCommentsEnabled
            }
    }
}
