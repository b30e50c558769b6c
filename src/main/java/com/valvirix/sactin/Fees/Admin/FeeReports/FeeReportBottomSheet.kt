/*
 * Presents fee report filters in a bottom sheet and hands the chosen values to a FilterListener
 * when the search row is tapped, then closes. onCreateView binds the views and starts two network
 * requests, one for installments and one for class divisions, and onResume then restores earlier
 * choices from the fragment arguments. The class division callback matches those restored ids
 * against the downloaded list, and later replaces them with whatever the multi-select dialog
 * returns. Dates arrive through onDataSelected from the range calendar and are kept as dd-MM-yyyy
 * strings in fields that the search click reads.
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

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetClassDivisionsResult
import com.valvirix.sactin.Common.RoundedBottomSheetDialogFragment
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

class FeeReportBottomSheet : RoundedBottomSheetDialogFragment(),
    SlyCalendarDialog.Callback, AdapterView.OnItemSelectedListener {

    val TAG = "ReturnBottomDialog"
    /**
     * Receives the filters on search; it is null unless set through newInstance, and then the
     * search click sends nothing but still dismisses the sheet.
     */
    var listener: FilterListener? = null
    lateinit var layoutSearch: LinearLayout
    var spinnerPayment: Spinner? = null
    lateinit var editTextFromToDate: EditText
    lateinit var editTextInstallments: EditText
    lateinit var editTextClassDivision: EditText
    /**
     * Start and end of the range: dd-MM-yyyy after a calendar pick, the raw argument strings after
     * setValues, or empty when neither is given.
     */
    var range_first_date = ""
    var range_second_date = ""
    /**
     * Class division ids sent to the listener; they are rebuilt from classId when the division
     * list loads and replaced by each completed multi-select.
     */
    var selectedClassDivIds = arrayListOf<String>()
    var selectedInstallmentIds = arrayListOf<String>()
    var classDivisionList = arrayListOf<ClassDivisionModel>()
    var installmentList = arrayListOf<InstallmentModel>()
    /**
     * Order matters, since setValues selects positions 0, 1 and 2 for All, Cash and Bank.
     */
    val paymentList = arrayListOf("All", "Cash", "Bank")
    /**
     * Filled from the arguments in setValues; classId is read by the class division callback.
     */
    var classId: ArrayList<String>? = null
    var installmentId: ArrayList<String>? = null
    var payment_mode: String? = null

    companion object {

        val TAG: String? = null

        /**
         * Stores the listener on the instance only; it is not put into the arguments bundle.
         */
        @JvmStatic
        fun newInstance(listenr: FilterListener): FeeReportBottomSheet {

            val f = FeeReportBottomSheet()
            f.listener = listenr
            return f
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    /**
     * paymentMode is the text of the selected payment spinner entry.
     */
    interface FilterListener {
        fun getFeeReports(
            rangeFirstDate: String,
            rangeSecondDate: String,
            selectedClassDivIds: ArrayList<String>,
            selectedInstallmentIds: ArrayList<String>,
            paymentMode: String
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_fee_report, container, false)

        layoutSearch = view.findViewById(R.id.layoutSearch)
        spinnerPayment = view.findViewById(R.id.spinnerPayment)
        editTextFromToDate = view.findViewById(R.id.editTextFromToDate)
        editTextInstallments = view.findViewById(R.id.editTextInstallments)
        editTextClassDivision = view.findViewById(R.id.editTextClassDivision)

        // Both requests are asynchronous, so their results are handled in callbacks that run after
        // this method returns.
        addInstallmentsOnSpinner()
        addClassesOnSpinner()
        spinnerPayment!!.onItemSelectedListener = this

        // The adapter is built only if the fragment has an activity; otherwise the spinner has no
        // entries.
        val aa = activity?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, paymentList) }
        aa?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerPayment!!.adapter = aa

        editTextFromToDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val datePickerDialog = SlyCalendarDialog()
                // Range mode, so onDataSelected may receive one or two dates.
                datePickerDialog.setSingle(false)
                datePickerDialog.setFirstMonday(false)
                datePickerDialog.setCallback(this@FeeReportBottomSheet)
                datePickerDialog.show(childFragmentManager, "TAG_SLYCALENDAR")
            }
        })

        layoutSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Read here rather than in onItemSelected; with the adapter set this is All, Cash
                // or Bank.
                payment_mode = spinnerPayment?.selectedItem.toString()
                listener?.getFeeReports(range_first_date,range_second_date,selectedClassDivIds,selectedInstallmentIds,payment_mode!!)
                editTextFromToDate.setText("${range_first_date}${range_second_date}")
                dismiss()
            }
        })

        return view
    }

    /**
     * Runs on every resume, so the argument values overwrite any date range or payment choice made
     * before the sheet was paused.
     */
    override fun onResume() {
        super.onResume()
        setValues()
    }

    // Restores the filter values passed in the arguments
    fun setValues() {
        val bundle = this.arguments
        // Arguments must be set before the sheet is shown, or this throws.
        classId = bundle!!.getStringArrayList("class_id")
        installmentId = bundle.getStringArrayList("installment_id")
        val firstDateS = bundle.getString("firstDate")
        val secondDateS = bundle.getString("secondDate")
        val payMode = bundle.getString("payment_mode")
        range_first_date = firstDateS ?: ""
        range_second_date = secondDateS ?: ""

        // An unknown or missing mode leaves the spinner at its current position.
        when (payMode) {
            "Cash" -> spinnerPayment?.setSelection(1)
            "Bank" -> spinnerPayment?.setSelection(2)
            "All" -> spinnerPayment?.setSelection(0)
        }

        editTextFromToDate.setText("${firstDateS}-${secondDateS}")

    }

    fun addInstallmentsOnSpinner() {

        // Needs an attached activity; without one service is null and the call below throws.
        val service = activity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
        }

        val call = service!!.getInstallmentList()
        // The response is handled by a separate callback object that receives this fragment.
        call.enqueue(FeeReportBottomSheetAddInstallmentsOnSpinnerClosure(this))
    }

    fun addClassesOnSpinner() {
        val service = activity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
        }

        val call = service!!.getClassDivisionList()
        call.enqueue(object : Callback<GetClassDivisionsResult> {
            override fun onResponse(
                call: Call<GetClassDivisionsResult>,
                response: Response<GetClassDivisionsResult>
            ) {

                if (response.isSuccessful) {
                    // Expects a body on every successful response; its data replaces the whole
                    // list.
                    classDivisionList = response.body()!!.data

                    // Each entry shows class and division separated by a space and carries the
                    // division id as its code, which is the id later sent to the listener.
                    val tables = ArrayList<SearchableItem>()
                    for (classDivision in classDivisionList) {
                        tables.add(
                            SearchableItem(
                                "" + classDivision.class_name + " " + classDivision.division_name,
                                classDivision.id.toString()
                            )
                        )
                    }

                    // Show the names of the classes already selected
                    editTextClassDivision.setText("")
                    // Rebuilds the selection from classId only: each id must be numeric text for
                    // toInt, and an id with no matching division is neither shown nor sent.
                    selectedClassDivIds.clear()
                    for (Id in classId!!) {
                        val classDivision = classDivisionList.firstOrNull {
                            it.id == Id.toInt()
                        }
                        if(classDivision !=null){
                            // Names are joined without a space here and each ends with a comma and
                            // space, unlike the picker's format below.
                            editTextClassDivision.append("${classDivision.class_name}${classDivision.division_name}, ")
                            selectedClassDivIds.add(Id)
                            Log.d("RESULT",classDivision.class_name)
                        }

                    }
                    editTextClassDivision.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Needs an attached activity when tapped. The picker is given the full
                            // list each time; earlier picks are not passed in.
                            SearchableMultiSelectSpinner.show(activity!!,
                                "Select Items",
                                "Done",
                                tables,
                                object : SelectionCompleteListener {
                                    override fun onCompleteSelection(selectedItems: ArrayList<SearchableItem>) {
                                        var data = ""
                                        // A completed pick replaces the previous ids, and an empty
                                        // pick leaves none. For picks "5 A" and "6 B" the field
                                        // becomes "5 A,6 B," and the ids are their two codes.
                                        selectedClassDivIds.clear()
                                        for (item in selectedItems) {
                                            data += "${item.text},"
                                            Log.e("data", item.text)
                                            // Set on every pass, so the field ends holding the
                                            // full joined text.
                                            editTextClassDivision.setText("${data}")
                                            selectedClassDivIds.add(item.code)

                                        }
                                    }
                                })

                            // Clears the field once the show call returns; onCompleteSelection
                            // then fills it with the new picks.
                            editTextClassDivision.setText("")
                        }
                    })
                }
            }

            // Shows an error only while attached; the list and selection stay as they were, and
            // this response sets no click listener on the class field.
            override fun onFailure(call: Call<GetClassDivisionsResult>, t: Throwable) {
                activity?.let {
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }

    override fun onDataSelected(firstDate: Calendar?, secondDate: Calendar?,
                                hours: Int, minutes: Int
    ) {
        // With no first date nothing changes.
        if (firstDate != null) {
            // A single day fills both ends of the range with the same date.
            if (secondDate == null) {
                val selectedDate = "${
                    getString(
                        R.string.period, SimpleDateFormat(
                            getString(R.string.dateFormat),
                            Locale.getDefault()
                        ).format(firstDate.time), ""
                    )
                }"
                // Converts the formatted period text to dd-MM-yyyy, which needs R.string.period
                // and R.string.dateFormat to produce text that parses as "EE, dd MMM yyyy".
                range_first_date = SMSUtils.changeDateFormat(
                    "EE, dd MMM yyyy",
                    "dd-MM-yyyy",
                    selectedDate
                )
                range_second_date = "${
                    getString(
                        R.string.period, SimpleDateFormat(
                            getString(R.string.dateFormat),
                            Locale.getDefault()
                        ).format(firstDate.time), ""
                    )
                }"
                range_second_date = SMSUtils.changeDateFormat(
                    "EE, dd MMM yyyy",
                    "dd-MM-yyyy",
                    range_second_date
                )

                // Only one date is shown for a single day.
                editTextFromToDate.setText("${range_first_date}")
            } else {
                val selectedDate = "${
                    getString(
                        R.string.period, SimpleDateFormat(
                            getString(R.string.dateFormat),
                            Locale.getDefault()
                        ).format(firstDate.time), ""
                    )
                }"
                range_first_date = SMSUtils.changeDateFormat(
                    "EE, dd MMM yyyy",
                    "dd-MM-yyyy",
                    selectedDate
                )
                // The end comes from secondDate here and goes through the same two steps as the
                // start.
                range_second_date = "${
                    getString(
                        R.string.period, SimpleDateFormat(
                            getString(R.string.dateFormat),
                            Locale.getDefault()
                        ).format(secondDate.time), ""
                    )
                }"
                range_second_date = SMSUtils.changeDateFormat(
                    "EE, dd MMM yyyy",
                    "dd-MM-yyyy",
                    range_second_date
                )
                // Shown as the two dd-MM-yyyy strings joined by a hyphen.
                editTextFromToDate.setText("${range_first_date}-${range_second_date}")

            }

        }
    }

    /**
     * Does nothing; the search click reads the spinner's selected item directly.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Closing the calendar without a choice keeps the previous range.
     */
    override fun onCancelled() {}
}
