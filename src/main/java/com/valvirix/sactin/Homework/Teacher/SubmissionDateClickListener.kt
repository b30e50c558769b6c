/*
 * Opens a date picker for the submission date, starting at the given year, 1-based month and day.
 * The picked date is written into editTextSubmissionDate as dd MMM, yyyy, with the picker's
 * 0-based month converted as for the homework date.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar

// Picks the submission date, not before the day after today (month is 1-based)
class SubmissionDateClickListener(
    private val activity: AddHomeworkActivity,
    private val year: Int,
    private val day: Int,
    private val month: Int,
    private val calendar: Calendar
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = DatePickerDialog(activity, { _, y, m, d ->
            activity.findViewById<EditText>(R.id.editTextSubmissionDate)
                .setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", "$d-${m + 1}-$y"))
        }, year, month - 1, day)
        // Days before the moment held in the passed calendar cannot be picked. Which day that is
        // depends on how the caller set the calendar.
        dialog.datePicker.minDate = calendar.timeInMillis
        dialog.show()
    }
}
