package com.valvirix.sactin.Dailyschedule

import android.content.DialogInterface

/**
 * Stateless object, so one shared instance serves every confirm dialog.
 */
internal object DailyScheduleTeacherFragmentShowDeleteConfirmDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Nothing to do; the dialog just closes
    }
}
