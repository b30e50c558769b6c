/*
 * Opens a date picker for the edit form that starts from, and writes back to, three shared
 * AtomicReference holders for year, day and month. Month is kept one-based in its holder, so it is
 * shifted when passed to the picker and again when read back. The chosen date is built as
 * day-month-year and reformatted into editTextDate.
 */
package com.valvirix.sactin.Assessment

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker

import com.valvirix.sactin.Common.SMSUtils

import java.util.concurrent.atomic.AtomicReference

internal class TeacherAssessmentEditFragmentSetupDatePickerClosure(
    private val fragment: TeacherAssessmentEditFragment,
    private val hyear: AtomicReference<Int?>,
    private val hday: AtomicReference<Int?>,
    private val hmonth: AtomicReference<Int?>,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // All three holders must be non-null before a click, or the !! unwraps throw; with no
        // attached activity the dialog is null and show throws.
        val datePickerDialog = fragment.activity?.let { activity ->
            DatePickerDialog(
                activity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                           dayOfMonth: Int) {
                        hyear.set(year)
                        hday.set(dayOfMonth)
                        // The picker's month is zero-based
                        hmonth.set(monthOfYear + 1)

                        // Display Selected date in textbox
                        val selectedDate = "${hday.get()}-${hmonth.get()}-${hyear.get()}"
                        fragment.editTextDate.setText(SMSUtils.changeDateFormat("dd-MM-yyyy",
                            "dd MMM, yyyy", selectedDate))
                    }
                },
                hyear.get()!!, hmonth.get()!! - 1, hday.get()!!
            )
        }
        datePickerDialog!!.show()
    }

}
