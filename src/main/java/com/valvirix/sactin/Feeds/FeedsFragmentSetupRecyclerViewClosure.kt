/*
 * Scroll listener tied to a FeedsFragment. It reads that fragment's isLoading and isLastPage and,
 * when asked to load more, advances the fragment's page and calls its getFeeds.
 */
package com.valvirix.sactin.Feeds

import androidx.recyclerview.widget.LinearLayoutManager

import com.valvirix.sactin.Common.PaginationScrollListener

import java.util.concurrent.atomic.AtomicReference

// Loads the feed's next page when the list is scrolled near its end
internal class FeedsFragmentSetupRecyclerViewClosure(
    private val fragment: FeedsFragment,
    private val layoutManager: AtomicReference<LinearLayoutManager?>,
    manager: LinearLayoutManager
) : PaginationScrollListener(manager) {

    override fun loadMoreItems() {
        // Set here before getFeeds so that repeated scroll events see a load in progress.
        fragment.isLoading = true
        fragment.current_page += 1
        fragment.getFeeds()
    }

    override fun isLastPage(): Boolean = fragment.isLastPage

    override fun isLoading(): Boolean = fragment.isLoading
}
