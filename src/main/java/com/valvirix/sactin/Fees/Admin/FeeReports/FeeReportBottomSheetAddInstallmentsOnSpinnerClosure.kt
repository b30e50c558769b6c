/*
 * Handles the reply to an installment-list request for a fee report bottom sheet. On success it
 * stores the list on the sheet, refills the installments field from the ids the sheet already
 * holds, and makes the field open a searchable multi-select dialog. On failure it shows an error
 * toast if the sheet still has an activity.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.util.Log
import android.widget.Toast

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.devstune.searchablemultiselectspinner.SearchableItem
import com.devstune.searchablemultiselectspinner.SearchableMultiSelectSpinner
import com.devstune.searchablemultiselectspinner.SelectionCompleteListener

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeeReportBottomSheetAddInstallmentsOnSpinnerClosure internal constructor(private val sheet: FeeReportBottomSheet) : Callback<APIInterface.Model.GetInstallmentsResult> {
    override fun onResponse(call: Call<APIInterface.Model.GetInstallmentsResult>, response: Response<APIInterface.Model.GetInstallmentsResult>) {
        if (response.isSuccessful) {
            // The `!!` throws if a successful response has no body, and the old list is replaced,
            // not merged.
            sheet.installmentList = response.body()!!.data
            val installments = ArrayList<SearchableItem>()
            for (model in sheet.installmentList) {
                // Each item shows the installment name and carries its id as a string code, which
                // becomes the stored selected id.
                installments.add(SearchableItem(model.vchr_fee_installment, model.id.toString()))
            }

            sheet.editTextInstallments.setText("")
            sheet.selectedInstallmentIds.clear()
            // `installmentId` must not be null here, and ids missing from the new list are
            // dropped: ids "3" and "9" with only 3 returned leave one name and one selected id.
            for (s in sheet.installmentId!!) {
                val m = sheet.installmentList.firstOrNull { it.id == s.toInt() }
                if (m != null) {
                    sheet.editTextInstallments.append(m.vchr_fee_installment + ", ")
                    sheet.selectedInstallmentIds.add(s)
                }
            }

            // Tapping the field opens the multi-select dialog; picked items fill the field and the selected id list
            sheet.editTextInstallments.setOnClickListener {
                SearchableMultiSelectSpinner.show(sheet.activity!!, "Select Items", "Done", installments, object : SelectionCompleteListener {
                    override fun onCompleteSelection(selectedItems: ArrayList<SearchableItem>) {
                        var s = ""
                        sheet.selectedInstallmentIds.clear()
                        for (item in selectedItems) {
                            s += item.text + ","
                            Log.e("data", item.text)
                            // The field is rewritten on each pass, so it ends with all picked
                            // names, each followed by a comma.
                            sheet.editTextInstallments.setText(s)
                            sheet.selectedInstallmentIds.add(item.code)
                        }
                    }
                })
                // This runs after `show` returns, and the field is refilled only by the selection
                // callback.
                sheet.editTextInstallments.setText("")
            }
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.GetInstallmentsResult>, t: Throwable) {
        if (sheet.activity != null) {
            Toasty.error(sheet.activity!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
        }
        call.cancel()
    }
}
