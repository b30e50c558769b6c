/*
 * ViewModel holding the student schedule screen's selected date, children, chosen student and
 * loaded schedules, kept across configuration changes.
 */
package com.valvirix.sactin.Dailyschedule

import androidx.lifecycle.ViewModel

import com.valvirix.sactin.Student.StudentModel

import java.util.Calendar

class DailyScheduleStudentViewModel : ViewModel() {
    var selectedDate: Calendar? = null
    var childrenList: ArrayList<StudentModel> = ArrayList()
    var selected_student: StudentModel? = null
    var scheduleList: ArrayList<DailyScheduleModel>? = null

}
