package com.valvirix.sactin.OnlineExam

import java.io.Serializable

// An answer option of an objective question: its text, whether it is chosen, its kind (1 written
// by the teacher, 2 offered to a student) and an image, none used yet
data class OptionModel(
    var option: String,
    var isChecked: Boolean = false,
    var type: Int = 1,
    var image: String? = null
) : Serializable
