/*
 * Opens the details screen for a tapped notice. It passes the notice through the static
 * seletedNotice field of NotificationDetailsActivity rather than through intent extras, so that
 * field must be set before startActivity, as it is here.
 */
package com.valvirix.sactin.Notice

import android.content.Intent
import android.util.Log

import com.valvirix.sactin.Notification.NotificationDetailsActivity
import com.valvirix.sactin.Notification.NotificationModel

class NotificationItemClickListener internal constructor(private val callback: NotificationsCallback) :
    NoticeListFragment.OnListClickListener {
    override fun onListClick(item: NotificationModel) {
        Log.d("clicked", "clicked")
        NotificationDetailsActivity.seletedNotice = item
        val intent = Intent(callback.fragment.activity, NotificationDetailsActivity::class.java)
        callback.fragment.startActivity(intent)
    }

}
