package com.valvirix.sactin.Chat

import androidx.lifecycle.ViewModel

import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.valvirix.sactin.Student.StudentModel

// What the two broadcast screens share: the picked students, and the classes and divisions of the filter spinners
class BroadcastMessageViewModel : ViewModel() {

    @JvmField
    val selected_students: ArrayList<StudentModel> = ArrayList()

    private var classes: List<ClassModel> = ArrayList()
    private var divisions: List<DivisionModel> = ArrayList()

    fun getSelected_students(): ArrayList<StudentModel> = selected_students

    fun getClasses(): List<ClassModel> = classes

    /**
     * Keeps the given list itself; it is not copied.
     */
    fun setClasses(list: List<ClassModel>) {
        classes = list
    }

    fun getDivisions(): List<DivisionModel> = divisions

    fun setDivisions(list: List<DivisionModel>) {
        divisions = list
    }
}
