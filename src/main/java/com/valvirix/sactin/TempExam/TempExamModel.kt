/*
 * One temporary exam. Only subject_name and exam_submit_date are non-null, and the class is
 * Serializable.
 */
package com.valvirix.sactin.TempExam

import java.io.Serializable

data class TempExamModel(
    val subject_name: String,
    val vchr_class_name: String?,
    val exam_description: String?,
    val exam_submit_date: String,
    val exam_question_paper: String?
) : Serializable
