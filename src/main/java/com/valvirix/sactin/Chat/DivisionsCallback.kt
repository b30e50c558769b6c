/*
 * Handles the division-list reply for BroadcastSelectStudentFragment in the same way
 * ClassesCallback handles classes. It stores the divisions in the viewModel, fills the division
 * spinner behind an "All Divisions" entry and calls loaddata when a different division is chosen.
 * Both paths hide the progress bar, and onFailure also shows a network toast.
 */
package com.valvirix.sactin.Chat

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Fills the division filter of the broadcast student list; choosing a division loads the list again
class DivisionsCallback(val fragment: BroadcastSelectStudentFragment) : Callback<APIInterface.Model.DivisionListResult> {

    override fun onResponse(call: Call<APIInterface.Model.DivisionListResult>, response: Response<APIInterface.Model.DivisionListResult>) {
        // A reply that arrives after the fragment's view is gone is dropped.
        val view = fragment.view ?: return
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        val result = response.body()
        // On a failed status, an empty body or success false, the spinner keeps whatever entries
        // it already had.
        if (!response.isSuccessful || result == null || !result.success) return

        fragment.viewModel.setDivisions(result.data)
        val names = arrayListOf("All Divisions")
        names.addAll(result.data.map { it.division_name })
        val spinner = view.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
        spinner.adapter = ArrayAdapter(fragment.requireContext(), android.R.layout.simple_spinner_dropdown_item, names)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Position 0 is the "All Divisions" entry; starting there skips a report of the
            // initial position.
            var selected = 0
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                if (position == selected) return
                selected = position
                // loaddata takes no argument, so the chosen division is not handed to it here.
                fragment.loaddata()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.DivisionListResult>, t: Throwable) {
        fragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        fragment.context?.let {
            Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
        }
    }
}
