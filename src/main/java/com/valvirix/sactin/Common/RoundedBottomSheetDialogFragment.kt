/*
 * Gives a bottom sheet the rounded-top theme: getTheme returns it and onCreateDialog builds the
 * dialog with it.
 */
package com.valvirix.sactin.Common

import android.app.Dialog
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.valvirix.sactin.R

/**
 * A bottom sheet whose top corners are rounded (theme RoundedBottomSheetDialogTheme).
 */
open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.RoundedBottomSheetDialogTheme

    /**
     * Passes theme explicitly, so the dialog takes the overridden style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = BottomSheetDialog(requireContext(), theme)
}
