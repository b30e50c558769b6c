/*
 * Turns the visitor-list response into a new VisitorAdapter on the fragment's RecyclerView, and
 * stops the pull-to-refresh spinner in either case.
 */
package com.valvirix.sactin.VisitorRecord

import android.os.Bundle
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// VisitorFragment's getVisitorRecord answer: lists the visitors; one opens DetailFragment with "subject"
class VisitorRecordCallback(private val fragment: VisitorFragment) : Callback<APIInterface.Model.GetVisitorsResult> {

    override fun onResponse(call: Call<APIInterface.Model.GetVisitorsResult>, response: Response<APIInterface.Model.GetVisitorsResult>) {
        // The response can arrive after the fragment is detached, and then its views and
        // NavController are left alone.
        if (!fragment.isAdded) return
        fragment.swipeRefreshLayout.isRefreshing = false
        // An unsuccessful response shows an empty list, not an error.
        val visitors = if (response.isSuccessful) response.body()!!.data else arrayListOf()
        fragment.recyclerView.adapter = VisitorAdapter(visitors) { item ->
            val bundle = Bundle()
            bundle.putSerializable("subject", item)
            fragment.findNavController().navigate(R.id.action_visitorFragment_to_detailFragment, bundle)
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.GetVisitorsResult>, t: Throwable) {
        call.cancel()
        // When the fragment is detached there is no toast, since requireContext would throw.
        if (!fragment.isAdded) return
        fragment.swipeRefreshLayout.isRefreshing = false
        Toasty.error(fragment.requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
    }
}
