/*
 * Listener for the online users list that receives the tapped user and does nothing with it.
 */
package com.valvirix.sactin.OnlineChat

import com.valvirix.sactin.Chat.UserDetailsModel

class GroupChatFragmentInitializeViewersRecyclerViewListenerClosure internal constructor() : OnlineChatOnlineUsersLIstAdapter.OnListClickListener {
    override fun onListClick(item: UserDetailsModel) {
    }
}
