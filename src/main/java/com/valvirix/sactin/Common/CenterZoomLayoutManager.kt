/*
 * Rescales every visible child after each layout pass and after each scroll along the list's
 * orientation, so sizes follow the scroll position. The scale falls linearly with the distance
 * between a child's centre and the list's centre. It stops falling beyond a cut-off at 90% of half
 * the width or height.
 */
package com.valvirix.sactin.Common

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that shrinks the items away from the centre of the list:
 * the item in the middle is shown full size, the others smaller.
 */
class CenterZoomLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Largest shrink: a child at or beyond the cut-off is drawn at 1 - 0.15 = 0.85 of its size.
     */
    private val shrinkAmount = 0.15f
    /**
     * With a width of 1000, the midpoint is 500 and the cut-off is 0.9 × 500 = 450 pixels.
     */
    private val shrinkDistance = 0.9f

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        if (orientation == HORIZONTAL) scaleHorizontally() else scaleVertically()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // Scaling runs after super has moved the children, so distances use their new positions;
        // the scrolled amount is returned unchanged.
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        if (orientation == HORIZONTAL) scaleHorizontally()
        return scrolled
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        if (orientation == VERTICAL) scaleVertically()
        return scrolled
    }

    private fun scaleHorizontally() {
        val midpoint = width / 2f
        val d1 = shrinkDistance * midpoint
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f
            // Example with width 1000: a child centred at 275 is 225 away, giving scale 1 - 0.15 ×
            // 225 / 450 = 0.925. A child centred at 0 is capped at 450 and gets 0.85.
            scaleChild(child, Math.min(d1, Math.abs(midpoint - childMidpoint)), d1)
        }
    }

    private fun scaleVertically() {
        val midpoint = height / 2f
        val d1 = shrinkDistance * midpoint
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childMidpoint = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2f
            scaleChild(child, Math.min(d1, Math.abs(midpoint - childMidpoint)), d1)
        }
    }

    private fun scaleChild(child: android.view.View, distance: Float, d1: Float) {
        // A zero width or height gives d1 of 0. Returning here avoids dividing by it and leaves
        // the child's scale as it was.
        if (d1 <= 0f) return
        val scale = 1f - shrinkAmount * distance / d1
        child.scaleX = scale
        child.scaleY = scale
    }
}
