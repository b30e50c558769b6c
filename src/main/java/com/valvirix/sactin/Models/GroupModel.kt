/*
 * A group's id and title, Serializable so it can travel in Bundles and Intent extras.
 */
package com.valvirix.sactin.Models

import java.io.Serializable

data class GroupModel(
    val id: Int,
    val title: String
) : Serializable
