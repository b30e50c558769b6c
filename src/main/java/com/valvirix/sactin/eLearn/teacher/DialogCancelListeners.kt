/*
 * Stateless singleton click listeners for dialog buttons. Each one only dismisses the dialog it is
 * attached to, ignores which button fired, and does nothing when the dialog is null. One instance
 * serves every dialog that uses it.
 */
package com.valvirix.sactin.eLearn.teacher

import android.content.DialogInterface

// "Cancel" of the delete and leave confirmations: closes the dialog.
object DeleteCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
}

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
}

object BackPressedCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
}

object LiveOnlineClassBroadcasterActivityOnBackPressedClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
}
