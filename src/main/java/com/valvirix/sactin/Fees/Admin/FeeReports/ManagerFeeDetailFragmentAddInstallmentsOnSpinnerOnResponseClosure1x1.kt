/*
 * Handles taps on the installment field. The handler is built with the installment-list handler
 * and a shared reference to the picker items. On a tap it shows the multi-select picker over those
 * items. When the selection is done, it writes the joined labels and the chosen codes into the
 * fragment's public fields, which the search click later reads.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.util.Log
import android.view.View

import com.devstune.searchablemultiselectspinner.SearchableItem
import com.devstune.searchablemultiselectspinner.SearchableMultiSelectSpinner
import com.devstune.searchablemultiselectspinner.SelectionCompleteListener

import java.util.concurrent.atomic.AtomicReference

// Opens the installment picker and writes the chosen installments back to the fragment
internal class ManagerFeeDetailFragmentAddInstallmentsOnSpinnerOnResponseClosure1x1(
    closure: ManagerFeeDetailFragmentAddInstallmentsOnSpinnerClosure,
    installments: AtomicReference<ArrayList<SearchableItem>?>
) :
    View.OnClickListener {
    /**
     * Read only when the field is tapped, so the picker shows whatever list the reference holds at
     * that moment. A null reference throws at get()!!.
     */
    var installments: AtomicReference<ArrayList<SearchableItem>?>
    var closure: ManagerFeeDetailFragmentAddInstallmentsOnSpinnerClosure

    init {
        this.closure = closure
        this.installments = installments
    }

    override fun onClick(v: View?) {
        // All writes go through this fragment reference, so its fields and views must still be
        // valid when the user completes the selection.
        val fragment = closure.fragment
        SearchableMultiSelectSpinner.show(
            fragment.activity!!, "Select Items", "Done",
            installments.get()!!,
            object : SelectionCompleteListener {
                override fun onCompleteSelection(selectedItems: java.util.ArrayList<SearchableItem>) {
                    var values: String = ""
                    // Clearing first makes the ids reflect only this selection; an empty selection
                    // clears them and leaves the text as it was.
                    fragment.selectedInstallmentIds.clear()
                    for (item in selectedItems) {
                        // Each label gets a trailing comma; for example, "Term 1" and "Term 2"
                        // give "Term 1,Term 2,".
                        values = values + item.text + ","
                        Log.e("data", item.text)
                        fragment.editTextInstallments.setText(values)
                        fragment.install = fragment.editTextInstallments.text.toString()
                        fragment.selectedInstallmentIds.add(item.code)
                    }
                }
            }
        )
        fragment.editTextInstallments.setText("")
    }


}
