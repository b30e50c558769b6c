package com.valvirix.sactin.Chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

// Helpers of the chat tests: the Firebase tree under the app's root, list rows by their text, started screens

const val ROOT = "depaulnhdsges45ds2"

// (users/ stays: screens of earlier tests still listen to presence there, as devices would)
fun clearChats() {
    // removeValue completes asynchronously, and idle lets the delete finish.
    for (node in listOf("chats", "chatroom", "groupchat")) FirebaseDatabase.getInstance().getReference("$ROOT/$node").removeValue()
    idle()
}

/** The plain value at [path] under the app's root (maps, Longs, Strings...). */
fun firebase(path: String): Any? {
    var value: Any? = null
    var done = false
    // A cancelled read never sets done.
    FirebaseDatabase.getInstance().getReference("$ROOT/$path").addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; done = true }
        override fun onCancelled(error: DatabaseError) {}
    })
    idleUntil("firebase $path") { done }
    return value
}

@Suppress("UNCHECKED_CAST")
fun firebaseMap(path: String): Map<String, Any?> = firebase(path) as Map<String, Any?>? ?: emptyMap()

/**
 * Texts are collected depth-first, in child order.
 */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The rows a RecyclerView shows, laid out on a tall screen. */
fun RecyclerView.rows(): List<View> {
    // The 4000 px height lets every row be laid out. Only laid-out children are returned, so rows
    // beyond that height are missed.
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

fun RecyclerView.rowTexts(): List<List<String>> = rows().map { it.texts() }

fun RecyclerView.row(text: String): View =
    rows().firstOrNull { text in it.texts() } ?: throw AssertionError("no row with \"$text\" in ${rowTexts()}")

fun RecyclerView.clickRow(text: String) {
    row(text).performClick()
    idle()
}

/** The next activity [from] started, which must be [type]. */
fun nextStarted(from: Activity, type: Class<*>): Intent {
    var next: Intent? = null
    // nextStartedActivity removes the intent it returns, so each call sees the next one.
    idleUntil("${type.simpleName} started") { next = shadowOf(from.application).nextStartedActivity; next != null }
    // An intent with no component throws here.
    if (next!!.component!!.className != type.name) fail("started ${next!!.component!!.className}, not ${type.name}")
    return next!!
}
