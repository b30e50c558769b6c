package com.valvirix.sactin.eLearn.student

import java.io.Serializable

// Study material attached to an online class
data class DocumentModel(
    val id: Int,
    val material: String
) : Serializable
