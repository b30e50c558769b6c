/*
 * Collects the filters for a fee report and hands them to the fee list screen. The filters are a
 * date range from SlyCalendarDialog, class-divisions and installments from searchable multi-select
 * pickers filled by two API lists, and a payment mode from a fixed spinner. onCreateView binds the
 * views and the date picker. onActivityCreated then wires the toolbar and search button and starts
 * both list requests. Each picker field gets its click listener only after its own response
 * arrives, so taps before that do nothing. The range strings and selected id lists are shared
 * fields: the callbacks write them and the search click reads them.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.R
import com.devstune.searchablemultiselectspinner.SearchableItem
import com.devstune.searchablemultiselectspinner.SearchableMultiSelectSpinner
import com.devstune.searchablemultiselectspinner.SelectionCompleteListener

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.slybeaver.slycalendarview.SlyCalendarDialog

class ManagerFeeDetailFragment : Fragment(),
    SlyCalendarDialog.Callback, AdapterView.OnItemSelectedListener {
    /**
     * Set only in onDataSelected, as dd-MM-yyyy; if no date is ever picked, the search click sends
     * the initial value unchanged.
     */
    var range_first_date = ""
    var range_second_date = ""
    /**
     * Holds the codes of the picked class-divisions. Each completed selection rebuilds it from
     * scratch, and it is sent under "class_id".
     */
    var selectedClassDivIds: ArrayList<String> = ArrayList()
    /**
     * Filled from ManagerFeeDetailFragmentAddInstallmentsOnSpinnerOnResponseClosure1x1 through its
     * fragment reference, and sent under "installment_id".
     */
    var selectedInstallmentIds: ArrayList<String> = ArrayList()
    /**
     * Replaced by the body's data on each successful class-division response.
     */
    var classDivisionList: ArrayList<ClassDivisionModel> = arrayListOf()
    var installmentList: ArrayList<InstallmentModel> = arrayListOf()
    /**
     * Lateinit, and also written by the installment click handler in the other file, so it must be
     * bound in onCreateView before any response arrives.
     */
    lateinit var editTextInstallments: EditText
    lateinit var layoutSearch: LinearLayout
    lateinit var editTextClassDivision: EditText
    lateinit var editTextFromToDate: EditText
    /**
     * Both hold the comma-joined text last written into the matching picker field.
     */
    var install: String? = null
    var classdiv: String? = null
    var spinnerPayment: Spinner? = null
    /**
     * The chosen entry's text is sent as payment_mode, so these literal strings are the values the
     * list screen receives.
     */
    val paymentList = arrayListOf("All", "Cash", "Bank")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every lateinit view is bound here; network callbacks and onActivityCreated use them, and
        // reading one earlier would throw.
        val view = inflater.inflate(R.layout.fragment_manager_fee_detail, container, false)
        layoutSearch = view.findViewById(R.id.layoutSearch)
        spinnerPayment = view.findViewById(R.id.spinnerPayment)
        editTextFromToDate = view.findViewById(R.id.editTextFromToDate)
        editTextInstallments = view.findViewById(R.id.editTextInstallments)
        editTextClassDivision = view.findViewById(R.id.editTextClassDivision)
        // The payment choice is read at search time through selectedItem, not tracked through this
        // listener's callbacks.
        spinnerPayment!!.onItemSelectedListener = this

        // If the fragment has no activity, the adapter stays null and the spinner shows no
        // entries.
        val paymentAdapter = activity?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, paymentList) }
        paymentAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerPayment!!.adapter = paymentAdapter

        editTextFromToDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // setSingle(false) allows picking a range. The result comes back through
                // onDataSelected, because this fragment is passed as the Callback.
                SlyCalendarDialog().setSingle(false)
                    .setFirstMonday(false)
                    .setCallback(this@ManagerFeeDetailFragment)
                    .show(childFragmentManager, "TAG_SLYCALENDAR")
            }
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView has returned, so the view exists here.
        val toolBarLayout = view!!.findViewById<Toolbar>(R.id.toolBarLayout)

        toolBarLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        layoutSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With the adapter set, the spinner starts on position 0, so "All" is sent unless
                // the user changes it.
                val payment = spinnerPayment?.selectedItem.toString()
                val bundle = Bundle()
                bundle.putString("firstDate", range_first_date)
                bundle.putString("secondDate", range_second_date)
                bundle.putStringArrayList("class_id", selectedClassDivIds)
                bundle.putStringArrayList("installment_id", selectedInstallmentIds)
                bundle.putString("payment_mode", payment)
                findNavController().navigate(
                    R.id.action_managerFeeDetailFragment_to_managerFeeListFragment,
                    bundle
                )
            }

        })

        // Both requests run asynchronously, and either may finish first; each fills only its own
        // picker.
        addInstallmentsOnSpinner()
        addClassesOnSpinner()
    }

    fun addInstallmentsOnSpinner() {
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val api = retrofit!!.create<APIInterface>(APIInterface::class.java)
        val installmentsCall = api.getInstallmentList()
        // The handler is given this fragment; the installment click handler reaches the fragment's
        // fields through it.
        installmentsCall.enqueue(ManagerFeeDetailFragmentAddInstallmentsOnSpinnerClosure(this))
    }

    fun addClassesOnSpinner() {
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val api = retrofit!!.create<APIInterface>(APIInterface::class.java)
        val classDivisionsCall = api.getClassDivisionList()
        classDivisionsCall.enqueue(object : Callback<APIInterface.Model.GetClassDivisionsResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetClassDivisionsResult>,
                response: Response<APIInterface.Model.GetClassDivisionsResult>
            ) {
                // A non-successful response leaves the class-division field without a listener,
                // and no message is shown.
                if (response.isSuccessful) {
                    classDivisionList = response.body()!!.data

                    // Each item pairs the label "class_name division_name" with the id as a string
                    // code; for example, class 10, division A and id 7 give ("10 A", "7").
                    var classdivList: ArrayList<SearchableItem> = ArrayList()
                    for (i in classDivisionList) {
                        classdivList.add(
                            SearchableItem(
                                i.class_name + " " + i.division_name,
                                i.id.toString()
                            )
                        )
                    }
                    // The listener is attached only here, so the picker always opens with the
                    // loaded list.
                    editTextClassDivision.setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            SearchableMultiSelectSpinner.show(
                                activity!!, "Select Items", "Done",
                                classdivList,
                                object : SelectionCompleteListener {
                                    override fun onCompleteSelection(selectedItems: java.util.ArrayList<SearchableItem>) {
                                        // Picking "10 A" and then "10 B" sets the field to "10
                                        // A,10 B," and the ids to ["7","8"]. An empty selection
                                        // clears the ids but leaves the text and classdiv as they
                                        // were.
                                        var values: String = ""
                                        selectedClassDivIds.clear()
                                        for (item in selectedItems) {
                                            values = values + item.text + ","
                                            Log.e("data", item.text)
                                            editTextClassDivision.setText(values)
                                            classdiv = editTextClassDivision.text.toString()
                                            selectedClassDivIds.add(item.code)
                                        }
                                    }
                                }
                            )
                            editTextClassDivision.setText("")
                        }
                    })
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetClassDivisionsResult>, t: Throwable) {
                // The toast is shown only while the fragment is still attached to an activity.
                activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ManagerFeeDetailFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }

    override fun onDataSelected(
        firstDate: Calendar?,
        secondDate: Calendar?,
        hours: Int,
        minutes: Int,
    ) {

        // Dates are shown as "dd-MM-yyyy"; a single day fills both ends of the range
        if (firstDate != null) {
            if (secondDate == null) {

                // Each day is formatted with R.string.dateFormat and wrapped by R.string.period,
                // then reparsed by SMSUtils.changeDateFormat from "EE, dd MMM yyyy" into
                // dd-MM-yyyy. The resources must therefore yield that pattern.
                val date = SimpleDateFormat(
                    getString(R.string.dateFormat),
                    Locale.getDefault()
                ).format(firstDate.time)

                // This local shadows the firstDate parameter for the rest of the branch.
                val firstDate = getString(R.string.period, date, "")

                range_first_date = SMSUtils.changeDateFormat("EE, dd MMM yyyy", "dd-MM-yyyy", firstDate)
                range_second_date = range_first_date
                editTextFromToDate.setText(range_first_date)

            } else {

                val date = SimpleDateFormat(
                    getString(R.string.dateFormat),
                    Locale.getDefault()
                ).format(firstDate.time)

                val endDateF = SimpleDateFormat(
                    getString(R.string.dateFormat),
                    Locale.getDefault()
                ).format(secondDate.time)

                val firstDate = getString(R.string.period, date, "")
                val lastDate = getString(R.string.period, endDateF, "")

                range_first_date = SMSUtils.changeDateFormat("EE, dd MMM yyyy", "dd-MM-yyyy", firstDate)
                range_second_date = SMSUtils.changeDateFormat("EE, dd MMM yyyy", "dd-MM-yyyy", lastDate)

                // Both ends are joined with one more hyphen; this text is for display only, and
                // search sends the two range fields instead.
                editTextFromToDate.setText(range_first_date + "-" + range_second_date)

            }

        }

    }

    /**
     * Cancelling keeps any range picked earlier.
     */
    override fun onCancelled() {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
