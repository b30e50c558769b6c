/*
 * Lets the user pick a class and then one of its divisions from two spinners, reporting each pick
 * to the host activity if it implements Listener. Classes are fetched when the view is created.
 * Choosing a class both reports it and fetches that class's divisions, which replaces the division
 * spinner's contents. Each spinner starts with a placeholder entry, so list indexes are one behind
 * spinner positions. Done only dismisses, because each choice has already been reported as it was
 * made.
 */
package com.valvirix.sactin.Chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Class and division filter of a student list; the host activity is told each choice
class AdvancedFiltersDialogFragment : DialogFragment() {

    /**
     * The last loaded lists, kept so that a spinner position can be mapped back to its id.
     */
    private var classes: List<ClassModel> = ArrayList()
    private var divisions: List<DivisionModel> = ArrayList()

    interface Listener {
        fun onClassIdChoosed(classId: Int)
        fun onDivisionIdChoosed(divisionId: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance() = AdvancedFiltersDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_advanced_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonDone).setOnClickListener { dismiss() }
        getClasses()
    }

    /**
     * Null when the host activity does not implement Listener; picks are then simply not reported.
     */
    private fun listener(): Listener? = activity as? Listener

    private fun getClasses() {
        val apiService = APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)
        apiService.getClasses().enqueue(object : Callback<APIInterface.Model.ClassListResult> {
            override fun onResponse(call: Call<APIInterface.Model.ClassListResult>, response: Response<APIInterface.Model.ClassListResult>) {
                // The response may arrive after the view is destroyed; then it is dropped.
                val view = view ?: return
                val result = response.body()
                // A failure status, a missing body or a success flag of false leaves the spinner
                // empty, without a message.
                if (!response.isSuccessful || result == null || !result.success) return
                classes = result.data
                val names = arrayListOf("Choose Class")
                names.addAll(classes.map { it.class_name })
                val spinner = view.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
                spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, names)
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                        // Position 0 is the "Choose Class" placeholder. It is also what a spinner
                        // reports when it first lays out, so that initial call is ignored too.
                        if (position == 0) return
                        // Spinner position 3, for example, maps to classes[2] because of the
                        // placeholder.
                        val classId = classes[position - 1].class_id
                        listener()?.onClassIdChoosed(classId)
                        // Each class choice refetches divisions; a successful reply replaces the
                        // previous class's divisions entirely.
                        getDivisions(classId)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }

    private fun getDivisions(classId: Int) {
        val apiService = APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)
        apiService.getDivisions(classId).enqueue(object : Callback<APIInterface.Model.DivisionListResult> {
            override fun onResponse(call: Call<APIInterface.Model.DivisionListResult>, response: Response<APIInterface.Model.DivisionListResult>) {
                val view = view ?: return
                val result = response.body()
                if (!response.isSuccessful || result == null || !result.success) return
                // Replaces the divisions of any earlier class choice; the division index below
                // relies on this list matching the spinner.
                divisions = result.data
                val names = arrayListOf("Choose Division")
                names.addAll(divisions.map { it.division_name })
                val spinner = view.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
                spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, names)
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                        // Same placeholder offset as the class spinner: position n reports
                        // divisions[n - 1].
                        if (position == 0) return
                        listener()?.onDivisionIdChoosed(divisions[position - 1].division_id)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.DivisionListResult>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }
}
