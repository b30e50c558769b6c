/*
 * Opens a ManageLibrarianBottomSheet for a tapped not-yet-returned book, passing the issue record
 * under the "book" key. When the sheet reports a return, it resets paging and reloads the selected
 * member's issued books from page 1.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import com.valvirix.sactin.Library.BookIssueModel

class ManageLibrarianActivitySetUpRecyclerViewListenerClosure internal constructor(private val activity: ManageLibrarianActivity) :
    ManageLibrarianNotReturnBookListAdapter.OnListClickListener {
    override fun onlistclicked(item: BookIssueModel) {
        val args = Bundle()
        args.putSerializable("book", item)
        val fragment = ManageLibrarianBottomSheet.newInstance(
            object : ManageLibrarianBottomSheet.ReturnListener {
                override fun removeIssuedBook() {
                    // Clearing the list and resetting isLastPage, isLoading and current_page
                    // starts paging fresh, so reloaded items are not appended onto the stale list.
                    activity.manageLibrarianNotReturnBookListAdapter?.clearData()
                    activity.isLastPage = false
                    activity.isLoading = false
                    activity.current_page = 1
                    // This throws if no member was selected first.
                    activity.getIssuedBookList(activity.selected_member!!)
                }
            })
        fragment.arguments = args
        fragment.show(activity.supportFragmentManager, ManageLibrarianBottomSheet.TAG)
    }
}
