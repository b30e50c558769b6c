/*
 * Selector that maps a subject to its class id, for keying subject lists.
 */
package com.valvirix.sactin.Dailyschedule

import com.valvirix.sactin.Homework.SubjectModel

internal object DailyScheduleTeacherFragmentSetupFilterSpinnerClosure :(SubjectModel)->Int {
    override fun invoke(it: SubjectModel): Int {
        return it.class_id
    }
}
