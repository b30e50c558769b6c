/*
 * Checks that a teacher-coded user counts as a principal for every listed leadership title,
 * whatever its case or surrounding spaces, and does not count for "Teacher", an empty designation
 * or null.
 */
package com.valvirix.sactin.Common

import org.junit.Assert.assertEquals
import org.junit.Test

class SharedPrefManagerTest {

    private fun teacher(designation: String?) =
        SharedPrefManager.User(7, SMSUtils.TEACHER_CODE, "T", "t", null, null, null, designation, 0, null, null, 0, 0, 1)

    // MainActivity and ChatsFragment give these teachers the principal's screens
    @Test
    fun principalDesignationsAreRecognisedWhateverTheirCaseOrSpacing() {
        val principals = listOf("Principal", " vice principal ", "ADMINISTRATOR", "Manager", "Headmistress")
        assertEquals(principals.map { true }, principals.map { teacher(it).isUserPrincipal })
        assertEquals(listOf(false, false, false), listOf("Teacher", "", null).map { teacher(it).isUserPrincipal })
    }
}
