package com.valvirix.sactin

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.valvirix.sactin.Startup.LoginActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Starts the program: the backend stand-in, then the app from its launcher Activity in
// Robolectric, and prints what the first screen shows. Not part of the test suite
// (README: mvn -q test -Dtest=StartApp).
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The backend is set up before the activity is built, so the first screen reads it from
        // the start.
        Backend.fresh()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Runs the queued main-looper work so the printed tree is the settled first screen, not
        // the one mid-setup.
        idle()
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        // A hidden view and all its children are skipped, so only what the screen actually shows
        // is printed.
        if (view.visibility != View.VISIBLE) return
        val text = when (view) {
            is EditText -> "[${view.hint}] ${view.text}"
            is TextView -> view.text.toString()
            else -> ""
        }
        if (text.isNotBlank()) println("$indent${view.javaClass.simpleName}: $text")
        // Children of a view that printed nothing keep its indent. Children of a printed view go
        // two spaces deeper.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), if (text.isBlank()) indent else "$indent  ")
    }
}
