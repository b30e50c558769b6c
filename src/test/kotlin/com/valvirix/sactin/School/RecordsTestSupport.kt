/*
 * Extension helpers for the school-record tests: laying a RecyclerView out so its rows exist,
 * clicking a row, counting rows, reading the latest toast and checking that a view is visible.
 */
package com.valvirix.sactin.School

import android.view.View
import android.view.View.MeasureSpec

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.idle

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

// Helpers of the school-records tests.


// lays a RecyclerView out so that its rows exist as child views
fun RecyclerView.laidOut(): RecyclerView {
    // 4000 px tall, taller than a phone screen, so more rows are bound and
    // findViewHolderForAdapterPosition can find them.
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return this
}

fun RecyclerView.clickRow(position: Int) {
    // The !! fails the test when the row at that position has not been laid out.
    laidOut().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

/**
 * Counts 0 when the list has no adapter yet, so waits can poll it before loading ends.
 */
fun RecyclerView.rowCount(): Int = adapter?.itemCount ?: 0

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun View.shown() = visibility == View.VISIBLE
