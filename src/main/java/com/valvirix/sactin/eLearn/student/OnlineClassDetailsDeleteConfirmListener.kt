/*
 * A dialog button listener that does nothing, whichever button is clicked.
 */
package com.valvirix.sactin.eLearn.student

import android.content.DialogInterface

internal object OnlineClassDetailsDeleteConfirmListener : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, i: Int) {
        return
    }
}
