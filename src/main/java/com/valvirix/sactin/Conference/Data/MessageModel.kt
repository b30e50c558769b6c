package com.valvirix.sactin.Conference.Data

import java.io.Serializable

// A chat message of a classroom conference.
data class MessageModel(
    var msg: String = "",
    var time: String = "",
    var id: Int = 0,
    var role: Int = 0,
    var name: String? = null,
    var user_img: String? = null
) : Serializable
