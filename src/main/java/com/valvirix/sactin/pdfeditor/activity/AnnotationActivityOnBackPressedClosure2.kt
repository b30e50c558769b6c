/*
 * Dialog button listener with an empty body, so its button only closes the dialog.
 */
package com.valvirix.sactin.pdfeditor.activity

import android.content.DialogInterface

internal object AnnotationActivityOnBackPressedClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
    }
}
