/*
 * A conference participant; Serializable so it travels inside a ConferenceModel Intent extra.
 */
package com.valvirix.sactin.Conference

import java.io.Serializable

data class ConferenceMemberModel(
    val id: Int,
    val name: String,
    val photo: String?,
    val class_name: String? = null,
    val stream_id: String? = null
) : Serializable
