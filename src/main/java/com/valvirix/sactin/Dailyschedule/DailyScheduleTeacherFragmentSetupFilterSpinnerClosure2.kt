/*
 * Selector that maps a subject to its division id, for keying subject lists.
 */
package com.valvirix.sactin.Dailyschedule

import com.valvirix.sactin.Homework.SubjectModel

internal object DailyScheduleTeacherFragmentSetupFilterSpinnerClosure2:(SubjectModel)->Int {
    override fun invoke(it: SubjectModel): Int {
        return it.division_id
    }
}
