package com.valvirix.sactin.VoiceMessage

import java.io.Serializable

// One choosable row (a class, a division, a group) of the recipient lists
data class ListItemModel(
    val id: Int,
    val title: String,
    var selected: Boolean
) : Serializable
