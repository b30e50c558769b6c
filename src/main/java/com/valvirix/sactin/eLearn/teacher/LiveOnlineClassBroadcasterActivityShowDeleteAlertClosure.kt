/*
 * Empty dialog click handler that does nothing when the alert button is pressed.
 */
package com.valvirix.sactin.eLearn.teacher

import android.content.DialogInterface

internal object LiveOnlineClassBroadcasterActivityShowDeleteAlertClosure : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
