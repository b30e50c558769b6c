/*
 * Lets the user choose an installment and a class-division, then opens the fee-due list for that
 * pair. onCreateView starts two independent network requests, and each fills one spinner when its
 * reply arrives. onActivityCreated later wires the toolbar's back action and the search tap. Each
 * spinner's entry 0 is a prompt, so a selected position minus one indexes the matching stored
 * list. Search does nothing until both spinners hold a real choice.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeeDueDetailFragment : Fragment() {

    var spinnerClassDivision: Spinner? = null
    var spinnerInstallment: Spinner? = null
    lateinit var layoutSearch: LinearLayout

    /**
     * Holds the id chosen at the last search; it stays 0 until then, as does installmentId.
     */
    var classDivisionId: Int = 0
    /**
     * Replaced wholesale by the server reply; its order matches the spinner entries after the
     * prompt, which is what the minus-one lookup relies on.
     */
    var classDivisionList = ArrayList<ClassDivisionModel>()

    var installmentId: Int = 0
    var installmentList = ArrayList<InstallmentModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fee_due_detail, container, false)
        spinnerInstallment = view.findViewById(R.id.spinner_installments)
        spinnerClassDivision = view.findViewById(R.id.spinner_classdivision)
        layoutSearch = view.findViewById(R.id.layoutSearch)
        // Both calls run asynchronously, so the spinners stay empty until their replies arrive, in
        // either order.
        addInstallmentsOnSpinner()
        addClassesOnSpinner()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<Toolbar>(R.id.toolBarLayout).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        layoutSearch.setOnClickListener {
            // Position 0 is the prompt, and a spinner with no adapter yet reports -1, so both
            // cases are ignored.
            if (spinnerInstallment!!.selectedItemPosition <= 0) return@setOnClickListener
            if (spinnerClassDivision!!.selectedItemPosition <= 0) return@setOnClickListener

            // Example: choosing spinner entry 3 reads installmentList[2], because the prompt
            // occupies entry 0.
            installmentId = installmentList[spinnerInstallment!!.selectedItemPosition - 1].id
            classDivisionId = classDivisionList[spinnerClassDivision!!.selectedItemPosition - 1].id

            var bundle = Bundle();
            bundle.putInt("class_id", classDivisionId)
            bundle.putInt("installment_id", installmentId)

            // The two ids travel to the list fragment in the bundle under "class_id" and
            // "installment_id".
            findNavController().navigate(R.id.action_feeDueDetailFragment_to_feeDueListFragment, bundle);
        }
    }


    fun addInstallmentsOnSpinner() {
        // activity!! assumes the fragment is attached, which holds when this runs from
        // onCreateView.
        var retrofit = APIClient.getInstance()!!.getClient(activity!!);
        val apiInterface = retrofit!!.create(APIInterface::class.java);

        apiInterface.getInstallmentList().enqueue(object:
            Callback<APIInterface.Model.GetInstallmentsResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetInstallmentsResult>, response: Response<APIInterface.Model.GetInstallmentsResult>) {
                if (response.isSuccessful) {
                    // The reply's list replaces the old one before names are built from it,
                    // keeping names and ids in the same order.
                    installmentList = response.body()!!.data;
                    var installmentNames = ArrayList<String>();
                    for (model in installmentList) {
                        installmentNames.add(model.vchr_fee_installment);
                    }
                    // The prompt is inserted after the loop, shifting every name one place down.
                    installmentNames.add(0, "Select installment");
                    // If the fragment has lost its context by the time the reply arrives, no
                    // adapter is built and the spinner is left as it was.
                    val adapter = context?.let { ArrayAdapter<String>(it, android.R.layout.simple_spinner_item, installmentNames) };
                    adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerInstallment?.adapter = adapter;
                } else {
                    activity?.let { Toasty.error(it, "Something went wrong", Toast.LENGTH_SHORT, true).show() };
                }
            }
            // Reached on network errors or when the call could not run; the toast shows only while
            // an activity is attached.
            override fun onFailure(call: Call<APIInterface.Model.GetInstallmentsResult>, t: Throwable) {
                activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() };
                call.cancel();
            }
        });
    }


    fun addClassesOnSpinner() {
        var retrofit = APIClient.getInstance()!!.getClient(activity!!);
        val apiInterface = retrofit!!.create(APIInterface::class.java);

        apiInterface.getClassDivisionList().enqueue(object:
            Callback<APIInterface.Model.GetClassDivisionsResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetClassDivisionsResult>, response: Response<APIInterface.Model.GetClassDivisionsResult>) {
                if (response.isSuccessful) {
                    classDivisionList = response.body()!!.data;
                    var classNames = ArrayList<String>();
                    for (model in classDivisionList) {
                        // Class and division are joined with no separator, so class "10" with
                        // division "A" shows as "10A".
                        classNames.add(model.class_name + model.division_name);
                    }
                    classNames.add(0, "Select class");
                    val adapter = context?.let { ArrayAdapter<String>(it, android.R.layout.simple_spinner_item, classNames) };
                    adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerClassDivision?.adapter = adapter;
                } else {
                    activity?.let { Toasty.error(it, "Something went wrong", Toast.LENGTH_SHORT, true).show() };
                }
            }
            override fun onFailure(call: Call<APIInterface.Model.GetClassDivisionsResult>, t: Throwable) {
                activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() };
                call.cancel();
            }
        });
    }

    /**
     * Builds a fragment with an empty arguments bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FeeDueDetailFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
