package com.valvirix.sactin.Quiz

import android.app.Dialog
import android.view.View
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Helpers for the OnlineExam and Quiz tests: the fragment a host shows, lists, dialogs, rows of the backend

fun AppCompatActivity.shown(): Fragment? =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment

inline fun <reified T : Fragment> AppCompatActivity.waitFor(): T {
    // Ready means the nav host's primary fragment is a T and its view exists; reified T lets the
    // type check happen at runtime.
    idleUntil(T::class.java.simpleName) { shown() is T && shown()!!.view != null }
    return shown() as T
}

fun Fragment.v(id: Int): View = requireView().findViewById(id)

fun Fragment.click(id: Int) {
    v(id).performClick()
    idle()
}

// a list row, laid out
fun RecyclerView.row(position: Int): View {
    // Fixed 1080x1920 bounds make the rows bind; a position outside this area has no holder, and
    // !! then throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

// waits for a spinner's items (the "Select ..." entry and more), then picks the [position]th
fun Spinner.choose(position: Int) {
    // Position 0 is the "Select ..." entry, so choose(1) picks the first real item.
    idleUntil("spinner items") { adapter != null && adapter.count > position }
    setSelection(position)
    idle()
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().also { o ->
    for ((k, v) in pairs) when (v) {
        // A null is stored as JsonNull, so the key is still present.
        null -> o.add(k, com.google.gson.JsonNull.INSTANCE)
        is Number -> o.addProperty(k, v)
        else -> o.addProperty(k, v.toString())
    }
}
