/*
 * Reserves and paints divider gaps in a grid. getItemOffsets adds dividerSize pixels below an item
 * (HORIZONTAL) or to its right (VERTICAL), and onDraw fills exactly that gap beside each attached
 * child with paint. Both passes share isInLastRow and isInLastColumn, which work out an item's row
 * and column from its adapter position alone, counting spanCount items per row, so the last row or
 * column gets neither a gap nor a line.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

/**
 * Divider lines for a grid of [spanCount] columns: with [orientation] HORIZONTAL, a line under
 * every row but the last; with VERTICAL, a line right of every column but the last.
 * Add one of each for a full grid.
 */
class DividerGridDecoration(context: Context, private val orientation: Int, private val spanCount: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * Line thickness in pixels, used both as the reserved gap and as the drawn rectangle's width,
     * so the two always match.
     */
    private val dividerSize: Int = context.resources.getDimensionPixelSize(R.dimen.common_grid_divider_size)
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.common_grid_divider)
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views without an adapter position, such as ones being removed, get no offset.
        if (position == RecyclerView.NO_POSITION) return
        val itemCount = parent.adapter?.itemCount ?: 0
        if (orientation == GridLayoutManager.HORIZONTAL) {
            if (!isInLastRow(position, itemCount)) outRect.bottom = dividerSize
        } else {
            if (!isInLastColumn(position)) outRect.right = dividerSize
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == GridLayoutManager.HORIZONTAL) {
                if (isInLastRow(position, itemCount)) continue
                val left = child.left - params.leftMargin
                // Runs dividerSize past the child's right edge, over the gap a VERTICAL decoration
                // reserves there, so crossing lines meet.
                val right = child.right + params.rightMargin + dividerSize
                // Starts just below the child's bottom margin, at the top of the gap
                // getItemOffsets reserved.
                val top = child.bottom + params.bottomMargin
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + dividerSize).toFloat(), paint)
            } else {
                if (isInLastColumn(position)) continue
                val top = child.top - params.topMargin
                val bottom = child.bottom + params.bottomMargin
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), top.toFloat(), (left + dividerSize).toFloat(), bottom.toFloat(), paint)
            }
        }
    }

    private fun isInLastColumn(position: Int): Boolean {
        // With 3 spans, positions 2, 5 and 8 end a row; with one span every item does, so a
        // VERTICAL decoration draws nothing.
        return spanCount <= 1 || (position + 1) % spanCount == 0
    }

    private fun isInLastRow(position: Int, itemCount: Int): Boolean {
        if (spanCount <= 1) return position == itemCount - 1
        // The last row holds itemCount % spanCount items, or a full spanCount when that is 0: 7
        // items in 3 spans give lastRowStart 6, and 6 items give 3.
        val lastRowStart = itemCount - (if (itemCount % spanCount == 0) spanCount else itemCount % spanCount)
        return position >= lastRowStart
    }
}
