/*
 * Inflates a fixed promo layout into a bottom sheet; buttonClose, the only control wired in this
 * code, dismisses it.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvirix.sactin.R

// Shown over the in-app meeting page: a note that the meeting app gives the better experience.
class MobileAppPromoBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * Takes no arguments, so there is nothing to pass in a Bundle.
         */
        fun newInstance() = MobileAppPromoBottomSheet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_mobile_app_promo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wired after the view exists, because onCreateView only inflates the layout.
        view.findViewById<Button>(R.id.buttonClose).setOnClickListener { dismiss() }
    }
}
