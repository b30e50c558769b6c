/*
 * Closes the given dialog, if there is one, whenever the attached view is clicked.
 */
package com.valvirix.sactin.Parent

import android.view.View
import androidx.appcompat.app.AlertDialog

class PopupDismissListener(private val dialog: AlertDialog?) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog?.dismiss()
    }
}
