/*
 * Implements the adapter's listener with empty bodies, so attendance changes and row clicks are
 * ignored.
 */
package com.valvirix.sactin.Dailyschedule

import com.valvirix.sactin.Student.StudentModel

class DailyAttendanceMarkFragmentInitListMListnerClosure : DailyAttendanceAdapter.OnListClickListener {
    override fun onAttendanceTypeChanged(type: Int) {

    }

    override fun onListClick(item: StudentModel) {

    }
}
