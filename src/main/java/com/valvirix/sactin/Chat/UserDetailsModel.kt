/*
 * Holds a user's id, role, designation, name, image, online flag and status, each with a default.
 */
package com.valvirix.sactin.Chat

data class UserDetailsModel(
    val user_id: Int = 0,
    val user_role: Int = 0,
    val user_designation: String? = "",
    var user_name: String? = "",
    var user_image: String? = "",
    var is_online: Boolean = false,
    var status: Int = 0
)
