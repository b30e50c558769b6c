package com.valvirix.sactin.Assessment

import android.view.View
import android.widget.AdapterView

// The subject spinner of the share dialog: the choice is read from the spinner when "Done" is pressed
class SpinnerItemSelectedListener : AdapterView.OnItemSelectedListener {
    /**
     * Selecting sends no request; both callbacks do nothing.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
