/*
 * Handles the reply to TeacherListActivity's teacher request by writing straight into the
 * activity's public fields. A successful reply replaces mValues; then every response, successful
 * or not, builds a new listener, a new TeachersAdapter and a new layout manager on the recycler
 * view. A failure only stops the refresh spinner and reveals the no-network layout.
 */
package com.valvirix.sactin.Teacher

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// TeacherListActivity's getTeacherList answer: fills mValues and shows them through a new TeachersAdapter
class GetTeachersCallback(private val activity: TeacherListActivity) : Callback<APIInterface.Model.TeacherListResult> {

    override fun onResponse(call: Call<APIInterface.Model.TeacherListResult>, response: Response<APIInterface.Model.TeacherListResult>) {
        // The pull-to-refresh spinner is stopped on both paths.
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // A non-2xx reply keeps the previous list; on 2xx the body is assumed present.
        if (response.isSuccessful) {
            activity.mValues.clear()
            activity.mValues.addAll(response.body()!!.data)
        }
        // Tapping a row does nothing; the call button opens the dialer with the number filled in,
        // which needs no call permission.
        activity.listener = object : TeacherListActivity.OnListClickListener {
            override fun onListClick(item: TeacherModel, position: Int) {}

            override fun onCallClicked(item: TeacherModel) {
                activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.mobile)))
            }
        }
        activity.mAdapter = TeachersAdapter(activity.mValues, activity.listener)
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = activity.mAdapter
        // The no-data text is only ever shown here, never hidden again.
        if (activity.mValues.isEmpty()) activity.findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
    }

    override fun onFailure(call: Call<APIInterface.Model.TeacherListResult>, t: Throwable) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        activity.findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
        call.cancel()
    }
}
