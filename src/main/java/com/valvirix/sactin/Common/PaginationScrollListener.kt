package com.valvirix.sactin.Common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Endless-scroll helper for paged lists: when the list is scrolled down near its end,
 * and no page is loading and the last page has not been reached, asks for the next page.
 */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // childCount counts the laid-out children, which can include partly visible ones.
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        if (!isLoading() && !isLastPage()) {
            // With 20 items, the first visible at 12 and 6 visible, 18 >= 20 - 2, so the next page
            // is asked for. An empty list gives position -1 and a count of 0, and never triggers.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - VISIBLE_THRESHOLD
                && firstVisibleItemPosition >= 0
                && totalItemCount >= PAGE_SIZE_MIN
            ) {
                // Implementations must make isLoading() true before returning, or every later
                // scroll event asks again.
                loadMoreItems()
            }
        }
    }

    protected abstract fun loadMoreItems()

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    companion object {
        private const val VISIBLE_THRESHOLD = 2
        private const val PAGE_SIZE_MIN = 1
    }
}
