package com.valvirix.sactin.Chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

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

// Filters a student list by class (getClasses) and then division (getDivisions); each choice is handed
// at once to the host activity, which implements Listener
class AdvancedFiltersDialogFragment : DialogFragment() {
    var classes: List<ClassModel> = listOf()
    var divisions: List<DivisionModel> = listOf()
    private var listener: Listener? = null

    interface Listener {
        fun onClassIdChoosed(classId: Int)
        fun onDivisionIdChoosed(divisionId: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_advanced_filters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // position 0 is "All": choosing it hands nothing on
        view.findViewById<Spinner>(R.id.spinnerClass).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                if (position == 0) return
                val classId = classes[position - 1].class_id
                listener?.onClassIdChoosed(classId)
                getDivisions(classId)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        view.findViewById<Spinner>(R.id.spinnerDivision).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                if (position == 0) return
                listener?.onDivisionIdChoosed(divisions[position - 1].division_id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        view.findViewById<View>(R.id.buttonDone).setOnClickListener { dismiss() }
        getClasses()
    }

    private fun api() = APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)

    private fun getClasses() {
        api().getClasses().enqueue(object : Callback<APIInterface.Model.ClassListResult> {
            override fun onResponse(call: Call<APIInterface.Model.ClassListResult>, response: Response<APIInterface.Model.ClassListResult>) {
                if (!isAdded || !response.isSuccessful) return
                classes = response.body()!!.data
                requireView().findViewById<Spinner>(R.id.spinnerClass).adapter = ArrayAdapter(requireContext(),
                    android.R.layout.simple_spinner_dropdown_item, listOf("All classes") + classes.map { it.class_name })
            }

            override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
                call.cancel()
                if (isAdded) Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun getDivisions(classId: Int) {
        api().getDivisions(classId).enqueue(object : Callback<APIInterface.Model.DivisionListResult> {
            override fun onResponse(call: Call<APIInterface.Model.DivisionListResult>, response: Response<APIInterface.Model.DivisionListResult>) {
                if (!isAdded || !response.isSuccessful) return
                divisions = response.body()!!.data
                requireView().findViewById<Spinner>(R.id.spinnerDivision).adapter = ArrayAdapter(requireContext(),
                    android.R.layout.simple_spinner_dropdown_item, listOf("All divisions") + divisions.map { it.division_name })
            }

            override fun onFailure(call: Call<APIInterface.Model.DivisionListResult>, t: Throwable) {
                call.cancel()
                if (isAdded) Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    companion object {
        fun newInstance(): AdvancedFiltersDialogFragment = AdvancedFiltersDialogFragment()
    }
}
