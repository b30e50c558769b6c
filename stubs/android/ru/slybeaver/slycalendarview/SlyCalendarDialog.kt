// Stand-in for the sly calendar view library (ru.slybeaver.slycalendarview), which no registry here serves:
// a date-range picker made of the platform's DatePickerDialog (first date, then the end date unless single),
// with only the members the app calls.
package ru.slybeaver.slycalendarview

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class SlyCalendarDialog : DialogFragment() {
    interface Callback {
        fun onCancelled()
        fun onDataSelected(firstDate: Calendar?, secondDate: Calendar?, hours: Int, minutes: Int)
    }

    private var single = true
    private var callback: Callback? = null

    fun setSingle(single: Boolean): SlyCalendarDialog { this.single = single; return this }
    /**
     * The firstMonday flag is ignored here, unlike the sly calendar library, which starts its week
     * on Monday when it is set.
     */
    fun setFirstMonday(firstMonday: Boolean): SlyCalendarDialog = this
    fun setCallback(callback: Callback): SlyCalendarDialog { this.callback = callback; return this }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val now = Calendar.getInstance()
        val dialog = DatePickerDialog(requireContext(), { _, y, m, d ->
            val first = Calendar.getInstance().apply { set(y, m, d) }
            if (single) callback?.onDataSelected(first, null, 0, 0)
            else DatePickerDialog(requireContext(), { _, y2, m2, d2 ->
                callback?.onDataSelected(first, Calendar.getInstance().apply { set(y2, m2, d2) }, 0, 0)
            }, y, m, d).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        dialog.setOnCancelListener { callback?.onCancelled() }
        return dialog
    }
}
