package com.valvirix.sactin.Quiz

import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

// Shows the keyboard for the add-option dialog while its text field has the focus
class OptionFocusChangeListener(private val alertDialog: AlertDialog) : View.OnFocusChangeListener {
    /**
     * Losing the focus leaves the input mode unchanged. Only gaining it asks for the keyboard.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }
}
