/*
 * Receives the installment list for the fee detail screen and wires it to the installment field's
 * picker. On a successful response it stores the body's data on the fragment and builds searchable
 * items, each pairing an installment's vchr_fee_installment text with its id as a string. These
 * items go to the click listener of editTextInstallments inside an AtomicReference. An
 * unsuccessful response changes nothing; a network failure shows an error toast.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import com.valvirix.sactin.Api.APIInterface.Model.GetInstallmentsResult
import com.valvirix.sactin.R
import com.devstune.searchablemultiselectspinner.SearchableItem
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.atomic.AtomicReference

class ManagerFeeDetailFragmentAddInstallmentsOnSpinnerClosure internal constructor(
        internal val fragment: ManagerFeeDetailFragment) : Callback<GetInstallmentsResult> {

    override fun onResponse(call: Call<GetInstallmentsResult>, response: Response<GetInstallmentsResult>) {
        if (response.isSuccessful) {
            fragment.installmentList = response.body()!!.data


            // Searchable items shared with the click listener that opens the picker
            val installment_list = AtomicReference<ArrayList<SearchableItem>?>(ArrayList())
            for (index in fragment.installmentList.indices) {
                installment_list.get()!!.add(SearchableItem(fragment.installmentList[index].vchr_fee_installment, fragment.installmentList[index].id.toString()))
            }


            // The picker is only set up once installments arrive, so tapping the field before then
            // opens nothing from this callback.
            fragment.editTextInstallments.setOnClickListener(ManagerFeeDetailFragmentAddInstallmentsOnSpinnerOnResponseClosure1x1(this, installment_list))


        }
    }

    override fun onFailure(call: Call<GetInstallmentsResult>, t: Throwable) {
        fragment.activity?.let {
            // The toast is shown only while the fragment is attached to an activity.
            Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
        }

        call.cancel()
    }
}
