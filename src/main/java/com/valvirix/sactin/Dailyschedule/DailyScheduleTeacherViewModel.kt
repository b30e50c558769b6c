/*
 * ViewModel holding the teacher schedule screen's filter choices (date, class index and ids,
 * division, subjects, teacher) together with the loaded subjects and schedules, kept across
 * configuration changes.
 */
package com.valvirix.sactin.Dailyschedule

import androidx.lifecycle.ViewModel

import com.valvirix.sactin.Homework.SubjectModel

import java.util.Calendar

class DailyScheduleTeacherViewModel : ViewModel() {
    var selectedDate: Calendar? = null
    var subjectList: ArrayList<SubjectModel> = ArrayList()
    var class_selected_index: Int = 0
    var selected_division_id: Int? = null
    var selected_class_id:Int?=null
    var selected_subject_ids:ArrayList<Int> = ArrayList()
    var selected_teacher_id:Int ?=null
    var scheduleList: ArrayList<DailyScheduleModel>? = null

}
