/*
 * Serializable holder for a conference room id and the list of its members.
 */
package com.valvirix.sactin.Conference

import java.io.Serializable
import java.util.ArrayList

data class ConferenceModel(
    var memebers: ArrayList<ConferenceMemberModel> = ArrayList(),
    val room_id: String = ""
) : Serializable
