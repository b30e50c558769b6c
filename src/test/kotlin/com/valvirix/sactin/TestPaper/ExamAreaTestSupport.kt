package com.valvirix.sactin.TestPaper

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.R
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import stubs.backend.SchoolBackend

// Helpers of the marks, test-paper and e-diary tests

fun AppCompatActivity.navHost() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

/** The fragment the nav host shows now. */
fun AppCompatActivity.shown(): Fragment? = navHost().childFragmentManager.primaryNavigationFragment

fun AppCompatActivity.waitFor(what: String, condition: () -> Boolean) = idleUntil(what) { condition() }

/** Lays the list out and returns the row views' count. */
fun RecyclerView.rows(): Int {
    // An exact 1080 x 1920 size makes holders for the rows on screen only. Rows below that height
    // get none.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    // This counts the adapter's items, or 0 before an adapter is set.
    return adapter?.itemCount ?: 0
}

/** Clicks the list's row at [position]. */
fun RecyclerView.clickRow(position: Int) {
    // The list is laid out first so the holder exists. A position off screen still fails on the
    // !!.
    rows()
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

/**
 * Numbers stay JSON numbers, null becomes JSON null, and anything else becomes its string.
 */
fun SchoolBackend.add(table: String, vararg pairs: Pair<String, Any?>): JsonObject = insert(table, JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        is Number -> addProperty(k, v)
        null -> add(k, null)
        else -> addProperty(k, v.toString())
    }
})
