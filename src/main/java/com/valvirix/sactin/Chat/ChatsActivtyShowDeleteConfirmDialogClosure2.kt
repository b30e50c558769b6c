/*
 * A stateless singleton dialog click listener whose handler ignores both the dialog and the
 * pressed button.
 */
package com.valvirix.sactin.Chat

import android.content.DialogInterface

internal object ChatsActivtyShowDeleteConfirmDialogClosure2 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Intentionally does nothing.
        }
    }
