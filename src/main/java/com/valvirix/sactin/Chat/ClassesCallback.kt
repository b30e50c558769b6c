/*
 * Handles the class-list reply for BroadcastSelectStudentFragment. It stores the classes in the
 * fragment's viewModel, fills the class spinner and listens for a new choice. A new choice resets
 * the division filter, asks for that class's divisions and calls loaddata. Both paths hide the
 * progress bar, and only onFailure shows a message.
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

// Fills the class filter of the broadcast student list; choosing a class loads its divisions and the list again
class ClassesCallback(val fragment: BroadcastSelectStudentFragment) : Callback<APIInterface.Model.ClassListResult> {

    override fun onResponse(call: Call<APIInterface.Model.ClassListResult>, response: Response<APIInterface.Model.ClassListResult>) {
        // A reply that arrives after the fragment's view is gone is dropped without touching the
        // UI.
        val view = fragment.view ?: return
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        val result = response.body()
        // A failed status, an empty body or success false leaves the spinner unchanged and shows
        // nothing.
        if (!response.isSuccessful || result == null || !result.success) return

        fragment.viewModel.setClasses(result.data)
        val names = arrayListOf("All Classes")
        names.addAll(result.data.map { it.class_name })
        val spinner = view.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
        spinner.adapter = ArrayAdapter(fragment.requireContext(), android.R.layout.simple_spinner_dropdown_item, names)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Starts at 0, the "All Classes" entry, so a report of the initial position is skipped
            // and only a real change reloads.
            var selected = 0
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                if (position == selected) return
                selected = position
                // Clearing the previous class's divisions and resetting the division spinner stops
                // a stale division from staying selected.
                fragment.viewModel.setDivisions(ArrayList())
                val divisionSpinner = view.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
                divisionSpinner.adapter = ArrayAdapter(fragment.requireContext(), android.R.layout.simple_spinner_dropdown_item, arrayListOf("All Divisions"))
                if (position > 0) {
                    // position - 1 steps past the "All Classes" entry, so position 3 reads
                    // getClasses()[2]; position 0 asks for no divisions.
                    fragment.getDivisions(fragment.viewModel.getClasses()[position - 1].class_id)
                }
                fragment.loaddata()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
        fragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        fragment.context?.let {
            Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
        }
    }
}
