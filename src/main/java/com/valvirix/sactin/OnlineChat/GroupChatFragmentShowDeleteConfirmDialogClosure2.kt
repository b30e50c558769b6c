/*
 * A single shared dialog button listener whose click handler is empty.
 */
package com.valvirix.sactin.OnlineChat

import android.content.DialogInterface

internal object GroupChatFragmentShowDeleteConfirmDialogClosure2 :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
}
