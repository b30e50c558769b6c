/*
 * Retrofit callback that fills a NoticeListFragment once the notice list arrives. It stops the
 * refresh spinner, stores the data in the fragment's mValues and installs a new NoticeListAdapter
 * with a NotificationItemClickListener. It writes straight into the fragment's mValues, listener
 * and mAdapter fields, so the fragment must keep them accessible.
 */
package com.valvirix.sactin.Notice

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Fills NoticeListFragment's list with the notices getNotifictaions returns; a tap opens the notice
class NotificationsCallback(val fragment: NoticeListFragment) : Callback<APIInterface.Model.NotificationListResult> {

    override fun onResponse(
        call: Call<APIInterface.Model.NotificationListResult>,
        response: Response<APIInterface.Model.NotificationListResult>
    ) {
        // The fragment's view is null after it is destroyed, and the result is then ignored.
        val view = fragment.view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (response.isSuccessful) {
            // On an error status the previous mValues stays and is shown again.
            fragment.mValues = response.body()!!.data
        }
        // This callback only makes the no-data text visible; it never hides it.
        if (fragment.mValues.isEmpty()) {
            view.findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        }
        fragment.listener = NotificationItemClickListener(this)
        fragment.mAdapter = NoticeListAdapter(fragment.mValues, fragment.listener)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = fragment.mAdapter
    }

    /**
     * Failure also clears the spinner, so a pull-to-refresh cannot stay stuck.
     */
    override fun onFailure(call: Call<APIInterface.Model.NotificationListResult>, t: Throwable) {
        val view = fragment.view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        Toasty.error(view.context, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
        call.cancel()
    }
}
