/*
 * Shows a vertical list of visitor records loaded from the server, with pull-to-refresh and a
 * button that opens the visitor creation screen. onCreateView binds the views, then
 * onActivityCreated wires the listeners and starts the first load. Each load turns the refresh
 * spinner on and passes the enqueued response to VisitorRecordCallback, which is given this
 * fragment.
 */
package com.valvirix.sactin.VisitorRecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class VisitorFragment : Fragment() {

    /**
     * These are assigned in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var fab: FloatingActionButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_visitor,container, false)

        recyclerView = root.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        swipeRefreshLayout = root.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        fab = root.findViewById(com.valvirix.sactin.depaulnh.R.id.fab)

        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        return  root
    }

    /**
     * Runs after onCreateView, so the lateinit views used here are already bound.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle("VISITOR RECORD")

        fab.setOnClickListener { findNavController().navigate(R.id.action_visitorFragment_to_createVisitorFragment) }

        // A pull gesture runs the same load as the initial call below.
        swipeRefreshLayout.setOnRefreshListener {
            getVisitorRecord()
        }
        getVisitorRecord()
    }

    /**
     * Shows the spinner first. When activity is null, nothing is created or enqueued, and the
     * spinner stays on.
     */
    fun getVisitorRecord(){
        swipeRefreshLayout.isRefreshing = true
        val request = activity?.let { APIClient.getInstance()!!.getClient(it)!!.create(
            APIInterface::class.java) }?.getVisitorRecord()
        request?.enqueue(VisitorRecordCallback(this))
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            VisitorFragment()
    }
}
