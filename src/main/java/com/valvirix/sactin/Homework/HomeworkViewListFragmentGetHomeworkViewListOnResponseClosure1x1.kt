package com.valvirix.sactin.Homework

// A viewer in the list opens nothing further
class HomeworkViewListFragmentGetHomeworkViewListOnResponseClosure1x1 : HomeworkViewListFragment.OnListClickListener {
    /**
     * Rows still accept taps, but each tap is ignored.
     */
    override fun onListClick(item: ViewedByModel) {
    }
}
