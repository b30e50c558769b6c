/*
 * Handles the reply to the admin homework-list request. It stops the pull-to-refresh spinner,
 * stores the returned homework in the activity and rebuilds the list adapter. Before the adapter
 * is built, the list is reshaped so that each run of entries sharing a homework date is preceded
 * by a header entry, which lets the adapter draw date headings. On failure it shows the no-network
 * layout instead.
 */
package com.valvirix.sactin.Homework.Admin

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompleteHomeWorkListActivityGetHomeworksClosure(val activity: CompleteHomeWorkListActivity) : Callback<APIInterface.Model.HomeWorkResult> {

    override fun onResponse(call: Call<APIInterface.Model.HomeWorkResult>, response: Response<APIInterface.Model.HomeWorkResult>) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // An unsuccessful response leaves the activity's previous mValues in place, so the
        // emptiness check below runs on the old list.
        if (response.isSuccessful) {
            activity.mValues = response.body()!!.data
        }

        if (activity.mValues.isEmpty()) {
            activity.findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        } else {

            // Insert a date header entry (viewType 1) before each new homework date
            val dateModelList = ArrayList<HomeWorkModel>()
            var sfDate = ""
            // Entries must already be grouped by date. Dates A, A, B give header A, A, A, header
            // B, B, but A, B, A would add a second A header.
            for (dateModel in activity.mValues) {

                if (dateModel.homework_date != sfDate) {
                    sfDate = dateModel.homework_date
                    dateModelList.add(dateModel.copy(viewType = 1))
                }
                dateModel.viewType = 0
                dateModelList += dateModel

            }
            activity.mValues = dateModelList

        }

        activity.listener = CompleteHomeWorkListActivityGetHomeworksOnResponseClosure1x1(this)
        activity.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        activity.mAdapter = CompleteHomeWorkListAdapter(activity.mValues, activity.listener)
        activity.findViewById<RecyclerView>(R.id.recyclerView).adapter = activity.mAdapter
    }

    override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        activity.findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
        call.cancel()
    }
}
