/*
 * Holds notes-screen state that outlives configuration changes: paging flags and page counter, the
 * chosen student and subject, and subject, filtered-subject, file and children lists.
 */
package com.valvirix.sactin.notes

import androidx.lifecycle.ViewModel

import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Student.StudentModel

import java.util.ArrayList

class NotesViewModel : ViewModel() {
    /**
     * Plain fields, not observable, so readers must poll them.
     */
    var isLoading=false
    var isLastPage=false
    var selected_student: StudentModel?=null
    var selected_subject:SubjectModel?=null
    var subjectList = ArrayList<SubjectModel>()
    var filtersubjectList = ArrayList<SubjectModel>()
    var notesFilesList=ArrayList<NotesFileModel>()
    var childrenList= ArrayList<StudentModel>()
    var current_page=1
}
