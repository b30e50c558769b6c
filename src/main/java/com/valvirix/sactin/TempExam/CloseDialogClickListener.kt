/*
 * Dismisses the dialog it was built with when the view it is attached to is clicked.
 */
package com.valvirix.sactin.TempExam

import android.app.Dialog
import android.view.View

// Closes the question paper dialog
class CloseDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
