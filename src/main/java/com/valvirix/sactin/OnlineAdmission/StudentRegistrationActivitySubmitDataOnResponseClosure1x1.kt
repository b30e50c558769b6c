package com.valvirix.sactin.OnlineAdmission

import android.content.DialogInterface

// "Ok" on the admission-submitted dialog: closes the dialog (its dismiss listener then closes the form)
internal object StudentRegistrationActivitySubmitDataOnResponseClosure1x1 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Dismissing fires the dialog's dismiss listener, which closes the form.
        dialog?.dismiss()
    }
}
