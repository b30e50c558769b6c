/*
 * Handles the temporary-exam list request for MyExamsFragment. On any response it stops the
 * refresh spinner and stores the returned list in the fragment's mValues if the call succeeded. It
 * then rebuilds the RecyclerView with a new TempExamStudentAdapter, whose row click calls the
 * fragment's showDetailsDialog. mValues and mAdapter belong to the fragment and are written here.
 * On failure it only stops the spinner and shows a network-error toast.
 */
package com.valvirix.sactin.TempExam

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The class's temporary exams arrive: list them, each opening its question paper dialog
class GetTempExamsCallback(private val fragment: MyExamsFragment) : Callback<APIInterface.Model.GetTempExamResult> {

    override fun onResponse(
        call: Call<APIInterface.Model.GetTempExamResult>,
        response: Response<APIInterface.Model.GetTempExamResult>
    ) {
        // The fragment may have lost its view by the time the response arrives. Returning early
        // avoids touching views that no longer exist.
        val view = fragment.view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        if (response.isSuccessful) {
            // An unsuccessful response leaves the earlier mValues in place, so the list is rebuilt
            // from whatever was loaded before.
            fragment.mValues = response.body()!!.data
        }
        // Shows the no-data label when the list ends up empty, whether the empty list came from
        // the server or from an earlier load.
        if (fragment.mValues.isEmpty()) {
            view.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        }
        fragment.mAdapter = TempExamStudentAdapter(fragment.mValues, object : MyExamsFragment.OnListClickListener {
            override fun onListClick(item: TempExamModel, position: Int) {
                fragment.showDetailsDialog(fragment.requireContext(), item)
            }
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(fragment.context)
        recyclerView.adapter = fragment.mAdapter
    }

    override fun onFailure(call: Call<APIInterface.Model.GetTempExamResult>, t: Throwable) {
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // context is null once the fragment is detached, and then no toast is shown.
        fragment.context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
    }
}
