/*
 * Recomputes the grid's span count just before each layout pass, from the width (or the height,
 * when scrolling horizontally) divided by a fixed column width. The constructor and setColumnWidth
 * set that width and mark it changed. onLayoutChildren redoes the division only when the width has
 * changed or the view size differs from the last pass, then hands layout to GridLayoutManager.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.util.TypedValue

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager that fits as many columns of [columnWidth] pixels as the list's width allows.
 */
class GridAutofitLayoutManager(context: Context, columnWidth: Int) :
    GridLayoutManager(context, 1) {

    private var columnWidth = 0
    /**
     * Starts true, so the first layout pass with a real size always computes the span count.
     */
    private var columnWidthChanged = true
    private var lastWidth = 0
    private var lastHeight = 0

    init {
        setColumnWidth(checkedColumnWidth(context, columnWidth))
    }

    private fun checkedColumnWidth(context: Context, columnWidth: Int): Int {
        return if (columnWidth <= 0) {
            // A zero or negative width falls back to 48dp, converted to pixels with the display
            // density.
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt()
        } else columnWidth
    }

    fun setColumnWidth(newColumnWidth: Int) {
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth
            columnWidthChanged = true
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val width = width
        val height = height
        // Before measurement the width or height is 0, and the span count stays as it was (1 from
        // the constructor).
        if (columnWidth > 0 && width > 0 && height > 0 &&
            (columnWidthChanged || lastWidth != width || lastHeight != height)
        ) {
            val totalSpace = if (orientation == VERTICAL) {
                width - paddingRight - paddingLeft
            } else {
                height - paddingTop - paddingBottom
            }
            // For example, 1080 px less 32 px of padding with 240 px columns gives 1048 / 240 = 4
            // spans; the result is never below 1.
            spanCount = Math.max(1, totalSpace / columnWidth)
            columnWidthChanged = false
        }
        lastWidth = width
        lastHeight = height
        super.onLayoutChildren(recycler, state)
    }
}
