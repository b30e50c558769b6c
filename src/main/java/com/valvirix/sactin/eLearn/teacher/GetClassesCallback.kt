/*
 * Retrofit callback that fills the teacher's online-class list on either of two list screens, the
 * current one or the old one, and wires row taps back to that screen. On each response it clears
 * the screen's own mValues and refills it. It then builds a fresh adapter over that same list and
 * stores both the adapter and a listener on the screen. Row taps go through open and more, which
 * call back into whichever screen is set.
 */
package com.valvirix.sactin.eLearn.teacher

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The teacher's online classes arrived: fills the list screen, whose rows open the class (a running live class
// offers watch / end) and whose "more" menu shares or deletes it.
class GetClassesCallback private constructor(
    private val activity: Activity,
    private val current: OnlineClassListTeacherActivity?,
    private val old: OnlineClassListOldTeacherActivity?
) : Callback<APIInterface.Model.GetOnlineClassResult> {

    /**
     * These constructors set exactly one of current and old. Every method picks the non-null one,
     * and old!! relies on that.
     */
    constructor(activity: OnlineClassListTeacherActivity) : this(activity, activity, null)
    constructor(activity: OnlineClassListOldTeacherActivity) : this(activity, null, activity)

    override fun onResponse(call: Call<APIInterface.Model.GetOnlineClassResult>, response: Response<APIInterface.Model.GetOnlineClassResult>) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // The list belongs to the screen, so clearing and refilling it here changes what the
        // screen's adapter holds.
        val values = current?.mValues ?: old!!.mValues
        // The list is cleared before the success check, so an error response leaves it empty and
        // shows the no-data text.
        values.clear()
        if (response.isSuccessful) values.addAll(response.body()!!.data)
        else Toasty.error(activity, "Something Went Wrong", Toasty.LENGTH_SHORT, true).show()
        activity.findViewById<TextView>(R.id.textViewNoData)?.visibility = if (values.isEmpty()) View.VISIBLE else View.GONE

        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A new layout manager and adapter are set on every response, replacing any from an
        // earlier load or refresh.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        if (current != null) {
            val listener = object : OnlineClassListTeacherActivity.OnListClickListener {
                override fun onListClick(item: OnlineClassModel) = open(item)
                override fun onMoreClicked(item: OnlineClassModel, pos: Int, imageView: ImageView) = more(item, pos, imageView)
            }
            current.listener = listener
            current.mAdapter = OnlineClassesTeacherAdapter(values, listener)
            recyclerView.adapter = current.mAdapter
        } else {
            val listener = object : OnlineClassListOldTeacherActivity.OnListClickListener {
                override fun onListClick(item: OnlineClassModel) = open(item)
                override fun onMoreClicked(item: OnlineClassModel, pos: Int, imageView: ImageView) = more(item, pos, imageView)
            }
            old!!.listener = listener
            old.mAdapter = OnlineClassesTeacherOldAdapter(values, listener)
            recyclerView.adapter = old.mAdapter
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.GetOnlineClassResult>, t: Throwable) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        Toasty.error(activity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
    }

    private fun open(item: OnlineClassModel) {
        // A status of 1 with no link is treated as a live class still running, so the screen's
        // end-live dialog is shown instead of the player.
        if (item.online_class_status == 1 && item.online_class_link.isNullOrEmpty()) {
            current?.showEndLiveDialog(item) ?: old!!.showEndLiveDialog(item)
        } else {
            val intent = Intent(activity, OnlineClassPlayerNewActivity::class.java)
            intent.putExtra("class", item)
            activity.startActivity(intent)
        }
    }

    private fun more(item: OnlineClassModel, pos: Int, anchor: ImageView) {
        val popup = PopupMenu(activity, anchor)
        popup.menu.add(0, 1, 0, "Share")
        // Item ids are 1 for Share and 2 for Delete; any id other than 1 falls through to the
        // delete confirmation.
        popup.menu.add(0, 2, 1, "Delete")
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                1 -> current?.showShareDialog(item, pos) ?: old!!.showShareDialog(item, pos)
                else -> current?.showDeleteConfirmDialog(item, pos) ?: old!!.showDeleteConfirmDialog(item, pos)
            }
            true
        }
        popup.show()
    }
}
