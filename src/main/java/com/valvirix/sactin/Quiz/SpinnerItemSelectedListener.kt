package com.valvirix.sactin.Quiz

import android.view.View
import android.widget.AdapterView

// The share dialog's subject spinner: the choice is read when Done is pressed, nothing to do on selection
class SpinnerItemSelectedListener : AdapterView.OnItemSelectedListener {
    /**
     * Neither callback does anything. The chosen subject is read from the spinner itself.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
