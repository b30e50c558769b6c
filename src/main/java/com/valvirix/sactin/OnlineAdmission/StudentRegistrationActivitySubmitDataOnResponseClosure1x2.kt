package com.valvirix.sactin.OnlineAdmission

import android.content.DialogInterface

// Admission-submitted dialog dismissed: the form is done, so close the registration screen
internal class StudentRegistrationActivitySubmitDataOnResponseClosure1x2(
    internal val closure: StudentRegistrationActivitySubmitDataClosure
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Runs on every dismissal, including back press, not only on Ok.
        closure.studentActivity.finish()
    }
}
