package com.valvirix.sactin.Admin

import android.view.View

import androidx.appcompat.app.AlertDialog

// The send button of the principal's Notice dialog (showNoticeDialog has no caller and no endpoint): it closes the dialog
class PrincipalHomeFragmentShowNoticeDialogClosure(private val alertDialog: AlertDialog) : View.OnClickListener {

    /**
     * Dismissing is the whole action; the dialog's fields are not read here.
     */
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
