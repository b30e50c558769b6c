/*
 * Singleton dialog listener whose click does nothing, shared by every dialog that uses it.
 */
package com.valvirix.sactin.Feeds

import android.content.DialogInterface

internal object FeedsFragmentShowDeleteConfirmDialogClosure2 : DialogInterface.OnClickListener {
    // Cancel: the dialog dismisses itself.
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
