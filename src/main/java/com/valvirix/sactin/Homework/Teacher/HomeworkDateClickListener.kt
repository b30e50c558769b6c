/*
 * Opens a date picker for the homework date, starting at the given year, 1-based month and day.
 * The picked date is written into editTextHomeworkDate in the form dd MMM, yyyy.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar

// Picks the homework date (month is 1-based, as AddHomeworkActivity.setDates passes it)
class HomeworkDateClickListener(
    private val activity: AddHomeworkActivity,
    private val year: Int,
    private val day: Int,
    private val month: Int,
    private val calendar: Calendar
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // DatePickerDialog months are 0-based, hence month - 1 going in and m + 1 coming back.
        // Picking the third month gives m = 2, which is formatted from the string d-3-y.
        DatePickerDialog(activity, { _, y, m, d ->
            activity.findViewById<EditText>(R.id.editTextHomeworkDate)
                .setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", "$d-${m + 1}-$y"))
        }, year, month - 1, day).show()
    }
}
