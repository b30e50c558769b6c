// Stand-in for com.littlemango:stacklayoutmanager (not served): a RecyclerView LayoutManager that
// shows the items as a stack of cards, the current one on top and the next ones offset behind it.
// Only the members Quiz/QuizFragment calls: the (orientation, visible count) constructor,
// setItemOffset, setItemChangedListener; scrolling to a position or a swipe changes the top card.
package com.littlemango.stacklayoutmanager

import androidx.recyclerview.widget.RecyclerView

class StackLayoutManager(
    private val orientation: ScrollOrientation = ScrollOrientation.RIGHT_TO_LEFT,
    private val visibleCount: Int = 3
) : RecyclerView.LayoutManager() {

    enum class ScrollOrientation { LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP }

    interface ItemChangedListener {
        fun onItemChanged(position: Int)
    }

    private var itemOffset = 0
    private var listener: ItemChangedListener? = null
    private var current = 0
    private var dragged = 0

    fun setItemOffset(offset: Int) {
        itemOffset = offset
        requestLayout()
    }

    fun setItemChangedListener(listener: ItemChangedListener) {
        this.listener = listener
    }

    fun getFirstVisibleItemPosition(): Int = current

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) return
        current = current.coerceIn(0, itemCount - 1)
        val last = minOf(itemCount - 1, current + visibleCount - 1)
        // the cards behind first, the current card last (on top)
        for (position in last downTo current) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, itemOffset * (visibleCount - 1), itemOffset * (visibleCount - 1))
            val depth = (position - current) * itemOffset
            val dx = when (orientation) {
                ScrollOrientation.RIGHT_TO_LEFT -> depth
                ScrollOrientation.LEFT_TO_RIGHT -> -depth
                else -> 0
            }
            val dy = when (orientation) {
                ScrollOrientation.BOTTOM_TO_TOP -> depth
                ScrollOrientation.TOP_TO_BOTTOM -> -depth
                else -> 0
            }
            val left = paddingLeft + dx.coerceAtLeast(0)
            val top = paddingTop + dy.coerceAtLeast(0)
            layoutDecoratedWithMargins(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view))
        }
    }

    private fun moveTo(position: Int) {
        if (itemCount == 0) return
        val target = position.coerceIn(0, itemCount - 1)
        if (target == current) return
        current = target
        requestLayout()
        listener?.onItemChanged(current)
    }

    override fun scrollToPosition(position: Int) = moveTo(position)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) = moveTo(position)

    private val horizontal get() = orientation == ScrollOrientation.RIGHT_TO_LEFT || orientation == ScrollOrientation.LEFT_TO_RIGHT

    override fun canScrollHorizontally() = horizontal

    override fun canScrollVertically() = !horizontal

    // a swipe longer than a third of the card turns to the next (or previous) card
    private fun drag(delta: Int, size: Int, forwardWhenPositive: Boolean): Int {
        dragged += delta
        if (Math.abs(dragged) > size / 3) {
            val forward = (dragged > 0) == forwardWhenPositive
            dragged = 0
            moveTo(if (forward) current + 1 else current - 1)
        }
        // Returns 0, so the cards never follow the finger. The top card changes at once when the
        // drag passes a third of its size, where the library moves the cards along with the swipe.
        return 0
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        drag(dx, width, orientation == ScrollOrientation.RIGHT_TO_LEFT)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        drag(dy, height, orientation == ScrollOrientation.BOTTOM_TO_TOP)
}
